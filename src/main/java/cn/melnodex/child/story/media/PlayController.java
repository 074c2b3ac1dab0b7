/*
 * Plays one chapter of the shared PlaybackState list. It streams the chapter into a cache file and
 * starts the player once enough of it is there. play() tears down any current playback, sets byte
 * thresholds and starts a PlayDownloader. The downloader posts size and progress messages to
 * PlayMessageHandler. When BUFFER_START_LEN bytes are present, or CheckHandler sees the whole
 * file, a PlayRunnable thread starts or reuses a SystemNetPlayer on the file and schedules
 * ProgressTask. The completion and error listeners share the package fields with this class. They
 * either call play() again for the same chapter, stop, or call broadcastNext. stopPlayback
 * followed by resetState is the common teardown.
 */
package cn.melnodex.child.story.media;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import cn.melnodex.child.story.model.ChapterItem;
import cn.melnodex.child.story.storage.StorageType;
import cn.melnodex.child.story.util.AppConfig;
import cn.melnodex.child.story.util.AppConstants;
import cn.melnodex.child.story.util.CommonUtil;
import cn.melnodex.child.story.util.Logger;
import cn.melnodex.child.story.util.NotificationHelper;
import cn.melnodex.child.story.util.PreferenceUtil;
import cn.melnodex.child.story.util.ReportUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStream;
import java.util.Timer;

public class PlayController {
    
    private String url;  // 播放URL
    private String filePath;  // 缓存文件路径
    
    /**
     * Total size in bytes from the downloader's FILELENGTH message; a downloadedLength equal to it
     * marks the download as complete.
     */
    long fileLength;  // 文件总大小
    long downloadedLength;  // 下载长度
    /**
     * Created by PlayRunnable and kept across its play attempts; stopPlayback releases it and sets
     * it to null, which CheckHandler, ProgressTask and the listeners test before use.
     */
    SystemNetPlayer player;  // 播放器
    
    private PlayDownloader downloader;  // 下载器
    private ChapterItem chapter;  // 内容

    private Handler messageHandler;  // 下载消息处理器
    private Timer progressTimer;  // 播放器进度通知器
    /**
     * Together with pendingStart this allows one PlayRunnable per download. startDownload sets
     * pendingStart. Whichever start path fires first (the byte threshold or CheckHandler on a full
     * file) sets playStarted and clears pendingStart.
     */
    boolean playStarted;  // 是否开始播放
    boolean pendingStart;  // 是否等待开始播放
    /**
     * Chooses the larger start threshold in setBufferSizes; broadcastNext, skipToNext,
     * skipToPrevious and a normal completion set it back to false.
     */
    boolean largeBuffer = false;  // 是否使用大缓冲区
    /**
     * While true, pause() and resume() leave a paused player paused; resetState clears it.
     */
    private boolean keepPaused;  // 是否保持暂停播放状态
    /**
     * When non-zero, PlayRunnable seeks here after a successful start; resetState sets it back to
     * 0.
     */
    private int seekPosition;  // 待续播位置
    /**
     * Milliseconds; 0 means not yet known, which disables the end-of-track case in seekTo and the
     * byte estimate in ProgressTask.
     */
    int duration;  // 播放长度
    
    private PlayListeners.PlayerEventListener callback = null;  // 播放监听器
    private PlayListeners.PlayMarker dataListener = null;  // 下载监听器
    private PlayListeners.PlaybackControlListener stateListener = null;  // 状态监听器
    
    /**
     * Download-error restarts already spent on the current chapter; stop(), a finished download
     * and a normal completion clear it, resetState does not.
     */
    int errorRetries = 0;  // 重试次数
    /**
     * Counts player.play attempts in PlayRunnable starting at 1, so its loop allows three attempts
     * in all.
     */
    int playRetries = 1;  // 启动重试次数
    boolean switching = false;  // 是否切换
    /**
     * With firstErrorTime this forms the 5000 ms window PlayErrorListener uses to count what == 31
     * errors.
     */
    int recentErrors = 0;  // 最近发生的错误数
    long firstErrorTime = 0;  // 第一个错误的发生时间
    private long lastSeekTime;  // 上次seek时间
    long errorTime = 0;  // 错误的发生时间
    /**
     * Restarts spent by PlayErrorListener on its remaining error codes; cleared by stop() and by a
     * normal completion.
     */
    int errorCount = 0;  // 错误的发生次数
    private long playedPosition = 0;  // 已经播放到的位置
    
    // 按播放进度估算的当前文件位置
    int currentLength = 0;
    /**
     * Set only by suspend(); resume() acts only while it is true, so a pause made through pause()
     * is not undone by resume().
     */
    boolean pausedByApp = false;  // 是否由于应用事件暂停播放的
    /**
     * Premature completions retried by PlayCompletionListener; resetState sets it to 0.
     */
    int completeRetries = 0;  // 完成重试次数
    /**
     * Downloaded length at the last start or check. seekTo seeks in place only when it equals
     * fileLength. The download handler sends a new check when the estimated play position comes
     * within 256 KiB of it.
     */
    long lastCheckLength = 0;
    
    private BasePlayer.OnCompletionListener completionListener = 
            new PlayCompletionListener(this);  // 播放完成监听器
    BasePlayer.OnErrorListener errorListener = 
            new PlayErrorListener(this);  // 错误监听器
    /**
     * Created with the controller, so a PlayController must be constructed on a thread with a
     * Looper.
     */
    private Handler checkHandler = new CheckHandler(this);  // check消息处理器
    /**
     * The only what value CheckHandler acts on.
     */
    static int checkMessage = 0;
            
    /**
     * 创建播放控制器
     */
    public PlayController() {
        Logger.logInfo("PlayController", "PlayController()");
    }
    
    /**
     * 设置缓冲区大小
     * @param avgBitRate
     * @param fileFormat
     */
    private void setBufferSizes(int avgBitRate, String fileFormat) {
        // Thresholds are bytes: kbps times seconds times 128. At 48 kbps, start is 30720 (5 s, or
        // 61440 with largeBuffer), pause is 18432 and resume is 30720. The results go into
        // AppConstants statics, which PlayMessageHandler reads for every later message.
        if (largeBuffer) {
            AppConstants.BUFFER_START_LEN = avgBitRate * 10 * 128;
        } else {
            AppConstants.BUFFER_START_LEN = avgBitRate * 5 * 128;
        }
        AppConstants.BUFFER_PAUSE_LEN = avgBitRate * 3 * 128;
        AppConstants.BUFFER_RESUME_LEN = avgBitRate * 5 * 128;
        // wma only raises the values to minimums. aac sets the start outright regardless of bit
        // rate, e.g. 98208, and raises pause from 18432 to 20480.
        if (fileFormat.equals("wma")) {
            AppConstants.BUFFER_START_LEN = Math.max(AppConstants.BUFFER_START_LEN, 200000);
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, 100000);
            AppConstants.BUFFER_RESUME_LEN = Math.max(AppConstants.BUFFER_RESUME_LEN, 200000);
        } else if (fileFormat.equals("aac")) {
            if (largeBuffer) {
                AppConstants.BUFFER_START_LEN = 3928320;
            } else {
                AppConstants.BUFFER_START_LEN = 98208;
            }
            AppConstants.BUFFER_PAUSE_LEN = Math.max(AppConstants.BUFFER_PAUSE_LEN, 20480);
        }
        Logger.logInfo("PlayController", "start: " + AppConstants.BUFFER_START_LEN 
                + ", pause: " + AppConstants.BUFFER_PAUSE_LEN
                + ", resume: " + AppConstants.BUFFER_RESUME_LEN);
        Logger.logInfo("PlayController", "bitrate: " + avgBitRate + " kbps");
    }
    
    /**
     * 保存日志
     * @param log
     */
    private synchronized void appendLog(String log) {
        // mkdir creates only the last directory, so the parent storage directory must already
        // exist.
        File logdir = new File(AppConfig.getStorage().getDirPath(StorageType.LOG));
        if (!logdir.exists()) {
            logdir.mkdir();
        }
        
        try {
            File file = new File(logdir, "playController_log.txt");
            StringBuilder sb;
            if (!file.exists())
                file.createNewFile();
            
            // The whole file is read back and rewritten with the new text added. Reading adds '\n'
            // after every line, including the last, so each earlier entry ends up on its own line.
            // Being synchronized keeps two appends from interleaving. Any I/O failure is printed
            // and that entry is lost.
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = new String();
            String textString = new String();
            while ((line = reader.readLine()) != null)
                textString += line + '\n';
            reader.close();
            
            OutputStream output = null;
            
            sb = new StringBuilder(textString);
            sb.append(log);
            
            log = sb.toString();
            Logger.logInfo("PlayController", "savedfile==" + file);
            file.createNewFile();
            output = new FileOutputStream(file);
            byte[] buffer = log.getBytes();
            output.write(buffer);
            output.close();
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
    
    /**
     * 上报错误
     * @param errorMessage 错误消息
     * @param e 异常
     */
    void logError(String errorMessage, Exception e) {
        // The message is appended directly to the tag, so callers start it with a space.
        ReportUtil.logException("PlayController" + errorMessage, e);
    }
    
    /**
     * 上报错误
     * @param errorMessage 错误消息
     */
    void logWarning(String errorMessage) {
        ReportUtil.logBugReport("PlayController" + errorMessage);
    }
    
    /**
     * 启动下载线程
     */
    private void startDownload() {
        // Returns without downloading when messageHandler is null, as resetState leaves it; play()
        // creates a new handler just before calling this.
        Logger.logDebug("PlayController", "DownloadRunnable");
        
        if (messageHandler == null)
            return;
        // Offset 0 is passed, but PlayDownloader resumes from the cache file's length when the
        // file already exists.
        downloader = new PlayDownloader(
                url, filePath, 0, chapter.fileSize, messageHandler);
        
        if (downloader != null) {
            downloader.start();
            // Set after the thread is started; PlayMessageHandler and CheckHandler require it
            // before launching playback.
            pendingStart = true;
        }
    }
    
    /**
     * 启动进度通知
     */
    private void startProgressTimer() {
        // A new Timer, with its own thread, per playback: first tick after 1 s, then every second;
        // stopPlayback cancels it.
        progressTimer = new Timer();
        progressTimer.schedule(new ProgressTask(this), 1000, 1000);
    }
    
    /**
     * 停止播放
     */
    final void stopPlayback() {
        // An exception in any step skips the steps after it, including resetState.
        try {
            // 播放状态改变
            notifyStopped();
            // Cleared early so a LOADLENGTH or check message handled during teardown cannot launch
            // a PlayRunnable.
            pendingStart = false;
            // 隐藏通启栏消息
            NotificationHelper.showNotification("");
            // 终止下载线程
            if (downloader != null) {
                // downloader.stop() only clears the running flag; its thread ends after the
                // current read. Setting the field to null is what a waiting PlayRunnable compares
                // its owner against.
                downloader.stop();
                downloader = null;
            }
            // 释放播放器
            if (player != null) {
                player.stopPlayer();
                player.release();
                player = null;
            }
            
            if (progressTimer != null) {
                // 关闭计时器
                progressTimer.purge();
                progressTimer.cancel();
                progressTimer = null;
            }
            
            // 回收资源
            resetState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置播放器
     */
    private void resetState() {
        // Clears per-chapter state only. chapter, duration, largeBuffer, pausedByApp,
        // errorRetries, errorCount, recentErrors and firstErrorTime survive, so retries are
        // counted across restarts of the same chapter.
        filePath = "";
        url = "";
        fileLength = 0;
        downloadedLength = 0;
        playStarted = false;
        keepPaused = false;
        seekPosition = 0;
        errorTime = 0;
        switching = false;
        playRetries = 1;
        completeRetries = 0;
        messageHandler = null;
        lastSeekTime = 0;
        lastCheckLength = 0;
        currentLength = 0;
        playedPosition = 0;
        PlaybackState.mPlaying = false;
    }
    
    /**
     * 广播播放下一辑
     */
    final void broadcastNext() {
        // Does not change mIndex; moving on is left to whoever receives the broadcast, which goes
        // through PlaybackState.mActivity.
        notifyPlayEnd();
        largeBuffer = false;
        recentErrors = 0;
        Intent intent = new Intent("melnodex.child.story.next");
        PlaybackState.mActivity.sendBroadcast(intent);
    }

    /**
     * 播放音频
     */
    public synchronized void play() {
        // Synchronized, so calls from the play thread, the handlers and the listeners run one at a
        // time. It creates a Handler, so the calling thread needs a Looper.
        Logger.logInfo("PlayController", "play()");
        if (PreferenceUtil.getInt(
                "sp_support_media", -1) == AppConstants.SUPPORT_NONE) {
            CommonUtil.showToast(AppConstants.TIP_NOT_SUPPORT);
            return;
        }
        
        AppConstants.RESTART_APP = false;
        // 停止已有播放
        stopPlayback();
        // 通知正在缓冲
        notifyBusy(true);
        // 取得即将播放的章节
        chapter = (ChapterItem) PlaybackState.mChapterList.get(PlaybackState.mIndex);
        // Set only after stopPlayback, whose resetState clears it. The list read just above fails
        // when mIndex is out of range, e.g. -1 after the last chapter completed.
        PlaybackState.mPlaying = true;
        // A fresh handler per play(); the new downloader keeps this instance for all its messages.
        messageHandler = new PlayMessageHandler();
        // chapter.duration is used as seconds; 0 leaves duration unknown until the player reports
        // one.
        duration = chapter.duration * 1000;
        notifyDuration(duration);  // 通知播放长度
        notifyChapterChanged(chapter.tableId);  // 通知当前播放的章节
        // 系统通知栏显示播放状态内容
        NotificationHelper.showNotification(chapter.title + "-" + chapter.artistLabel);
        // 准备播放参数
        url = chapter.url;
        // Fixed 48 kbps aac thresholds, so BUFFER_START_LEN is 98208 bytes, or 3928320 with
        // largeBuffer.
        setBufferSizes(48, "aac");
        // The cache file name combines tableId and fileSize, so a changed fileSize gives a new
        // file instead of resuming the old one.
        filePath = CommonUtil.getCacheFilePath(chapter.tableId + "-" + chapter.fileSize, "aac");
        Logger.logDebug("PlayController", "开始播放：path " + filePath + ",name：" + chapter.title);
        // 启动下载
        startDownload();
    }
    
    /**
     * 通知播放失败
     * @param id 章节或书的ID
     * @param type 错误类型
     * @param code 错误码
     */
    void notifyPlayError(int id, int type, int code) {
        // Every notify method does nothing while no callback or stateListener is registered.
        if (callback != null) {
            callback.onPlayError(false, id, type, code);
        }
    }
    
    /**
     * 通知文件大小
     * @param length 文件大小
     */
    void notifyLength(long length) {
        if (callback != null) {
            callback.onFileLengthChanged(false, length);
        }
    }
    
    /**
     * 注册播放回调
     * @param listener 回调
     */
    public void setStateListener(PlayListeners.PlaybackControlListener listener) {
        stateListener = listener;
    }
    
    /**
     * 注册播放页
     * @param pb 回调
     */
    public void setCallback(PlayListeners.PlayerEventListener pb) {
        callback = pb;
    }
    
    /**
     * 注册下载回调
     * @param listener 回调
     */
    public void setDataListener(PlayListeners.PlayMarker listener) {
        dataListener = listener;
    }
    
    /**
     * 通知暂停播放
     */
    void notifyPlaying(boolean paused) {
        if (callback != null) {
            callback.onPauseChanged(paused);
        }
    }

    /**
     * 跳转
     */
    public boolean seekTo(int msec) {
        try {
            // Seeking exactly to a known end, e.g. 180000 with duration 180000, ends the chapter
            // and advances instead of seeking.
            if (msec == duration && duration != 0) {
                stopPlayback();
                broadcastNext();
                return true;
            }
            if (player == null) {
                return false;
            }
            
            if (!player.isPrepared()) {
                return false;
            }
            
            if (player.isPlaying() || player.isPaused()) {
                // In-place seek only when the whole file was present at the last check. Otherwise
                // playFrom is used. False is returned for a missing, unprepared or idle player and
                // on any exception.
                if (lastCheckLength == fileLength) {
                    player.seek(msec);
                } else {
                    player.playFrom(msec);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 通知段落更换
     */
    void notifyChapterChanged(int newValue) {
        // mRid is updated before the callback, which receives the chapter field rather than
        // newValue.
        PlaybackState.mRid = newValue;
        if (callback != null) {
            callback.onChapterChanged(false, chapter);
        }
    }

    /**
     * 通知已下载长度
     */
    void notifyDownloadedLength(long length) {
        if (callback != null) {
            callback.onDownloadedLengthChanged(false, length);
        }
    }
    
    /**
     * 通知下载状态
     */
    void notifyBusy(boolean busy) {
        if (callback != null) {
            callback.onBuffering(busy);
        }
    }
    /**
     * Runs on its own thread, launched by the download handler or CheckHandler. The player start
     * can block, and afterwards the thread either starts progress updates or gives up and
     * advances.
     */
    class PlayRunnable implements Runnable {
        // The download this start belongs to; a stop or another chapter replaces it.
        final PlayDownloader owner = downloader;

        @Override
        public void run() {
            try {
                Logger.logDebug("PlayController", "PlayRunnable.run()");
                
                // 停止显示缓冲动画
                notifyBusy(false);
                
                // 再播放重试时重用播放器对象而不是重新创建
                if (player == null) {
                    // Listeners are attached only when the player is created; a reused player
                    // keeps them.
                    player = new SystemNetPlayer();
                    player.setErrorListener(errorListener);
                    player.setCompletionListener(completionListener);
                }
                
                // Attempts are 3000 ms apart. With playRetries starting at 1, play is tried at
                // about 0 s, 3 s and 6 s. The loop returns early when the playback was stopped or
                // replaced meanwhile.
                boolean isPlaying  = player.play(filePath);
                while (!isPlaying && playRetries < 3) {
                    Thread.sleep(3000);
                    if (owner != downloader)
                        return;
                    playRetries++;
                    Logger.logInfo("PlayController", "播放重试 " + playRetries + "次");
                    isPlaying = player.play(filePath);
                }
                // 取得音频总长度
                if (duration == 0 && isPlaying) {
                    // Taken right away only when the chapter gave no duration; the comparison
                    // after a successful start may replace it again.
                    duration = player.getDuration();
                    notifyDuration(duration);
                }
                // All attempts failed: report it, mark largeBuffer, send error type 0 code 4
                // against mBookId, tear down and advance.
                if (!isPlaying) {
                    // 播放失败，切换到下一个
                    if (player.getLastError() != null) {
                        logError(" MediaPlayerPlayInnerError: ", player.getLastError());
                    }
                    ReportUtil.logEvent ("PlayFail", "StartException");
                    if (chapter != null) {
                        appendLog("开始播放错误 " + chapter.title);
                        Logger.logDebug("test", "开始播放错误 " + chapter.title);
                    }
                    largeBuffer = true;
                    notifyPlayError(PlaybackState.mBookId, 0, 4);
                    stopPlayback();
                    broadcastNext();
                } else {
                    // 通知开始播放
                    notifyPlaying(false);
                    
                    // seekTo returns false unless the player is prepared and playing or paused, so
                    // an early seek can be lost.
                    if (seekPosition != 0) {
                        seekTo(seekPosition);
                    }
                    
                    // Takes the player's duration when the two values are within 120000 ms of each
                    // other or none was known.
                    if ((player.getDuration() - duration <= 120000
                            && duration - player.getDuration() <= 120000)
                            || duration == 0) {
                        duration = player.getDuration();
                    }
                    Logger.logInfo("PlayController", "播放器发送音频总时间: " + duration);
                    notifyDuration(duration);
                    // Progress updates start only after a successful start.
                    startProgressTimer();
                }
            } catch (Exception e) {
                try {
                    logError(" MediaPlayerPlayException: ", e);
                    ReportUtil.logEvent ( "PlayFail", "StartException");
                    // The same 3000 ms pause and owner check as the retry loop, so a replaced
                    // playback is not torn down by this thread.
                    Thread.sleep(3000);
                    // Stopped or moved on meanwhile: that playback is no longer this one's to end.
                    if (owner != downloader)
                        return;
                    largeBuffer = true;
                    stopPlayback();
                    broadcastNext();
                } catch (Exception e1) {}
            }
        }
    }
    
    /**
     * 停止播放
     */
    public void stop() {
        // Clears the error counters as well, so the next play() has fresh retry budgets.
        errorRetries = 0;
        errorCount = 0;
        stopPlayback();
    }

    /**
     * 停止播放并释放播放器
     */
    public void release() {
        // stopPlayback normally releases and nulls player already, so this second release acts
        // only if player is still set.
        stopPlayback();
        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否正在播放
     */
    public boolean isPlaying() {
        return player == null ? false : player.isPlaying();
    }
 
    /**
     * 通知播放长度
     * @param max
     */
    void notifyDuration(long max) {
        if (callback != null) {
            callback.onDurationChanged(false, max);
        }
    }

    /**
     * 切换暂停状态
     */
    public boolean pause() {
        // Toggles playback. Returns true when the player is or stays paused, and false when it
        // resumed or there is no player. With keepPaused set, a paused player stays paused and
        // true is returned; an exception also returns true.
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    notifyPlaying(true);
                    return true;
                } else if (player.isPaused() && !keepPaused) {
                    player.resume();
                    notifyPlaying(false);
                    return false;
                } else {
                    return true;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }
    
    /**
     * 定位时间
     */
    void notifyTime(long pos) {
        if (callback != null) {
            callback.onPositionChanged(false, pos);
        }
    }

    /**
     * 继续播放
     */
    public boolean resume() {
        try {
            if (player != null) {
                // 仅在由suspend暂停时继续
                if (pausedByApp) {
                    if (player.isPaused() && !keepPaused) {
                        player.resume();
                        pausedByApp = false;
                        notifyPlaying(false);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    public boolean suspend() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    // Marks the pause as made by the app so resume() may undo it; returns false
                    // when nothing was playing.
                    pausedByApp = true;
                    notifyPlaying(true);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * 播放下一故事
     */
    public void skipToNext() {
            // Clears largeBuffer and the what == 31 count before the new chapter; play() stops the
            // current one.
            largeBuffer = false;
            recentErrors = 0;
            // mIndex is not bounds-checked here; play reads the list at the new index.
            Logger.logDebug("PlayController", "下一首");
            PlaybackState.mIndex++;
            play();
    }

    /**
     * 播放上一故事
     */
    public void skipToPrevious() {
            largeBuffer = false;
            recentErrors = 0;
            Logger.logDebug("PlayController", "上一首");
            // Callers must keep mIndex above 0; play reads the list at the new index.
            PlaybackState.mIndex--;
            play();
    }

    /**
     * 通知播放停止
     */
    void notifyStopped() {
        if (callback != null) {
            callback.onPlayStateChanged(false);
        }
    }

    /**
     * 通知下载完成
     */
    void notifyDownloadFinished() {
        if (stateListener != null) {
            stateListener.onStop();
        }
    }

    /**
     * 通知播放结束
     */
    void notifyPlayEnd() {
        if (stateListener != null) {
            stateListener.onStart();
        }
    }
    
    /**
     * Handles the downloader's messages on the Looper of the thread that called play(). Fields set
     * here are read by the play, timer and listener threads. Any exception in a case is caught and
     * dropped.
     */
    private class PlayMessageHandler extends Handler {
        
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case AppConstants.PLAY_DOWNLOAD_FILELENGTH:
                        // 文件总长度
                        fileLength = msg.arg1;
                        notifyLength(fileLength);
                        notifyDownloadedLength(downloadedLength);

                        Logger.logDebug("PlayController", "fileLength " + fileLength);
                        break;
                        
                    case AppConstants.PLAY_DOWNLOAD_LOADLENGTH: {
                        // 下载进度,缓冲够了,开始播放
                        int dataLen = msg.arg1;
                        downloadedLength = dataLen;
                        notifyDownloadedLength(dataLen);
                        
                        // First start path: once a pending start has BUFFER_START_LEN bytes, e.g.
                        // 98208 for the default aac setting, a PlayRunnable is launched.
                        if (!playStarted) {
                            if (pendingStart
                                    && dataLen >= AppConstants.BUFFER_START_LEN) {
                                lastCheckLength = dataLen;
                                playStarted = true;
                                pendingStart = false;

                                Logger.logDebug("PlayController", "启动播放线程");
                                Thread playRunnable = new Thread(new PlayRunnable());
                                playRunnable.setName("PlayNetRunnable");
                                playRunnable.start();
                            }
                        }
                        // Download complete. The check lets CheckHandler start playback when the
                        // threshold was never reached, as for a 50000-byte file against 98208.
                        // messageHandler is then cleared, so startDownload will not reuse it.
                        if (dataLen == fileLength) {
                            lastCheckLength = dataLen;
                            errorRetries = 0;
                            
                            Logger.logInfo("PlayController", "发送CHECK_DUR消息，重新加载,"
                                       + "length:" + dataLen + "，mFileLength："
                                       + fileLength);
                            checkHandler.sendEmptyMessage(checkMessage);
                            messageHandler = null;
                            notifyDownloadFinished();
                        } else {
                            // Mid-download check, e.g. lastCheckLength 500000 and currentLength
                            // 300000 differ by 200000, within 262144. lastCheckLength then moves
                            // to dataLen and CheckHandler is asked to check; with a player present
                            // it only logs.
                            if (lastCheckLength > AppConstants.BUFFER_START_LEN
                                    && (lastCheckLength - currentLength) <= 256 * 1024) {
                                Logger.logInfo("PlayController", "发送CHECK_DUR消息，重新加载,"
                                           + " mCurLength:" + currentLength 
                                           + "，mFileLength：" + fileLength
                                           + ",mLastCheckLength:" + lastCheckLength
                                           + ",Constants.BUFFER_START_LEN:"
                                           + AppConstants.BUFFER_START_LEN);
                                lastCheckLength = dataLen;
                                checkHandler.sendEmptyMessage(checkMessage);
                            }
                        }
                        break;
                    }
                    case AppConstants.PLAY_DOWNLOAD_ERROR:  {
                        // 缓冲错误
                        Logger.logInfo("PlayController", "播放控制 收到错误" + msg.obj);
                        // Every download error adds the current mRid, so one chapter can appear
                        // more than once.
                        PlaybackState.mErrorList.add(PlaybackState.mRid);

                        // Once the player is past preparing, only a deleted cache file restarts
                        // playback; other errors are just logged.
                        if (player != null && !player.isPreparing()) {
                            if (msg.obj.equals("cacheFileRemoved")) {
                                Logger.logInfo("PlayController", "收到错误 (msg.obj).equals(cacheFileRemoved)");
                                stopPlayback();
                                CommonUtil.showToast("缓存文件被删除,重新为您播放");
                                play();
                            } else {
                                Logger.logInfo("PlayController", "收到错误 其他");
                            }
                        } else {
                            // With no player or one still preparing, a deleted cache file restarts
                            // from scratch and other errors go through the retry below.
                            if (msg.obj.equals("cacheFileRemoved")) {
                                stopPlayback();
                                CommonUtil.showToast("缓存文件被删除,重新为您播放");
                                play();
                            } else {
                                Logger.logInfo("PlayController", "播放控制 收到错误 其他错误");
                                // Retries through play up to two times. errorRetries is
                                // incremented after play, and resetState does not clear it, so
                                // the count survives the restart; a completed download clears it.
                                if (errorRetries < 2) {
                                    play();
                                    errorRetries++;
                                    return;
                                }
                                // msg.obj is cast to Exception; PlayDownloader sends the caught
                                // exception in this case.
                                logError( " DownloadFail: media " + chapter.title + "url = " + url + " error msg: ", (Exception) msg.obj);
                                ReportUtil.logEvent ( "PlayFail", "DownloadFail");
                                if (chapter != null) {
                                    appendLog("下载中错误 " + chapter.title);
                                    Logger.logDebug("test", "下载中错误 " + chapter.title);
                                }
                                notifyBusy(false);
                                // Reported as type 1 code 9 against the chapter's tableId, where
                                // the player errors use mBookId.
                                notifyPlayError(chapter.tableId, 1, 9);
                                stopPlayback();
                                broadcastNext();
                            }
                        }
                    } break;
                }
            } catch (Exception e) {
            }
        }
    }
}
