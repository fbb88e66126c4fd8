/*
 * Builds request parameters that already hold a hashed device id, an app descriptor and a device
 * descriptor when construction ends.
 */
package com.belnevo.security.util;

import android.os.Build;

import com.loopj.android.http.RequestParams;
import com.belnevo.android.utils.SPUtil;

public class CommonRequestParams extends RequestParams{
    SPUtil prefs = SPUtil.getInstance();
    
    public CommonRequestParams() {
        put("uid", HashUtil.hash(AccountUtils.getDeviceUuid()));
        // With neither preference stored, ua becomes android_a.
        put("ua", "android_"+prefs.getString("cur_dpi", "")+"a"+prefs.getString("cur_version", ""));
        put("ut", "moblieType:"+ Build.MODEL +",SDKVerson:"+ Build.VERSION.SDK +",systemVerson:"+ Build.VERSION.RELEASE);
    }
}
