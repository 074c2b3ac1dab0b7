package app.util;

import android.app.Activity;

import cn.melnodex.child.story.util.AppConfig;

/**
 * Launch set-up run first in onCreate, before anything logs: AppConfig.initialize creates the
 * logger and sets up storage, the device id and the version fields.
 */
public class LaunchHelper {

	/**
	 * AppConfig.initialize takes the activity as the context it sets up storage and the device id
	 * from.
	 */
	public static void resetAndNotify(Activity activity) {
		AppConfig.initialize(activity);
	}
}
