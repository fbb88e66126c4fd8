// Plain stand-in for the JPush push service (not the library): this device is never registered.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    /** The push registration id; "" as no push service registers this device. */
    public static String getRegistrationID(Context context) {
        return "";
    }
}
