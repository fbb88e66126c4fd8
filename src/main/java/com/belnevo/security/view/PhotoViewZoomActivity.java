/*
 * Full-screen image preview. It reads a file path from the "openUrl" extra, decodes the file and
 * passes the bitmap to the ZoomImageView in its layout.
 */
package com.belnevo.security.view;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Window;

import com.belnevo.security.R;

/**
 * 图片放大预览: shows the image file named by the "openUrl" extra (a local path, downloaded by
 * HtmlConeActivity) in a ZoomImageView, which handles pinch zoom and drag.
 */
public class PhotoViewZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_zoom);
        ZoomImageView zoomView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        // BitmapFactory.decodeFile returns null for a missing or unreadable file, and that null is
        // what the view receives.
        zoomView.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("openUrl")));
    }
}
