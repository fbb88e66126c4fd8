/*
 * Classifies the current connection as a small integer code by scanning every network the
 * connectivity service reports.
 */
package com.belnevo.security.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * Returns 0 when nothing is connected, 1 for wifi, 2 for mobile data,
     * 3 for a WAP access point and 4 when the connectivity service is missing.
     */
    public static int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            netType = 4;
        } else {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                // The first connected wifi or mobile network in the returned order decides the
                // result. Connected networks of other types are skipped, and if none match, the
                // value stays 0.
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        NetworkInfo netInfo = info[i];
                        if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            netType = 1;
                            break;
                        } else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                            String extraInfo = netInfo.getExtraInfo();
                            // A mobile network whose extra info names one of these access points,
                            // compared case-insensitively, counts as WAP; any other name, or null,
                            // counts as plain mobile data.
                            if ("cmwap".equalsIgnoreCase(extraInfo) || "cmwap:gsm".equalsIgnoreCase(extraInfo) || "uniwap".equalsIgnoreCase(extraInfo)) {
                                netType = 3;
                            } else {
                                netType = 2;
                            }
                            break;
                        }
                    }
                }
            }
        }
        return netType;
    }
}
