/*
 * Robolectric tests of favourites and recent plays as a user sees them; setUp launches the
 * activity and waits until the song list on page 2 and the story list on page 3 have loaded.
 * toggle() clicks a row's favourite check box, favorites() reads the favourite table with a where
 * clause, and openMine() switches to page 1 and opens one of its nav rows in the child layout. The
 * tests check toasts, nav subtitles and counts, stored rows, the server's favourite count, list
 * order and playback from these lists.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.melnodex.child.story.database.DatabaseHelper;
import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.view.InitiateFragmentActivity;

/** The favourite check box, the 收藏屋 tab and the lists it opens. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    InitiateFragmentActivity a;
    ListView songs;
    ListView stories;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
        a = Host.launch().get();
        songs = Host.list(Host.page(a, 2));
        stories = Host.list(Host.page(a, 3));
        Host.await(() -> songs.getCount() > 1 && stories.getCount() > 1);
    }

    static void toggle(ListView lv, int pos) {
        // getChildAt counts visible children, so pos matches the list position only while the list
        // is scrolled to its top.
        lv.getChildAt(pos).findViewById(R.id.song_favorite).performClick();
    }

    static List favorites(String where) {
        return StoryDatabase.getInstance().queryTable(DatabaseHelper.TABLE_FAVORITE, where);
    }

    ListView openMine(int row) throws Exception {
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        Host.idle(100);
        ListView nav = Host.list(Host.page(a, 1));
        Host.click(nav, row);
        View child = a.findViewById(R.id.app_child_layout);
        Host.await(() -> child.findViewById(R.id.chapter_lv) != null);
        return (ListView) child.findViewById(R.id.chapter_lv);
    }

    @Test
    public void checkBoxAddsAndRemovesFavourites() throws Exception {
        // The server keeps running across tests, so its count is read first and the later check
        // compares against it.
        int sent = Host.server.favoriteCount(1001);
        toggle(songs, 0);
        assertEquals("您收藏了歌曲：小星星", ShadowToast.getTextOfLatestToast());
        ChapterItem nav = HistoryFavoriteManager.getInstance().getNavItem(10);
        assertEquals("刚刚收藏了歌曲：小星星", nav.subtitle);
        assertEquals(1, nav.childCount);
        assertEquals(1001, ((ChapterItem) favorites("is_music=1").get(0)).tableId);
        Host.await(() -> Host.server.favoriteCount(1001) == sent + 1);

        toggle(stories, 0);
        assertEquals(2001, ((ChapterItem) favorites("is_music=0").get(0)).tableId);
        assertEquals("刚刚收藏了故事：小红帽", HistoryFavoriteManager.getInstance().getNavItem(11).subtitle);

        toggle(songs, 0);
        // Unchecking the only favourite song leaves no music rows, and queryTable then returns
        // null rather than an empty list.
        assertNull(favorites("is_music=1"));
        // nav is the object fetched before, so its count changes in place.
        assertEquals(0, nav.childCount);

        toggle(songs, 1);
        // Row 1 of the nav list is the favourite songs entry.
        ListView mine = openMine(1);
        Host.await(() -> mine.getAdapter().getCount() == 1);
        // A row built from the favourites list shows its check box ticked.
        assertTrue(((CheckBox) mine.getAdapter().getView(0, null, mine).findViewById(R.id.song_favorite)).isChecked());
    }

    @Test
    public void mineTabListsFavouritesNewestFirstAndTheyPlay() throws Exception {
        toggle(songs, 0);
        toggle(songs, 2);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        Host.idle(100);
        ListView nav = Host.list(Host.page(a, 1));
        Host.await(() -> nav.getAdapter().getCount() == 3);
        // Only the text up to the last '|' is compared, which leaves out the third field.
        assertEquals("我收藏的歌曲|刚刚收藏了歌曲：小兔子乖乖|",
                Host.row(nav, 1).substring(0, Host.row(nav, 1).lastIndexOf('|') + 1));
        ListView mine = openMine(1);
        Host.await(() -> mine.getAdapter().getCount() == 2);
        assertTrue(Host.row(mine, 0).startsWith("1. 小兔子乖乖|"));
        assertTrue(Host.row(mine, 1).startsWith("2. 小星星|"));
        // Tapping a favourites row starts playback of that entry.
        Host.click(mine, 1);
        Host.await(() -> ((TextView) a.findViewById(R.id.player_songName)).getText().equals("小星星")
                && ((TextView) a.findViewById(R.id.player_played_time)).getText().toString().contains(" | "));
    }

    @Test
    public void recentListsPlayedEntriesNewestFirstOncePerEntry() throws Exception {
        Host.click(songs, 0);
        Host.await(() -> ((TextView) a.findViewById(R.id.player_songName)).getText().equals("小星星"));
        Host.click(songs, 1);
        Host.await(() -> ((TextView) a.findViewById(R.id.player_songName)).getText().equals("两只老虎"));
        assertEquals("刚刚听过：两只老虎", HistoryFavoriteManager.getInstance().getNavItem(9).subtitle);
        // The third play repeats an entry already in the list, so the recent list still holds 2
        // rows.
        Host.click(songs, 0);
        Host.await(() -> ((TextView) a.findViewById(R.id.player_songName)).getText().equals("小星星"));
        ListView recent = openMine(0);
        Host.await(() -> recent.getAdapter().getCount() == 2);
        assertTrue(Host.row(recent, 0).startsWith("1. 两只老虎|"));
        assertEquals("您最近收听了2首", HistoryFavoriteManager.getInstance().getNavItem(9).subtitle);

        Host.click(recent, 0); // a row read back from the table
        Host.await(() -> ((TextView) a.findViewById(R.id.player_songName)).getText().equals("两只老虎"));
        // Playing from the recent list leaves its subtitle and its count at 2.
        assertEquals("您最近收听了2首", HistoryFavoriteManager.getInstance().getNavItem(9).subtitle);
        assertEquals(2, HistoryFavoriteManager.getInstance().getNavItem(9).childCount);
    }
}
