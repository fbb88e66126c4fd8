/*
 * Holds small file helpers: a dotted version comparison and a coarse MIME type guessed from a file
 * name's extension.
 */
package com.belnevo.security.util;

import java.io.File;

public class FileUtil {

    /**
     * Compares dot-separated parts numerically from the left and returns at the first difference,
     * so parts 10 and 9 make the first newer. Equal strings give false. Any exception, such as a
     * non-numeric part or versionNew having more parts than versionOld, gives true.
     */
    public static boolean isVersionNewer(String versionNew, String versionOld) {
        String[] new_arr = versionNew.split("[.]");
        String[] old_arr = versionOld.split("[.]");
        try {
            for (int i = 0; i < new_arr.length; ++i) {
                if (Integer.valueOf(new_arr[i]) > Integer.valueOf(old_arr[i])) {
                    return true;
                }
                if (Integer.valueOf(new_arr[i]) < Integer.valueOf(old_arr[i])) {
                    return false;
                }
            }
        } catch (Exception e) {
            return true;
        }
        return false;
    }

    public static String getMimeType(File file) {
        String name = file.getName();
        // Without a dot, lastIndexOf gives -1, so the whole lowercased name becomes the extension.
        String ext = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        String type = "";

        if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid") || ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")) {
            type = "audio";
        } else if (ext.equals("3gp") || ext.equals("mp4")) {
            type = "video";
        } else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png") || ext.equals("jpeg") || ext.equals("bmp")) {
            type = "image";
        }else if(ext.equals("apk")){
			type = "application/vnd.android.package-archive";
		}
		else {
            type = "*";
        }
		if(!ext.equals("apk")){
			type += "/*";
		}

        return type;
    }


}
