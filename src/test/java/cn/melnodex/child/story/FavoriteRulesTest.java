/*
 * Robolectric tests of the rules under favourites and recent plays, run against the database and
 * HistoryFavoriteManager after a normal launch. item() builds a ChapterItem from an id, the fixed
 * value 4, a title and the music flag, and the tests treat equal ids as the same entry.
 */
package cn.melnodex.child.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.melnodex.child.story.database.DatabaseHelper;
import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.favorite.HistoryFavoriteManager;
import cn.melnodex.child.story.model.ChapterItem;

/** The rules favourites and recent plays rest on. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteRulesTest {
    HistoryFavoriteManager manager;

    @Before
    public void setUp() throws Exception {
        Host.start(3000);
        Host.launch();
        manager = HistoryFavoriteManager.getInstance();
    }

    static ChapterItem item(int id, int ismusic, String title) {
        ChapterItem item = new ChapterItem(id, 4, title);
        item.isMusic = ismusic;
        return item;
    }

    @Test
    public void savingAnIdAgainKeepsOneRowAndMovesItFirst() {
        StoryDatabase db = StoryDatabase.getInstance();
        db.saveItem(DatabaseHelper.TABLE_RECENT, item(1, 1, "a"));
        db.saveItem(DatabaseHelper.TABLE_RECENT, item(2, 1, "b"));
        // Saving id 1 again replaces its row instead of adding one and moves it first, so the
        // table holds 2 rows headed by "a2".
        db.saveItem(DatabaseHelper.TABLE_RECENT, item(1, 1, "a2"));
        java.util.List rows = db.queryTable(DatabaseHelper.TABLE_RECENT, null);
        assertEquals(2, rows.size());
        assertEquals("a2", ((ChapterItem) rows.get(0)).title);
    }

    @Test
    public void removingACopyTakesTheFavouriteOutOfItsOwnList() {
        manager.addFavorite(item(5, 0, "story"));
        manager.addFavorite(item(6, 1, "song"));
        // A separate copy with the same id is removed, so removal matches by id, not by object;
        // the story list and nav item 11 drop to 0 while the song stays.
        manager.removeFavorite(item(5, 0, "story"));
        assertEquals(0, manager.getFavoriteStory().size());
        assertEquals(0, manager.getNavItem(11).childCount);
        assertEquals(1, manager.getFavoriteMusic().size());
        assertFalse(manager.isFavorite(item(5, 0, "story")));
        assertEquals(1, StoryDatabase.getInstance().queryTable(DatabaseHelper.TABLE_FAVORITE, null).size());
    }

    @Test
    public void onlyTheThreeNavMethodsHaveEntries() {
        assertEquals("最近收听", manager.getNavItem(9).title);
        assertEquals("我收藏的故事", manager.getNavItem(11).title);
        // Id 8 returns null, so getNavItem answers only for the ids it knows.
        assertNull(manager.getNavItem(8));
    }
}
