/*
 * Wraps the helper with the data operations the app uses: saving, listing and deleting ChapterItem
 * rows in the recent and favorite tables, keeping a keyword search history, and clearing play-load
 * rows. getInstance creates one helper and one instance on its first call. Each public method
 * locks the instance and then the shared helper, and opens the writable database for its work.
 * Rows map to and from ChapterItem by column name through toContentValues and toStoryItem.
 * Exceptions are printed and reported as false or null, and an empty result is also null rather
 * than an empty list.
 */
package cn.melnodex.child.story.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.melnodex.child.story.model.ChapterItem;

import java.util.ArrayList;
import java.util.List;

public class StoryDatabase {

    /**
     * Passed to DatabaseHelper, which compares it with the version stored in the file.
     */
    public final static int DB_VERSION = 2;

    /**
     * Both statics are set together in getInstance and never reset, so helper is non-null whenever
     * a public method can run on instance.
     */
    private static StoryDatabase instance;
    private static DatabaseHelper helper;

    public static synchronized StoryDatabase getInstance() {
        // Returns the existing instance as soon as either field is set; both are set under the
        // lock, so no caller sees one without the other.
        if (instance != null || helper != null)
            return instance;

        // Neither constructor opens the database; that happens on the first getWritableDatabase
        // call.
        helper = new DatabaseHelper(DB_VERSION);
        instance = new StoryDatabase();

        return instance;
    }


    /**
     * Private, so the only instance comes from getInstance.
     */
    private StoryDatabase() {

    }


    /**
     * toStoryItem must read back the same pairs, so both methods change together.
     */
    private ContentValues toContentValues(ChapterItem item) {
        // Writes 18 columns. _id is left to autoincrement, res1 to res3 are not set, and
        // item.favorite is not stored, so HistoryFavoriteManager rebuilds that flag from
        // favoriteIds.
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COMMON_ALBUM, item.album);
        values.put(DatabaseHelper.COMMON_ARTIST, item.artistLabel);
        values.put(DatabaseHelper.COMMON_CHILDNUM, item.childCount);
        values.put(DatabaseHelper.COMMON_DURATION, item.duration);
        values.put(DatabaseHelper.COMMON_NAME, item.title);
        values.put(DatabaseHelper.COMMON_PARENTID, item.parentId);
        values.put(DatabaseHelper.COMMON_PLAYCNT, item.playCount);
        values.put(DatabaseHelper.COMMON_PLAYTO, item.lastPlayed);
        values.put(DatabaseHelper.COMMON_REQUEST, item.method);
        values.put(DatabaseHelper.COMMON_RID, item.tableId);
        values.put(DatabaseHelper.COMMON_SCORECNT, item.score);
        values.put(DatabaseHelper.COMMON_SEARCHKEY, item.searchKey);
        values.put(DatabaseHelper.COMMON_SERIES, item.series);
        values.put(DatabaseHelper.COMMON_SUMMARY, item.subtitle);
        values.put(DatabaseHelper.COMMON_URL, item.url);
        values.put(DatabaseHelper.COMMON_ISMUSIC, item.isMusic);
        values.put(DatabaseHelper.COMMON_CATEID, item.cateId);
        values.put(DatabaseHelper.COMMON_FILESIZE, item.fileSize);
        return values;
    }

    /**
     * Reads the cursor's current row, so it must be called only after moveToNext has placed the
     * cursor on a row; a column missing from the table comes back as null for strings and -1 for
     * ints.
     */
    private ChapterItem toStoryItem(Cursor cursor) {
        ChapterItem item = new ChapterItem();

        item.album = getString(cursor, DatabaseHelper.COMMON_ALBUM);
        item.artistLabel = getString(cursor, DatabaseHelper.COMMON_ARTIST);
        item.childCount = getInt(cursor, DatabaseHelper.COMMON_CHILDNUM);
        item.duration = getInt(cursor, DatabaseHelper.COMMON_DURATION);
        item.title = getString(cursor, DatabaseHelper.COMMON_NAME);
        item.parentId = getString(cursor, DatabaseHelper.COMMON_PARENTID);
        item.playCount = getInt(cursor, DatabaseHelper.COMMON_PLAYCNT);
        item.lastPlayed = getInt(cursor, DatabaseHelper.COMMON_PLAYTO);
        item.method = getInt(cursor, DatabaseHelper.COMMON_REQUEST);
        item.tableId = getInt(cursor, DatabaseHelper.COMMON_RID);
        item.score = getInt(cursor, DatabaseHelper.COMMON_SCORECNT);
        item.searchKey = getString(cursor, DatabaseHelper.COMMON_SEARCHKEY);
        item.series = getInt(cursor, DatabaseHelper.COMMON_SERIES);
        item.url = getString(cursor, DatabaseHelper.COMMON_URL);
        item.subtitle = getString(cursor, DatabaseHelper.COMMON_SUMMARY);
        item.isMusic = getInt(cursor, DatabaseHelper.COMMON_ISMUSIC);
        item.cateId = getInt(cursor, DatabaseHelper.COMMON_CATEID);
        item.fileSize = getInt(cursor, DatabaseHelper.COMMON_FILESIZE);

        return item;
    }

    /**
     * A null cursor gives an empty string, but a column the cursor lacks gives null, so callers
     * may get either.
     */
    private static String getString(Cursor cursor, String field) {
        if (cursor == null) {
            return "";
        }

        String ret = null;
        int index = cursor.getColumnIndex(field);
        if (index != -1) {
            ret = cursor.getString(index);
        }

        return ret;
    }

    /**
     * Three outcomes: 0 for a null cursor, -1 when the column does not exist, and otherwise the
     * stored value.
     */
    private int getInt(Cursor cursor, String field) {
        if (cursor == null) {
            return 0;
        }

        int ret = -1;
        int index = cursor.getColumnIndex(field);
        if (index != -1) {
            ret = cursor.getInt(index);
        }

        return ret;
    }

    // keeps at most 10 search keywords
    private void trimSearchHistory() {
        // The history is newest first, so the last element is the oldest keyword. For example,
        // with 12 keywords the loop deletes the oldest, reloads 11, deletes again and stops at 10.
        // Deleting by text removes every row with that keyword.
        List<String> list = getSearchHistory();
        // null means the table is empty or the query failed, and either way there is nothing to
        // trim.
        if (list == null) {
            return;
        }
        while (list.size() > 10) {
            //remove last item
            deleteSearchKeyword(list.get(list.size() - 1));
            list = getSearchHistory();
        }
    }

    /**
     * where is inserted into the SQL as written, with no bound arguments, so callers build it
     * themselves, for example is_music=1. Rows come newest _id first, and null is returned for no
     * rows or on error.
     */
    public synchronized List<ChapterItem> queryTable(String table, String where) {
        // Every public method takes the instance lock and then the helper lock. Java locks are
        // reentrant, so calls between these methods on one thread, such as from addSearchKeyword
        // to deleteSearchKeyword, do not block.
        synchronized (helper) {
            Cursor cursor = null;
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                // Null columns select all columns, which toStoryItem then reads by name.
                cursor = db.query(table, null, where, null, null, null, " _id DESC");
                if (cursor == null || cursor.getCount() < 1) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return null;
                }
                List<ChapterItem> list = new ArrayList<ChapterItem>();
                while (cursor.moveToNext()) {
                    ChapterItem item;
                    item = toStoryItem(cursor);
                    list.add(item);
                }
                cursor.close();

                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Moves an existing keyword to the front: its old row is deleted and a new row is inserted
     * with a higher _id, so getSearchHistory lists it first. A null or empty keyword returns
     * false.
     */
    public synchronized boolean addSearchKeyword(String keyword) {
        if (keyword == null || keyword.equals("")) {
            return false;
        }

        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            boolean ret = true;
            // deleteSearchKeyword runs on the same thread and database object, so its delete joins
            // this transaction and commits or rolls back with the insert.
            db.beginTransaction();
            try {
                Cursor cursor = db.query(DatabaseHelper.TABLE_SEARCH, null, DatabaseHelper.SEARCH_KEYWORD + "=?",
                        new String[]{keyword}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    deleteSearchKeyword(keyword);
                }
                if (cursor != null)
                    cursor.close();
                ContentValues value = new ContentValues();
                value.put(DatabaseHelper.SEARCH_KEYWORD, keyword);

                db.insert(DatabaseHelper.TABLE_SEARCH, null, value);
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            } finally {
                db.endTransaction();
            }

            // Trimming runs after the transaction has ended, so it sees the new keyword, and it is
            // skipped when the insert threw.
            if (ret) {
                trimSearchHistory();
            }
            return ret;
        }
    }

    /**
     * The int id is concatenated into the clause, for example id=42. Every matching row is
     * deleted, and the result is true even when no row matched.
     */
    public synchronized boolean deleteById(String table, int id) {
        synchronized (helper) {


            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                db.delete(table, DatabaseHelper.COMMON_RID + "=" + id, null);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Replaces rather than updates: any row with the same tableId is deleted and the item is
     * inserted with a new, larger _id, which moves it to the top of queryTable's newest-first
     * order. The result is false for a null item or on an exception, in which case the transaction
     * rolls back.
     */
    public synchronized boolean saveItem(String table, ChapterItem chapterItem) {
        if (chapterItem == null) {
            return false;
        }

        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            db.beginTransaction();
            try {
                // The id is quoted as text, for example id='42'; SQLite converts the text to the
                // INTEGER column's affinity before comparing, so it still matches the stored
                // number.
                String where = DatabaseHelper.COMMON_RID + "='" + chapterItem.tableId + "'";
                Cursor cursor = db.query(table, null, where, null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    db.delete(table, where, null);
                }
                db.insert(table, null, toContentValues(chapterItem));
                db.setTransactionSuccessful();
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                db.endTransaction();
            }

            return true;
        }
    }

    /**
     * A null where clause matches every row.
     */
    public synchronized boolean clearSearchHistory() {
        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                db.delete(DatabaseHelper.TABLE_SEARCH, null, null);

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * The keyword is passed as a bound argument, and every row whose text equals it is removed.
     */
    public synchronized boolean deleteSearchKeyword(String keyword) {
        if (keyword == null || keyword.equals("")) {
            return false;
        }

        synchronized (helper) {
            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                db.delete(DatabaseHelper.TABLE_SEARCH, DatabaseHelper.SEARCH_KEYWORD + "=?", new String[]{keyword});
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }
    }

    /**
     * Returns keywords newest first; the result is null when the table is empty or on error, so
     * callers must check for null before calling size().
     */
    public synchronized List<String> getSearchHistory() {
        synchronized (helper) {
            Cursor cursor = null;

            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                cursor = db.query(DatabaseHelper.TABLE_SEARCH, null, null, null, null, null, " _id DESC");
                if (cursor == null || cursor.getCount() < 1) {
                    if (cursor != null)
                        cursor.close();
                    return null;
                }
                List<String> list = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String show_word = getString(cursor, DatabaseHelper.SEARCH_KEYWORD);
                    list.add(show_word);
                }
                cursor.close();

                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Empties the play-load table and returns true unless the delete throws.
     */
    public synchronized boolean clearPlayLoadDetail() {
        synchronized (helper) {

            SQLiteDatabase db = helper.getWritableDatabase();

            try {
                db.delete(DatabaseHelper.TABLE_PLAY_LOAD, null, null);

                return true;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    }

}
