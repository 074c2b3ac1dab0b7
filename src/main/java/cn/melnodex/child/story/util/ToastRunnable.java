/*
 * Shows a short toast with the application context when run; CommonUtil posts it to the main
 * thread from other threads.
 */
package cn.melnodex.child.story.util;

import android.widget.Toast;

import cn.melnodex.child.story.App;

class ToastRunnable implements Runnable {
	private final String message;

	ToastRunnable(String message) {
		this.message = message;
	}

	@Override
	public void run() {
		Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}
