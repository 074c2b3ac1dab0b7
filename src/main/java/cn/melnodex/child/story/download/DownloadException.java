/*
 * Unchecked exception for download failures, with or without a message, so callers need not
 * declare it.
 */
package cn.melnodex.child.story.download;

@SuppressWarnings("serial")
public class DownloadException extends RuntimeException {

    public DownloadException() {
        super();
    }

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

}
