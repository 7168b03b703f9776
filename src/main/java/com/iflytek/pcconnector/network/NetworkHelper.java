/*
 * Answers two Wi-Fi questions through the Android system services of a stored Context: whether the
 * Wi-Fi network is connected, and what WifiManager reports for the current connection. Each call
 * looks its service up again, so the helper keeps no network state of its own and reflects the
 * system at call time.
 */
package com.iflytek.pcconnector.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class NetworkHelper {
    Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    /**
     * A device without Wi-Fi gets no TYPE_WIFI network info; that null is reported as not
     * connected.
     */
    public final boolean isWifiConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (net == null) {
            return false;
        }

        return net.isConnected();
    }

    public final WifiInfo getWifiInfo() {
        WifiManager wifiManager =
                (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
