/*
 * Handles the check message that PlayController's download handler posts when a download finishes
 * or playback nears the last checked length. With a player present it only logs the position. With
 * no player, a pending start and the whole file downloaded, it launches the PlayRunnable thread.
 * This covers files too short to ever reach BUFFER_START_LEN, so the threshold path in the
 * download handler never fires for them.
 */
package cn.melnodex.child.story.media;

import android.os.Handler;
import android.os.Message;

import cn.melnodex.child.story.util.Logger;

class CheckHandler extends Handler {
    
    final PlayController controller;
    /**
     * Handler's no-argument constructor binds to the Looper of the constructing thread, so
     * messages are handled there.
     */
    CheckHandler(PlayController c) {
        super();
        controller = c;
    }
    
    @Override
    public void handleMessage(Message msg) {
        try {
            // Only checkMessage (0) is acted on; other what values are ignored.
            if (msg.what != PlayController.checkMessage) {
                return;
            }
            // A player exists once PlayRunnable has run, so no second play thread is started from
            // here.
            if (controller.player != null) {
                Logger.logDebug("PlayController", "SeekTO:" + controller.player.getPosition());
            } else {
                // 再Check里启动播放线程
                if (!controller.playStarted) {
                    if (controller.pendingStart) {
                        // Starts only when every byte is present; it sets playStarted and clears
                        // pendingStart first, so no other start path can launch a second thread
                        // for this download.
                        if (controller.downloadedLength == controller.fileLength) {
                            controller.lastCheckLength = controller.downloadedLength;
                            
                            controller.playStarted = true;
                            controller.pendingStart = false;
                        
                            Logger.logDebug("PlayController", "再Check里启动播放线程");
                            Thread playRunnable = new Thread(controller.new PlayRunnable());
                            playRunnable.setName("PlayRunnable");
                            playRunnable.start();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is swallowed, so a failed check leaves the state as it was.
            return;
        }
    }   
}
