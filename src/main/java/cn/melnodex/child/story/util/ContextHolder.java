package cn.melnodex.child.story.util;

import android.content.Context;

/**
 * Holds the application context for helpers that are called without one.
 */
public class ContextHolder {

	/**
	 * This is null until init runs. NetworkUtil's calls without a context read it.
	 */
	static Context context;

	public static void init(Context ctx) {
		context = ctx;
	}
}
