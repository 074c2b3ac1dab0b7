/*
 * Holds the current playback session in static fields shared across the app: the chapter list,
 * book id and title, current chapter, index and count, artist, activity, a playing flag and an
 * error list.
 */
package cn.melnodex.child.story.media;

import android.support.v4.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import cn.melnodex.child.story.model.ChapterItem;

public class PlaybackState {
    public static int mType;

    /**
     * Starts as an empty string rather than null.
     */
    public static String mDigest = "";

    /**
     * 当期播放的列表
     */
    public static List mChapterList;

    /**
     * 列表ID
     */
    public static int mBookId;

    /**
     * 当前的Rid
     */
    public static int mRid;

    /**
     * 播放列表名字
     */
    public static String mBookTitle;

    /**
     * 章节信息
     */
    public static ChapterItem mCurBook;

    /**
     * 当前播放的位置
     */
    public static int mIndex = -1;

    /**
     * 当前播放的总长度
     */
    public static int mTotalCount;

    /**
     * 艺术家
     */
    public static String mArtist;

    public static FragmentActivity mActivity;

    /**
     * False until playback code sets it.
     */
    public static boolean mPlaying = false;

    /**
     * 处理失败的log
     */
    public static List mErrorList = new ArrayList();
}
