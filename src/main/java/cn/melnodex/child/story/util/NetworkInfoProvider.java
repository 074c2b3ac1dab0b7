/*
 * Network information holder that implements the download layer's ProxyProvider: the constructor
 * gets the connectivity and telephony system services from the given context.
 */
package cn.melnodex.child.story.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;

import cn.melnodex.child.story.download.ProxyProvider;

/**
 * 网络状态相关信息提供者
 */
public class NetworkInfoProvider implements ProxyProvider {

    Context context;

    ConnectivityManager connectivityManager;

    TelephonyManager telephonyManager;

    public NetworkInfoProvider(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public InetSocketAddress getProxyAddress() {
        // Returns null on every call, whatever the network state.
        return null;
    }

}
