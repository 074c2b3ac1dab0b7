/*
 * Callbacks for a download's open, its data chunks and its finish code.
 */
package cn.melnodex.child.story.download;

public interface DownloadListener {
    boolean onOpen(int contLen, int flags);

    boolean onData(byte[] data, int offset, int length);

    void onFinished(int flag, int flags);
}
