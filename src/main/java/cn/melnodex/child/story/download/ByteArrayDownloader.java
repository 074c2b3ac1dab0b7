/*
 * Collects one download's bytes in memory and hands them to a callback. onOpen creates a fresh
 * buffer, onData appends to it, and onFinished passes the bytes to the callback only when the flag
 * equals DownloadError.SUCCESS and a callback is set.
 */
package cn.melnodex.child.story.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 将下载数据缓存到内存
 */
public class ByteArrayDownloader extends DownloadListenerAdapter {
    /**
     * 下载字节数组回调
     */
    public interface ByteCallback {
        void onBytes(byte[] bytes);
    }

    private ByteArrayOutputStream buffer = null;
    private ByteCallback callback = null;

    public ByteArrayDownloader() {
        this(null);
    }

    public ByteArrayDownloader(ByteCallback callback) {
        setCallback(callback);
    }

    @Override
    public void onFinished(int flag, int flags) {
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException e) {
                // If close fails, the method returns before the callback runs and before the
                // buffer is cleared.
                return;
            }
            if (flag == DownloadError.SUCCESS && callback != null) {
                byte[] bytes = buffer.toByteArray();
                try {
                    // An exception thrown by the callback is printed and swallowed, so it cannot
                    // break the caller's finish handling.
                    callback.onBytes(bytes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Clearing the buffer means a second onFinished without a new onOpen does nothing.
            buffer = null;
        }
    }

    public void setCallback(ByteCallback cb) {
        callback = cb;
    }

    @Override
    public boolean onData(byte[] data, int off, int len) {
        // Data that arrives before onOpen or after onFinished is dropped, but true is still
        // returned.
        if (buffer != null)
            buffer.write(data, off, len);
        return true;
    }

    @Override
    public boolean onOpen(int contLen, int flags) {
        buffer = new ByteArrayOutputStream(2048);
        return true;
    }
}
