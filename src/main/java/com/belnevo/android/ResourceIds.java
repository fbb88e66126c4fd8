/*
 * Maps the string and style resources that the com.belnevo.android helpers need onto the app's R
 * constants, so those helpers read ids from this class.
 */
package com.belnevo.android;

/**
 * com.belnevo.android 中工具类（ToastAlone、BelneVoBaseDialog）用到的资源 id，取自应用的 R
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    public static final class StringRes {
        /**
         * These are non-final statics copied from R when the nested class first loads, so they
         * hold the same values as R.
         */
        public static int fw_return_data_error = com.belnevo.security.R.string.fw_return_data_error;
        public static int fw_data_loading_done = com.belnevo.security.R.string.fw_data_loading_done;
        public static int fw_no_data = com.belnevo.security.R.string.fw_no_data;
    }

    public static final class StyleRes {
        public static int BelneVoTheme_Dialog = com.belnevo.security.R.style.BelneVoTheme_Dialog;
    }
}
