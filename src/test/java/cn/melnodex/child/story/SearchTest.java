/*
 * Exercises the search tab of the launched app: the hot-keyword list, searches typed into the
 * field, and the search history the field offers as suggestions. It also checks the tips shown for
 * empty input, no result and no network. Results open in app_child_layout. The results helper
 * waits until their list has finished loading or shows its reload button before anything is
 * checked.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The search tab: hot keywords, typed searches, their history and the failure tips. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    InitiateFragmentActivity a;
    View search;
    AutoCompleteTextView input;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
        a = Host.launch().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        Host.idle(100);
        search = Host.page(a, 0);
        input = (AutoCompleteTextView) search.findViewById(R.id.search_input_edit);
    }

    /**
     * Loading counts as over when the list has no footer left, or when the reload button is
     * visible, as it is for no result.
     */
    View results() throws Exception {
        View child = a.findViewById(R.id.app_child_layout);
        Host.await(() -> child.findViewById(R.id.chapter_lv) != null
                && (((ListView) child.findViewById(R.id.chapter_lv)).getFooterViewsCount() == 0
                || child.findViewById(R.id.chapter_reload_btn).getVisibility() == View.VISIBLE));
        return child;
    }

    void searchFor(String word) {
        input.setText(word);
        search.findViewById(R.id.search_btn).performClick();
        Host.idle(100);
    }

    /**
     * Reads the field's suggestion adapter into a list; with no adapter the list is empty.
     */
    List<String> suggestions() {
        ListAdapter adapter = input.getAdapter();
        List<String> words = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            words.add((String) adapter.getItem(i));
        return words;
    }

    @Test
    public void hotKeywordOpensItsResults() throws Exception {
        ListView hot = (ListView) search.findViewById(R.id.search_lv);
        // The hot list fills after launch, so the test waits for its four keywords before tapping.
        Host.await(() -> hot.getAdapter().getCount() == 4);
        Host.click(hot, 2); // 三只小猪
        View child = results();
        assertEquals("三只小猪", ((TextView) child.findViewById(R.id.chapter_title)).getText());
        assertEquals("1. 三只小猪|故事妈妈|4900", Host.row((ListView) child.findViewById(R.id.chapter_lv), 0));
    }

    @Test
    public void typedSearchOpensResultsAndHistoryOffersTheWords() throws Exception {
        searchFor("安徒生");
        View child = results();
        assertEquals(3, ((ListView) child.findViewById(R.id.chapter_lv)).getAdapter().getCount());
        searchFor("小星星");
        searchFor("安徒生");
        // Suggestions come newest first with no duplicates: searching 安徒生 again moves it ahead of
        // 小星星, and the clear-history tip follows them.
        assertEquals(Arrays.asList("安徒生", "小星星", AppConstants.TIP_CLEAR_HISTORY), suggestions());

        int clear = suggestions().size() - 1;
        // Tapping that last entry clears the history: the suggestions empty, and the database then
        // returns null rather than an empty list.
        input.getOnItemClickListener().onItemClick(null, input.getAdapter().getView(clear, null, null), clear, clear);
        assertEquals(Arrays.asList(), suggestions());
        assertNull(StoryDatabase.getInstance().getSearchHistory());
    }

    @Test
    public void historySuggestionSearchesAgain() throws Exception {
        searchFor("小星星");
        input.setText("");
        // Picking a suggestion while the field is empty fills in the word and searches for it
        // again.
        input.getOnItemClickListener().onItemClick(null, input.getAdapter().getView(0, null, null), 0, 0);
        Host.idle(100);
        assertEquals("小星星", input.getText().toString());
        View child = results();
        assertEquals("小星星", ((TextView) child.findViewById(R.id.chapter_title)).getText());
    }

    @Test
    public void historyKeepsTheTenNewestWords() {
        StoryDatabase db = StoryDatabase.getInstance();
        for (int i = 1; i <= 11; i++)
            db.addSearchKeyword("w" + i);
        db.addSearchKeyword("w5");
        List<String> h = db.getSearchHistory();
        assertEquals(10, h.size());
        // Eleven words w1 to w11 leave w11 newest. Adding w5 again moves it to the front without
        // making a copy, and the limit of ten drops the oldest word, w1.
        assertEquals(Arrays.asList("w5", "w11", "w10", "w9", "w8", "w7", "w6", "w4", "w3", "w2"), h);
    }

    @Test
    public void emptyInputNoMatchAndNoNetworkShowTheirTips() throws Exception {
        searchFor("");
        // An empty search only shows the TIP_SEARCH_TIP toast.
        assertEquals(AppConstants.TIP_SEARCH_TIP, ShadowToast.getTextOfLatestToast());

        searchFor("没有这首歌");
        View child = results();
        // A word with no match opens the results screen with the no-result text on the reload
        // button.
        assertEquals(a.getString(R.string.no_result_tip),
                ((Button) child.findViewById(R.id.chapter_reload_btn)).getText());

        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the search is refused with the TIP_SEARCH_NONETWORK toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        searchFor("小星星");
        assertEquals(AppConstants.TIP_SEARCH_NONETWORK, ShadowToast.getTextOfLatestToast());
    }
}
