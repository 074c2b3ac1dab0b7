/*
 * UI-thread task that stores a new file length on the MainPlayController reached through the
 * callback.
 */
package cn.melnodex.child.story.controller;

class BufferedLengthTask implements Runnable {
	final PlaybackCallback owner;
	private final long value;

	BufferedLengthTask(PlaybackCallback callback, long i) {
		owner = callback;
		value = i;
	}

	@Override
	public void run() {
		owner.owner.fileLength = value;
	}
}
