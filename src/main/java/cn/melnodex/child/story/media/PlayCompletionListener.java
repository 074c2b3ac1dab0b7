/*
 * Handles the player's completion callback. A real completion clears the error counters and stops
 * playback, then either ends at the last chapter or broadcasts a move to the next one. A
 * completion the player does not confirm restarts from the current position up to three times.
 * After that it is passed on as an error.
 */
package cn.melnodex.child.story.media;

import cn.melnodex.child.story.util.Logger;

class PlayCompletionListener implements BasePlayer.OnCompletionListener {
    
    final PlayController controller;
    
    PlayCompletionListener(PlayController c) {
        controller = c;
    }

    @Override
    public void onCompletion(BasePlayer mplayer) {
        Logger.logInfo("PlayController", "收到播放器完成播放消息");
        // 播放完成后，播放下一首
        if (mplayer.isCompleted()) {
            Logger.logInfo("PlayController", "完成播放");
            // 重置播放尝试次数
            controller.errorRetries = 0;
            // All counters are cleared so the next chapter starts with full retry budgets.
            controller.errorCount = 0;
            controller.recentErrors = 0;
            controller.largeBuffer = false;
            controller.firstErrorTime = 0;

            controller.stopPlayback();
            // At the last index nothing is broadcast; mIndex becomes -1 and mRid 0.
            if (PlaybackState.mIndex == PlaybackState.mChapterList.size() - 1) {
                  PlaybackState.mIndex = -1;
                  PlaybackState.mRid = 0;
            } else {
                controller.broadcastNext();
            }
        } else {
            // completeRetries is cleared by resetState, so each play() gets three retries. Without
            // a player and under the limit nothing happens. The hand-off as what 0, extra 0
            // reaches the errorCount branch of PlayErrorListener, which retries twice and then
            // advances.
            if (controller.player != null && controller.completeRetries < 3) {
                controller.completeRetries++;
                controller.player.playFrom(controller.player.getPosition());
            } else if (controller.completeRetries >= 3) {
                // 重试3次后仍未完成，按播放错误处理
                controller.errorListener.onError(mplayer, 0, 0);
            }
        }
    }
}
