/*
 * Supplies the proxy address for connections, along with the "None" value named
 * INVALID_ACCESS_POINT.
 */
package cn.melnodex.child.story.download;

import java.net.InetSocketAddress;

public interface ProxyProvider {
	public static final String INVALID_ACCESS_POINT = "None";
	/**
	 * @return the proxy address
	 */
	public InetSocketAddress getProxyAddress();
}
