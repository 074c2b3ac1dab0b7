package cn.melnodex.child.story.media;

/**
 * Player state and listeners shared by the players. States: 0 reset, 1 preparing, 2 prepared,
 * 3 paused, 4 playing, 5 completed.
 */
public abstract class BasePlayer {

	public interface OnPreparedListener {
		void onPrepared(BasePlayer player);
	}

	public interface OnInfoListener {
		void onInfo(BasePlayer player, int what, int extra);
	}

	public interface OnStartedListener {
		void onStarted(BasePlayer player);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(BasePlayer player, int percent);
	}

	public interface OnCompletionListener {
		void onCompletion(BasePlayer player);
	}

	public interface OnErrorListener {
		boolean onError(BasePlayer player, int what, int extra);
	}

	/** A completion counts as a real end when the position is this close to the duration. */
	static final int END_TOLERANCE_MS = 1000;

	/**
	 * These are the values in the class comment. Nothing but setState changes them.
	 */
	private int state = 0;
	private boolean finished = false;
	/** Start playing as soon as the source is prepared. */
	protected boolean autoPlay = true;

	protected OnPreparedListener preparedListener;
	protected OnInfoListener startInfoListener;
	protected OnStartedListener startListener;
	protected OnBufferingUpdateListener bufferingListener;
	protected OnCompletionListener playEndListener;
	protected OnErrorListener errorListener;

	public abstract void reset();

	public abstract int getPosition();

	public abstract int getDuration();

	public abstract boolean isPlaying();

	protected synchronized void setState(int state) {
		this.state = state;
	}

	protected void setFinished(boolean finished) {
		this.finished = finished;
	}

	public boolean isPreparing() {
		return state == 1;
	}

	/**
	 * States 2 to 5 all count as prepared, so paused, playing and completed do too.
	 */
	public boolean isPrepared() {
		return state >= 2;
	}

	public boolean isPaused() {
		return state == 3;
	}

	/**
	 * True only after a completion with the position at the duration; an early end (a stream
	 * cut short) is false.
	 */
	public boolean isCompleted() {
		// For example, with a duration of 180000, position 179500 leaves 500 and is completed.
		// Position 120000 is not, even in state 5.
		return state == 5 && getDuration() - getPosition() <= END_TOLERANCE_MS;
	}

	/** Stops playback and returns the player to its reset state. */
	public void stopPlayer() {
		// What state this leaves is up to the subclass's reset.
		reset();
	}

	public void setErrorListener(OnErrorListener listener) {
		errorListener = listener;
	}

	public void setCompletionListener(OnCompletionListener listener) {
		playEndListener = listener;
	}
}
