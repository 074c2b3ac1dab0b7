/*
 * Drives the options menu and the in-app menu screen of a launched activity: night mode, the
 * stored menu choices, outside intents, the about page, the sleep timer by minutes or by episodes,
 * and clearing the cache. Tests open the menu screen through the go_menu_btn helper and leave
 * sub-screens by back clicks or a back key, calling Host.idle(100) after each step before
 * checking. The sleep tests read results from toasts, from AppConstants.SLEEP_MODE and from
 * whether the play service stopped itself.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import cn.melnodex.child.story.storage.StorageType;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The options menu, the menu screen and its sub-screens, night mode and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    InitiateFragmentActivity a;
    /**
     * Filled by the activity's own onCreateOptionsMenu, so the tests can look items up by the ids
     * 1 and 3.
     */
    RoboMenu menu;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
        a = Host.launch().get();
        menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
    }

    /**
     * The menu screen counts as shown exactly while its menu_back view can be found in the
     * activity.
     */
    boolean menuScreenShown() {
        return a.findViewById(R.id.menu_back) != null;
    }

    /**
     * Sends a back key press, as a user leaving a sub-screen would; in the sleep tests this also
     * applies that sub-screen's choice.
     */
    void back() {
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
    }

    void openMenuScreen() {
        a.findViewById(R.id.go_menu_btn).performClick();
        Host.idle(100);
    }

    @Test
    public void optionsMenuOpensSettingsAndTogglesNight() {
        // System brightness is fixed at 200 first, so the overlay alpha asserted below is checked
        // against a known setting.
        Settings.System.putInt(a.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        MenuItem night = menu.findItem(1);
        assertEquals(a.getString(R.string.opt_menu_nightmode), night.getTitle());
        a.onOptionsItemSelected(night);
        assertTrue(PreferenceUtil.getBoolean("sp_night_model", false));
        View overlay = a.findViewById(R.id.night_model);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(140, ((ColorDrawable) overlay.getBackground()).getAlpha());
        // Preparing the menu returns true here and renames item 1 to the day-mode title, because
        // night mode is now on.
        assertTrue(a.onPrepareOptionsMenu(menu));
        assertEquals(a.getString(R.string.opt_menu_daymode), night.getTitle());
        a.onOptionsItemSelected(night);
        assertEquals(View.GONE, overlay.getVisibility());

        a.onOptionsItemSelected(menu.findItem(3));
        Host.idle(100);
        assertTrue(menuScreenShown());
        a.findViewById(R.id.play_exit_dialog).setVisibility(View.VISIBLE);
        // While play_exit_dialog is visible, onPrepareOptionsMenu returns false, so the options
        // menu is not shown over the dialog.
        assertFalse(a.onPrepareOptionsMenu(menu));
    }

    @Test
    public void menuScreenStoresItsChoicesAndClosesAgain() throws Exception {
        openMenuScreen();
        // Defaults on a fresh start are the download folder /mnt/sdcard and pause-on-earphone-pull
        // switched on.
        assertEquals("/mnt/sdcard", ((TextView) a.findViewById(R.id.menu_download_dir)).getText());
        CheckBox earphone = (CheckBox) a.findViewById(R.id.menu_earphone_pull_check);
        assertTrue(earphone.isChecked());
        earphone.performClick();
        // Each check box writes its state straight to preferences: unchecking the earphone box
        // stores false under sp_headphone_pause, and checking the delete box stores true under
        // sp_del_download_with_file.
        assertFalse(PreferenceUtil.getBoolean("sp_headphone_pause", true));
        a.findViewById(R.id.menu_delete_download_check).performClick();
        assertTrue(PreferenceUtil.getBoolean("sp_del_download_with_file", false));
        a.findViewById(R.id.menu_night_check).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.night_model).getVisibility());

        a.findViewById(R.id.menu_praise).performClick();
        Intent praise = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.example.tingshu", praise.getDataString());
        a.findViewById(R.id.menu_download_kwmusic).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
        // Logs are cleared first so that the feedback click's entry is the first one, tagged
        // Feedback.
        ShadowLog.clear();
        a.findViewById(R.id.menu_feedback).performClick();
        assertEquals("Feedback", ShadowLog.getLogs().get(0).tag);

        a.findViewById(R.id.menu_about).performClick();
        Host.idle(100);
        a.findViewById(R.id.about_back).performClick();
        Host.idle(100);
        // Leaving the about page removes its views and returns to the menu screen, not the main
        // screen.
        assertNull(a.findViewById(R.id.about_back));
        assertTrue(menuScreenShown());

        a.findViewById(R.id.menu_back).performClick();
        Host.idle(100);
        assertFalse(menuScreenShown());
        openMenuScreen();
        assertTrue(menuScreenShown());
    }

    @Test
    public void sleepTimerTakesAPresetOrValidCustomMinutesAndExits() throws Exception {
        openMenuScreen();
        a.findViewById(R.id.menu_sleep_time_set).performClick();
        Host.idle(100);
        a.findViewById(R.id.menu_sleep_custom).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_sleep_custom_layout).getVisibility());
        EditText minutes = (EditText) a.findViewById(R.id.menu_sleep_custom_input);
        minutes.setText("045");
        // A leading zero is rejected at once: the toast is shown and the field is emptied, as it
        // also is for non-digit input.
        assertEquals(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_0, ShadowToast.getTextOfLatestToast());
        assertEquals("", minutes.getText().toString());
        minutes.setText("4a");
        assertEquals("", minutes.getText().toString());
        minutes.setText("1500");
        assertEquals(AppConstants.TIP_CUSTOM_TIME_ILLEGAL_24, ShadowToast.getTextOfLatestToast());
        minutes.setText("2");
        a.findViewById(R.id.menu_sleep_back_btn).performClick();
        Host.idle(100);
        // The valid value 2 is applied when the timer screen is left, and the toast reports 2
        // minutes.
        assertEquals("儿歌故事屋将于2分钟后退出", ShadowToast.getTextOfLatestToast());

        // custom again: the field shows the minutes in force; emptied, it means 10
        a.findViewById(R.id.menu_sleep_time_set).performClick();
        Host.idle(100);
        minutes = (EditText) a.findViewById(R.id.menu_sleep_custom_input);
        assertEquals("2", minutes.getText().toString());
        minutes.setText("");
        back();
        assertEquals("儿歌故事屋将于10分钟后退出", ShadowToast.getTextOfLatestToast());
        // 2 minutes and 100 ms later the service is still running, so the emptied field's 10
        // minutes replaced the 2 set before.
        Host.idle(2 * 60 * 1000 + 100);
        assertFalse(shadowOf(Host.service.get()).isStoppedBySelf());

        // Another 8 minutes makes 10 minutes and 100 ms in total, past the timer, so the exit
        // broadcast is sent and the service stops itself.
        Host.idle(8 * 60 * 1000);
        assertTrue(shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> "melnodex.child.story.exit".equals(i.getAction())));
        assertTrue(shadowOf(Host.service.get()).isStoppedBySelf());
    }

    @Test
    public void choosingNoSleepCancelsTheTimer() throws Exception {
        openMenuScreen();
        a.findViewById(R.id.menu_sleep_time_set).performClick();
        Host.idle(100);
        // A 10-minute preset first arms the timer.
        a.findViewById(R.id.menu_sleep_10min).performClick();
        back();
        assertEquals("儿歌故事屋将于10分钟后退出", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.menu_sleep_time_set).performClick();
        Host.idle(100);
        a.findViewById(R.id.menu_sleep_none).performClick();
        back();
        // After the full 10 minutes and 100 ms the service is still running, so choosing none
        // cancelled the armed timer.
        Host.idle(10 * 60 * 1000 + 100);
        assertFalse(shadowOf(Host.service.get()).isStoppedBySelf());
    }

    @Test
    public void sleepAfterEpisodesRecordsTheCount() {
        openMenuScreen();
        a.findViewById(R.id.menu_sleep_sets_set).performClick();
        Host.idle(100);
        a.findViewById(R.id.menu_sets_3).performClick();
        a.findViewById(R.id.menu_sets_back_btn).performClick();
        Host.idle(100);
        assertEquals("3集后退出", ShadowToast.getTextOfLatestToast());
        // The episode count is held in the static AppConstants.SLEEP_MODE, and -1 means no episode
        // limit, as set below.
        assertEquals(3, AppConstants.SLEEP_MODE);

        a.findViewById(R.id.menu_sleep_sets_set).performClick();
        Host.idle(100);
        a.findViewById(R.id.menu_sets_none).performClick();
        back();
        assertEquals(-1, AppConstants.SLEEP_MODE);
        a.findViewById(R.id.menu_sleep_sets_set).performClick();
        Host.idle(100);
        // Reopened, the 3 option is no longer checked, and backing out without a choice keeps -1.
        assertFalse(((RadioButton) a.findViewById(R.id.menu_sets_3)).isChecked());
        back();
        assertEquals(-1, AppConstants.SLEEP_MODE);
    }

    @Test
    public void clearCacheDeletesTheCachedFiles() throws Exception {
        File cache = new File(AppConfig.getStorage().getDirPath(StorageType.CACHE));
        // 1572864 bytes is 1.5 × 1048576, which the toast reports as 1.50M.
        java.nio.file.Files.write(new File(cache, "1-1.aac").toPath(), new byte[1572864]);
        openMenuScreen();
        a.findViewById(R.id.menu_clear_cache).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.clear_cache_dialog).getVisibility());
        a.findViewById(R.id.clear_cache_cancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.clear_cache_dialog).getVisibility());
        a.findViewById(R.id.menu_clear_cache).performClick();
        // Confirming deletes every file in the cache folder, which the empty listing checks.
        a.findViewById(R.id.clear_cache_sure).performClick();
        // the capability check left its test clip there too
        assertEquals(0, cache.listFiles().length);
        assertEquals("已清除2个文件,为您清理1.50M空间", ShadowToast.getTextOfLatestToast());
    }
}
