package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melnodex.child.story.fragment.ChapterListFragment;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** Rankings and categories, from the launched app against the catalogue server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    InitiateFragmentActivity a;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
    }

    static View page(InitiateFragmentActivity a, int pos) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pos);
        return f.getView();
    }

    static ListView list(View root) {
        return (ListView) root.findViewById(R.id.chapter_lv);
    }

    static String row(ListView lv, int pos) {
        View v = lv.getAdapter().getView(pos, null, lv);
        return ((TextView) v.findViewById(R.id.song_name)).getText() + "|"
                + ((TextView) v.findViewById(R.id.song_artist)).getText() + "|"
                + ((TextView) v.findViewById(R.id.song_playcnt)).getText();
    }

    /** The list scrolled to its end: the ListView reports the footer visible, then idle. */
    static void scrollToEnd(View root) {
        ListView lv = list(root);
        ChapterListFragment f = (ChapterListFragment) lv.getOnItemClickListener();
        int total = lv.getAdapter().getCount();
        f.onScroll(lv, total - 5, 5, total);
        f.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A row tap, past the list's double-tap guard. */
    static void click(ListView lv, int pos) throws InterruptedException {
        Host.pass(550);
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
        Host.idle(600);
    }

    @Test
    public void songRankingPagesUntilTheEnd() throws Exception {
        a = Host.launch().get();
        View root = page(a, 2);
        ListView lv = list(root);
        Host.await(() -> lv.getCount() > 1);
        assertEquals(31, lv.getCount()); // 30 rows and the footer
        assertEquals("1. 小星星|儿歌合唱团|9000", row(lv, 0));
        scrollToEnd(root);
        Host.await(() -> lv.getAdapter().getCount() == 36);
        assertEquals("31. 上学歌|儿歌合唱团|6000", row(lv, 30));
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void serverDownShowsReloadAndReloadLoads() throws Exception {
        AppConstants.URL_PREFIX = "http://127.0.0.1:9"; // nothing listens there
        a = Host.launch().get();
        View root = page(a, 3);
        Button reload = (Button) root.findViewById(R.id.chapter_reload_btn);
        Host.await(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.chapter_lv_rl).getVisibility());
        AppConstants.URL_PREFIX = Host.server.url();
        reload.performClick();
        Host.await(() -> list(root).getCount() > 1);
        assertEquals("1. 小红帽|故事妈妈|5000", row(list(root), 0));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void failingLaterPageBringsBackTheFooterRetry() throws Exception {
        a = Host.launch().get();
        View root = page(a, 2);
        ListView lv = list(root);
        Host.await(() -> lv.getCount() > 1);
        AppConstants.URL_PREFIX = "http://127.0.0.1:9";
        scrollToEnd(root);
        Button retry = (Button) lv.findViewById(R.id.bt_load);
        Host.await(() -> retry.getVisibility() == View.VISIBLE);
        AppConstants.URL_PREFIX = Host.server.url();
        retry.performClick();
        Host.await(() -> lv.getAdapter().getCount() == 36);
    }

    @Test
    public void categoriesOpenLevelByLevelAndBackReturns() throws Exception {
        a = Host.launch().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(4);
        Host.idle(100);
        View root = page(a, 4);
        Host.await(() -> list(root).getAdapter().getCount() == 2);
        assertEquals("儿歌", ((TextView) list(root).getAdapter().getView(0, null, list(root))
                .findViewById(R.id.song_name)).getText());
        click(list(root), 1); // 故事: a sub-category
        View child = a.findViewById(R.id.app_child_layout);
        Host.await(() -> ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 2);
        ListView sub = (ListView) child.findViewById(R.id.chapter_lv);
        assertEquals("故事", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        assertTrue(row(sub, 0).startsWith("1. 睡前故事"));
        click(sub, 1); // 童话: a sub-category holding a list
        Host.await(() -> ((TextView) child.findViewById(R.id.chapter_title)).getText().equals("童话")
                && ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 1);
        click((ListView) child.findViewById(R.id.chapter_lv), 0); // 安徒生童话: a list
        Host.await(() -> ((TextView) child.findViewById(R.id.chapter_title)).getText().equals("安徒生童话")
                && ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 3);
        assertEquals("1. 丑小鸭|安徒生|4600", row((ListView) child.findViewById(R.id.chapter_lv), 0));

        child.findViewById(R.id.chapter_back_btn).performClick();
        Host.idle(100);
        assertEquals("童话", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        assertEquals("故事", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(100);
        assertEquals(null, child.findViewById(R.id.chapter_lv));
    }
}
