/*
 * Reads network facts: the first global IPv6 address, the active connection type and the carrier
 * name. Each call queries the system afresh and keeps no state.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {
    public static String getIpv6() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback (::1) and link-local (fe80::/10) addresses, so the first
                    // routable IPv6 address wins; interface enumeration order decides which one
                    // that is.
                    if (address instanceof Inet6Address && !address.isLoopbackAddress() && !address.isLinkLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No matching address, or any error while enumerating interfaces, gives the empty string.
        return "";
    }

    public static String getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // "NONE" when no connection is active; otherwise the type name, such as WIFI or MOBILE.
        return info == null ? "NONE" : info.getTypeName();
    }

    public static String getCarrier(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
    }
}
