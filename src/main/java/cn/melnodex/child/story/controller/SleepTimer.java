/*
 * Lazily created singleton that stops playback after a set number of minutes. It posts one delayed
 * message to SleepTimerHandler, which disconnects the player when the message fires. All methods
 * use the same message code, so cancelSleep and restartSleep remove any pending stop.
 */
package cn.melnodex.child.story.controller;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;

public class SleepTimer {
	static final int CANCEL_SLEEP_WHAT = AppConstants.SLEEP_SET;

	private static SleepTimer instance = null;
	/**
	 * Set only by the first getInstance call; activities passed in later are ignored.
	 */
	private static FragmentActivity activity;
	/**
	 * Handler binds to the looper of the constructing thread, so the first getInstance call must
	 * come from a thread with a looper.
	 */
	private Handler handler = new SleepTimerHandler(this);

	private SleepTimer(){}

	public static SleepTimer getInstance(FragmentActivity activity){
		if (instance == null){
			instance = new SleepTimer();
			SleepTimer.activity = activity;
		}
		return instance;
	}

	public void cancelSleep() {
		handler.removeMessages(CANCEL_SLEEP_WHAT);
	}

	public void startSleep(int delay) {
		CommonUtil.showToast(AppConstants.TIP_CANCEL_SLEEP_BEFORE + delay + AppConstants.TIP_CANCEL_SLEEP_END);
		Message msg = handler.obtainMessage(CANCEL_SLEEP_WHAT);
		// delay is in minutes: 30 gives 1000*60*30 = 1,800,000 ms.
		handler.sendMessageDelayed(msg, 1000L * 60L * delay);
	}
	
	public void restartSleep(int delay) {
		handler.removeMessages(CANCEL_SLEEP_WHAT);
		startSleep(delay);
	}
}
