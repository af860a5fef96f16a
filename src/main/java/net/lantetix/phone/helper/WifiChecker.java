package net.lantetix.phone.helper;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiChecker {
    /**
     * is wifi connected.
     *
     * @return true if wifi connected, else false.
     */
    public static boolean isWifiConnected(WifiManager wifiManager) {
        if (wifiManager == null) {
            return false;
        }

        // Wi-Fi counts as connected only when it is enabled and holds a nonzero IP address.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // verify the WiFi is connected to an access point
        return wifiManager.isWifiEnabled() && (wifiInfo != null) && (wifiInfo.getIpAddress() != 0);
    }

}
