/*
 * Groups the callback interfaces of the playback code: a completion callback, start and stop
 * hooks, and a player event listener whose methods mostly pair a success flag with the value that
 * changed. PlayMarker declares no methods.
 */
package cn.melnodex.child.story.media;

import cn.melnodex.child.story.model.ChapterItem;

public class PlayListeners {
	
    public static interface PlayMarker{}

    public interface CompletionListener {
    	/**
    	 * SystemNetPlayer calls this with true when its MediaPlayer reports completion, before it
    	 * changes its own state.
    	 */
    	void onCompleted(boolean succeed);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PlayService回调接口
    ///////////////////////////////////////////////////////////////////////////

    public interface PlaybackControlListener {
    	void onStop();
    	void onStart();
    }

    public interface PlayerEventListener {
    	void onPlayStateChanged(boolean succeed);
    	void onChapterChanged(boolean succeed, ChapterItem chapter);
    	void onPlayError(boolean succeed, int id, int type, int code);
    	void onDownloadedLengthChanged(boolean succeed, long length);
    	void onPauseChanged(boolean paused);
    	void onPositionChanged(boolean succeed, long position);
    	void onBuffering(boolean succeed);
    	void onFileLengthChanged(boolean succeed, long length);
    	void onDurationChanged(boolean succeed, long duration);
    }
}
