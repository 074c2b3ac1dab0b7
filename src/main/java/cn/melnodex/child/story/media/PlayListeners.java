package cn.melnodex.child.story.media;

import cn.melnodex.child.story.model.ChapterItem;

/**
 * Holds the callback interfaces used by the playback classes.
 */
public class PlayListeners {
	
    public static interface PlayMarker{}

    /**
     * Reports whether a playback run finished; SystemNetPlayer calls it with true on completion.
     */
    public interface CompletionListener {
    	void onCompleted(boolean succeed);
    }

    ///////////////////////////////////////////////////////////////////////////
    // PlayService回调接口
    ///////////////////////////////////////////////////////////////////////////

    public interface PlaybackControlListener {
    	void onStop();
    	void onStart();
    }

    /**
     * Player events; each call carries a success flag along with its value.
     */
    public interface PlayerEventListener {
    	void onPlayStateChanged(boolean succeed);
    	void onChapterChanged(boolean succeed, ChapterItem chapter);
    	void onVideoSizeChanged(boolean succeed, int width, int height, int pixelRatio);
    	void onPositionChanged(boolean succeed, long position);
    	void onPrepared(boolean succeed);
    	void onBufferUpdated(boolean succeed, long bytesBuffered);
    	void onBuffering(boolean succeed);
    	void onDurationChanged(boolean succeed, long duration);
    	void onProgressUpdated(boolean succeed, long progress);
    }
}
