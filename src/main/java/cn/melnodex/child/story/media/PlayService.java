/*
 * Hosts audio playback as an Android service. onCreate builds the PlayController and a
 * PreCacheController, and it registers three listeners: a receiver for the app's control actions
 * and storage removal, a phone call listener, and a headset plug receiver. Bound clients get a
 * LocalBinder that attaches a PlayerEventListener to the controller. Calls and audio focus changes
 * suspend or resume the controller, and unplugging a headset pauses it when the preference allows.
 * The static is_service_on flag is true from onCreate until onDestroy, which releases the player
 * and ends the whole process.
 */
package cn.melnodex.child.story.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.melnodex.child.story.media.PlayListeners.PlayerEventListener;
import cn.melnodex.child.story.media.PlayListeners.PlaybackControlListener;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.NotificationHelper;
import cn.melnodex.child.story.util.PreferenceUtil;

public class PlayService extends Service {
    /**
     * Created in onCreate, which Android runs before onBind, so binder methods and listeners can
     * reach it.
     */
    PlayController player;
    PreCacheController controller;
    /**
     * Holds one client callback at a time; setCallback fills it only when it is empty.
     */
    private PlayerEventListener callback;
    private AudioFocusListener audioFocusListener;
    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    private AudioManager audioManager;
    /**
     * onBind hands out a new LocalBinder rather than this field; every binder acts on the same
     * service fields.
     */
    protected final LocalBinder binder = new LocalBinder();
    /**
     * Given this service and installed in onCreate as the controller's state listener.
     */
    private PlaybackControlListener listener = new PlayServiceAdapter(this);
    /**
     * Receives the actions listed in the filter built in onCreate.
     */
    protected BroadcastReceiver controlReceiver = new PlayReceiver(this);

    public static boolean is_service_on = false;

    public class LocalBinder extends Binder {

        /**
         * Clears only the service's reference. A new callback can be set only after this call,
         * since setCallback ignores calls while one is held.
         */
        public void clearCallback() {
            callback = null;
        }

        /**
         * The first caller wins, and later calls are ignored until clearCallback runs. The same
         * callback is passed on to the controller.
         */
        public void setCallback(PlayerEventListener callback) {
            if (PlayService.this.callback == null) {
                PlayService.this.callback = callback;
                player.setCallback(PlayService.this.callback);
            }
        }

        public void clearListener() {
            player.setDataListener(null);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Logger.logInfo("PlayService", "onCreate()");
        PlayService.is_service_on = true;

        // Besides the app's own control actions, the filter also catches storage removal and
        // unmount, so the control receiver can react when media disappears.
        IntentFilter filter = new IntentFilter();
        filter.addAction("melnodex.child.story.prev");
        filter.addAction("melnodex.child.story.next");
        filter.addAction("melnodex.child.story.play");
        filter.addAction("melnodex.child.story.pause");
        filter.addAction("melnodex.child.story.stop");
        filter.addAction("melnodex.child.story.seek");
        filter.addAction("melnodex.child.story.exit");
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        registerReceiver(controlReceiver, filter);
        // The state listener is set right after the controller is built, before any client can
        // bind.
        player = new PlayController();
        player.setStateListener(listener);
        controller = new PreCacheController();

        // Call state changes go to PhoneCallListener, which suspends or resumes playback.
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(new PhoneCallListener(), PhoneStateListener.LISTEN_CALL_STATE);

        registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlayService.is_service_on = false;

        // Unregisters the control receiver before the player is released.
        this.unregisterReceiver(this.controlReceiver);

        if (player != null) {
            player.release();
        }

        stopForeground(true);
        // Ends the whole app process after cleanup, not just this service.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, not only the first. The same id, NOTIFICATION_ID, replaces
        // the existing notification instead of adding another.
        startForeground(NotificationHelper.NOTIFICATION_ID, NotificationHelper.buildNotification(null));
        return super.onStartCommand(intent, flags, startId);
    }

    private class PhoneCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger.logInfo("PlayService", "onCallStateChanged: " + state);
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                // When a call ends, playback picks up again through resume.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (player != null) {
                        player.resume();
                    }
                    break;

                // Both a ringing phone and an active call suspend playback.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                case TelephonyManager.CALL_STATE_RINGING:
                    if (player != null) {
                        player.suspend();
                    }
                    break;
            }
        }
    }

    // ////////////////////// 音频焦点Start///////////////////////

    final void requestAudioFocus() {
        // Audio focus exists from FROYO on; on older versions this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            Logger.logDebug("PlayService", "Request audio focus");
            // The manager and listener are created once and reused on later requests.
            if (audioManager == null) {
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            }
            if (audioFocusListener == null)
                audioFocusListener = new AudioFocusListener();

            int audioFocusResult = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            // A refused request is only logged; playback state is left unchanged.
            if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
                Logger.logDebug("PlayService", "请求焦点失败. " + audioFocusResult);
            else {
                Logger.logDebug("PlayService", "请求焦点结果. " + audioFocusResult);
            }
        }
    }

    /**
     * Passes fixed arguments to callback.onPlayError, and does nothing when no client callback is
     * set.
     */
    void notifyPlaybackState() {
        if (callback != null) {
            callback.onPlayError(false, 0, 5, 0);
        }
    }

    private class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {

        @Override
        public void onAudioFocusChange(int focusChange) {
            Logger.logDebug("PlayService", "焦点状态改变state change : " + focusChange);
            switch (focusChange) {
                // Every kind of focus gain resumes the controller.
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Logger.logDebug("PlayService", "gain focus.");
                    if (player != null) {
                        player.resume();
                    }
                    break;
                // Focus is asked for again before giving up. The manager is set here because this
                // listener is registered only by requestAudioFocus, which creates the manager
                // first.
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // 重新请求焦点，失败时暂停播放
                    int audioFocusResult = audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    // Playback is suspended only if the new request is refused.
                    if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        if (player != null) {
                            player.suspend();
                        }
                        Logger.logDebug("PlayService", "失去焦点后，重新请求焦点再次失败. " + audioFocusResult);
                    } else {
                        Logger.logDebug("PlayService", "重新请求成功了. " + audioFocusResult);
                    }

                    break;
                // Ducking is ignored, so playback continues unchanged.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
                default:
                    Logger.logDebug("PlayService", "unknow audio focus change");
                    break;
            }
        }
    }

    // //////////////////////音频焦点END///////////////////////

    // /////////headset plug receiver//////////////////
    private class HeadsetReceiver extends BroadcastReceiver {

        /**
         * Acts only while the preference sp_headphone_pause is true, which is its default.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // 耳机插拔处理
            if (PreferenceUtil.getBoolean("sp_headphone_pause", true)) {
                if (intent.getAction().equals(AudioManager.ACTION_HEADSET_PLUG)) {
                    // A state of 0 means the headset was unplugged; a missing extra yields a
                    // non-zero default, so nothing happens.
                    int state = intent.getIntExtra("state", 4);
                    // Pauses only if the controller is actually playing.
                    if (state == 0 && player != null && player.isPlaying()) {
                        player.pause();
                    }
                }
            }
        }
    }
    // //////////////headset plug end/////////////////
}
