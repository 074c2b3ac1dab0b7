/*
 * Filters messages by priority, prints the ones that pass to the system log, and while file
 * logging is on appends each as a timestamped line, opening and closing the file for every
 * message. Writing is synchronized so lines from different threads do not interleave.
 */
package cn.melnodex.child.story.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;

/**
 * Writes messages at or above its level (android.util.Log levels) to the system log, and appends
 * them to its file while file logging is on.
 */
public class FileLogger {

	private final String path;
	private int level = Log.VERBOSE;
	private boolean fileLogging = false;

	private FileLogger(String path) {
		this.path = path;
	}

	public static FileLogger create(String path) {
		return new FileLogger(path);
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void startFileLogging() {
		fileLogging = true;
	}

	public void stopFileLogging() {
		fileLogging = false;
	}

	public void debug(String tag, String msg) {
		write(Log.DEBUG, tag, msg);
	}

	public void info(String tag, String msg) {
		write(Log.INFO, tag, msg);
	}

	public void warn(String tag, String msg) {
		write(Log.WARN, tag, msg);
	}

	public void error(String tag, Throwable t) {
		write(Log.ERROR, tag, Log.getStackTraceString(t));
	}

	private synchronized void write(int priority, String tag, String msg) {
		// Levels rise from VERBOSE to ERROR, so after setLevel(Log.WARN) debug and info calls are
		// dropped.
		if (priority < level)
			return;
		Log.println(priority, tag, msg);
		if (!fileLogging)
			return;
		FileWriter writer = null;
		try {
			writer = new FileWriter(path, true);
			writer.write(CommonUtil.formatDateTime(System.currentTimeMillis()) + " " + tag + ": "
					+ msg + "\n");
		} catch (IOException e) {
			// A failed append goes only to the system log; the I/O error is not thrown to the
			// caller.
			Log.w("FileLogger", "cannot write " + path, e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
