/*
 * Draws a filled circle of configurable radius and colour in the centre of the view, and can pulse
 * it with a repeating grow-and-shrink animation outlined by a grey ring. init reads the radius and
 * colour from XML attributes. startAnimation(boolean) switches between the static circle and the
 * pulse. The private BarAnimation updates animationRadius on each frame, and onDraw reads it while
 * isAnimation is set. setWheelViewColor changes the fill used in both modes.
 */
package com.jalbebex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.jalbebex.ihip.R;

public class RoundnessView extends View {

    private Paint wheelPaint;// 用于圆的画笔
    private int wheelColor;// 圆的颜色
    private float wheelRadius;// 圆的半径

    private Paint linePaint;
    private float lineWidth;
    private boolean isAnimation;// 动画
    private float animationRadius;// 动画中的半径
    /**
     * Extra radius at the peak of the pulse, one fifth of wheelRadius.
     */
    private float zoomNumber;// 缩放率
    private BarAnimation barAnimation;

    /**
     * Overloads View.startAnimation(Animation). Passing true restarts the pulse from the resting
     * radius; passing false stops it and redraws the plain circle.
     */
    public void startAnimation(boolean isStart) {
        isAnimation = isStart;
        if (isStart) {
            animationRadius = wheelRadius;
            // Example: wheelRadius 10 gives zoomNumber 2, so the circle swings between radii 10
            // and 12.
            zoomNumber = animationRadius * 0.2f;// 可调整大小
            startAnimation(barAnimation);
        } else {
            clearAnimation();
            invalidate();
        }
    }

    public boolean getIsAnimation() {
        return this.isAnimation;
    }

    public RoundnessView(Context context) {
        super(context);
        init(null);
    }

    public RoundnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // 获取控件属性
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,R.styleable.RoundnessView);
        // The radius defaults to 10 px and the colour to green.
        wheelRadius = typedArray.getDimension(R.styleable.RoundnessView_wheelRadius, 10.0f);
        wheelColor = typedArray.getColor(R.styleable.RoundnessView_wheelColor, Color.GREEN);
        // The attribute values are copied into fields before the TypedArray is recycled.
        typedArray.recycle();

        // Starts the animated radius at rest, so a draw before the first frame matches the static
        // circle.
        animationRadius = wheelRadius;
        zoomNumber = animationRadius * 0.2f;

        wheelPaint = new Paint();
        wheelPaint.setStyle(Paint.Style.FILL);
        wheelPaint.setAntiAlias(true);
        wheelPaint.setColor(wheelColor);

        // 动画设置
        barAnimation = new BarAnimation();
        // Reverse mode with infinite repeats makes one 1000 ms pass grow the circle and the next
        // shrink it, until clearAnimation is called.
        barAnimation.setRepeatMode(Animation.REVERSE);
        barAnimation.setRepeatCount(Animation.INFINITE);
        barAnimation.setDuration(1000);

        // 外圈画笔
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        // The ring's stroke width comes from a dimension resource, in pixels.
        lineWidth = getContext().getResources().getDimension(R.dimen.color_view_width);
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(Color.rgb(200, 200, 200));
        linePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 判断是否需要动画效果
        if (isAnimation) {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, animationRadius, wheelPaint);
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, animationRadius, linePaint);// 添加外圈
        } else {
            canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, wheelRadius, wheelPaint);// 画中间的底色
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setWheelViewColor(int color) {
        wheelColor = color;
        wheelPaint.setColor(wheelColor);
        invalidate();// 重绘控件
    }

    public int getWheelViewColor() {
        return this.wheelColor;
    }

    /**
     * Applies no view transform; it only computes a radius from the interpolated time and requests
     * a redraw.
     */
    private class BarAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The frame at exactly 1 is skipped, so the radius from the previous frame stays.
            if (interpolatedTime < 1f) {
                animationRadius = wheelRadius + zoomNumber * interpolatedTime;
                invalidate();
            }
        }
    }
}
