/*
 * Timer task run every second while playback lasts, pushing the player position to the callback.
 * It also estimates the byte offset currentLength as fileLength * pos / duration, e.g. 3000000 *
 * 60000 / 180000 = 1000000. The estimate is skipped while duration is 0.
 */
package cn.melnodex.child.story.media;

import java.util.TimerTask;

class ProgressTask extends TimerTask {
    
    final PlayController controller;
    
    ProgressTask(PlayController c) {
        super();
        controller = c;
    }
    
    @Override
    public void run() {
        try {
            if (controller.player != null && controller.player.isPlaying()) {
                final int pos = controller.player.getPosition();
                if (controller.duration != 0)
                    controller.currentLength = (int) (controller.fileLength * pos / controller.duration);
                controller.notifyTime(pos);
            }
        } catch (Exception e) {
            // Failures are reported and the timer keeps running.
            controller.logError(" Mediaplayer Timer Error:", e);
        }
    }
}
