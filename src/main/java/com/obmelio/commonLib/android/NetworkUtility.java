package com.obmelio.commonLib.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Utility Class to manage Network Connectivity.
 *
 */
public final class NetworkUtility
{
    /**
     * Constructor
     */
    private NetworkUtility()
    {
        // None
    }

    /**
     * Retrieve ConnectivityManager instance.
     * @param context Context Object of Application
     * @return ConnectivityManager Object. null is returned if context is null.
     */
    public static final ConnectivityManager getConnectivityManager(final Context context)
    {
        // A null context gives null rather than an exception, and the callers in this class check
        // for it.
        return context != null ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
    }

    /**
     * Retrieve DHCP information of Wifi.
     * @param context Context Object.
     * @return DhcpInfo Object.
     */
    public static final DhcpInfo getDhcpInfo(final Context context)
    {
        final WifiManager wm = getWifiManager(context);
        return wm != null ? wm.getDhcpInfo() : null;
    }

    /**
     * Retrieve connection information of Wifi.
     * @param context Context Object.
     * @return WifiInfo Object.
     */
    public static final WifiInfo getWifiInfo(final Context context)
    {
        final WifiManager wm = getWifiManager(context);
        return wm != null ? wm.getConnectionInfo() : null;
    }

    /**
     * Get Ip Address of the Wifi device.
     * @param context Context Object.
     * @return Ip Address of the Wifi device.
     */
    public static final String getWifiIpAddr(final Context context)
    {
        return getWifiIpAddr(getWifiInfo(context));
    }

    /**
     * Get Ip Address of the Wifi device.
     * @param info WifiInfo Object.
     * @return Ip Address of the Wifi device.
     */
    public static final String getWifiIpAddr(final WifiInfo info)
    {
        // An empty string, not null, is returned when no Wi-Fi info is available.
        String result = "";
        if (info != null)
        {
            // The address int holds the first octet in its lowest byte, so bytes are printed from
            // bit 0 upward.
            final int ip = info.getIpAddress();
            // Each field is shifted down 8 bits per position and masked to 0..255. The mask also
            // drops the sign bits that >> copies in from the top byte.
            result = String.format("%1$d.%2$d.%3$d.%4$d",
                ip >> (0 * 8) & 0xFF,
                ip >> (1 * 8) & 0xFF,
                ip >> (2 * 8) & 0xFF,
                ip >> (3 * 8) & 0xFF
            );
        }
        return result;
    }

    /**
     * Get MAC Address of the Wifi device.
     * @param context Context Object.
     * @return MAC Address of the Wifi device.
     */
    public static final String getWifiMacAddr(final Context context)
    {
        final WifiInfo wi = getWifiInfo(context);
        // An empty string is returned when Wi-Fi info is unavailable. Otherwise the platform's
        // value is passed through unchanged.
        return wi != null ? wi.getMacAddress() : "";
    }

    /**
     * Retrieve WifiManager instance.
     * @param context Context Object.
     * @return WifiManager Object.
     */
    public static final WifiManager getWifiManager(final Context context)
    {
        return context != null ? (WifiManager) context.getSystemService(Context.WIFI_SERVICE) : null;
    }

    /**
     * Check if Network is connected to specified type of network.
     * @param context Context Object.
     * @param aaType Specify network type you wanna check connection to.
     * @return TRUE is returned if device is connected to specified type of network.
     * @see ConnectivityManager#TYPE_MOBILE
     * @see ConnectivityManager#TYPE_WIFI
     * @see ConnectivityManager#TYPE_WIMAX
     * @see ConnectivityManager#TYPE_ETHERNET
     * @see ConnectivityManager#TYPE_BLUETOOTH
     * @see ConnectivityManager#TYPE_DUMMY
     */
    public static final boolean isNetworkConnected(final Context context, final int aaType)
    {
        boolean result = false;

        final ConnectivityManager cnMgr = getConnectivityManager(context);

        if (cnMgr != null)
        {
            // Only the active network is checked. A connected network of the requested type that
            // is not the active one gives false.
            final NetworkInfo nwInfo = cnMgr.getActiveNetworkInfo();

            if (nwInfo != null)
            {
                final int type = nwInfo.getType();
                // Both connected state and type must match. A network of the right type that is
                // still connecting gives false.
                if (nwInfo.isConnected() && type == aaType)
                {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Check if Network is connected to Wifi network.
     * @param context Context Object.
     * @return TRUE is returned if device is connected to Wifi network.
     */
    public static final boolean isWifiConnected(final Context context)
    {
        return isNetworkConnected(context, ConnectivityManager.TYPE_WIFI);
    }
}
