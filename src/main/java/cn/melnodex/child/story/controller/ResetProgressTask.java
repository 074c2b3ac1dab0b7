/*
 * UI-thread task that resets the controller's seek bar, timings and current chapter.
 */
package cn.melnodex.child.story.controller;

class ResetProgressTask implements Runnable {
	final PlaybackCallback owner;

	ResetProgressTask(PlaybackCallback p) {
		owner = p;
	}

	@Override
	public void run() {
		owner.owner.resetUi();
	}
}
