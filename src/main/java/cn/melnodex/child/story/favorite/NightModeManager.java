/*
 * A lazily created singleton that holds one night-mode listener; setNightMode saves the flag to
 * preferences under sp_night_model and then notifies the listener, so the stored value is written
 * before the callback runs.
 */
package cn.melnodex.child.story.favorite;

import cn.melnodex.child.story.util.PreferenceUtil;

public class NightModeManager {
    private static NightModeManager instance;
    private NightModeListener listener;

    public static synchronized NightModeManager getInstance() {
        if (instance == null)
            instance = new NightModeManager();

        return instance;
    }

    /**
     * Replaces any earlier listener, so only the last one added is notified.
     */
    public void addListener(NightModeListener listener) {
        this.listener = listener;
    }

    public void setNightMode(boolean isNight) {
        PreferenceUtil.putBoolean("sp_night_model", isNight);

        if (listener != null)
            listener.onNightModeChanged(isNight);
    }


}
