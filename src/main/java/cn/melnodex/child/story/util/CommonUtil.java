/*
 * Groups static helpers used across the app: formatting durations, dates and byte sizes for
 * display, building a user query string from AppConfig values, resolving cache paths, hiding or
 * toggling the soft keyboard, showing toasts from any thread, and reading external storage state
 * and free space.
 */
package cn.melnodex.child.story.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.melnodex.child.story.App;
import cn.melnodex.child.story.storage.StorageType;

import java.io.File;

public class CommonUtil {

	public static boolean isDebugEnabled() {
		return false;
	}

	/**
	 * Splits seconds into minutes and seconds, zero-padding each below 10: 125 gives "02:05", and
	 * 3725 gives "62:05" because minutes are never wrapped into hours.
	 */
	public static String formatDuration(int second) {
		StringBuffer sb = new StringBuffer();

		int minute = second / 60;
		sb.append(minute < 10 ? "0" : "").append(minute);

		sb.append(":");

		int sencond = second % 60;
		sb.append(sencond < 10 ? "0" : "").append(sencond);

		return sb.toString();
	}

	/**
	 * Formats a millisecond epoch time in the device's default time zone.
	 */
	public static String formatDateTime(long time) {
		String datetime = DateFormat.format("yyyy-MM-dd kk:mm:ss", time)
				.toString();
		return datetime;
	}

	/**
	 * Returns the builder itself, giving "user=...&prod=...&corp=cyj&source=..." from AppConfig
	 * values.
	 */
	public static CharSequence buildUserParams() {
		StringBuffer sb = new StringBuffer();
		sb.append("user=").append(AppConfig.DEVICE_ID);
		sb.append("&prod=").append(AppConfig.VERSION_NAME);
		sb.append("&corp=").append("cyj");
		sb.append("&source=").append(AppConfig.INSTALL_SOURCE);
		return sb;
	}

	/**
	 * Only builds the path under the cache directory; the file is not created.
	 */
	public static String getCacheFilePath(String fileName, String fileExt) {

		File parent = new File(AppConfig.getStorage().getDirPath(
				StorageType.CACHE));

		return new File(parent, fileName + "." + fileExt).getAbsolutePath();
	}

	/**
	 * HIDE_NOT_ALWAYS leaves the keyboard up if it was forced open.
	 */
	public static void hideKeyboard(FragmentActivity context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Shows the keyboard if hidden and hides it if shown; the view is not consulted.
	 */
	public static void toggleKeyboard(FragmentActivity context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
				InputMethodManager.HIDE_NOT_ALWAYS);

	}

	public static void showToast(String text) {
		try {
			// The main thread is recognised by its name being "main".
			boolean uiThread = Thread.currentThread().getName()
					.equals("main");
			if (!uiThread) {
				// Off the main thread the toast is posted through AppState.MainActivity, so it is
				// dropped when none is set.
				if (AppState.MainActivity != null) {
					AppState.MainActivity.runOnUiThread(new ToastRunnable(text));
				}
			} else {
				Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * No thread check here, so callers must already be on the main thread.
	 */
	public static void showLongToast(String text) {
		Toast.makeText(App.getInstance(), text, Toast.LENGTH_LONG).show();
	}

	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	/**
	 * Free space on the primary external storage in whole MB, truncated; 0 when not mounted.
	 */
	public static int getAvailableStorageMb() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// The product stays long until after division: 262144 blocks of 4096 bytes give 1024.
			int availSize = (int) (availCount * blockSize / 1024 / 1024);
			return availSize;
		}
		return 0;
	}

	public static String formatSizeMb(long fileSize) {
		// Two decimals in the default locale: 1,572,864 bytes gives "1.50M".
		String size = String.format("%.2f",
				(double) fileSize / (1024 * 1024));
		StringBuilder sb = new StringBuilder(size);
		sb.append("M");
		return sb.toString();
	}

	public static String formatMillisDuration(long time) {
		// 65000 ms becomes 65 seconds, shown as "01:05".
		return formatDuration((int) time / 1000);
	}

}
