/*
 * UI-thread task that shows the current chapter title again, if one is set, in place of loading
 * text.
 */
package cn.melnodex.child.story.controller;

class ControlsRefreshTask implements Runnable {
	final PlaybackCallback owner;

	ControlsRefreshTask(PlaybackCallback p) {
		owner = p;
	}

	@Override
	public void run() {
		owner.owner.updateTitle(false);
	}
}
