/*
 * Lazily created singleton that connects the player views to PlayService. It binds the service,
 * registers a PlaybackCallback on its binder, and sends commands as broadcasts (play, pause, next,
 * seek, exit). The callback, invoked by the service, writes the shared fields fileLength,
 * duration, position, bufferedBytes and currentSong. It then posts tasks that run onPlayProgress,
 * onBufferUpdate, resetUi and the title and button updates on the UI thread. The seek bar uses a
 * fixed 0–200 scale: primary progress is the position and secondary progress is the downloaded
 * share. The first getInstance call must come after AppState.MainActivity is set, and bindViews
 * must run before any UI update, because the view fields stay null until then.
 */
package cn.melnodex.child.story.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.melnodex.child.story.R;
import cn.melnodex.child.story.media.PlayListeners;
import cn.melnodex.child.story.media.PlayService;
import cn.melnodex.child.story.media.PlaybackState;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.AppState;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class MainPlayController implements android.view.View.OnClickListener,
		android.widget.SeekBar.OnSeekBarChangeListener {
	private static MainPlayController instance;
	/**
	 * Reassigned by each constructor run; bindService and unbindService both use this one
	 * connection.
	 */
	private static ServiceConnectionImpl serviceConnection;
	FragmentActivity activity;
	Button playPauseButton;
	private PlayService.LocalBinder playBinder;
	private TextView playedTimeView;
	TextView songNameView;
	private SeekBar seekBar;
	/**
	 * Raw list of PlayerEventListener; PlaybackCallback forwards only chapter changes to it.
	 */
	List listeners;
	ChapterItem currentSong;

	private long now;
	private final String tag = "MainPlayController";
	/**
	 * Seek-bar scale: position 30000 of duration 120000 gives 30000*200/120000 = 50.
	 */
	private final int maxProgress = 200;
	/**
	 * Last accepted seek release; onStartTrackingTouch resets it to 0.
	 */
	private long lastStopTime ;
	/**
	 * fileLength and bufferedBytes are compared as the same unit, and their ratio sets the
	 * secondary progress.
	 */
	long fileLength;
	long duration;
	long position;
	long bufferedBytes;
	/**
	 * Shared by the play/pause and next buttons, so a press on one also debounces the other.
	 */
	private long lastPlayClick;

	/**
	 * True while the user drags the thumb; onPlayProgress skips updates so the thumb is not moved
	 * under the finger.
	 */
	private boolean seeking;
	/**
	 * Set when playback nears the downloaded edge and cleared in onBufferUpdate once enough is
	 * downloaded ahead.
	 */
	private boolean buffering;
	/**
	 * Becomes true only in onServiceConnected, not when bindService is called.
	 */
	private boolean serviceBound ;

	/**
	 * On connect, it registers serviceCallback on the binder. On disconnect, it clears the
	 * callback and listener before dropping the binder.
	 */
	private class ServiceConnectionImpl implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name,
				IBinder binder) {
			serviceBound = true;
			playBinder = (PlayService.LocalBinder) binder;
			playBinder.setCallback(serviceCallback);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			if (playBinder != null) {
				playBinder.clearCallback();
				playBinder.clearListener();
			}
			playBinder = null;
			serviceBound = false;
		}
	}

	/**
	 * Reads AppState.MainActivity as the activity for this singleton's whole lifetime.
	 */
	private MainPlayController() {
		super();
		lastStopTime = 0L;
		fileLength = 0L;
		duration = 0L;
		position = 0;
		bufferedBytes = 0;
		seeking = false;
		buffering = false;
		serviceBound = false;
		currentSong = null;
		listeners = new ArrayList<PlayListeners.PlayerEventListener>();
		lastPlayClick = 0L;
		serviceCallback = new PlaybackCallback(this);
		activity = (FragmentActivity) AppState.MainActivity;
		serviceConnection = new ServiceConnectionImpl();
		PlaybackState.mActivity = (FragmentActivity) AppState.MainActivity;
	}

	public static MainPlayController getInstance() {
		if (instance == null)
			instance = new MainPlayController();
		return instance;
	}

	/**
	 * The service receives the target position as the int extra pos, with local set to false.
	 */
	private void seekTo(int pos) {
		Intent intent = new Intent("melnodex.child.story.seek");
		intent.putExtra("local", false);
		intent.putExtra("pos", pos);
		activity.sendBroadcast(intent);
	}

	/**
	 * Both update methods may be called off the UI thread; they post tasks and do not touch views
	 * directly.
	 */
	void updatePlayButton(boolean paused) {
		activity.runOnUiThread(new PlayButtonTask(this, paused));
	}

	final void updateTitle(boolean loading) {
		activity.runOnUiThread(new TitleTask(this, loading));
	}

	/**
	 * Touches views, so it must run on the UI thread; ResetProgressTask posts it there.
	 */
	final void resetUi() {
		seekBar.setMax(maxProgress);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
		position = 0L;
		duration = 0L;
		fileLength = 0L;
		bufferedBytes = 0L;
		playedTimeView.setText("00:00");
		currentSong = null;
	}

	/**
	 * Example: fileLength 1,000,000 and buffered 250,000 give secondary 250,000*200/1,000,000 =
	 * 50. While buffering at progress 40, the gap is (50-40)*1,000,000/200 = 50,000. Once that
	 * reaches BUFFER_RESUME_LEN, a seek to the current position is sent and buffering clears. A
	 * fileLength of 0 or less just zeroes the secondary bar, which also avoids dividing by zero.
	 */
	public void onBufferUpdate(long fl, long pl) {
		fileLength = fl;
		bufferedBytes = pl;
		if (fileLength > 0L && bufferedBytes >= 0L) {
			if (fileLength == bufferedBytes) {
				seekBar.setSecondaryProgress(maxProgress);
			} else {
				int secondaryProgress = (int) (bufferedBytes * maxProgress / fileLength);
				seekBar.setSecondaryProgress(secondaryProgress);
				if (buffering) {
					int progress = seekBar.getProgress();
					if ((secondaryProgress - progress) * fileLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN) {
						seekTo((int) (progress * duration / maxProgress));
						buffering = false;
					}
				}
			}
		} else {
			seekBar.setSecondaryProgress(0);
		}
	}

	/**
	 * Created in the constructor and registered on the binder each time the service connects.
	 */
	private PlayListeners.PlayerEventListener serviceCallback;

	public void addListener(PlayListeners.PlayerEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * serviceBound is cleared first so a later bindPlayService binds again. unbindService throws
	 * IllegalArgumentException if the connection is not currently bound, so a prior
	 * bindPlayService is expected.
	 */
	public void disconnect(boolean exit) {
		Logger.logDebug(tag, "disconnect()");
		serviceBound = false;
		if (playBinder != null) {
			playBinder.clearCallback();
			playBinder.clearListener();
		}
		activity.unbindService(serviceConnection);
		Logger.logDebug(tag, "disconnect");
		if (exit) {
			Intent intent = new Intent("melnodex.child.story.exit");
			activity.sendBroadcast(intent);
		}
	}

	/**
	 * Starts and binds the service before finding the views. startService keeps the service alive
	 * after unbind.
	 */
	public void bindViews() {
		bindPlayService();
		playPauseButton = (Button) activity.findViewById(R.id.play_pause_btn);
		playedTimeView = (TextView) activity.findViewById(R.id.player_played_time);
		seekBar = (SeekBar) activity.findViewById(R.id.player_seekbar);
		songNameView = (TextView) activity.findViewById(R.id.player_songName);
		seekBar.setOnSeekBarChangeListener(this);
		playPauseButton.setOnClickListener(this);
		activity.findViewById(R.id.play_next_btn).setOnClickListener(this);
		seekBar.setMax(maxProgress);
		seekBar.setProgress(0);
		seekBar.setSecondaryProgress(0);
	}

	/**
	 * Ignored while duration is 0 or less or the user is dragging. Example: position 30000 of
	 * 120000 gives progress 50. If the download is incomplete and the bytes between progress and
	 * the secondary mark are at most BUFFER_PAUSE_LEN, buffering is set.
	 */
	public void onPlayProgress(long duration, long position) {
		this.duration = duration;
		if (this.duration >= 0L && this.duration != 0L && !seeking) {
			this.position = position;
			if (this.duration <= 0L || this.position < 0L) {
				seekBar.setProgress(0);
				return;
			}
			if (currentSong != null)
				songNameView.setText(currentSong.title);
			playedTimeView.setText(CommonUtil.formatMillisDuration(this.position) + " | "
					+ CommonUtil.formatMillisDuration(this.duration));
			int progress = (int) (this.position * maxProgress / this.duration);
			seekBar.setProgress(progress);
			if (bufferedBytes != fileLength && !buffering) {
				int secondaryProgress = seekBar.getSecondaryProgress();
				if (progress < secondaryProgress
						&& (secondaryProgress - progress) * fileLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN) {
					buffering = true;
				}
			}
		}
	}

	public void removeListener(PlayListeners.PlayerEventListener listener) {
		listeners.remove(listener);
	}

	public void disconnectAndExit() {
		disconnect(true);
	}

	/**
	 * Guarded only by serviceBound, which turns true on connection, so two calls made before
	 * connecting both bind.
	 */
	protected void bindPlayService() {
		if (!serviceBound) {
			activity.startService(new Intent(activity, PlayService.class));
			activity.bindService(new Intent(activity, PlayService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Play/pause accepts one press per 1000 ms. Play needs mounted external storage, more than 10
	 * MB free and an index of 0 or more, otherwise nothing is sent. Next needs 2000 ms since the
	 * last accepted press and active playback.
	 */
	@Override
	public void onClick(View view) {
		now = System.currentTimeMillis();
		switch (view.getId()) {
		default:
			break;

		case R.id.play_pause_btn:
			if (now - lastPlayClick < 1000L)
				break;
			lastPlayClick = now;
			if (!PlaybackState.mPlaying) {
				if (!CommonUtil.isExternalStorageMounted()) {
					CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
					break;
				}
				if (CommonUtil.getAvailableStorageMb() <= 10)
					CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
				else if (PlaybackState.mIndex >= 0)
					activity.sendBroadcast(new Intent("melnodex.child.story.play"));
				break;
			} else {
				Intent pauseIntent = new Intent("melnodex.child.story.pause");
				activity.sendBroadcast(pauseIntent);
			}
			break;

		case R.id.play_next_btn:
			if (now - lastPlayClick < 2000L || !PlaybackState.mPlaying)
				break;
			lastPlayClick = now;
			Intent intent = new Intent("melnodex.child.story.next");
			activity.sendBroadcast(intent);
			break;
		}
	}

	/**
	 * While dragging, the label shows the time under the thumb: progress 100 with duration 120000
	 * shows 60000.
	 */
	@Override
	public void onProgressChanged(SeekBar bar, int progress,
			boolean fromUser) {
		if (duration > 0 && fromUser) {
			if (seeking) {
				long time = progress * duration / maxProgress;
				playedTimeView.setText(CommonUtil.formatMillisDuration(time));
			} else if (position > 0) {
				playedTimeView.setText(CommonUtil
						.formatMillisDuration(position));
			}
		}
	}

	/**
	 * Resetting lastStopTime to 0 means the release that ends this drag always passes the 1000 ms
	 * check.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar bar) {
		lastStopTime = 0;
		seeking = true;
	}

	/**
	 * The four branches before the secondary mark all send the same seek, so any release inside
	 * the downloaded part seeks there. A release past the mark seeks only at 200, to the full
	 * duration. seeking is cleared in every case.
	 */
	@Override
	public void onStopTrackingTouch(SeekBar bar) {
		long now = System.currentTimeMillis();
		if (now - lastStopTime > 1000L) {
			lastStopTime = now;
			int progress = bar.getProgress();
			int secondaryProgress = bar.getSecondaryProgress();
			if (progress < secondaryProgress) {
				long newPosition = progress * duration / maxProgress;
				if (bufferedBytes == fileLength)
					seekTo((int) newPosition);
				else if (!buffering
						&& (secondaryProgress - progress) * fileLength / maxProgress <= AppConstants.BUFFER_PAUSE_LEN)
					seekTo((int) newPosition);
				else if (buffering
						&& (secondaryProgress - progress) * (long) fileLength / maxProgress >= AppConstants.BUFFER_RESUME_LEN)
					seekTo((int) newPosition);
				else
					seekTo((int) newPosition);
			} else if (progress == maxProgress) {
				seekTo((int) duration);
			}
		}
		seeking = false;
	}

	
}
