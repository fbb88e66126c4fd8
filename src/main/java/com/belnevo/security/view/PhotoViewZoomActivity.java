package com.belnevo.security.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.belnevo.android.utils.ToastAlone;
import com.belnevo.security.R;

/**
 * 图片放大预览: shows the image file named by the "openUrl" extra (a local path, downloaded by
 * HtmlConeActivity) in a ZoomImageView, which handles pinch zoom and drag.
 */
public class PhotoViewZoomActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_zoom);
        ZoomImageView zoomView = (ZoomImageView) findViewById(R.id.zoom_image_view);

        String path = getIntent().getStringExtra("openUrl");
        Bitmap bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            // A missing or undecodable file leaves nothing to show.
            ToastAlone.show(this, "图片加载失败");
            finish();
            return;
        }
        zoomView.setImageBitmap(bitmap);
    }
}
