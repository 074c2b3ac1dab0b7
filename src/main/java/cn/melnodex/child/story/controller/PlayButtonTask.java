/*
 * UI-thread task that sets the play/pause button background: the start image when paused is true,
 * the pause image otherwise.
 */
package cn.melnodex.child.story.controller;

import cn.melnodex.child.story.R;

class PlayButtonTask implements Runnable {
	final MainPlayController owner;
	private final boolean paused;

	PlayButtonTask(MainPlayController pMainPlayController, boolean b) {
		owner = pMainPlayController;
		paused = b;
	}

	@Override
	public void run() {
		if (paused) {
			owner.playPauseButton.setBackgroundResource(R.drawable.player_start_selector);
		} else {
			owner.playPauseButton.setBackgroundResource(R.drawable.player_pause_selector);
		}
	}
}
