/*
 * Holds process-wide settings in static fields that initialize fills in once per process: it sets
 * up logging, prepares the external storage directory tree, resolves a device id, derives version
 * and install-source strings from the package info, and registers a network info provider. The
 * device id comes from the telephony service or, when that returns null, from an ".id" file under
 * the app base directory that gets a random id on first use. initFileSystem has to succeed first,
 * because readOrCreateDeviceId reads the storage field it sets.
 */
package cn.melnodex.child.story.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.melnodex.child.story.download.ProtocolManager;
import cn.melnodex.child.story.storage.ExternalStorageTree;
import cn.melnodex.child.story.storage.StorageManager;
import cn.melnodex.child.story.storage.StorageType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Random;

/**
 * 应用配置，用于初始化一些应用启动所需要的参数。
 */
public class AppConfig {

	public static Context CONTEXT;
	/** 设备的id */
	public static String DEVICE_ID;
	/** 当前程序的版本号 */
	public static String VERSION_CODE;
	/** 将版本名和版本号连接起来的产品版本号 */
	public static String VERSION_NAME;
	/** 唯一标识本渠道的字符串 */
	public static String INSTALL_SOURCE;
	/** IP地址 */
	public static String CLIENT_NET_IP;
	/** 是否是内置应用 */
	public static boolean BUILD_IN = false;

	/**
	 * 密码表
	 */
	public static final byte[] SECRET_KEY = "SECRET_KEY_PLACEHOLDER".getBytes();
	public static final int SECRET_KEY_LENGTH = SECRET_KEY.length;
	/**
	 * 酷我搜索的之前URL请求
	 */
	public static final String KWRET_URL_PREFIX = "http://mobi.kuwo.cn/mobi.s?f=kuwo&q=";

	/**
	 * 是否已经初始化过
	 */
	private static boolean initialized = false;
	/**
	 * 目录管理器
	 */
	private static StorageManager storage = null;

	/**
	 * 初始化
	 * 
	 * @param context
	 *            应用上下文
	 * @return 初始化事都成功
	 */
	public static boolean initialize(Context context) {
		// Assigned on every call, even after a successful initialization, so the most recent
		// context is the one kept.
		CONTEXT = context;
		if (initialized)
			return true;
		try {
			Logger.setEnabled(false);
			Logger.setFileLogging(false);
			Logger.getLogger().setLevel(Log.VERBOSE);

			// When external storage is not mounted this returns false without setting initialized,
			// so a later call tries the whole sequence again.
			if (!initFileSystem())
				return false;

			String deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (deviceId == null)
				deviceId = readOrCreateDeviceId();
			DEVICE_ID = deviceId;

			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			VERSION_CODE = pi.versionName;
			// For example a versionName of "1.2" gives VERSION_NAME "childstory_ar_1.2" and
			// INSTALL_SOURCE "childstory_ar_1.2_kw.apk".
			VERSION_NAME = "childstory_ar"+"_"+VERSION_CODE;
			INSTALL_SOURCE = VERSION_NAME + "_kw.apk";
			Logger.logWarn("AppContext", "install source:" + INSTALL_SOURCE);
			// Either flag marks a preinstalled app, including one updated since; BUILD_IN is only
			// ever set to true, never back to false.
			if ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
					|| (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				BUILD_IN = true;

			ProtocolManager.getInstance().setSensor(
					new NetworkInfoProvider(context));
			initialized = true;
		} catch (Exception e) {
			// Any exception, such as a missing package or a refused telephony call, leaves
			// initialized false so the next call starts over.
			Logger.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * 初始化文件系统
	 * 
	 * @return 是否初始化成功
	 */
	public static synchronized boolean initFileSystem() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			Logger.logWarn("AppContext", "initFileSystem:"
					+ Environment.getExternalStorageState());
			return false;
		}
		// The manager is built once and reused, but createAll runs on every call.
		if (storage == null)
			storage = new StorageManager(new ExternalStorageTree(
					"MelnoDexHouse"));
		return storage.createAll();
	}

	private static boolean writeFile(File file, String content) {
		boolean succeeded = false;
		OutputStreamWriter writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file));
			writer.write(content);
			// True only when the whole content was written and flushed by close.
			succeeded = true;
		} catch (IOException e) {
			Logger.logException(e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					succeeded = false;
				}
			}
		}
		return succeeded;
	}

	public static StorageManager getStorage() {
		// If external storage is not mounted, initFileSystem returns before building the manager,
		// so the result can still be null.
		if (storage == null)
			initFileSystem();
		return storage;
	}

	private static String generateRandomId() {
		Random r = new Random(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		// begin is 0 to 4 with 0 treated as 1, so start is 10000 to 40000 and the appended value
		// lies in [start, 2*start), e.g. 3 gives 30000 to 59999.
		int begin = r.nextInt(5);
		int start = (begin == 0 ? 1 : begin) * 10000;
		sb.append(start + r.nextInt(start));
		// start is 500000 to 900000, giving 6 or 7 more digits (e.g. 900000 to 1799999), so the
		// whole id has 11 or 12 digits; seeding with the clock makes calls in the same millisecond
		// repeat.
		start = (r.nextInt(5) + 5) * 100000;
		sb.append(start + r.nextInt(start));
		return sb.toString();
	}

	private static String readOrCreateDeviceId() {
		String id = null;
		File idFile = new File(storage.getDir(StorageType.APP_BASE)
				.getAbsolutePath() + File.separator + ".id");
		if (idFile.exists()) {
			byte[] data = new byte[1024];
			StringBuilder sb = new StringBuilder();
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(idFile);
				int length = 0;
				// Reads the whole file in 1024-byte chunks, decoding each with the platform
				// default charset.
				while ((length = fis.read(data)) > 0) {
					sb.append(new String(data, 0, length));
				}
				id = sb.toString();
			} catch (Exception e) {
				// The fixed fallback is returned but not written to the file.
				id = "111111111111111";
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
					}
				}
			}
		} else {
			try {
				// A newly created file leaves id null, so a random id is generated and saved
				// below; an existing empty file instead yields an empty id.
				idFile.createNewFile();
			} catch (IOException e) {
			}
		}

		if (id == null) {
			id = generateRandomId();
			// The write result is ignored, so the id is returned even if it could not be saved.
			writeFile(idFile, id);
		}
		return id;
	}
}
