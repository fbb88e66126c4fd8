/*
 * Shows messages through one lazily created Toast shared by every caller, so a new message
 * replaces the text of the toast already showing instead of queuing another.
 */
package com.belnevo.android.utils;

import android.content.Context;
import android.widget.Toast;

import com.belnevo.android.ResourceIds;

/**
 * Toast同时显示多次的解决方法
 */
public class ToastAlone extends Toast {

    private static Context context;

    /**
     * Static, so it lives for the process; it is built from the application context.
     */
    private static Toast mToast = null;

    public ToastAlone(Context context) {
        super(context);
        ToastAlone.context = context;
    }

    /**
     * The context's application and the length are used only when the shared Toast is first
     * created. Later calls keep the first values.
     */
    public static Toast showToast(Context context, int id, int length) {
        // Created only on the first call from any method; later calls only change its text.
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), id, length);
        }
        mToast.setText(id);
        mToast.show();
        return mToast;
    }

    public static Toast showToast(Context context, String s, int length) {
        if (mToast == null) {
            mToast = Toast.makeText(context.getApplicationContext(), s, length);
        }
        mToast.setText(s);
        mToast.show();
        return mToast;
    }

    /**
     * Short forms; LENGTH_SHORT applies only if this call creates the shared toast.
     */
    public static void show(Context ctx, String msg) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        }
        mToast.setText(msg);
        mToast.show();
    }

    public static void show(Context ctx, int id) {
        if (mToast == null) {
            mToast = Toast.makeText(ctx.getApplicationContext(), id, Toast.LENGTH_SHORT);
        }
        mToast.setText(id);
        mToast.show();
    }

    /**
     * Shortcuts that show fixed string resources through the shared toast.
     */
    public static void returnDataError(Context ctx) {
        show(ctx, ResourceIds.StringRes.fw_return_data_error);
    }

    public static void dataLoadingDone(Context ctx) {
        show(ctx, ResourceIds.StringRes.fw_data_loading_done);
    }

    public static void noData(Context ctx) {
        show(ctx, ResourceIds.StringRes.fw_no_data);
    }

}
