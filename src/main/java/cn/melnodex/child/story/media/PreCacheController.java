package cn.melnodex.child.story.media;

import android.os.Handler;
import cn.melnodex.child.story.model.ChapterItem;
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
    private DownloadInfo callback;
    private int index;

    //-- methods --//
    public PreCacheController() {
        Logger.debug("PreCacheController", "PlayOrderDownload()");
    }

    /**
     * Synchronized but empty.
     */
    public synchronized void onIdle() {
    }

    /**
     * Stops any running download and clears all cached fields; idle becomes true, so this can be
     * called more than once.
     */
    public void reset() {
        try {
            if(downloader != null){
                downloader.stop();
                downloader = null;
            }
            chapter = null;
            callback = null;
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
