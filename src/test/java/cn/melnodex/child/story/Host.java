package cn.melnodex.child.story;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import cn.melnodex.child.story.media.PlayService;
import cn.melnodex.child.story.fragment.ChapterListFragment;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.view.InitiateFragmentActivity;
import stub.CatalogueServer;

/**
 * The host's part of a run: what a device gives the app (mounted storage with free space, a
 * decoder for the files it plays, PlayService's binder) and the catalogue server. Robolectric keeps
 * the app's static fields from one test to the next, so start() puts them back as a new process
 * has them.
 */
public class Host {
    public static CatalogueServer server;
    public static ServiceController<PlayService> service;

    /** Sets up the device, starts the catalogue server and points the app at it. */
    public static void start(int mediaDurationMs) throws Exception {
        // The statics are reset before anything else runs, so the app starts as a fresh process
        // would.
        resetStatics();
        // This stops a process killed by an earlier test's exit from showing as killed here.
        org.robolectric.shadows.ShadowProcess.clearKilledProcesses();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1,000,000 blocks in all, with 500,000 free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 500_000, 500_000);
        // Every data source reports mediaDurationMs, for example 3000.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(mediaDurationMs, 0));
        // The server is started once per JVM and then reused, so its counters carry over between
        // tests.
        if (server == null) {
            server = new CatalogueServer(new File("stubs/catalogue"));
            server.start();
        }
        // This runs on every start, so a test that points URL_PREFIX elsewhere gets it back in the
        // next test.
        AppConstants.URL_PREFIX = server.url();
    }

    /**
     * Launches the app as its launcher does, runs the PlayService that the app starts and binds,
     * and lets the delayed start run.
     */
    public static ActivityController<InitiateFragmentActivity> launch() {
        ActivityController<InitiateFragmentActivity> c =
                Robolectric.buildActivity(InitiateFragmentActivity.class).setup();
        Application app = App.getInstance();
        // Flags 0 and start id 1.
        service = Robolectric.buildService(PlayService.class).create().startCommand(0, 1);
        // Binds to PlayService get this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayService.class), service.get().onBind(null));
        // 600 ms covers the app's delayed start.
        idle(600);
        return c;
    }

    /** Lets ms pass for both clocks: the app's click guards read the real one. */
    public static void pass(long ms) throws InterruptedException {
        // The real sleep serves the wall-clock guards; idle advances the looper clock.
        Thread.sleep(ms);
        idle(ms);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the looper until cond holds (background loads post back to it), at most 10 s. */
    public static void await(java.util.function.BooleanSupplier cond) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!cond.getAsBoolean())
            throw new AssertionError("condition not reached");
    }

    public static View page(InitiateFragmentActivity a, int pos) {
        // This is the support library's pager fragment tag. It is found only once the pager has
        // created that page.
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
        return f.getView();
    }

    public static ListView list(View root) {
        return (ListView) root.findViewById(R.id.chapter_lv);
    }

    public static String row(ListView lv, int pos) {
        // A fresh row view is built from the adapter's data, as "name|artist|playcount".
        View v = lv.getAdapter().getView(pos, null, lv);
        return ((TextView) v.findViewById(R.id.song_name)).getText() + "|"
                + ((TextView) v.findViewById(R.id.song_artist)).getText() + "|"
                + ((TextView) v.findViewById(R.id.song_playcnt)).getText();
    }

    /** The list scrolled to its end: the ListView reports the footer visible, then idle. */
    public static void scrollToEnd(View root) {
        ListView lv = list(root);
        ChapterListFragment f = (ChapterListFragment) lv.getOnItemClickListener();
        int total = lv.getAdapter().getCount();
        // This reports the last 5 rows as visible; with 31 rows the first visible is 26.
        f.onScroll(lv, total - 5, 5, total);
        f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A row tap, past the list's double-tap guard. */
    public static void click(ListView lv, int pos) throws InterruptedException {
        // 550 ms passes in both clocks, beyond the list's double-tap guard.
        Host.pass(550);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Host.idle(600);
    }

    /**
     * Each entry is a class under cn.melnodex.child.story, a static field and the value a new
     * process has. null means an object; otherwise it is an int or a boolean.
     */
    private static final String[][] STATICS = {
            {"controller.MainPlayController", "instance", null},
            {"controller.SleepTimer", "instance", null},
            {"controller.SleepSetsController", "lastSleepSets", "-1"},
            {"favorite.HistoryFavoriteManager", "instance", null},
            {"favorite.NightModeManager", "instance", null},
            {"database.StoryDatabase", "instance", null},
            {"database.StoryDatabase", "helper", null},
            {"download.ProtocolManager", "instance", null},
            {"util.PreferenceUtil", "sharedPrefs", null},
            {"util.PreferenceUtil", "prefsEditor", null},
            {"util.AppConfig", "initialized", "false"},
            {"util.AppConfig", "storage", null},
            {"util.Logger", "logger", null},
            {"util.Logger", "enabled", "true"},
            {"util.PlaybackNotifier", "instance", null},
            {"util.AppConstants", "INIT_SHOWED", "false"},
            {"util.AppConstants", "VIEW_CHAPTER_SHOWED", "false"},
            {"util.AppConstants", "VIEW_MENU_SHOWED", "false"},
            {"util.AppConstants", "SLEEP_MODE", "-1"},
            {"util.AppConstants", "SLEEP_CUSTOM_MINS", "-1"},
            {"util.AppState", "SUB_FILE_COUNT", "0"},
            {"util.AppState", "PLAY_MOBILE_TIP", "false"},
            {"media.PlaybackState", "mChapterList", null},
            {"media.PlaybackState", "mCurBook", null},
            {"media.PlaybackState", "mIndex", "-1"},
            {"media.PlaybackState", "mRid", "0"},
            {"media.PlaybackState", "mPlaying", "false"},
    };

    static void resetStatics() throws Exception {
        for (String[] s : STATICS) {
            Field f = Class.forName("cn.melnodex.child.story." + s[0]).getDeclaredField(s[1]);
            f.setAccessible(true);
            Class<?> t = f.getType();
            // Any non-null value on a field that is not an int is parsed as a boolean.
            f.set(null, s[2] == null ? null : t == int.class ? Integer.valueOf(s[2]) : Boolean.valueOf(s[2]));
        }
        Field ctx = Class.forName("cn.melnodex.child.story.util.PreferenceUtil").getDeclaredField("context");
        ctx.setAccessible(true);
        // This gives PreferenceUtil back the app context, since its preferences were nulled above.
        ctx.set(null, App.getInstance());
    }
}
