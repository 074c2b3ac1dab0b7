/*
 * Turns broadcast intents into commands on a PlayService: exit stops the service and the
 * notification, and play, previous, next, pause and seek drive the service's player. Media
 * removal, bad removal and unmount stop playback. Whether there is anything to play, and whether a
 * previous or next chapter exists, is read from the chapter list and index in PlaybackState.
 * Player calls, controller hooks and audio focus all go through the service.
 */
package cn.melnodex.child.story.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.PlaybackNotifier;

//播放广播接收器
class PlayReceiver extends BroadcastReceiver {

    final PlayService service;

    PlayReceiver(PlayService playService) {
        super();
        service = playService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("melnodex.child.story.exit")) {
            Logger.logDebug("PlayService", "网络播放 收到停止服务");
            service.stopSelf();
            PlaybackNotifier.getInstance(service).exit(true);
        }
        Logger.logDebug("PlayService", "收到播放服务广播：" + action);
        // Any action other than the three storage events is matched against the app's own
        // commands, and an action that matches none of them does nothing.
        if (!action.equals(Intent.ACTION_MEDIA_REMOVED) && !action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                && !action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
            if (action.equals("melnodex.child.story.play")) {
                // 播放
                if ((PlaybackState.mChapterList == null)
                        || PlaybackState.mChapterList.size() == 0)
                    return;
                service.controller.onStart();
                service.requestAudioFocus();
                service.player.play();
            } else if (action.equals("melnodex.child.story.prev")) {
                // 上一首
                Logger.logWarn("hello", "网络 播放 服务 收到 (上一首)");
                if ((PlaybackState.mChapterList == null)
                        || PlaybackState.mChapterList.size() == 0)
                    return;
                // At the first chapter only a toast is shown; otherwise the current track is
                // stopped and the controller is told a new play starts before moving back.
                if (PlaybackState.mIndex == 0)
                    CommonUtil.showToast(AppConstants.TIP_PLAYING_FIRST);
                else {
                    service.player.stop();
                    service.controller.onStart();
                    service.player.skipToPrevious();
                }
            } else if (action.equals("melnodex.child.story.next")) {
                // 下一首
                Logger.logWarn("hello", "网络 播放 服务 收到 (下一首)");
                if ((PlaybackState.mChapterList == null)
                        || PlaybackState.mChapterList.size() == 0)
                    return;
                // With 5 chapters the last index is 4, so at mIndex 4 a toast is shown instead of
                // skipping.
                if (PlaybackState.mIndex == PlaybackState.mChapterList.size() - 1)
                    CommonUtil.showToast(AppConstants.TIP_PLAYING_END);
                else {
                    service.player.stop();
                    service.controller.onStart();
                    service.player.skipToNext();
                }
            } else if (action.equals("melnodex.child.story.pause")) {
                // 暂停
                service.player.pause();
            } else if (action.equals("melnodex.child.story.seek")) {
                // A missing pos extra yields -1 and is ignored, while 0 is accepted as a seek to
                // the start.
                int i = intent.getIntExtra("pos", -1);
                if (i >= 0)
                    service.player.seekTo(i);
            }
        } else {
            // On storage removal the state is published, the player is stopped and the controller
            // is restarted, whatever chapter list is loaded.
            service.notifyPlaybackState();
            service.player.stop();
            service.controller.onStart();
        }
    }
}
