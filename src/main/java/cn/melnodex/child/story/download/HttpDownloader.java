/*
 * Performs one HTTP read: start() wraps download() in listener calls, and download() connects from
 * offset via the manager's proxy address, checks the status and streams the body in 4096-byte
 * chunks, mapping each handled outcome to a DownloadError code. A data listener that returns false
 * from onOpen or onData ends the read with CANCEL.
 */
package cn.melnodex.child.story.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import cn.melnodex.child.story.util.NetworkUtil;

/**
 * The "http" downloader: reads url from offset, at most limit bytes unless limit is -1, and
 * returns a DownloadError code (SUCCESS when the body was read to its end).
 */
public class HttpDownloader extends AbstractDownloader {

	private final ProtocolManager manager;

	public HttpDownloader(ProtocolManager manager) {
		this.manager = manager;
	}

	/**
	 * The state is set back to PS_INITILIZED after the listeners have run, whatever the result.
	 */
	@Override
	public int start(String url, long offset, long limit) {
		if (stateListener != null)
			stateListener.onStart(this);
		int result = download(url, offset, limit);
		if (dataListener != null)
			dataListener.onFinished(result, 0);
		if (completionListener != null)
			completionListener.onCompleted(this, result, 0);
		if (stateListener != null)
			stateListener.onEnd(this);
		setState(PS_INITILIZED);
		return result;
	}

	private int download(String url, long offset, long limit) {
		// Cleared first so a failure code is never paired with an exception left from an earlier
		// call.
		DownloadError.EXCEPTION = null;
		if (!NetworkUtil.isNetworkAvailable())
			return DownloadError.NO_AVALIABLE_NETWORK_BEFORE_CONN;
		setState(PS_CONNECTING);
		HttpURLConnection conn = HttpUtil.openConnection(url, offset,
				manager.getSensor().getProxyAddress());
		if (conn == null)
			return DownloadError.OPEN_CONN_ERROR;
		try {
			int code = conn.getResponseCode();
			setState(PS_CONNECTED);
			if (code == HttpURLConnection.HTTP_NOT_FOUND)
				return DownloadError.NOT_FOUND_404;
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL)
				return DownloadError.UNKNOWN;
			int total = conn.getContentLength();
			if (dataListener != null && !dataListener.onOpen(url, total, 0))
				return DownloadError.CANCEL;
			setState(PS_IOACCESS);
			InputStream is = conn.getInputStream();
			byte[] buffer = new byte[4096];
			int read = 0;
			int len;
			// Each read asks for at most what remains of limit: limit 10000 reads 4096, 4096, then
			// 1808, and the loop stops there or at end of stream.
			while ((limit == -1 || read < limit)
					&& (len = is.read(buffer, 0, limit == -1 ? buffer.length
							: (int) Math.min(buffer.length, limit - read))) != -1) {
				read += len;
				if (dataListener != null && !dataListener.onData(buffer, 0, len)) {
					is.close();
					return DownloadError.CANCEL;
				}
				if (progressListener != null)
					progressListener.onProgress(this, read, total);
			}
			is.close();
			return DownloadError.SUCCESS;
		} catch (SocketTimeoutException e) {
			DownloadError.EXCEPTION = e;
			return DownloadError.CONNECT_TIMEOUT_FOR_CONN;
		} catch (ConnectException e) {
			DownloadError.EXCEPTION = e;
			return DownloadError.CONNECT_ERROR;
		} catch (UnknownHostException e) {
			DownloadError.EXCEPTION = e;
			return DownloadError.HOST_NAME_RESOLVE_ERROR;
		} catch (IOException e) {
			// The catches run in this order because the three above are IOException subclasses;
			// any other IOException, including one from a read mid-body, becomes
			// CONNECT_TIMEOUT_FOR_IO_ERROR.
			DownloadError.EXCEPTION = e;
			return DownloadError.CONNECT_TIMEOUT_FOR_IO_ERROR;
		} finally {
			// Runs on every return, including the 404, status and CANCEL exits.
			conn.disconnect();
		}
	}
}
