/*
 * A callback interface that receives the new state whenever night mode changes.
 */
package cn.melnodex.child.story.favorite;

public interface NightModeListener {
    void onNightModeChanged(boolean isNight);
}
