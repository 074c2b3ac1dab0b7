/*
 * Plays a URL through Android's MediaPlayer and reports progress through the listeners and state
 * inherited from BasePlayer. play() resets the player, then loads and prepares the source
 * synchronously. It starts playback when autoPlay is set and raises the prepared and start
 * callbacks. pause, resume, seek and playFrom act on that prepared player, and MediaPlayer
 * completion and error events are forwarded to the listeners. release() drops the player, after
 * which the getters return their defaults.
 */
package cn.melnodex.child.story.media;

import android.media.MediaPlayer;
import cn.melnodex.child.story.util.Logger;

public class SystemNetPlayer extends BasePlayer implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
         {
	
	private PlayListeners.CompletionListener completionListener = null;
	
    private MediaPlayer mediaPlayer;
    private Exception lastError;
    private String url;

	public Exception getLastError() {
		return lastError;
	}
    private boolean preparing;  //preparing?

    public SystemNetPlayer(){
        // Only the completion and error callbacks are registered on the MediaPlayer here.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }
    
    //---
    public synchronized boolean play(String playUrl) {
        Logger.logDebug("SystemNetPlayer", "play " + playUrl);

        url = playUrl;

        boolean res = true;
        // reset() returns the MediaPlayer to its idle state, which setDataSource needs when a
        // source was already loaded; it also marks the play as finished.
        reset();

        try {
            // An interrupted sleep is ignored and loading goes on.
            Thread.sleep(50);
        } catch (Exception e) {
            //
        }

        // Cleared so that onPrepared skips the prepared and start work, which this method does
        // itself.
        preparing = false;

        try {
            // 装载流媒体
            mediaPlayer.setDataSource(playUrl);
            // prepare() blocks until the stream is ready or throws, so the prepared and start
            // callbacks below run on the caller's thread.
            mediaPlayer.prepare();
            setState(2);

            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            if (autoPlay) {
                mediaPlayer.start();
                setState(4);
                if (startInfoListener != null) {
                    startInfoListener.onInfo(this, 0, 1);
                }
            } else {
                setState(3);
            }
        } catch (Exception ex) {
        	// Any failure while loading, preparing or starting makes play return false, and the
        	// exception is kept for getLastError.
        	lastError = ex;
            res = false;
        }

        return res;
    }

    @Override
    public void reset() {
    	mediaPlayer.reset();
    	setState(0);
    	setFinished(true);
    }

	public void playFrom(int ms) {
		try {
			// Reloads the last URL from its beginning and then seeks; if play failed, seekTo may
			// throw IllegalStateException, which is logged.
			play(this.url);
	
	    	if (mediaPlayer != null)
	            try {
	                mediaPlayer.seekTo(ms);
	            } catch (IllegalStateException e) {
	            	Logger.logException(e);
	            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //---
    @Override
    public int getPosition() {
        // 0 after release, like the other getters.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    public void seek(int ms) {
    	try {
	    	if (mediaPlayer != null)
	            try {
	                mediaPlayer.seekTo(ms);
	            } catch (IllegalStateException e) {
	            	Logger.logException(e);
	            }
    	} catch (Exception e) {
			e.printStackTrace();
		}
    }

    @Override
    public int getDuration() {
    	int res = 0;
    	try {
			if (mediaPlayer != null)
				res = mediaPlayer.getDuration();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;
    }

    @Override
    public boolean isPlaying() {
        boolean res = false;
        try {
			if (mediaPlayer != null)
				res = mediaPlayer.isPlaying();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return res;
    }

	public synchronized void pause() {
		Logger.logDebug("SystemNetPlayer", "pause");
		// Pause only acts while playing, so a second pause, or a pause after release, does
		// nothing.
		if (isPlaying()) {
			try {
				mediaPlayer.pause();
				setState(3);
			} catch (IllegalStateException e) {
            	Logger.logException(e);
            }
		}
	}

	public synchronized void resume() {
		Logger.logDebug("SystemNetPlayer", "resume");
		if (isPaused()) {
			try {
				mediaPlayer.start();
				setState(4);
			} catch (IllegalStateException e) {
            	Logger.logException(e);
            }
		}
	}

	public void release() {
		// After this, play, reset and release must not be called again, because they use
		// mediaPlayer without a null check.
		mediaPlayer.release();
		mediaPlayer = null;
		setState(0);
	}
	
	//---
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Logger.logDebug("SystemNetPlayer",   "func:onBufferingUpdate  percent: " + percent + "  isPlaying:" + isPlaying());
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
		// The completion callback runs before the state changes, and the end listener runs after
		// it.
		if (completionListener != null){
			completionListener.onCompleted(true);
		}
		setState(5);
		if (playEndListener != null) {
            playEndListener.onCompletion(this);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    	Logger.logDebug("SystemNetPlayer", "onError, what:" + what + " extra:" + extra);
        if (errorListener != null) {
            errorListener.onError(this, what, extra);
        }

        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        Logger.logDebug("SystemNetPlayer", "onPrepared");

        // Work is done only while preparing is set; play() clears the flag and raises these
        // callbacks itself.
        if (preparing) {
            setState(2);

            if (preparedListener != null) {
                preparedListener.onPrepared(this);
            }

            try {
                if (autoPlay) {
                    mediaPlayer.start();
                    setState(4);
                    if (startInfoListener != null) {
                        startInfoListener.onInfo(this, 0, 1);
                    }
                } else {
                    setState(3);
                }

                if (startListener != null) {
                    startListener.onStarted(this);
                }
            } catch (Exception e) {
                // A failure to start after preparation is logged and reported to errorListener, so
                // callers learn of it even though no exception leaves this callback.
                Logger.logWarn("SystemNetPlayer", "play failed!");
                Logger.logException(e);
                if (errorListener != null) {
                    errorListener.onError(this, 1, 0);
                }
            }
        }
    }
}
