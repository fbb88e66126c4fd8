/*
 * Round avatar view. onSizeChanged rebuilds a circular path for every new size, and onDraw clips
 * the normal image drawing to that path. onDraw therefore relies on a size having been set first;
 * before that the path is empty.
 */
package com.belnevo.security.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: an ImageView whose content is drawn through a round mask that fills the view.
 */
public class MaskImage extends ImageView {

    /**
     * Reused across size changes and reset each time, so no path is allocated while drawing.
     */
    private final Path mask = new Path();

    public MaskImage(Context context) {
        super(context);
    }

    public MaskImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaskImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask is the largest circle centred in the view.
        mask.reset();
        // For a 200×100 view the circle is centred at (100, 50) with radius 50, so a non-square
        // view shows a circle, not an oval.
        mask.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and then restoring to that count confines the clip to the image. Anything drawn
        // later on the same canvas is not cut to the circle.
        int saved = canvas.save();
        canvas.clipPath(mask);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
