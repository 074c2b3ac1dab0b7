/*
 * UI-thread task for the title text: shows a fixed loading message while loading is true,
 * otherwise the current chapter title, leaving the text unchanged when no chapter is set.
 */
package cn.melnodex.child.story.controller;

class TitleTask implements Runnable {
	final MainPlayController owner;
	private final boolean loading;

	TitleTask(MainPlayController pMainPlayController, boolean b) {
		owner = pMainPlayController;
		loading = b;
	}

	@Override
	public void run() {
		if (loading) {
			owner.songNameView.setText("努力加载中，马上来...");
		} else if (owner.currentSong != null) {
			owner.songNameView.setText(owner.currentSong.title);
		}
	}
}
