/*
 * Central table of key strings, action and status codes, timing and buffer sizes, and user-facing
 * Chinese text, plus mutable public statics that act as shared runtime settings. Numeric codes are
 * only unique within their prefix group: several groups reuse the values from 0x08000001 upward,
 * so a code must be read together with the group it came from. The non-final fields start at the
 * defaults shown here on every process start, and any class can reassign them.
 */
package cn.melnodex.child.story.util;

import java.util.HashSet;

public class AppConstants {

    /**
     * Key strings; where the Java name and the value differ, search by value: FIELD_DESCRIPTION is
     * "desc", FIELD_DUR is "duration", FIELD_CATE is "category", FIELD_DIG is "digest" and
     * FIELD_POPU is "listencnt".
     */
    public static final String FIELD_ID = "id";

    public static final String FIELD_NAME = "name";

    public static final String FIELD_DESCRIPTION = "desc";

    public static final String FIELD_DIR = "dir";

    public static final String FIELD_ROOT = "root";

    public static final String FIELD_IMG = "img";

    public static final String FIELD_TOTAL = "total";

    public static final String FIELD_TYPE = "type";

    public static final String FIELD_RID = "rid";

    public static final String FIELD_PATH = "path";

    public static final String FIELD_ALBUMCNT = "albumcnt";

    /**
     * Same value as FIELD_MUSICCNT, so both constants name the one key "musiccnt".
     */
    public static final String FIELD_COUNT = "musiccnt";

    public static final String FIELD_DUR = "duration";

    public static final String FIELD_INFORMATION = "info";

    public static final String FIELD_TITLE = "title";

    public static final String FIELD_ALBUM = "album";

    /**
     * Holds "artist", while FIELD_ARTIST below holds "list", so the two constants are not
     * interchangeable.
     */
    public static final String FIELD_AUTHOR = "artist";

    public static final String FIELD_CATE = "category";

    public static final String FIELD_MUSIC = "music";

    public static final String FIELD_MUSICCNT = "musiccnt";

    public static final String FIELD_ARTIST = "list";

    public static final String FIELD_SONGLIST = "songlist";

    public static final String FIELD_SECTION = "section";

    public static final String FIELD_DIG = "digest";

    public static final String FIELD_SIG = "sig";

    public static final String FIELD_POPU = "listencnt";

    /**
     * Event identifier strings whose values differ from their names in places, e.g.
     * UMENGEVENT_BACK_HEAD is "Back_HardBack" and UMENGEVENT_PLAY_ANTI_COUNT is "AntiRetryCount".
     */
    public static final String UMENGEVENT_BACK_SOFT = "Back_SoftBack";

    public static final String UMENGEVENT_BACK_HEAD = "Back_HardBack";

    public static final String UMENGEVENT_BAIDU_SUCCESS = "Network_BaiduSuccess";

    public static final String UMENGEVENT_BAIDU_FAIL = "Network_BaiduFail";

    public static final String UMENGEVENT_KUWO_SUCCESS = "Network_KuwoSuccess";

    public static final String UMENGEVENT_KUWO_FAIL = "Network_KuwoFail";

    public static final String UMENGEVENT_ANTI_FAIL = "Request_Anti";

    public static final String UMENGEVENT_LIST_FAIL = "Request_List";

    public static final String UMENGEVENT_PLAY_COUNT = "PlayCount";
    
    public static final String UMENGEVENT_PLAY_LOCAL_COUNT = "PlayLocalCount";
    
    public static final String UMENGEVENT_PLAY_FAIL = "PlayFail";
    
    public static final String UMENGEVENT_PLAY_ANTI_COUNT = "AntiRetryCount";

    /**
     * Action codes run from 0 through 12 with no gaps and no repeats, so each one is unique within
     * this group.
     */
    public static final int ACTION_GET_ROOT_CATES = 0;

    public static final int ACTION_GET_SONG_LISTS = 1;

    public static final int ACTION_KEYWORD_SEARCH = 2;

    public static final int ACTION_GET_HOTKEYS = 3;

    public static final int ACTION_PLAY_AUDIO = 4;

    public static final int ACTION_GET_HOTSONG = 5;

    public static final int ACTION_GET_HOTSTORY = 6;

    public static final int ACTION_GET_PLAYINGLIST = 7;

    public static final int ACTION_MINE_GROUP = 8;

    public static final int ACTION_RECENT = 9;

    public static final int ACTION_FAVORITE_SONG = 10;

    public static final int ACTION_FAVORITE_STORY = 11;

    public static final int ACTION_GET_CATES = 12;

    /**
     * Not final, unlike the keys around it, so its value can be reassigned at runtime.
     */
    public static String MINE_TAB = "mine_tab";

    /**
     * SP_ key strings whose values differ from their names in places, e.g. SP_USER_DOWNLOAD_PATH
     * is "save_dir" and SP_HEADPHONE_OUT_PAUSE is "sp_headphone_pause".
     */
    public static final String SP_USER_DOWNLOAD_PATH = "save_dir";

    public static final String SP_USER_DOWNLOAD_PARENT_PATH = "save_dir_parent";

    public static final String SP_NIGHT_MODEL = "sp_night_model";

    public static final String SP_SHOW_GUIDE = "sp_show_guide";

    public static final String SP_HEADPHONE_OUT_PAUSE = "sp_headphone_pause";

    public static final String SP_SEARCH_SIG = "search_sig";

    public static final String SP_DELETE_DOWNLOAD_WITH_FILE = "sp_del_download_with_file";

    public static final String SP_HOTTEST_SIG = "hottest_sig";

    public static final String SP_LATEST_SIG = "latest_sig";

    public static final String SP_CATE_SIG = "category_sig";

    public static final String SP_APP = "child_story_app";

    /**
     * Mutable, so a reassignment changes what every later reader of this field sees.
     */
    public static String URL_PREFIX = "http://api.example";

    public static final String ENCODING = "UTF-8";

    /**
     * Load states ordered from -2 to 2: the two negative codes are error and pause, 0 is waiting,
     * 1 is started and 2 is finished.
     */
    public static final int LOAD_ERROR = -2;

    public static final int LOAD_PAUSE = -1;

    public static final int LOAD_WAIT = 0; // 任务等待

    public static final int LOAD_START = 1;

    public static final int LOAD_FINISH = 2; // 加载完成

    /**
     * Chapter states reuse 0, 1 and 2, the same numbers as LOAD_WAIT, LOAD_START and LOAD_FINISH.
     */
    public static final int CHAPTER_NOR = 0;

    public static final int CHAPTER_LOAD = 1;

    public static final int CHAPTER_FINISH = 2; // 加载完成

    /**
     * The NET_ codes are declared out of numeric order: RANK is 0x08000001, CHILD 0x08000002,
     * ALBUM 0x08000003, SONGLIST 0x08000004 and RESULT 0x08000005.
     */
    public static final int NET_RANK = 0x08000001;

    public static final int NET_ALBUM = 0x08000003;

    public static final int NET_RESULT = 0x08000005;

    public static final int NET_CHILD = 0x08000002;

    public static final int NET_SONGLIST = 0x08000004;

    /**
     * Reuses 0x08000001 to 0x08000003 from the NET_ group, so LOCAL_ and NET_ codes can't be case
     * labels in the same switch.
     */
    public static final int LOCAL_RECENT = 0x08000001;

    public static final int LOCAL_DIR = 0x08000002;

    public static final int LOCAL_DETAIL = 0x08000003;

    /**
     * NETLIST_ codes equal NET_ codes by value: CATEGORY equals NET_RANK, ARTIST equals NET_CHILD,
     * ALBUM equals NET_ALBUM and SONGLIST equals NET_SONGLIST.
     */
    public static final int NETLIST_CATEGORY = 0x08000001;

    public static final int NETLIST_ARTIST = 0x08000002;

    public static final int NETLIST_ALBUM = 0x08000003;

    public static final int NETLIST_SONGLIST = 0x08000004;

    /**
     * The download codes run from 0x08000004 to 0x08000007, and the PLAY_DOWNLOAD_ group below
     * runs from 0x08000001 to 0x08000003, so the two groups don't overlap.
     */
    public static final int DOWNLOAD_FILELENGTH = 0x08000004;

    public static final int DOWNLOAD_LOADLENGTH = 0x08000005;

    public static final int DOWNLOAD_ERROR = 0x08000006;

    public static final int DOWNLOAD_STOP = 0x08000007; 

    public static final int PLAY_DOWNLOAD_FILELENGTH = 0x08000001;

    public static final int PLAY_DOWNLOAD_LOADLENGTH = 0x08000002;

    public static final int PLAY_DOWNLOAD_ERROR = 0x08000003;

    /**
     * List result codes, again 0x08000001 to 0x08000003.
     */
    public static final int LIST_NULL = 0x08000001;

    public static final int LIST_NONE = 0x08000002;

    public static final int LIST_NEW = 0x08000003;

    /**
     * These two sit apart from the low codes, at 0x08000099 and 0x08000090.
     */
    public static final int SLEEP_SET = 0x08000099;

    public static final int SLEEP_CUSTOM = 0x08000090;

    /**
     * -1 marks no selection; every other SETS_ value is the number in its name: 1, 2, 3, 5, 10 and
     * 15.
     */
    public static final int SETS_NONE = -1;

    public static final int SETS_1 = 1;

    public static final int SETS_2 = 2;

    public static final int SETS_3 = 3;

    public static final int SETS_5 = 5;

    public static final int SETS_10 = 10;

    public static final int SETS_15 = 15;

    /**
     * -1 means sleep is off; the other values are 10, 20, 30, 60 and 90.
     */
    public static final int SLEEP_NONE = -1;

    public static final int SLEEP_10 = 10;

    public static final int SLEEP_20 = 20;

    public static final int SLEEP_30 = 30;

    public static final int SLEEP_60 = 60;

    public static final int SLEEP_90 = 90;

    public static final boolean SLEEP_INIT = false;

    /**
     * Mutable view flags, all false at process start.
     */
    public static boolean INIT_SHOWED = false;

    public static boolean VIEW_CHAPTER_SHOWED = false;

    public static boolean VIEW_MENU_SHOWED = false;

    /**
     * Starts as SLEEP_NONE (-1) until something assigns it; SLEEP_CUSTOM_MINS starts the same way.
     */
    public static int SLEEP_MODE = SLEEP_NONE;
    
    public static int SLEEP_CUSTOM_MINS = SLEEP_NONE;

    /**
     * Has no initializer, so it is null until assigned, even though its SP_ prefix matches the key
     * constants.
     */
    public static String SP_START_MINS;

    /**
     * 48 * 60 = 2880, the number of minutes in two days; the int product is widened to long.
     */
    public static long TWO_DAYS_MINS = 48  *60;

    /**
     * Format codes from 0x08000001 to 0x08000004, with SUPPORT_NONE last.
     */
    public static final int SUPPORT_AAC = 0x08000001;

    public static final int SUPPORT_MP3 = 0x08000002;

    public static final int SUPPORT_WMA = 0x08000003;

    public static final int SUPPORT_NONE = 0x08000004;

    public static final String SP_SUPPORT_FORMAT = "sp_support_format";

    public static final String SP_SUPPORT_BITRATE = "sp_support_bitrate";

    public static final String SP_SUPPORT_MEDIA = "sp_support_media";

    public static final String SP_IP_AUTHORIZED = "sp_ip_authorized";

    public static final String SP_IP_CLIENT_IP = "sp_ip_client_ip";

    public static final String SP_IP_DOMAIN = "sp_ip_domain";

    public static boolean RESUME_APP = false; // 是否返回已经打开的应用

    public static boolean RESTART_APP = true; // 是否允许重启应用

    /**
     * A raw HashSet with no element type, so any object can be added and reads need a cast; it
     * starts empty, as FILTER_BOOKTEXT does, with HAS_FILTER false.
     */
    public static HashSet FILTER_BOOKS = new HashSet();

    public static String[] FILTER_BOOKTEXT = new String[] {};

    /**
     * Null until assigned, so every reader must handle the unset case.
     */
    public static String UMENG_CHANNEL_STR = null;

    public static boolean HAS_FILTER = false;

    public static final String PLAY_EVENTID = "PlaySrc";

    public static final String DOWNLOAD_EVENTID = "DownloadSrc";

    public static final String CATEGORY_EVENTID = "CategorySrc";

    public static final String BAIDU_URL = "http://m.baidu.com";

    /**
     * Mutable runtime defaults, "aac" for the format and "24k" for the bitrate.
     */
    public static String SUPPORT_FORMAT = "aac";

    public static String SUPPORT_BITRATE = "24k";

    /**
     * Extensions include the leading dot, so appending one to a base name needs no separator, e.g.
     * FILE_CATEGORY + XML_TYPE gives "category_V2.xml".
     */
    public static final String XML_TYPE = ".xml";

    public static final String JPEG_TYPE = ".jpeg";

    /**
     * Because this is a long, the products below are computed as long: 6 * 3600 * 1000 =
     * 21,600,000 and 3 * 3600 * 1000 = 10,800,000 milliseconds.
     */
    public static final long ONE_SECOND_MS = 1000;

    public static final long SIX_HOURS_MILLS = 6 * 3600 * ONE_SECOND_MS;

    public static final long THREE_HOURS_MILLS = 3 * 3600 * ONE_SECOND_MS;

    /**
     * Name strings that all end in "_V2".
     */
    public final static String FILE_CATEGORY = "category_V2";

    public final static String FILE_HOTTEST = "hottest_V2";

    public final static String FILE_LATEST = "latest_V2";

    public final static String FILE_LOCAL = "local_V2";

    public final static String FILE_SEARCH = "search_V2";

    public final static String FILE_SEARCH_RESULT = "result_V2";

    /**
     * Type codes 2 and 3; this group defines no 0 or 1.
     */
    public static final int TYPE_CATEGORY = 2;

    public static final int TYPE_SEARCH = 3;

    public static final String APP_NAME = "儿歌故事屋";

    public static final String LATEST = "最新";

    public static final String HOTTEST = "最热";

    public static final String CATEGORY = "分类";

    public static final String LOCAL = "本地资源";

    public static final String RECENT = "最近收听";

    public static final String FAVORITE = "我收藏的";

    public static final String DOWNLOAD = "下载";

    public static final String SEARCH = "搜索推荐";

    public static final String SEARCHRESULT = "搜索结果";

    public static final String BOOK_MUSIC = "book_music";

    /**
     * Mutable lengths, all 0 at each process start.
     */
    public static long BUFFER_START_LEN = 0;

    public static long BUFFER_PAUSE_LEN = 0;
    
    public static long BUFFER_RESUME_LEN = 0; 

    /**
     * 128 * 1024 = 131,072 here and 32 * 1024 = 32,768 below; both are mutable ints.
     */
    public static int BUFFER_DOWNLOADER_LEN = 128*1024;

    public static int PLAY_BUFFER_LEN = 32*1024;

    public static final String CROSS_MUSIC = "cross_music";

    /**
     * Launcher broadcast action for adding a home-screen shortcut; EXTRA_SHORTCUT_DUPLICATE is the
     * extra key that says whether duplicate shortcuts are allowed.
     */
    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static final String EXTRA_SHORTCUT_DUPLICATE = "duplicate";

    public static final String CREATED_SHORCUT = "created_shortcut";

    /**
     * Label fragments; STR_POPU ends in a colon so that a number can follow it directly.
     */
    public static final String STR_BOOK = "作品";

    public static final String STR_ARTIST = "艺术家";

    public static final String STR_POPU = "人气:";

    public static final String STR_TOTAL = "共";

    public static final String STR_NEW = "更新至";

    public static final String STR_CHAPTER = "回";

    /**
     * Book types 1 to 3, counting from 1 rather than 0.
     */
    public static final int BOOKTYPE_SONGLIST = 1;

    public static final int BOOKTYPE_ALBUM = 2;

    public static final int BOOKTYPE_LOCAL = 3;

    /**
     * Defaults to true, with the client IP and the domain as empty strings; all three are mutable.
     */
    public static boolean IP_AUTHORIZED = true;

    public static String IP_CLIENT_IP = "";

    public static String IP_DOMAIN = "";

    /**
     * User-facing messages, left mutable so they can be replaced at runtime.
     */
    public static String TIP_NO_SDCARD_PLAY = "抱歉，儿歌故事屋无法正常播放，请检查您的SD卡。";

    public static String TIP_NO_SDCARD_DOWNLOAD = "抱歉，儿歌故事屋无法正常下载，请检查您的SD卡。";

    public static String TIP_NO_SDCARD_INIT = "抱歉，儿歌故事屋无法正常启动，请检查您的SD卡。";

    public static String TIP_NO_NETWORD = "还没有联网呢，先听听下载作品吧";

    public static String TIP_CHECK_NETWORK = "网络似乎有点问题，请检查数据连接或wifi设置。";

    public static String TIP_NO_SPACE = "您的剩余空间不足，请清理后再试";

    public static String TIP_NOT_SUPPORT = "非常抱歉, 儿歌故事屋暂不支持在您的设备上播放";

    public static String TIP_TIMEOUT = "网络不通, 请稍后再试";

    /**
     * Both begin with a space so they read correctly after a title placed in front of them.
     */
    public static String TIP_START_DOWNLOAD = " 开始下载";

    public static String TIP_FINISH_DOWNLOAD = " 下载完成";

    public static String TIP_NO_LOAD_FILE = "下载文件已被删除, 重新开始下载";

    public static String TIP_PLAYED_CHAPTER = "播放到";

    public static String TIP_INIT_TIME = "00:00";
    
    public static String TIP_PLAYING_FIRST = "当前歌曲已是列表第一首";

    public static String TIP_PLAYING_END = "当前歌曲已是列表最后一首";

    public static String TIP_PLAYING_NONE = "这里是显示正在播放的歌曲列表,先听首歌吧。";

    public static String TIP_CLEAR_HISTORY = "清空搜索记录";

    public static String TIP_SEARCH_NONETWORK = "没有联网, 暂时不能使用喔~";

    public static String TIP_SEARCH_TIP = "请输入作品或艺术家";

    public static String TIP_NO_SDCARD = "未安装SD卡";

    /**
     * Messages for a custom sleep time under 1 minute or over 24 hours.
     */
    public static String TIP_CUSTOM_TIME_ILLEGAL_0 = "睡眠时间需大于1分钟";

    public static String TIP_CUSTOM_TIME_ILLEGAL_24 = "睡眠时间需小于24小时";

    /**
     * Prefix and suffix that go around a minute count in the message saying when the app will
     * exit.
     */
    public static String TIP_CANCEL_SLEEP_BEFORE = "儿歌故事屋将于";

    public static String TIP_CANCEL_SLEEP_END = "分钟后退出";

    public static String TIP_NIGHT_MODEL = "夜间模式";

    public static String TIP_DAY_MODEL = "日间模式";

    public static String TIP_CANCEL_SLEEP = "您已取消睡眠设定";
}
