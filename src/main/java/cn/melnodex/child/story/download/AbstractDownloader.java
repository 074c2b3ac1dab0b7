/*
 * Base class for downloaders that holds a state code and four optional listener slots for
 * subclasses to fire during a transfer. The constructor moves state from PS_UNINITLIZED (-1) to
 * PS_INITILIZED (0), and subclasses advance it through connecting, connected and I/O access with
 * the synchronized setState. Every listener field stays null until its setter runs, so code that
 * fires them has to check for null first. setDataListener is protected, so only subclasses and
 * classes in this package can install the response listener.
 */
package cn.melnodex.child.story.download;

/**
 * 下载类抽象基类
 */
public abstract class AbstractDownloader implements Downloader {
    /**
     * State codes rise in the order a transfer goes through them, from -1 (not set up) to 3
     * (reading or writing data).
     */
    public static final int PS_UNINITLIZED = -1;
    public static final int PS_INITILIZED = 0;
    public static final int PS_CONNECTING = 1;
    public static final int PS_CONNECTED = 2;
    public static final int PS_IOACCESS = 3;

    /**
     * 下载器状态
     */
    protected int state = PS_UNINITLIZED;

    public AbstractDownloader() {
        state = PS_INITILIZED;
    }

    protected synchronized void setState(int ps) {
        state = ps;
    }

    /**
     * 下载状态通知接口
     */
    public interface StateListener {
        void onStart(AbstractDownloader dwn);

        void onEnd(AbstractDownloader dwn);
    }

    /**
     * 服务器下载回应监听接口
     */
    public interface ResponseListener {
        boolean onOpen(String url, int Len, int flags);

        boolean onData(byte[] data, int offset, int length);

        void onFinished(int flag, int flags);
    }

    /**
     * 下载进度通知接口
     */
    public interface ProgressListener {
        void onProgress(AbstractDownloader dwn, int cur, int total);
    }

    /**
     * 下载完成事件通知接口
     */
    public interface CompletionListener {
        void onCompleted(AbstractDownloader dwn, int mFlag, int downloadedBytes);
    }

    protected StateListener stateListener = null;

    protected ResponseListener dataListener = null;

    protected ProgressListener progressListener = null;
    protected CompletionListener completionListener = null;

    public void setProgressListener(ProgressListener l) {
        progressListener = l;
    }

    public void setStateListener(StateListener l) {
        stateListener = l;
    }

    protected void setDataListener(ResponseListener l) {
        dataListener = l;
    }

    public void setCompletionListener(CompletionListener l) {
        completionListener = l;
    }
}
