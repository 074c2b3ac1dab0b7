/*
 * Plays entries from the launched app against the server reached through Host.server and checks
 * each step. The steps are picking the supported format on first launch, downloading an entry into
 * the cache, the player bar, notification and seek bar, pause, resume, next and seek, moving on at
 * the end of an entry or after a failed download, pre-caching and the recent list. It also checks
 * how playback reacts to headset, call, audio focus and storage events. Most checks wait on the
 * bar text, which joins the entry name and played time. Its " | " separates played from total time
 * and is gone once playback stops.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import cn.melnodex.child.story.controller.MainPlayController;
import cn.melnodex.child.story.database.DatabaseHelper;
import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.media.PlayService;
import cn.melnodex.child.story.media.PlaybackState;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.storage.StorageType;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.NotificationHelper;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** Playing entries from the launched app: download into the cache, play, report, move on. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    InitiateFragmentActivity a;
    ListView songs;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
    }

    /**
     * Launches the app, takes the ListView from the given tab's page and waits until it holds more
     * than one row, so entries have loaded before any tap.
     */
    void launch(int tab) throws Exception {
        a = Host.launch().get();
        songs = Host.list(Host.page(a, tab));
        Host.await(() -> songs.getCount() > 1);
    }

    /**
     * Player bar text as "name time", for example "小星星 00:01 | 00:03" while playing.
     */
    String bar() {
        return ((TextView) a.findViewById(R.id.player_songName)).getText() + " "
                + ((TextView) a.findViewById(R.id.player_played_time)).getText();
    }

    /**
     * Taps the row and waits until the bar names the title and shows the " | " time split, which
     * means its playback has started.
     */
    void play(int pos, String title) throws Exception {
        Host.click(songs, pos);
        Host.await(() -> bar().startsWith(title + " ") && bar().contains(" | "));
    }

    /**
     * Resource id the play/pause button's background was created from: the pause drawable while
     * playing, the start drawable while paused.
     */
    int icon() {
        return shadowOf(a.findViewById(R.id.play_pause_btn).getBackground()).getCreatedFromResId();
    }

    /**
     * Counts the play broadcasts sent so far, so a test can prove that a tap sent no new one.
     */
    long playIntents() {
        return shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .filter(i -> "melnodex.child.story.play".equals(i.getAction())).count();
    }

    @Test
    public void firstLaunchFindsTheSupportedFormat() throws Exception {
        launch(2);
        // Left unchanged, the media player shadow lets the capability check settle on AAC, and
        // both the code and the format name are stored.
        assertEquals(AppConstants.SUPPORT_AAC, PreferenceUtil.getInt("sp_support_media", -1));
        assertEquals("aac", PreferenceUtil.getString("sp_support_format"));
    }

    @Test
    public void noSupportedFormatRefusesToPlay() throws Exception {
        // With no media info for any source, the check finds no format; taps then only toast
        // TIP_NOT_SUPPORT and nothing plays.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> null);
        launch(2);
        assertEquals(AppConstants.SUPPORT_NONE, PreferenceUtil.getInt("sp_support_media", -1));
        Host.click(songs, 0);
        assertEquals(AppConstants.TIP_NOT_SUPPORT, ShadowToast.getTextOfLatestToast());
        assertFalse(PlaybackState.mPlaying);
    }

    @Test
    public void tappedEntryDownloadsPlaysAndReportsProgress() throws Exception {
        launch(2);
        play(0, "小星星");
        assertEquals("请注意您的流量哦~", ShadowToast.getTextOfLatestToast());
        // The cache file is named id-size: entry 1001 with its 788 bytes, fully downloaded.
        File cache = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "1001-788.aac");
        assertEquals(788, cache.length());
        SeekBar seek = (SeekBar) a.findViewById(R.id.player_seekbar);
        // A fully cached file puts the secondary progress at 200.
        assertEquals(200, seek.getSecondaryProgress());
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("小星星-儿歌合唱团",
                shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID).extras.getString("android.text"));
        Host.idle(1500);
        Host.await(() -> bar().equals("小星星 00:01 | 00:03") && seek.getProgress() >= 100);

        long intents = playIntents();
        Host.click(songs, 0);
        // Tapping the entry that is already playing sends no further play broadcast.
        assertEquals(intents, playIntents());
    }

    @Test
    public void pauseResumeNextAndSeek() throws Exception {
        launch(2);
        play(0, "小星星");
        assertEquals(R.drawable.player_pause_selector, icon());
        a.findViewById(R.id.play_pause_btn).performClick();
        Host.await(() -> icon() == R.drawable.player_start_selector);
        Host.pass(1100);
        a.findViewById(R.id.play_pause_btn).performClick();
        Host.await(() -> icon() == R.drawable.player_pause_selector);
        Host.pass(2100);
        a.findViewById(R.id.play_next_btn).performClick();
        Host.await(() -> bar().startsWith("两只老虎 ") && bar().contains(" | "));
        // Next moves to the following row, entry 1002, which is recorded in PlaybackState.mRid.
        assertEquals(1002, PlaybackState.mRid);

        SeekBar seek = (SeekBar) a.findViewById(R.id.player_seekbar);
        MainPlayController bar = MainPlayController.getInstance();
        // Seeking goes through the touch callbacks in a drag's order: start tracking, set the
        // progress, stop tracking.
        bar.onStartTrackingTouch(seek);
        seek.setProgress(100);
        bar.onStopTrackingTouch(seek);
        Host.idle(10);
        // Progress 100 lands on 00:01 of 00:03.
        Host.await(() -> bar().equals("两只老虎 00:01 | 00:03"));
        Host.pass(1100);
        bar.onStartTrackingTouch(seek);
        seek.setProgress(200);
        bar.onStopTrackingTouch(seek);
        // Progress 200, the value a fully cached file's secondary progress reaches, runs to the
        // end and plays the next entry, 小兔子乖乖.
        Host.await(() -> bar().startsWith("小兔子乖乖 ") && bar().contains(" | "));
    }

    @Test
    public void endOfEntryPlaysTheNextAndTheLastStops() throws Exception {
        launch(2);
        play(0, "小星星");
        Host.idle(3100);
        // When 小星星 ends, the next row starts by itself.
        Host.await(() -> bar().startsWith("两只老虎 ") && bar().contains(" | "));
        play(29, "字母歌");
        Host.idle(3100);
        // Row 29 is the last row, so when it ends playback stops, mIndex becomes -1 and the played
        // time resets to 00:00.
        Host.await(() -> !PlaybackState.mPlaying);
        assertEquals(-1, PlaybackState.mIndex);
        assertEquals("00:00", ((TextView) a.findViewById(R.id.player_played_time)).getText());
    }

    @Test
    public void playlistShowsThePlayingListAndCloses() throws Exception {
        launch(2);
        a.findViewById(R.id.go_playlist_btn).performClick();
        // With nothing playing, the playlist button only shows the TIP_PLAYING_NONE toast.
        assertEquals(AppConstants.TIP_PLAYING_NONE, ShadowToast.getTextOfLatestToast());
        play(1, "两只老虎");
        Host.pass(600);
        a.findViewById(R.id.go_playlist_btn).performClick();
        Host.idle(100);
        View child = a.findViewById(R.id.app_child_layout);
        assertEquals("正在播放 - 儿歌榜", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        ListView now = (ListView) child.findViewById(R.id.chapter_lv);
        // Row 1, the entry being played, is highlighted with the background 0xFFF0F6F8.
        assertEquals(0xFFF0F6F8, ((ColorDrawable) now.getAdapter().getView(1, null, now).getBackground()).getColor());
        Host.pass(600);
        a.findViewById(R.id.go_playlist_btn).performClick();
        Host.idle(100);
        // A second press closes the playlist, so its list view is gone.
        assertEquals(null, child.findViewById(R.id.chapter_lv));
    }

    @Test
    public void playedEntriesAreSavedAsRecent() throws Exception {
        launch(2);
        play(0, "小星星");
        play(2, "小兔子乖乖");
        java.util.List recent = StoryDatabase.getInstance().queryTable(DatabaseHelper.TABLE_RECENT, null);
        assertEquals(2, recent.size());
        // Recent entries are listed newest first: 1003, the second one played, comes ahead of 小星星.
        assertEquals(1003, ((ChapterItem) recent.get(0)).tableId);
    }

    @Test
    public void completeFileLetsTheNextBePreCachedAndPlayedFromIt() throws Exception {
        launch(3);
        play(0, "小红帽");
        File next = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "2013-0.aac");
        File second = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "2002-105169.aac");
        assertFalse(next.exists());
        // the next entry of 故事榜 is the broken one; pre-caching follows from the second story
        play(2, "三只小猪");
        Host.await(() -> new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "2003-105169.aac").length() == 105169);
        // Requests for story.aac are counted once 三只小猪 is fully cached, so only later fetches add
        // to the count.
        int requests = Host.server.audioRequests("story.aac");
        Host.idle(8100);
        Host.await(() -> bar().startsWith("龟兔赛跑 ") && bar().contains(" | "));
        // only the entry after it is fetched now, for pre-caching
        Host.await(() -> new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "2004-105169.aac").length() == 105169);
        // The count rises by one, so 龟兔赛跑 needed no download of its own.
        assertEquals(requests + 1, Host.server.audioRequests("story.aac"));
    }

    @Test
    public void failedDownloadRetriesTwiceThenMovesOn() throws Exception {
        launch(3);
        int before = Host.server.audioRequests("gone.aac");
        Host.click(songs, 1);
        Host.await(() -> bar().startsWith("三只小猪 ") && bar().contains(" | "));
        // The three requests for gone.aac are the first attempt and two retries. After them, entry
        // 2013 goes into mErrorList and the next row, 三只小猪, plays.
        assertEquals(before + 3, Host.server.audioRequests("gone.aac"));
        assertTrue(PlaybackState.mErrorList.contains(2013));
    }

    @Test
    public void cacheFileDeletedWhileDownloadingRestartsTheEntry() throws Exception {
        launch(3);
        Host.click(songs, 0);
        File cache = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE), "2001-105169.aac");
        // The file is deleted once at least 32768 of its 105169 bytes have arrived, while the
        // download is still running.
        Host.await(() -> cache.length() >= 32768);
        cache.delete();
        Host.await(() -> "缓存文件被删除,重新为您播放".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the entry is downloaded again to its full 105169 bytes and plays.
        Host.await(() -> cache.length() == 105169 && bar().startsWith("小红帽 ") && bar().contains(" | "));
    }

    @Test
    public void serviceRestartedAloneStartsBeforeTheApp() {
        // Started on its own, without an activity, the service still goes into the foreground
        // under notification id 67329.
        PlayService s = Robolectric.buildService(PlayService.class).create().startCommand(0, 1).get();
        assertEquals(67329, shadowOf(s).getLastForegroundNotificationId());
    }

    @Test
    public void deviceEventsPauseSuspendAndStop() throws Exception {
        launch(2);
        play(0, "小星星");
        // A headset-unplug broadcast with state 0 pauses playback.
        a.sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
        Host.await(() -> icon() == R.drawable.player_start_selector);

        a.findViewById(R.id.play_pause_btn).performClick();
        Host.await(() -> icon() == R.drawable.player_pause_selector);
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, and the return to idle resumes it.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        Host.await(() -> icon() == R.drawable.player_start_selector);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.await(() -> icon() == R.drawable.player_pause_selector);

        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // The next focus request is set to fail before the loss is reported through the listener
        // of the last focus request.
        shadowOf(am).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Host.await(() -> icon() == R.drawable.player_start_selector);

        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        // Storage being unmounted stops playback outright, and the bar loses its time split.
        Host.await(() -> !PlaybackState.mPlaying);
        assertFalse(bar().contains(" | "));
        Host.pass(1100);
        a.findViewById(R.id.play_pause_btn).performClick(); // plays the stopped entry again
        Host.await(() -> PlaybackState.mPlaying && bar().startsWith("小星星 ") && bar().contains(" | "));
        a.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        Host.await(() -> !PlaybackState.mPlaying);
    }
}
