package com.belnevo.security.view;

import android.app.Activity;

public class LoadingDialogHelper {

    public LoadingDialog dialog;
    private Activity activity;

    public LoadingDialogHelper(Activity activity) {
        dialog = new LoadingDialog(activity);
        // Touching outside the dialog cancels it.
        dialog.setCanceledOnTouchOutside(true);
        this.activity = activity;
    }

    /**
     * Skipped while the activity is finishing, so no dialog is shown on a closing activity;
     * repeated calls do nothing.
     */
    public void show() {
        if (!activity.isFinishing() && dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
