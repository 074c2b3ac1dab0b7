/*
 * Receives player events from PlayService's binder on behalf of MainPlayController. Most events
 * store a value on the controller at once, then post a task to the UI thread for the view work.
 * Chapter changes go to each registered listener before currentSong is replaced.
 */
package cn.melnodex.child.story.controller;

import cn.melnodex.child.story.media.PlayListeners;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.util.CommonUtil;

class PlaybackCallback implements PlayListeners.PlayerEventListener {
	final MainPlayController owner;

	PlaybackCallback(MainPlayController controller) {
		owner = controller;
	}

	@Override
	public void onPlayStateChanged(boolean flag) {
		owner.updatePlayButton(false);
		owner.activity.runOnUiThread(new ResetProgressTask(this));
	}

	@Override
	public void onPlayError(boolean flag, int id, int type, int code) {
		// Only type 2 shows a toast, but every error refreshes the title.
		if (type==2){
			CommonUtil.showToast("网络连接失败");
		}
		owner.activity.runOnUiThread(new ControlsRefreshTask(this));
	}

	@Override
	public void onDownloadedLengthChanged(boolean flag, long value) {
		owner.bufferedBytes = value;
		owner.activity.runOnUiThread(new PositionUpdateTask(this, value));
	}

	@Override
	public void onChapterChanged(boolean flag, ChapterItem song) {
		if (owner.listeners != null) {
			for (int i = 0; i < owner.listeners.size(); ++i) {
				((PlayListeners.PlayerEventListener) owner.listeners.get(i)).onChapterChanged(
						flag, song);
			}
		}
		// Set after the listeners run, so during their callbacks the controller still holds the
		// previous chapter.
		owner.currentSong = song;
	}

	@Override
	public void onPauseChanged(boolean paused) {
		owner.updatePlayButton(paused);
	}

	@Override
	public void onPositionChanged(boolean flag, long value) {
		owner.position = value;
		owner.activity.runOnUiThread(new DurationUpdateTask(this, value));
	}

	@Override
	public void onBuffering(boolean loading) {
		owner.updateTitle(loading);
	}

	@Override
	public void onFileLengthChanged(boolean flag, long value) {
		owner.fileLength = value;
		owner.activity.runOnUiThread(new BufferedLengthTask(this, value));
	}

	@Override
	public void onDurationChanged(boolean flag, long value) {
		owner.duration = value;
		owner.activity.runOnUiThread(new LengthUpdateTask(this, value));
	}
}
