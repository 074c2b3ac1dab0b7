/*
 * Implements com.umeng.a.d: for status 0 it passes updateInfo and AppState.MainActivity to
 * com.umeng.a.c.a and logs, and every other status is ignored.
 */
package cn.melnodex.child.story.view;

import android.util.Log;

import cn.melnodex.child.story.util.AppState;

class UmengResultCallback implements com.umeng.a.d {
	private final InitiateFragmentActivity activity;
    
	UmengResultCallback(InitiateFragmentActivity context) {
		activity = context;
	}

	@Override
	public void a(int updateStatus, com.umeng.a.e updateInfo) {
		switch (updateStatus) {
		case 0:
			com.umeng.a.c.a(AppState.MainActivity, updateInfo);
			Log.i("--->", "callback result");
			break;
		default:
			break;
		}
	}
}
