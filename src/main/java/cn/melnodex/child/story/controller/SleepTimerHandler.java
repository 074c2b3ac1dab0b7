/*
 * Handles the sleep timer's message: when it arrives and SLEEP_MODE is not SLEEP_NONE, it
 * disconnects the player and broadcasts exit.
 */
package cn.melnodex.child.story.controller;

import android.os.Handler;
import android.os.Message;

import cn.melnodex.child.story.util.AppConstants;

class SleepTimerHandler extends Handler{
	final SleepTimer owner;

	SleepTimerHandler(SleepTimer timer){
		owner = timer;
	}
	
	@Override
	public void handleMessage(Message message) {
		if (message.what == SleepTimer.CANCEL_SLEEP_WHAT) {
			if (AppConstants.SLEEP_MODE != AppConstants.SLEEP_NONE)
				MainPlayController.getInstance().disconnect(true);
		}
	}
}
