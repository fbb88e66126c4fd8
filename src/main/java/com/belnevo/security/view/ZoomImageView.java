/*
 * Displays a bitmap whose placement lives in fields that touch handling writes and drawing reads.
 * onTouchEvent only records what a gesture asks for, a drag delta or a pinch ratio around the
 * fingers' midpoint, then sets the mode and invalidates. onDraw turns those fields into the matrix
 * and writes back the resulting offset and scaled size. drawFit has to run once per bitmap before
 * any gesture, because it sets minScale, scale and the scaled image size that the drag limits and
 * zoom range rely on; onLayout must have recorded the view size before that.
 */
package com.belnevo.security.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 放大图片
 */
public class ZoomImageView extends View {

    /**
     * 显示完整图片，居中
     */
    public static final int MODE_FIT = 1;
    /**
     * 放大
     */
    public static final int MODE_ZOOM = 2;
    /**
     * 缩小
     */
    public static final int MODE_ZOOM_OUT = 3;
    /**
     * 拖动
     */
    public static final int MODE_DRAG = 4;
    /*
     * 需要显示的图片
	 */
    private Bitmap bitmap;
    /*
     * 视图宽度
	 */
    private int viewWidth;
    /*
     * 视图高度
	 */
    private int viewHeight;
    /*
     * 图片矩阵
	 */
    private Matrix matrix = new Matrix();
    /*
     * 缩放时两指的中间点
	 */
    private float midX;
    /*
     * 缩放时两指的中间点
	 */
    private float midY;
    /*
     * 最后一次触碰的位置
	 */
    private float lastTouchX = -1;
    /*
     * 最后一次触碰的位置
	 */
    private float lastTouchY = -1;
    /*
     * 图片宽度
	 */
    private float imageWidth;
    /*
     * 图片高度
	 */
    private float imageHeight;
    /*
     * 横向移动距离
	 */
    private float deltaX;
    /*
     * 纵向移动距离
	 */
    private float deltaY;
    /*
     * 图片累计位移
	 */
    private float translateX;
    /*
     * 图片累计位移
	 */
    private float translateY;
    /*
     * 图片累计缩放比例
	 */
    private float scale;
    /*
     * 图片本次缩放比例
	 */
    private float scaleRatio;
    /*
     * 图片初始缩放比例，是图片缩小的最小比例，小于这个比例会出现空白部分
	 */
    private float minScale;
    /*
     * 双指上一次的距离
	 */
    private double lastDistance;
    /*
     * 当前状态
	 */
    private int mode = MODE_FIT;


    /**
     * Draws the bitmap through one Matrix that onDraw rebuilds by mode: each new bitmap fitted
     * until the first gesture, then pinch zoom between minScale and four times minScale, and
     * one-finger drag kept inside the view edges.
     */
    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning to MODE_FIT makes the next draw recompute the fit, minScale and scale for the new
     * bitmap, which discards the previous zoom.
     */
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        mode = MODE_FIT;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The size is refreshed only when the layout changed, and drawFit and the drag and zoom
        // limits all read these cached values.
        if (changed) {
            // 布局变化时记录视图宽高
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // 单指操作，执行拖动
                if (event.getPointerCount() == 1) {
                    float currentX = event.getX();
                    float currentY = event.getY();
                    // A value of -1 means no finger position is known yet. The first move after a
                    // touch starts therefore only sets the reference point and yields a zero
                    // delta, instead of a jump.
                    if (lastTouchX == -1 && lastTouchY == -1) {
                        lastTouchX = currentX;
                        lastTouchY = currentY;
                    }
                    mode = MODE_DRAG;
                    deltaX = currentX - lastTouchX;
                    deltaY = currentY - lastTouchY;
                    // 边界判断
                    // 图片左边推入视图
                    if (translateX + deltaX > 0)
                        deltaX = 0;
                        // 图片右边推入视图
                    else if (viewWidth - (translateX + deltaX) > imageWidth)
                        deltaX = 0;

                    // 图片上边推入视图
                    if (translateY + deltaY > 0)
                        deltaY = 0;
                        // 图片下边推入视图
                    else if (viewHeight - (translateY + deltaY) > imageHeight)
                        deltaY = 0;

                    // A move that would uncover an edge is dropped entirely on that axis rather
                    // than clipped. With translateX at -10 and a delta of 15, the sum 5 is above
                    // 0, so x stays at -10 instead of stopping at 0.
                    invalidate();

                    lastTouchX = currentX;
                    lastTouchY = currentY;
                }
                // 两指操作，执行缩放
                else if ((event.getPointerCount() == 2)) {
                    // The midpoint is refreshed on every two-finger move and becomes the fixed
                    // point of this zoom step in drawZoomed.
                    updateMidPoint(event);
                    double newDistance = getFingerDistance(event);

                    // 放大
                    if (newDistance > lastDistance)
                        mode = MODE_ZOOM;
                        // 缩小
                    else
                        mode = MODE_ZOOM_OUT;
                    // A zoom step is taken only while there is room in that direction, between
                    // minScale and four times minScale. lastDistance is updated only when a step
                    // is taken, so a pinch held at a limit keeps comparing against the distance of
                    // the last step taken.
                    if ((mode == MODE_ZOOM && scale < minScale * 4)
                            || ((mode == MODE_ZOOM_OUT && scale > minScale))) {
                        scaleRatio = (float) (newDistance / lastDistance);
                        scale *= scaleRatio;
                        // One step can overshoot, so the result is clamped back into the range and
                        // the ratio cut to the step actually taken.
                        if (scale > minScale * 4) {
                            // For example, with minScale 0.5 the cap is 2. From scale 1.8, a ratio
                            // of 1.25 gives 2.25, so the ratio becomes 1.25 × 2 / 2.25 ≈ 1.11 and
                            // scale is set to 2.
                            scaleRatio *= minScale * 4 / scale;
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scaleRatio *= minScale / scale;
                            scale = minScale;
                        }

                        invalidate();
                        lastDistance = newDistance;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    // The starting distance is taken when the second finger goes down, so the
                    // first two-finger move compares against it.
                    lastDistance = getFingerDistance(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the drag reference is cleared, so the remaining
                // finger starts a fresh drag instead of jumping from where the lifted finger was.
                if (event.getPointerCount() == 2) {
                    lastTouchX = -1;
                    lastTouchY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouchX = -1;
                lastTouchY = -1;
                break;
        }
        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only setImageBitmap sets mode back to MODE_FIT, so the fitted layout is only redrawn
        // until the first gesture on each bitmap.
        switch (mode) {
            // 简单显示，居中
            case MODE_FIT: {
                drawFit(canvas);
                try {
                    canvas.drawBitmap(bitmap, matrix, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case MODE_ZOOM:
            case MODE_ZOOM_OUT:
                drawZoomed(canvas);
                break;
            case MODE_DRAG:
                try {
                    drawDrag(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    // 处理放大
    private void drawZoomed(Canvas canvas) {

        // The matrix is rebuilt from scratch on each draw: first the scale, then a translation in
        // screen pixels.
        matrix.reset();
        matrix.postScale(scale, scale);
        float bitmapWidth = bitmap.getWidth() * scale;
        float bitmapHeight = bitmap.getHeight() * scale;
        float newTranslateX;
        float newTranslateY;

        // imageWidth still holds the size from before this step. The axis is centred when that
        // earlier scaled image was narrower than the view; otherwise it is kept under the fingers
        // and clamped to the edges.
        if (imageWidth < viewWidth) {
            newTranslateX = (viewWidth - bitmapWidth) / 2;
        } else {
            // This keeps the point under the midpoint fixed. With translateX -100, midX 300 and a
            // ratio of 2, the image point at screen x 300 lies 400 pixels into the image and
            // becomes 800 after scaling; -200 + 300 × (1 - 2) = -500 puts it back at 300.
            float targetX = translateX * scaleRatio + midX * (1 - scaleRatio);
            // 不允许超过左边界
            if (targetX > 0) {
                newTranslateX = 0;
            } else if (viewWidth - targetX > bitmapWidth) {
                newTranslateX = viewWidth - bitmapWidth;
            } else
                newTranslateX = targetX;

        }
        if (imageHeight < viewHeight) {
            newTranslateY = (viewHeight - bitmapHeight) / 2;
        } else {
            float targetY = translateY * scaleRatio + midY * (1 - scaleRatio);
            // 不允许超过上边界
            if (targetY > 0) {
                newTranslateY = 0;
            } else if (viewHeight - targetY > bitmapHeight) {
                newTranslateY = viewHeight - bitmapHeight;
            } else
                newTranslateY = targetY;

        }
        matrix.postTranslate(newTranslateX, newTranslateY);
        // The clamped offset and scaled size are stored as the base for the next zoom step, the
        // drag limits and drawDrag.
        translateX = newTranslateX;
        translateY = newTranslateY;
        imageWidth = bitmapWidth;
        imageHeight = bitmapHeight;
        canvas.drawBitmap(bitmap, matrix, null);
    }

    // 处理拖动
    private void drawDrag(Canvas canvas) {
        matrix.reset();
        // Each move's delta is added once; a redraw with no new move keeps the offset.
        float newX = translateX + deltaX;
        float newY = translateY + deltaY;
        // Scale stays at whatever the last fit or zoom left it, so dragging never changes the
        // size.
        matrix.postScale(scale, scale);
        matrix.postTranslate(newX, newY);
        translateX = newX;
        translateY = newY;
        deltaX = 0;
        deltaY = 0;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    // 处理初始化显示
    private void drawFit(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            float newX = 0;
            float newY = 0;
            float targetWidth = viewWidth;
            float targetHeight = viewHeight;
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // 实现了居中显示
            if (bitmapWidth <= targetWidth && bitmapHeight <= targetHeight) {
                // A bitmap that fits in both directions is drawn at its own size and centred. That
                // size becomes the minimum zoom, so it can be enlarged up to four times but never
                // shrunk.
                newX = (targetWidth - bitmap.getWidth()) / 2;
                newY = (targetHeight - bitmap.getHeight()) / 2;
                matrix.postTranslate(newX, newY);
                translateX = newX;
                translateY = newY;
                minScale = 1;
                scale = 1;
                imageWidth = bitmapWidth;
                imageHeight = bitmapHeight;
            } else {

                // 宽度优先于高度放大
                if (bitmapWidth - targetWidth > bitmapHeight - targetHeight) {
                    // The axis that overflows the view by more pixels decides the ratio. In a 1080
                    // by 1920 view, a 2160 by 1000 bitmap overflows width by 1080 and height by
                    // -920, so the ratio is 0.5, the image becomes 1080 by 500 and it sits 710
                    // pixels from the top.
                    float ratio = targetWidth / (bitmapWidth * 1.0f);
                    matrix.postScale(ratio, ratio);
                    newY = (targetHeight - bitmapHeight * ratio) / 2;
                    matrix.postTranslate(0, newY);
                    translateY = newY;
                    minScale = ratio;
                    scale = ratio;
                } else {
                    // 高度优先
                    float ratio = targetHeight / (bitmapHeight * 1.0f);
                    matrix.postScale(ratio, ratio);
                    newX = (targetWidth - bitmapWidth * ratio) / 2;
                    matrix.postTranslate(newX, 0);
                    translateX = newX;
                    minScale = ratio;
                    scale = ratio;
                }

                // The fitted size is stored so that the drag limits and the first zoom step start
                // from it.
                imageWidth = bitmapWidth * minScale;
                imageHeight = bitmapHeight * minScale;
            }
            canvas.drawBitmap(bitmap, matrix, null);

        }
    }

    // 获取双指距离
    private double getFingerDistance(MotionEvent event) {
        double result;
        // This is the straight-line distance between pointers 0 and 1; for example, offsets of 3
        // and 4 pixels give 5.
        float fingerX = Math.abs(event.getX(0) - event.getX(1));
        float fingerY = Math.abs(event.getY(0) - event.getY(1));
        result = Math.sqrt(fingerX * fingerX + fingerY * fingerY);
        return result;
    }

    // 更新两指中心点
    private void updateMidPoint(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        midX = (x1 + x2) / 2;
        midY = (y1 + y2) / 2;
    }

}
