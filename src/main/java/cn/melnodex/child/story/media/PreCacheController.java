/*
 * Pre-downloads the chapter after the current one so it is on disk before playback reaches it.
 * onStop starts a PlayDownloader for the next audio chapter, writing into a cache path built from
 * its tableId and fileSize. onStart and reset stop any running download and clear the fields, so a
 * new pre-cache replaces the old one.
 */
package cn.melnodex.child.story.media;

import android.os.Handler;
import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.model.DownloadInfo;
import cn.melnodex.child.story.util.Logger;

//预缓存
public class PreCacheController {
    private PlayDownloader downloader;

    private Handler handler;
    private boolean idle;

    private String filePath;
    private String playUrl;
    private long totalSize;
    private long offset;
    private long startTime;
    private ChapterItem chapter;
    private DownloadInfo downloadInfo;
    private int index;

    //-- methods --//
    public PreCacheController() {
        Logger.logDebug("PreCacheController", "PlayOrderDownload()");
    }

    public synchronized void onIdle() {
    }

    /**
     * A new play begins: any pre-caching is dropped.
     */
    public void onStart() {
        reset();
    }

    /**
     * The playing file is fully downloaded: the next chapter of the list is downloaded into the
     * cache file PlayController will play it from.
     */
    public synchronized void onStop() {
        reset();
        // The next index comes from the shared PlaybackState; with mIndex 2 and a list of 3
        // chapters, index becomes 3 and nothing is cached.
        index = PlaybackState.mIndex + 1;
        if (PlaybackState.mChapterList == null || index >= PlaybackState.mChapterList.size())
            return;
        chapter = (ChapterItem) PlaybackState.mChapterList.get(index);
        // Only chapters played as audio are pre-cached.
        if (chapter.method != AppConstants.ACTION_PLAY_AUDIO)
            return;
        playUrl = chapter.url;
        totalSize = chapter.fileSize;
        // The path depends only on tableId and fileSize, so the same chapter at the same size
        // always maps to the same aac cache file.
        filePath = CommonUtil.getCacheFilePath(chapter.tableId + "-" + chapter.fileSize, "aac");
        idle = false;
        startTime = System.currentTimeMillis();
        // The Handler binds to the calling thread's Looper, so onStop must run on a thread that
        // has one.
        handler = new Handler();
        Logger.logDebug("PreCacheController", "pre-cache " + chapter.title + " to " + filePath);
        // offset was zeroed by reset above, so the download starts from byte 0.
        downloader = new PlayDownloader(playUrl, filePath, offset, totalSize, handler);
        downloader.start();
    }

    public void reset() {
        try {
            if(downloader != null){
                downloader.stop();
                downloader = null;
            }
            chapter = null;
            downloadInfo = null;
            index = 0;
            playUrl = "";
            filePath = "";
            totalSize = 0;
            offset = 0;
            idle = true;
            handler = null;
            startTime = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
