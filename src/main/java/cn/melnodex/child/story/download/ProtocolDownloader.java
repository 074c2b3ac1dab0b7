/*
 * Picks a concrete downloader by URL scheme at the moment start is called, and gives it this
 * object's progress, state and completion listeners. The delegate's response callbacks go through
 * ForwardingListener to a DownloadListener, with the URL argument dropped. This object keeps no
 * state of its own; the delegate tracks it.
 */
package cn.melnodex.child.story.download;

import java.net.MalformedURLException;
import java.net.URL;

public class ProtocolDownloader extends AbstractDownloader {
    protected AbstractDownloader delegate = null;
    protected DownloadListener listener = null;

    @Override
    public synchronized int start(String url, long offset, long limit) throws MalformedURLException {
        // A malformed URL throws MalformedURLException here, before any delegate is created.
        String protocol = new URL(url).getProtocol();
        delegate = (AbstractDownloader) ProtocolManager.createProtocol(protocol);
        // Listeners are copied only at start, so a listener set afterwards does not reach the
        // running delegate.
        delegate.setProgressListener(progressListener);
        delegate.setStateListener(stateListener);
        delegate.setCompletionListener(completionListener);
        delegate.setDataListener(new ForwardingListener());
        return delegate.start(url, offset, limit);
    }

    @Override
    protected void setState(int ps) {
    }

    /**
     * Overloads rather than overrides the protected setDataListener, because the parameter type
     * differs.
     */
    public void setDataListener(DownloadListener l) {
        listener = l;
    }

    /**
     * Reads listener on every callback, so a listener swapped during a download takes effect right
     * away; with no listener, both boolean callbacks return true.
     */
    private class ForwardingListener implements ResponseListener {
        @Override
        public void onFinished(int flag, int flags) {
            if (listener != null)
                listener.onFinished(flag, flags);
        }

        @Override
        public boolean onOpen(String url, int Len, int flags) {
            if (listener != null)
                return listener.onOpen(Len, flags);
            return true;
        }

        @Override
        public boolean onData(byte[] data, int offset, int length) {
            if (listener != null)
                return listener.onData(data, offset, length);
            return true;
        }

    }
}
