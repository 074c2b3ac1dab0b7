/*
 * Robolectric tests of the main activity's key handling, each run after Host.start and a launch,
 * with a fake home-screen activity registered for the home intent. key() sends a key down and then
 * runs the looper for 100 ms so posted work completes. The tests check that back closes the top
 * dialog, then the top page, then shows the exit dialog; that exit stops the service, clears
 * notifications and kills the process; that volume keys step the music stream; that the shortcut
 * broadcast goes out once; and that nested sub-folders pop together.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import cn.melnodex.child.story.util.AppState;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The back key, the exit dialog, the volume keys and the launcher shortcut. */
@RunWith(RobolectricTestRunner.class)
public class BackExitTest {
    InitiateFragmentActivity a;

    @Before
    public void setUp() throws Exception {
        // Resets the app's statics and gives every media file a 3000 ms duration before the
        // launch.
        Host.start(3000);
        // the device's launcher
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "com.example.launcher.Home";
        // Registered so the home intent sent by the hide button resolves to a known component the
        // test can compare against.
        shadowOf(App.getInstance().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        a = Host.launch().get();
    }

    void key(int code) {
        a.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        Host.idle(100);
    }

    View exitDialog() {
        return a.findViewById(R.id.play_exit_dialog);
    }

    @Test
    public void backClosesADialogThenPopsThenAsksToExit() {
        a.findViewById(R.id.go_menu_btn).performClick();
        Host.idle(100);
        a.findViewById(R.id.menu_about).performClick();
        Host.idle(100);
        // The dialog is made visible directly; the first back must hide it and leave the about
        // page in place.
        a.findViewById(R.id.clear_cache_dialog).setVisibility(View.VISIBLE);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.findViewById(R.id.clear_cache_dialog).getVisibility());
        assertTrue(a.findViewById(R.id.about_back) != null);
        key(KeyEvent.KEYCODE_BACK);
        assertNull(a.findViewById(R.id.about_back));
        key(KeyEvent.KEYCODE_BACK);
        assertNull(a.findViewById(R.id.menu_back));
        assertEquals(View.GONE, exitDialog().getVisibility());
        // Only when no dialog or page is left does back show the exit dialog.
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, exitDialog().getVisibility());

        a.findViewById(R.id.dialog_cancel).performClick();
        assertEquals(View.GONE, exitDialog().getVisibility());
        key(KeyEvent.KEYCODE_BACK);
        // Hide sends the app to the launcher found for the home intent and closes the dialog
        // without exiting.
        a.findViewById(R.id.dialog_hide).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), home.getComponent());
        assertTrue(home.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(View.GONE, exitDialog().getVisibility());

        // An open scan dialog takes the back press, so the exit dialog stays hidden.
        a.findViewById(R.id.scan_dialog).setVisibility(View.VISIBLE);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, a.findViewById(R.id.scan_dialog).getVisibility());
        assertEquals(View.GONE, exitDialog().getVisibility());
    }

    @Test
    public void exitStopsTheServiceAndEndsTheProcess() throws Exception {
        // A song is played first so the service posts its notification and the exit can be checked
        // to remove it.
        ListView songs = Host.list(Host.page(a, 2));
        Host.await(() -> songs.getCount() > 1);
        Host.click(songs, 0);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.await(() -> shadowOf(nm).size() > 0);
        key(KeyEvent.KEYCODE_BACK);
        a.findViewById(R.id.dialog_exit).performClick();
        Host.idle(100);
        // Exit must stop the service from within, leave no notification and kill the process.
        assertTrue(shadowOf(Host.service.get()).isStoppedBySelf());
        assertEquals(0, shadowOf(nm).size());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void volumeKeysChangeTheMusicVolume() {
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        // Starting at 5, each key press moves the volume one step: up gives 6, then two downs give
        // 4.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        key(KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        key(KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void shortcutIsAskedForOnTheFirstLaunchOnly() {
        // The launch in setUp already asked for the shortcut and stored the flag; launching again
        // must not send a second INSTALL_SHORTCUT broadcast.
        assertTrue(PreferenceUtil.getBoolean("created_shortcut", false));
        Host.launch();
        assertEquals(1, shadowOf(App.getInstance()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
    }

    @Test
    public void twoSubFolderLevelsArePoppedTogether() throws Exception {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(4);
        Host.idle(100);
        ListView cates = Host.list(Host.page(a, 4));
        Host.await(() -> cates.getAdapter().getCount() == 2);
        Host.click(cates, 1);
        View child = a.findViewById(R.id.app_child_layout);
        Host.await(() -> child.findViewById(R.id.chapter_lv) != null
                && ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 2);
        Host.click((ListView) child.findViewById(R.id.chapter_lv), 1);
        Host.await(() -> ((TextView) child.findViewById(R.id.chapter_title)).getText().equals("童话"));
        // Set by hand to 2 so a single back press must close both levels and bring the count back
        // to 0.
        AppState.SUB_FILE_COUNT = 2;
        key(KeyEvent.KEYCODE_BACK);
        assertNull(child.findViewById(R.id.chapter_lv));
        assertEquals(0, AppState.SUB_FILE_COUNT);
    }
}
