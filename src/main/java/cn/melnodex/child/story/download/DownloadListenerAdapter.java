/*
 * No-op DownloadListener whose boolean callbacks return true, so subclasses override only the
 * callbacks they need.
 */
package cn.melnodex.child.story.download;

public class DownloadListenerAdapter implements DownloadListener {

    @Override
    public boolean onOpen(int contLen, int flags) {
        return true;
    }

    @Override
    public boolean onData(byte[] data, int offset, int length) {
        return true;
    }

    @Override
    public void onFinished(int flag, int flags) {
    }
}
