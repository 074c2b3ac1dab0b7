/*
 * Keeps the recent and favourite views in step with the database. On construction it builds the
 * three navigation entries, loads favourite songs and stories into memory with their ids, counts
 * recent rows, and registers with the player controller so that each chapter change is saved as a
 * recent item. Adding or removing a favourite updates the in-memory list, the id map and the
 * entry's count together, then writes the change to the favorite table through StoryDatabase.
 */
package cn.melnodex.child.story.favorite;

import cn.melnodex.child.story.database.DatabaseHelper;
import cn.melnodex.child.story.database.StoryDatabase;
import cn.melnodex.child.story.media.PlayListeners.PlayerEventListener;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.controller.MainPlayController;
import cn.melnodex.child.story.util.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the three navigation entries (recent, favourite songs, favourite stories) and the
 * favourite lists in memory, mirroring the recent and favourite tables; each entry's childCount
 * holds its count and subtitle holds its summary line.
 */
public class HistoryFavoriteManager {
    private static HistoryFavoriteManager instance;

    /**
     * Set by getInstance before the constructor runs, because the constructor's loads read through
     * it.
     */
    private static StoryDatabase database;

    /**
     * Index 0 is recent, 1 is favourite songs and 2 is favourite stories, the order getNavItem
     * relies on.
     */
    List navItems;
    List favoriteMusic;
    List favoriteStory;

    /**
     * Keys are the tableId of every favourite loaded or added; the value 1 is only a marker,
     * because isFavorite checks keys alone.
     */
    HashMap favoriteIds;

    /**
     * The entries are built first, and each load then fills in its entry's count and summary.
     */
    private HistoryFavoriteManager() {
        MainPlayController.getInstance().addListener(new PlayEventSync());
        favoriteIds = new HashMap();
        initNavItems();
        getFavoriteMusic();
        getFavoriteStory();
        loadRecent();
    }

    /**
     * Only onChapterChanged acts; every other callback is empty.
     */
    private class PlayEventSync implements PlayerEventListener {

        @Override
        public void onPlayStateChanged(boolean succeed) {

        }

        @Override
        public void onPlayError(boolean succeed, int id, int type, int code) {

        }

        @Override
        public void onDownloadedLengthChanged(boolean succeed, long length) {

        }

        @Override
        public void onChapterChanged(boolean succeed, ChapterItem storyItem) {
            // addRecent reads fields of storyItem, so the controller must pass a non-null item.
            addRecent(storyItem);
        }

        @Override
        public void onPauseChanged(boolean paused) {

        }

        @Override
        public void onPositionChanged(boolean succeed, long position) {

        }

        @Override
        public void onBuffering(boolean succeed) {

        }

        @Override
        public void onFileLengthChanged(boolean succeed, long length) {

        }

        @Override
        public void onDurationChanged(boolean succeed, long duration) {

        }

    }

    /**
     * Creates the StoryDatabase before the manager, so the constructor's loads can use it.
     */
    public static HistoryFavoriteManager getInstance() {
        if (instance == null || database==null) {
            database = StoryDatabase.getInstance();
            instance = new HistoryFavoriteManager();
        }
        return instance;
    }

    // 9: recent, 10: favorite music, 11: favorite stories
    public ChapterItem getNavItem(int method) {
        // Builds the entries on demand, so this also works before the constructor's own call.
        if (navItems == null) {
            initNavItems();
        }

        if (method == AppConstants.ACTION_RECENT) {
            return (ChapterItem) navItems.get(0);
        } else if (method == AppConstants.ACTION_FAVORITE_SONG) {
            return (ChapterItem) navItems.get(1);
        } else if (method == AppConstants.ACTION_FAVORITE_STORY) {
            return (ChapterItem) navItems.get(2);
        }
        // Any other method value yields null.
        return null;
    }


    /**
     * Also called on every chapter change. Marks the item's parentId as recent and overwrites any
     * older row with the same tableId.
     */
    public boolean addRecent(ChapterItem item) {
        // An item marked as recent, here below or in its row, is skipped, which stops replaying a
        // recent entry from being recorded again.
        if("最近收听".equals(item.parentId)){
            //本身是最近音频不记录
            return false;
        }

        // The count rises even when the item already has a row, so it can run ahead of the stored
        // rows until loadRecent recounts; for example, playing one chapter twice adds 2, while
        // saveItem keeps a single row.
        ChapterItem nav = getNavItem(AppConstants.ACTION_RECENT);
        nav.childCount = nav.childCount + 1;
        nav.subtitle = "刚刚听过：" + item.title;

        item.parentId = "最近收听";
        return database.saveItem(DatabaseHelper.TABLE_RECENT, item);
    }

    /**
     * When the table is empty, queryTable returns null, the entry keeps its previous count and
     * summary, and null is returned to the caller.
     */
    public List loadRecent() {
        List items = database.queryTable(DatabaseHelper.TABLE_RECENT, null);
        if (items != null) {
            ChapterItem nav = getNavItem(AppConstants.ACTION_RECENT);
            nav.childCount = items.size();
            nav.subtitle = "您最近收听了" + nav.childCount + "首";
        }
        return items;
    }

    public boolean addFavorite(ChapterItem item) {
        // 1 means a song and anything else a story.
        if (item.isMusic == 1) {
            // New favourites go to index 0, matching the newest-first order of the loaded lists.
            // Adding an item that is already listed makes a second in-memory copy, while saveItem
            // keeps one row.
            ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_SONG);
            favoriteMusic.add(0, item);
            nav.subtitle = "刚刚收藏了歌曲：" + item.title;
            nav.childCount = favoriteMusic.size();
        } else {
            ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_STORY);
            favoriteStory.add(0, item);
            nav.subtitle = "刚刚收藏了故事：" + item.title;
            nav.childCount = favoriteStory.size();
        }

        favoriteIds.put(item.tableId, 1);

        item.parentId = "我收藏的";
        return database.saveItem(DatabaseHelper.TABLE_FAVORITE, item);
    }

    /**
     * Returns the existing list once it is built, so repeated calls keep the same entry objects
     * and their counts.
     */
    public List initNavItems() {
        if (navItems != null) return navItems;

        navItems = new ArrayList();

        ChapterItem nav = new ChapterItem();
        nav.title = "最近收听";
        nav.method = AppConstants.ACTION_RECENT;
        navItems.add(nav);

        nav = new ChapterItem();
        nav.title = "我收藏的歌曲";
        nav.method = AppConstants.ACTION_FAVORITE_SONG;
        navItems.add(nav);

        nav = new ChapterItem();
        nav.title = "我收藏的故事";
        nav.method = AppConstants.ACTION_FAVORITE_STORY;
        navItems.add(nav);

        return navItems;
    }

    public boolean removeFavorite(ChapterItem item) {
        // Must use the same isMusic as when added, or the wrong list and counter are
        // touched.
        if (item.isMusic == 1) {

            ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_SONG);
            // Removed by tableId, like the row, so a copy of the item from another list counts.
            removeById(favoriteMusic, item.tableId);
            nav.childCount = favoriteMusic.size();
        } else {
            ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_STORY);
            removeById(favoriteStory, item.tableId);
            nav.childCount = favoriteStory.size();
        }

        favoriteIds.remove(item.tableId);

        return database.deleteById(DatabaseHelper.TABLE_FAVORITE, item.tableId);
    }

    /**
     * Walks backward so that removing index i does not shift elements not yet checked, and removes
     * every match.
     */
    private static void removeById(List list, int tableId) {
        for (int i = list.size() - 1; i >= 0; i--)
            if (((ChapterItem) list.get(i)).tableId == tableId)
                list.remove(i);
    }

    /**
     * Loads only once; later calls return the cached list, which addFavorite and removeFavorite
     * keep current.
     */
    public List getFavoriteMusic() {
        if (favoriteMusic != null) return favoriteMusic;

        favoriteMusic = database.queryTable(DatabaseHelper.TABLE_FAVORITE,
                DatabaseHelper.COMMON_ISMUSIC + "=" + 1);

        // A null result from queryTable means no rows; an empty list gives addFavorite something
        // to add to.
        if (favoriteMusic == null)
            favoriteMusic = new ArrayList();


        for (int i = 0; i < favoriteMusic.size(); i++) {
            ChapterItem item = (ChapterItem) favoriteMusic.get(i);
            item.favorite = true;
            favoriteIds.put(item.tableId, 1);
        }

        ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_SONG);
        nav.subtitle = "您收藏了" + favoriteMusic.size() + "首儿歌";
        nav.childCount = favoriteMusic.size();

        return favoriteMusic;
    }

    /**
     * Also writes the result into item.favorite, so the item reflects the current id map.
     */
    public boolean isFavorite(ChapterItem item) {
        item.favorite = favoriteIds.containsKey(item.tableId);

        return item.favorite;
    }

    /**
     * Works like getFavoriteMusic but selects is_music=0.
     */
    public List getFavoriteStory() {
        if (favoriteStory != null) return favoriteStory;

        favoriteStory = database.queryTable(DatabaseHelper.TABLE_FAVORITE,
                DatabaseHelper.COMMON_ISMUSIC + "=" + 0);

        if (favoriteStory == null)
            favoriteStory = new ArrayList();

        for (int i = 0; i < favoriteStory.size(); i++) {
            ChapterItem item = (ChapterItem) favoriteStory.get(i);
            item.favorite = true;
            favoriteIds.put(item.tableId, 1);
        }

        ChapterItem nav = getNavItem(AppConstants.ACTION_FAVORITE_STORY);
        nav.subtitle = "您收藏了" + favoriteStory.size() + "首故事";
        nav.childCount = favoriteStory.size();

        return favoriteStory;
    }

}
