/*
 * Keeps the running Application in a static field and passes its application context to
 * ContextHolder when the process starts.
 */
package cn.melnodex.child.story;

import android.app.Application;

import cn.melnodex.child.story.util.ContextHolder;

public class App extends Application {
	private static App instance;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ContextHolder.init(getApplicationContext());
	}
}
