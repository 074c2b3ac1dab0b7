/*
 * Creates HTTP connections for downloads, either direct or through an HTTP proxy, and can add a
 * Range header to resume from a byte offset. Both timeouts are applied from the shared static
 * fields. URL.openConnection only builds the connection object, so the caller still has to connect
 * and read from it.
 */
package cn.melnodex.child.story.download;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import cn.melnodex.child.story.util.Logger;

/**
 * Http帮助类，用于获取网上数据
 */
public class HttpUtil {
	public static final int CONNECT_TRY = 3;
	/**
	 * These timeouts are mutable statics in milliseconds, read each time a connection is built, so
	 * a change affects every later call.
	 */
	public static int SOCKET_CONNECT_TIMEOUT = 15000;
	public static int SOCKET_READ_TIMEOUT = 30000;
	public static final byte CRLF[] = { 0x0d, 0x0a };

	/**
	 * 打开Http链接，proxyAddr可以置null
	 * @param url
	 *            请求的URL地址
	 * @param offset
	 *            offset大于0时通过http请求网址时会采用http range请求头
	 * @param proxyAddr
	 *            代理地址
	 * @return 打开的链接，失败时为null
	 */
	public static HttpURLConnection openConnection(String url, long offset, InetSocketAddress proxyAddr) {
		if (null == url)
			throw new NullPointerException("parameter url is null!");

		HttpURLConnection http = null;
		// Makes up to CONNECT_TRY (3) attempts and stops at the first non-null connection. Because
		// nothing is sent here, failures are setup errors such as a malformed URL, which fails all
		// three attempts and leads to a null return.
		for (int i = 0; i < CONNECT_TRY && http == null; i++) {
			try {
				URL realUrl = new URL(url);
				if (proxyAddr == null) {
					Logger.logDebug("HttpUtil", "proxy null");
					http = (HttpURLConnection) realUrl.openConnection();
				} else {
					Logger.logDebug("HttpUtil", "proxy: " + proxyAddr);
					Proxy proxy = new Proxy(Proxy.Type.HTTP, proxyAddr);
					http = (HttpURLConnection) realUrl.openConnection(proxy);
					http.setDoInput(true);
				}
				// For example, offset 1024 sends "bytes=1024-", which asks for everything from
				// byte 1024 to the end; an offset of 0 or less sends no header.
				if (offset > 0)
					http.setRequestProperty("RANGE", "bytes=" + offset + "-");
				http.setConnectTimeout(SOCKET_CONNECT_TIMEOUT);
				http.setReadTimeout(SOCKET_READ_TIMEOUT);
			} catch (Exception e) {
				Logger.logThrowable("HttpUtil", e);
				http = null;
			}
		}

		return http;
	}

}
