/*
 * Keeps one lazily created instance tied to the first context passed in; exit(true) cancels all
 * notifications and kills the current process, while exit(false) only records the flag.
 */
package cn.melnodex.child.story.util;

import android.content.Context;
import android.os.Process;

/**
 * 退出时清理通知并结束当前进程
 *
 */
public class PlaybackNotifier {

	private static PlaybackNotifier instance = null;

	private static boolean exiting = false;

	private static boolean initialized = false;

	private static Context context;

	private PlaybackNotifier() {
	}

	public static PlaybackNotifier getInstance(Context ctx) {
		if (instance == null) {
			instance = new PlaybackNotifier();
			// Later getInstance calls ignore their context argument.
			context = ctx;
			exiting = false;
			initialized = false;
		}
		return instance;
	}

	public void exit(boolean exit) {
		exiting = exit;
		if (exiting) {
		    try {
		        NotificationHelper.cancelAll(context);
		        Process.killProcess(Process.myPid());
            } catch (Exception e) {
            }
		}
	}
}
