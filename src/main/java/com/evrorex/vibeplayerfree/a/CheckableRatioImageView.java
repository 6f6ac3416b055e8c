/*
 * Overlays a check icon on its image when selected, like its sibling view, but sets its height
 * from the image's shape. It also tells an optional listener whenever a bitmap or drawable is set,
 * passing true when the new image is null. onMeasure switches to CENTER_CROP once an image with a
 * width is present, while getScaleType keeps reporting CENTER_INSIDE to callers.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.evrorex.vibeplayerfree.R;

public class CheckableRatioImageView extends AppCompatImageView {
    private Drawable checkIcon;
    private int checkIconSize;
    private OnImageChangeListener imageChangeListener;

    public interface OnImageChangeListener {
        void onEmptyChanged(boolean isEmpty);
    }

    public CheckableRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadIcon(context);
        applyScaleType();
    }

    private void drawCheck(Canvas canvas, int offset, boolean transparentBackground) {
        if (transparentBackground) {
            canvas.drawARGB(40, 0, 0, 0);
        }
        int iconSize = getWidth() / 4;
        if (iconSize >= checkIconSize) {
            iconSize = checkIconSize;
        }
        int left = (getWidth() - iconSize) - offset;
        checkIcon.setBounds(left, offset, left + iconSize, iconSize + offset);
        checkIcon.draw(canvas);
    }

    private void applyScaleType() {
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    private void loadIcon(Context context) {
        checkIcon = ContextCompat.getDrawable(context, R.drawable.ic_check_box);
        // Rounded pixel size for 30 density units: density 2.0 gives (int) 60.5 = 60. drawCheck
        // never draws the icon larger than this.
        checkIconSize = (int) (((getResources().getDisplayMetrics().density * 30.0f) + 0.5f));
    }

    public OnImageChangeListener getImageChangeListener() {
        return imageChangeListener;
    }

    @Override
    public ScaleType getScaleType() {
        return ScaleType.CENTER_INSIDE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制选中状态的勾选标记
        if (isSelected()) {
            drawCheck(canvas, 0, false);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The minimum height follows the width spec before any branch, so it is in place before
        // either measuring path runs.
        setMinimumHeight(MeasureSpec.getSize(widthMeasureSpec));
        Drawable drawable = getDrawable();

        // 检查是否存在有效的绘制资源（包括 null 和宽度为0的情况）
        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            // Without a drawable, or with one that reports zero width, the parent's own measuring
            // is used unchanged.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        // 自定义测量逻辑：根据图片的横竖方向调整视图高度
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int height;

        // Worked example at width 300: a square image gives 300, a taller image gives
        // (int)(400.00002 + 0.5) = 400, and a wider image gives (int)(200.00001 + 0.5) = 200.
        // Drawables with no intrinsic size report -1 for both sides and take the square branch.
        if (intrinsicWidth == intrinsicHeight) {
            // 正方形图片：高度等于宽度
            height = widthSize;
        } else if (intrinsicWidth < intrinsicHeight) {
            // 竖图：高度为宽度的4/3
            height = (int) ((widthSize * 1.3333334f) + 0.5);
        } else {
            // 横图：高度为宽度的2/3
            double heightRatio = (widthSize * 1.3333334f) / 2.0f;
            height = (int) (heightRatio + 0.5);
        }

        // 将缩放类型设置为裁剪填充，保持宽高比同时填充整个视图
        setScaleType(ScaleType.CENTER_CROP);
        setMeasuredDimension(widthSize, height);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (imageChangeListener != null) {
            // The listener is notified only when one is set. setImageResource adds no notification
            // of its own.
            imageChangeListener.onEmptyChanged(bitmap == null);
        }
    }

    public void setImageChangeListener(OnImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (imageChangeListener != null) {
            imageChangeListener.onEmptyChanged(drawable == null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }
}
