/*
 * Decides what a player error leads to, using counters kept on the controller. Missing external
 * storage, 10 MB or less of free space, or no network each stop playback with a toast and do not
 * advance. A fixed set of what/extra codes is ignored. The rest restart the same chapter through
 * play(), or stop and broadcast next once their limits are hit.
 */
package cn.melnodex.child.story.media;

import android.media.MediaPlayer;

import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.NetworkUtil;
import cn.melnodex.child.story.util.ReportUtil;

class PlayErrorListener implements BasePlayer.OnErrorListener {
    
    final PlayController controller;

    PlayErrorListener(PlayController c) {
        controller = c;
    }

    @Override
    public boolean onError(BasePlayer mplayer, int what, int extra) {
        Logger.logInfo("PlayController", "收到播放器错误消息：what=" + what + ", extra=" + extra);
        // The three environment checks come first, in this order, and make every code a stop
        // without retry.
        if (!CommonUtil.isExternalStorageMounted()) {
            controller.notifyBusy(false);
            PlaybackState.mErrorList.add(PlaybackState.mRid);
            controller.logWarning(" Mediaplayer Error: sdcardNotFount");
            controller.notifyPlayError(PlaybackState.mBookId, 0, 4);
            controller.stopPlayback();
            CommonUtil.showToast(AppConstants.TIP_NO_SDCARD_PLAY);
        } else if (CommonUtil.getAvailableStorageMb() <= 10) {
            controller.notifyBusy(false);
            PlaybackState.mErrorList.add(PlaybackState.mRid);
            controller.logWarning(" Mediaplayer Error: noEnoughSpace");
            controller.notifyPlayError(PlaybackState.mBookId, 0, 4);
            controller.stopPlayback();
            CommonUtil.showToast(AppConstants.TIP_NO_SPACE);
        } else if (!NetworkUtil.isNetworkAvailable()) {
            controller.notifyBusy(false);
            PlaybackState.mErrorList.add(PlaybackState.mRid);
            controller.logWarning(" Mediaplayer Error: noNetwork");
            controller.notifyPlayError(PlaybackState.mBookId, 0, 4);
            controller.stopPlayback();
            CommonUtil.showToast(AppConstants.TIP_CHECK_NETWORK);
        } else if ((what == -38) || (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) || (what == MediaPlayer.MEDIA_ERROR_SYSTEM)
                || (what == 44) || (what == -1 && extra == 0)) {
            // 忽略这些错误
        } else {
            // Every remaining error records its time, but only the what == 31 branch reads it.
            controller.errorTime = System.currentTimeMillis();

            if (what == 31) {
                Logger.logInfo("PlayController", "错误 what == 31");
                if (controller.recentErrors == 0)
                    controller.firstErrorTime = controller.errorTime;
                // Window of 5000 ms from firstErrorTime. E.g. errors at 0, 1, 2, 3, 4 and 4.5 s:
                // the first five restart play, and the sixth brings the count to 6, so it gives up
                // and advances. An error after the window restarts the count at 1.
                if (controller.errorTime - controller.firstErrorTime <= 5000) {
                    controller.recentErrors++;
                    if (controller.recentErrors > 5) {
                        controller.logWarning( 
                                " Mediaplayer Error: what==31 occur more than 5 times in 5 sec");
                        ReportUtil.logEvent ( "PlayFail", "PlayingError");
                        controller.notifyPlayError(PlaybackState.mBookId, 0, 4);
                        controller.recentErrors = 0;
                        controller.firstErrorTime = 0;
                        controller.stopPlayback();
                        controller.broadcastNext();
                    } else {
                        controller.play();
                    }
                } else {
                    controller.recentErrors = 1;
                    controller.firstErrorTime = controller.errorTime;
                    controller.play();
                }
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN && extra == 31) {
                controller.play();
            } else if (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                    && (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_SYSTEM)) {
                controller.play();
            } else {
                // errorCount is increased after play() and not cleared by resetState, so two
                // restarts are allowed and the third such error stops and advances.
                if (controller.errorCount < 2) {
                    controller.play();
                    controller.errorCount++;
                } else {
                    PlaybackState.mErrorList.add(PlaybackState.mRid);
                  
                    controller.logWarning(" Mediaplayer Error: what == "
                                         + what + " && extra == " + extra);
                    ReportUtil.logEvent("PlayFail", "PlayingError");
                    controller.notifyPlayError(PlaybackState.mBookId, 0, 4);
                    controller.stopPlayback();
                    controller.broadcastNext();
                }
            }
        }
        // true is returned on every path.
        return true;
    }
}
