package com.dorvania.yicamera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * The phone's Wi-Fi as the pairing screens read it: the connection, its address, the channel and
 * security of a network the last scan saw, and which kind of network the phone is on.
 */
public class WifiAdmin {

    public enum ConnectivityType {
        WIFI, MOBILE, NONE
    }

    private final WifiManager wifiManager;

    public WifiAdmin(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getWifiInfo() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /** The phone's IPv4 address on the Wi-Fi, low byte first; 0 when not connected. */
    public int getIpAddress() {
        WifiInfo info = getWifiInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    /** The channel of the access point bssid in the last scan; -1 when it is not there. */
    public int getChannel(String bssid) {
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.BSSID != null && result.BSSID.equals(bssid)) {
                int frequency = result.frequency;
                if (frequency >= 2412 && frequency <= 2484) {
                    return frequency == 2484 ? 14 : (frequency - 2407) / 5;
                }
                return (frequency - 5000) / 5;
            }
        }
        return -1;
    }

    /** The security that the last scan shows for network ssid: "WEP", "WPA", "EAP", "OPEN" or "". */
    public String getSecurityType(String ssid) {
        for (ScanResult result : wifiManager.getScanResults()) {
            if (result.SSID != null && result.SSID.equals(ssid)) {
                String capabilities = result.capabilities;
                if (capabilities.contains("WEP")) {
                    return "WEP";
                } else if (capabilities.contains("PSK")) {
                    return "WPA";
                } else if (capabilities.contains("EAP")) {
                    return "EAP";
                }
                return "OPEN";
            }
        }
        return "";
    }

    /** The active network's type (ConnectivityManager.TYPE_*), -1 when there is none. */
    public int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? -1 : info.getType();
    }

    public static ConnectivityType getConnectivityType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return ConnectivityType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? ConnectivityType.WIFI : ConnectivityType.MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
