/*
 * Dot indicator for pages. setSize fixes how many dots there are and so the view's width;
 * setPosition picks the filled dot. onMeasure and onDraw use the same row-width formula, so the
 * drawn row is centred within the measured width.
 */
package com.belnevo.security.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 引导页圆点指示器: one dot per page in a centred row, the current page's dot filled white and
 * the others translucent.
 */
public class ViewPageSelect extends View {

    /**
     * Number of dots; 0 draws nothing and measures as padding only.
     */
    private int size;
    /**
     * Index of the white dot; a value outside 0..size-1 leaves every dot translucent.
     */
    private int position;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Dot radius and the space between dots, fixed in pixels from the density at construction.
     */
    private final float radius;
    private final float gap;

    public ViewPageSelect(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, radius is 8 px and gap is 24 px.
        radius = 4 * density;
        gap = 12 * density;
    }

    /**
     * 设置圆点个数
     */
    public void setSize(int size) {
        this.size = size;
        // The width depends on the dot count, so a new layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前选中的圆点
     */
    public void setPosition(int position) {
        this.position = position;
        // The position does not change the size, so a redraw is enough.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With 3 dots at density 2: 3·16 + 2·24 = 96 px plus horizontal padding. max(size-1, 0)
        // keeps 0 dots from giving a negative gap.
        int width = (int) (size * 2 * radius + Math.max(size - 1, 0) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = size * 2 * radius + Math.max(size - 1, 0) * gap;
        // The start x is the centre of the first dot: half the spare width, plus one radius. If
        // the parent makes the view narrower than the row, the spare width is negative and the
        // dots overflow both sides equally.
        float x = (getWidth() - rowWidth) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < size; i++) {
            // 0x66FFFFFF is white at 0x66 of 0xFF alpha.
            paint.setColor(i == position ? Color.WHITE : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += 2 * radius + gap;
        }
    }
}
