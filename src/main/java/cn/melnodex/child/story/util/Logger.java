/*
 * Forwards log calls to one shared FileLogger, but only while logging is enabled and the logger
 * exists. setEnabled(true) and setFileLogging both create the logger lazily, each with its own
 * path under external storage, so whichever runs first fixes where the log file goes.
 */
package cn.melnodex.child.story.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用的Log记录，能控制是否打印Log，并能设定Log的输出目标。
 * 
 */
public final class Logger {
	private static FileLogger logger = null;
	/**
	 * Starts true; a log call made before either setter has created the logger writes nothing.
	 */
	private static boolean enabled = true;

	/**
	 * 得到Logger对象
	 * 
	 * @return Logger对象
	 */
	public static FileLogger getLogger() {
		// Null until a setter has created the logger; AppConfig.initialize calls setLevel on it
		// only after setFileLogging has done so.
		return logger;
	}

	/**
	 * 是否允许打印或者记录Log
	 * 
	 * @return 是否允许打印或者记录Log
	 */
	public static boolean isEnabled() {
		return enabled;
	}

	public static void logDebug(String tag, String msg) {
		if (enabled && logger != null)
			logger.debug(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		if (enabled && logger != null)
			logger.info(tag, msg);
	}

	public static void logWarn(String name, String description) {
		if (enabled && logger != null)
			logger.warn(name, description);
	}

	public static void logException(Exception e) {
		if (enabled && logger != null)
			logger.error("KuwoException", e);
	}

	public static void logThrowable(String tag, Throwable t) {
		if (enabled && logger != null)
			logger.error(tag, t);
	}

	/**
	 * 设定是否允许输出Log信息，为true时，logDebug,logInfo,logException和logThrowable
	 * 等所有用于打印log的函数才能有效
	 * 
	 * @param e
	 *            是否允许打印Log
	 */
	public static void setEnabled(boolean e) {
		enabled = e;
		// Disabling keeps the existing logger and only stops the forwarding.
		if (enabled) {
			if (logger == null)
				logger = FileLogger.create(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator + "childstory_logcat.log");
		}
	}

	/**
	 * 打开是否记录日志功能
	 * 
	 * @param open
	 *            true打开，false关闭
	 */
	public static void setFileLogging(boolean open) {
		// Created even when called with false, so stopFileLogging always has an instance to act
		// on.
		if (logger == null) {
			logger = FileLogger.create(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "duoduohouse/log/"
					+ "childstory_logcat.log");
		}
		if (open)
			logger.startFileLogging();
		else
			logger.stopFileLogging();
	}
}
