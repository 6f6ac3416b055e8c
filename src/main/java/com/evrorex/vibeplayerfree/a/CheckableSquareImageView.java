/*
 * Draws a check icon in the top-right corner over its image whenever the view is selected, and
 * always measures itself as a square whose height copies the measured width. The icon is loaded
 * once in the constructor, and its size cap is fixed there in pixels from the screen density.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.evrorex.vibeplayerfree.R;

public class CheckableSquareImageView extends AppCompatImageView {
    private Drawable icon;
    private int iconSize;

    public CheckableSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon(context);
    }

    /**
     * The icon's side is a quarter of the width, capped at the loaded size. With iconSize 60,
     * width 200 gives side 50 at left 150, and width 400 gives side 60 at left 340.
     */
    private void drawCheck(Canvas canvas, int inset, boolean transparent) {
        if (transparent) {
            canvas.drawARGB(40, 0, 0, 0);
        }
        int size = getWidth() / 4;
        if (size >= iconSize) {
            size = iconSize;
        }
        int left = (getWidth() - size) - inset;
        this.icon.setBounds(left, inset, left + size, size + inset);
        this.icon.draw(canvas);
    }

    private void loadIcon(Context ctx) {
        this.icon = ContextCompat.getDrawable(ctx, R.drawable.ic_check_box);
        this.iconSize = (int) (((getResources().getDisplayMetrics().density * 30.0f) + 0.5f));
    }

    @Override
    public ScaleType getScaleType() {
        return ScaleType.CENTER_INSIDE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            drawCheck(canvas, 0, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
