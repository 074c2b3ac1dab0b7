/*
 * Robolectric tests of the ranking and category pages, each launching the activity against the
 * catalogue server that Host starts. Pages are reached by index through the ViewPager's fragment
 * tags, and rows are compared as "name|artist|count" strings built by Host.row. The tests cover
 * paging a ranking to its end, a reload button after a failed first load, a footer retry after a
 * failed later page, and walking category levels down and back up.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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

    @Test
    public void songRankingPagesUntilTheEnd() throws Exception {
        a = Host.launch().get();
        View root = Host.page(a, 2);
        ListView lv = Host.list(root);
        Host.await(() -> lv.getCount() > 1);
        assertEquals(31, lv.getCount()); // 30 rows and the footer
        assertEquals("1. 小星星|儿歌合唱团|9000", Host.row(lv, 0));
        lv.setSelection(30); // a tap on the footer row is no entry
        Host.idle(100);
        View footer = lv.getChildAt(lv.getChildCount() - 1);
        float x = footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        // A down and an up 50 ms apart at the footer's centre make one tap on the footer row.
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(600);
        Host.scrollToEnd(root);
        Host.scrollToEnd(root); // released again before the page came: one page is asked for
        Host.await(() -> lv.getAdapter().getCount() == 36);
        // page is still 1 after two end-of-list reports, so the report made while the page was
        // loading did not ask for another; the footer is gone once the last page has come.
        assertEquals(1, ((ChapterListFragment) lv.getOnItemClickListener()).page);
        assertEquals("31. 上学歌|儿歌合唱团|6000", Host.row(lv, 30));
        assertEquals(0, lv.getFooterViewsCount());
    }

    @Test
    public void serverDownShowsReloadAndReloadLoads() throws Exception {
        AppConstants.URL_PREFIX = "http://127.0.0.1:9"; // nothing listens there
        a = Host.launch().get();
        View root = Host.page(a, 3);
        Button reload = (Button) root.findViewById(R.id.chapter_reload_btn);
        // With the server unreachable the page shows its reload button and hides the list
        // container.
        Host.await(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.chapter_lv_rl).getVisibility());
        // The prefix points back at the server before the click, so the reload succeeds and the
        // button hides once rows arrive.
        AppConstants.URL_PREFIX = Host.server.url();
        reload.performClick();
        Host.await(() -> Host.list(root).getCount() > 1);
        assertEquals("1. 小红帽|故事妈妈|5000", Host.row(Host.list(root), 0));
        assertEquals(View.GONE, reload.getVisibility());
    }

    @Test
    public void failingLaterPageBringsBackTheFooterRetry() throws Exception {
        a = Host.launch().get();
        View root = Host.page(a, 2);
        ListView lv = Host.list(root);
        Host.await(() -> lv.getCount() > 1);
        // Only later page requests fail here: the first page is already shown, so the failure
        // appears as a retry button in the list footer rather than the full-page reload.
        AppConstants.URL_PREFIX = "http://127.0.0.1:9";
        Host.scrollToEnd(root);
        Button retry = (Button) lv.findViewById(R.id.bt_load);
        Host.await(() -> retry.getVisibility() == View.VISIBLE);
        AppConstants.URL_PREFIX = Host.server.url();
        retry.performClick();
        // A retry with the server back reaches the same count as a normal scroll to the end.
        Host.await(() -> lv.getAdapter().getCount() == 36);
    }

    @Test
    public void categoriesOpenLevelByLevelAndBackReturns() throws Exception {
        a = Host.launch().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(4);
        Host.idle(100);
        View root = Host.page(a, 4);
        Host.await(() -> Host.list(root).getAdapter().getCount() == 2);
        assertEquals("儿歌", ((TextView) Host.list(root).getAdapter().getView(0, null, Host.list(root))
                .findViewById(R.id.song_name)).getText());
        Host.click(Host.list(root), 1); // 故事: a sub-category
        View child = a.findViewById(R.id.app_child_layout);
        Host.await(() -> ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 2);
        ListView sub = (ListView) child.findViewById(R.id.chapter_lv);
        assertEquals("故事", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        assertTrue(Host.row(sub, 0).startsWith("1. 睡前故事"));
        Host.click(sub, 1); // 童话: a sub-category holding a list
        Host.await(() -> ((TextView) child.findViewById(R.id.chapter_title)).getText().equals("童话")
                && ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 1);
        Host.click((ListView) child.findViewById(R.id.chapter_lv), 0); // 安徒生童话: a list
        Host.await(() -> ((TextView) child.findViewById(R.id.chapter_title)).getText().equals("安徒生童话")
                && ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount() == 3);
        assertEquals("1. 丑小鸭|安徒生|4600", Host.row((ListView) child.findViewById(R.id.chapter_lv), 0));
        ListView cates = Host.list(root), tales = (ListView) child.findViewById(R.id.chapter_lv);
        View row = cates.getAdapter().getView(0, null, cates); // 儿歌 has no artist
        assertEquals(View.GONE, row.findViewById(R.id.song_artist).getVisibility());
        // Passing the category row as convertView checks that a reused row shows the artist again
        // for an entry that has one.
        assertEquals(View.VISIBLE, tales.getAdapter().getView(0, row, tales).findViewById(R.id.song_artist).getVisibility());

        // The back button and the back key each pop one level, and after the top level the chapter
        // list leaves the child layout.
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
