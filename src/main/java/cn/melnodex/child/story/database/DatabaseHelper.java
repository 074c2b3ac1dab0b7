/*
 * Defines the SQLite database for the app: its file name, its table and column names, and the
 * schema for four tables. Building a helper ties it to the application context and a version
 * number. When the database file is first created, onCreate runs createTables, which drops and
 * recreates the play-load, recent, favorite and search tables. Column constants are grouped by
 * prefix, and the COMMON_ columns are shared by the recent and favorite tables, whose layouts are
 * identical.
 */
package cn.melnodex.child.story.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.melnodex.child.story.App;

/**
 * As a SQLiteOpenHelper it opens the file lazily on the first getWritableDatabase call, and
 * onCreate runs only when the file does not yet exist.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // data base
    public static final String DB_NAME = "melnodex_story_house.db";

    // tables
    public static final String TABLE_SEARCH = "android_local_search_table";
    public static final String TABLE_DIR_LOAD = "android_dir_load_table";
    public static final String TABLE_LOAD_DETAIL = "android_load_detail";
    public static final String TABLE_PLAY_LOAD = "melnodex_story_play_load_detail";
    /**
     * The recent and favorite tables have the same column set built from the COMMON_ constants, so
     * one ContentValues mapping of a ChapterItem can be written to either.
     */
    public static final String TABLE_RECENT = "melnodex_story_recent_table";
    public static final String TABLE_FAVORITE = "melnodex_story_favorite_table";

    // search
    public static final String SEARCH_KEYWORD = "local_search_keywords";

    // dir_load
    public final static String LOAD_DIR_TID = "load_dir_tid";
    public final static String LOAD_DIR_NAME = "load_dir_name";
    public final static String LOAD_DIR_IMG = "load_dir_img";
    public final static String LOAD_DIR_DIGEST = "load_dir_digest";
    public final static String LOAD_DIR_TYPE = "load_dir_type";
    public final static String LOAD_DIR_HOT = "load_dir_hot";
    public final static String LOAD_DIR_COUNT = "load_dir_count";
    public final static String LOAD_DIR_ARTIST = "load_dir_artist";
    public final static String LOAD_DIR_UPDATEINDEX = "load_dir_updateindex";

    // detail_load
    public static final String LOAD_DETAIL_TID = "load_detail_tid";
    public static final String LOAD_DETAIL_RID = "load_detail_rid";
    public static final String LOAD_DETAIL_NAME = "load_detail_name";
    public static final String LOAD_DETAIL_LOADLENGTH = "load_detail_loadlength";
    public static final String LOAD_DETAIL_FILELENGTH = "load_detail_filelength";
    public static final String LOAD_DETAIL_DUR = "load_detail_duration";
    public static final String LOAD_DETAIL_FORMAT = "load_detail_format";
    public static final String LOAD_DETAIL_DIGEST = "load_detail_digest";
    public static final String LOAD_DETAIL_ARTIST = "load_detail_artist";
    public static final String LOAD_DETAIL_BOOK = "load_detail_book";
    public static final String LOAD_DETAIL_FILEPATH = "load_detail_filepath";
    public static final String LOAD_DETAIL_SIG = "load_detail_sig";
    public static final String LOAD_DETAIL_STATUS = "load_detail_status";
    public static final String LOAD_DETAIL_DIR = "load_detail_dir";

    // play_load
    public static final String PLAY_LOAD_DETAIL_TID = "load_play_load_tid";
    public static final String PLAY_LOAD_DETAIL_RID = "load_play_load_rid";
    public static final String PLAY_LOAD_DETAIL_NAME = "load_play_load_name";
    public static final String PLAY_LOAD_DETAIL_LOADLENGTH = "load_play_load_loadlength";
    public static final String PLAY_LOAD_DETAIL_FILELENGTH = "load_play_load_filelength";
    public static final String PLAY_LOAD_DETAIL_FORMAT = "load_play_load_format";
    public static final String PLAY_LOAD_DETAIL_SIG = "load_play_load_sig";


    // common
    public static final String COMMON_RID = "id";
    public static final String COMMON_REQUEST = "request_type";
    public static final String COMMON_NAME = "name";
    public static final String COMMON_SEARCHKEY = "search_key";
    public static final String COMMON_PARENTID = "parent_id";
    public static final String COMMON_CATEID = "cate_id";
    public static final String COMMON_ARTIST = "artist";
    public static final String COMMON_ALBUM = "album";
    public static final String COMMON_CHILDNUM = "child_number";
    public static final String COMMON_SUMMARY = "summary";
    public static final String COMMON_PLAYTO = "play_to";
    public static final String COMMON_SCORECNT = "score_count";
    public static final String COMMON_PLAYCNT = "play_count";
    public static final String COMMON_DURATION = "duration";
    public static final String COMMON_FILESIZE = "file_size";
    /**
     * Unlike its neighbours, this column's name is the upper-case constant name itself; changing
     * the string renames the column only in newly created databases, because onUpgrade does
     * nothing.
     */
    public static final String COMMON_SERIES = "COMMON_SERIES";
    public static final String COMMON_ISMUSIC = "is_music";
    public static final String COMMON_URL = "url";
    public static final String COMMON_RES1 = "res1";
    public static final String COMMON_RES2 = "res2";
    public static final String COMMON_RES3 = "res3";

    /**
     * The context comes from App.getInstance(), so the App instance must exist before any helper
     * is built; the null factory selects the default cursor factory.
     */
    public DatabaseHelper(int version) {
        super(App.getInstance(), DB_NAME, null, version);
    }

    /**
     * Each table is dropped before it is created, so calling this on an existing database erases
     * all recents, favourites, search history and play-load rows; when reached through onCreate,
     * the helper already runs it inside a transaction.
     */
    public void createTables(SQLiteDatabase db) {
        // add play load
        String playLoadDetail = "DROP TABLE IF EXISTS " + TABLE_PLAY_LOAD;
        db.execSQL(playLoadDetail);

        // SQLite does not enforce varchar lengths, so a name longer than 100 characters is stored
        // whole; no column besides _id is unique, so callers must prevent duplicates themselves.
        playLoadDetail = "CREATE TABLE " + TABLE_PLAY_LOAD + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + PLAY_LOAD_DETAIL_TID + " INTEGER, "
                + PLAY_LOAD_DETAIL_RID + " INTEGER, "
                + PLAY_LOAD_DETAIL_NAME + " varchar(100), "
                + PLAY_LOAD_DETAIL_LOADLENGTH + " INTEGER, "
                + PLAY_LOAD_DETAIL_FILELENGTH + " INTEGER, "
                + PLAY_LOAD_DETAIL_FORMAT + " varchar(10), "
                + PLAY_LOAD_DETAIL_SIG + " varchar(50) "
                + " );";
        db.execSQL(playLoadDetail);

        // add recents
        String sql = "DROP TABLE IF EXISTS " + TABLE_RECENT;
        db.execSQL(sql);

        // Column order here does not matter to StoryDatabase, which looks up each column by name
        // through getColumnIndex.
        sql = "CREATE TABLE " + TABLE_RECENT + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COMMON_PARENTID + " varchar(20), "
                + COMMON_RID + " INTEGER, "
                + COMMON_NAME + " varchar(100), "
                + COMMON_ALBUM + " varchar(64), "
                + COMMON_ARTIST + " varchar(32), "
                + COMMON_URL + "  varchar(100), "
                + COMMON_SUMMARY + " varchar(64),"
                + COMMON_DURATION + " INTEGER,"
                + COMMON_PLAYCNT + " INTEGER,"
                + COMMON_SCORECNT + " INTEGER,"
                + COMMON_REQUEST + " INTEGER,"
                + COMMON_SEARCHKEY + " varchar(32),"
                + COMMON_CHILDNUM + " INTEGER,"
                + COMMON_PLAYTO + " INTEGER,"
                + COMMON_SERIES + " INTEGER,"
                + COMMON_ISMUSIC + " INTEGER,"
                + COMMON_CATEID + " INTEGER,"
                + COMMON_FILESIZE + " INTEGER,"
                + COMMON_RES1 + " varchar(32)," + COMMON_RES2 + " varchar(32)," + COMMON_RES3 + " varchar(32));";
        db.execSQL(sql);

        sql = "DROP TABLE IF EXISTS " + TABLE_FAVORITE;
        db.execSQL(sql);

        // The favorite table repeats the recent table's layout exactly, so the two definitions
        // must change together for toContentValues to fit both.
        sql = "CREATE TABLE " + TABLE_FAVORITE + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + COMMON_PARENTID + " varchar(20), "
                + COMMON_RID + " INTEGER, "
                + COMMON_NAME + " varchar(100), "
                + COMMON_ALBUM + " varchar(64), "
                + COMMON_ARTIST + " varchar(32), "
                + COMMON_URL + "  varchar(100), "
                + COMMON_SUMMARY + " varchar(64),"
                + COMMON_DURATION + " INTEGER,"
                + COMMON_PLAYCNT + " INTEGER,"
                + COMMON_SCORECNT + " INTEGER,"
                + COMMON_REQUEST + " INTEGER,"
                + COMMON_SEARCHKEY + " varchar(32),"
                + COMMON_CHILDNUM + " INTEGER,"
                + COMMON_PLAYTO + " INTEGER,"
                + COMMON_SERIES + " INTEGER,"
                + COMMON_ISMUSIC + " INTEGER,"
                + COMMON_CATEID + " INTEGER,"
                + COMMON_FILESIZE + " INTEGER,"
                + COMMON_RES1 + " varchar(32)," + COMMON_RES2 + " varchar(32)," + COMMON_RES3 + " varchar(32));";
        db.execSQL(sql);

        // search
        sql = "DROP TABLE IF EXISTS " + TABLE_SEARCH;
        db.execSQL(sql);
        // One TEXT keyword per row; StoryDatabase orders by _id descending, so the newest keyword
        // comes first.
        sql = "CREATE TABLE " + TABLE_SEARCH + " ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                + SEARCH_KEYWORD + " TEXT "
                + " );";
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only for a new file, so the DROP statements in createTables find nothing to drop
        // here.
        createTables(db);
    }

    /**
     * Empty, so raising the version updates the stored version number but leaves existing tables
     * and rows unchanged; schema edits reach only freshly created databases.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
