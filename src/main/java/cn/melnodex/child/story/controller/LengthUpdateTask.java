/*
 * UI-thread task that writes a duration to the controller, repeating the assignment
 * onDurationChanged has already made.
 */
package cn.melnodex.child.story.controller;

class LengthUpdateTask implements Runnable {
	final PlaybackCallback owner;
	private final long value;

	LengthUpdateTask(PlaybackCallback pPlaybackCallback, long l) {
		owner = pPlaybackCallback;
		value = l;
	}

	@Override
	public void run() {
		owner.owner.duration = value;
	}
}
