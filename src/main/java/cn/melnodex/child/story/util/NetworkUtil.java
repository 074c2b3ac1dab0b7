package cn.melnodex.child.story.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from ConnectivityManager; the calls without a context use ContextHolder's.
 */
public class NetworkUtil {

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkAvailable() {
		// ContextHolder.init must have run first, since the held context is dereferenced.
		NetworkInfo info = getActiveNetwork(ContextHolder.context);
		return info != null && info.isConnected();
	}

	public static boolean isMobileNetwork(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// This is true only for a connected mobile network; a mobile network that is still
		// connecting gives false.
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * "NONE" when offline, otherwise the type name, e.g. "WIFI" or "MOBILE".
	 */
	public static String getNetworkType() {
		NetworkInfo info = getActiveNetwork(ContextHolder.context);
		return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
	}
}
