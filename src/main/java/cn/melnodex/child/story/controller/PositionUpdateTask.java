/*
 * UI-thread task that redraws the secondary seek-bar progress from the stored file length and a
 * new downloaded amount.
 */
package cn.melnodex.child.story.controller;

class PositionUpdateTask implements Runnable {
	final PlaybackCallback owner;
	private final long position;

	PositionUpdateTask(PlaybackCallback callback, long value) {
		owner = callback;
		position = value;
	}

	@Override
	public void run() {
		owner.owner.onBufferUpdate(owner.owner.fileLength, position);
	}
}
