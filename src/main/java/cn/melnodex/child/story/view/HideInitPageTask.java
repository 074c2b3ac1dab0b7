/*
 * Runs on the Timer thread one second after showInitPage and asks the activity's handler to hide
 * the init page.
 */
package cn.melnodex.child.story.view;

import java.util.TimerTask;

class HideInitPageTask extends TimerTask {
	final InitiateFragmentActivity activity;
	
	HideInitPageTask(InitiateFragmentActivity context) {
		activity = context;
	}

	@Override
	public void run() {
		activity.mHandler.sendEmptyMessage(0);
	}
}
