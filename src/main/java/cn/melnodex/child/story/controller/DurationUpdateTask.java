/*
 * UI-thread task that passes the stored duration and a new playback position to
 * MainPlayController.onPlayProgress to move the seek bar.
 */
package cn.melnodex.child.story.controller;

class DurationUpdateTask implements Runnable {
	final PlaybackCallback owner;
	private final long position;

	DurationUpdateTask(PlaybackCallback callback, long value) {
		owner = callback;
		position = value;
	}

	@Override
	public void run() {
		owner.owner.onPlayProgress(owner.owner.duration, position);
	}
}
