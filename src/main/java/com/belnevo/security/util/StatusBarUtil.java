/*
 * Colors the status bar. applyStatusBarTint makes the bar translucent on API 19 and above, has the
 * tint library paint resid behind it, then pads the given view so its content starts below the
 * bar.
 */
package com.belnevo.security.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class StatusBarUtil {
    public static void applyStatusBarTint(Activity act, View statusView, int resid) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(act, true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(act);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(resid);
        // The top inset is the status bar height the library reports; setPadding also zeroes the
        // view's left, right and bottom padding.
        int paddingTop = tintManager.getConfig().getPixelInsetTop(false);
        statusView.setPadding(0, paddingTop, 0, 0);
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // on sets the translucent flag and false clears it; the attributes take effect only once
        // they are set back on the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
