/*
 * Draws an upper half-ring dial shaded in greys, with a pointer from the centre, and turns a touch
 * on the ring into an HSV brightness between 0 and 1 that it reports to a listener. onSizeChanged
 * places the centre 50 dp above the middle and sizes the ring. onTouchEvent projects the touch
 * onto the ring and derives the brightness from its angle. onDraw draws the arc, the pointer to
 * dotPoint and a small centre circle. Hue and saturation come only from setColor, which also tints
 * the centre circle; brightness comes only from touches, and getColor combines both.
 */
package com.jalbebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 用于调节明度的半圆拨盘 自定义View
 */
public class WhiteWheelColorView extends View {
    private int ColorWheelRadius;  // 颜色轮的半径
    /**
     * Ring stroke width, 25 dp, converted to pixels in init; it also widens the touch band.
     */
    private int RoundWheelWidth = 25;  // 颜色轮的宽度
    private int SelectColorRadius; // 中间那个选择颜色的图的半径

    private RectF ColorWheelRect;  // 颜色轮的矩形范围
    private Paint RoundWheelPaint; // 用于画色环型的画笔
    private Paint pointerPaint;  // 用于画指针的画笔
    private Point dotPoint; // 小操作点的位置
    private Point centrePoint;  // 中心点的位置
    private Paint selectColorPaint;
    private float density;
    /**
     * Upward shift of the dial centre from the middle of the view, in dp.
     */
    private static final int CENTRE_LIFT_DP = 50;
    /**
     * Starts as black; brightness stays 0 until the first accepted touch.
     */
    private float[] colorHSV = new float[]{0f, 0f, 0};  // 0: Hue (色相) 的范围为0～360，它的变化对应着colorwheel上颜色的变化。 1: Saturation (饱和度) 的范围为0～1 2: Brightness (明度) 的范围同样为0～1
    private int color;
    private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;
    private boolean isTouchEvent = true;

    /**
     * The sweep gradient spreads these evenly round the centre: black at the right, white at the
     * left, and black again back at the right.
     */
    private static final int[] COLORS = new int[]{
            Color.BLACK,
            Color.WHITE,
            Color.BLACK
    };

    public WhiteWheelColorView(Context context) {
        super(context);
        init(null, 0);
    }

    public WhiteWheelColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public WhiteWheelColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle) {
        setFocusable(true);
        setWillNotDraw(false);
        density = getContext().getResources().getDisplayMetrics().density;
        RoundWheelWidth = (int) (RoundWheelWidth * density);
        RoundWheelPaint = new Paint();
        RoundWheelPaint.setStyle(Paint.Style.STROKE);
        //设置圆角在画笔粗的时候会很明显的看到
        RoundWheelPaint.setStrokeCap(Paint.Cap.ROUND);
        RoundWheelPaint.setStrokeWidth(RoundWheelWidth);
        RoundWheelPaint.setAntiAlias(true);
        ColorWheelRect = new RectF();
        dotPoint = new Point();

        selectColorPaint = new Paint();
        selectColorPaint.setStyle(Paint.Style.STROKE);
        selectColorPaint.setAntiAlias(true);
        selectColorPaint.setStrokeWidth(15);
        selectColorPaint.setColor(Color.rgb(7, 208, 204));

        pointerPaint = new Paint();
        pointerPaint.setColor(Color.rgb(44, 213, 247));
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setStrokeWidth(5);
        pointerPaint.setStrokeCap(Paint.Cap.ROUND);

        centrePoint = new Point();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 1、绘制色环弧线
        canvas.drawArc(ColorWheelRect, 10, -200, false, RoundWheelPaint);
        // 2、绘制指针
        canvas.drawLine(centrePoint.x, centrePoint.y, dotPoint.x, dotPoint.y, pointerPaint);
        // 3、画中间的圆圈
        canvas.drawCircle(centrePoint.x, centrePoint.y, SelectColorRadius, selectColorPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes whatever size the parent offers in both directions.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centrePoint.x = w / 2;
        centrePoint.y = h / 2 - (int) (CENTRE_LIFT_DP * density); //  颜色轮的中心点的X和Y轴位置
        // Example: 600 x 800 px at density 2 gives centre (300, 300), a ring radius of 240 and a
        // centre circle radius of 18.
        ColorWheelRadius = (int) ((Math.min(w, h) * 0.8) / 2);
        ColorWheelRect.set(centrePoint.x - ColorWheelRadius, centrePoint.y - ColorWheelRadius, centrePoint.x + ColorWheelRadius, centrePoint.y + ColorWheelRadius);
        SelectColorRadius = (int) ((Math.min(w, h) * 0.06) / 2);
        //初始化指示点
        dotPoint.set(centrePoint.x, centrePoint.y - ColorWheelRadius);
        //初始化颜色拨盘画笔渐变渲染
        SweepGradient sweepGradient = new SweepGradient(centrePoint.x, centrePoint.y, COLORS, null);
        RoundWheelPaint.setShader(sweepGradient);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int x = (int) event.getX();
                int y = (int) event.getY();
                int dx = x - centrePoint.x;
                int dy = y - centrePoint.y;
                double distance = Math.sqrt(dx * dx + dy * dy);
                int d = (int) distance;
                // Accepts a band from two ring widths inside the radius to one ring width outside
                // it; with radius 240 and width 50 that is 140 to 290 px from the centre.
                if ((d < (ColorWheelRadius - RoundWheelWidth * 2)) || (d > (ColorWheelRadius + RoundWheelWidth))) {
                    //点击的范围离色环多远就不动了
                    break;
                }
                // Only touches above the centre level, or less than one ring width below it, move
                // the pointer.
                if (y < (centrePoint.y + RoundWheelWidth)) {
                    // 将指示点投影到色环上
                    dotPoint.x = centrePoint.x + (int) (ColorWheelRadius * dx / distance);
                    dotPoint.y = centrePoint.y + (int) (ColorWheelRadius * dy / distance);
                    // The angle is measured from the left. A touch to the left gives 0. Straight
                    // up gives atan2(-d, 0) = -90 degrees, hence 0.5 after abs. To the right gives
                    // 180 degrees, hence 1. The abs folds touches slightly below centre back into
                    // the range 0 to 1.
                    colorHSV[2] = (float) (Math.toDegrees(Math.atan2(dy, -dx)) / 180);
                    colorHSV[2] = Math.abs(colorHSV[2]);
                    if (mRoundnessWheelColorChangerListener != null) {
                        int newColor = Color.HSVToColor(colorHSV);
                        // Only a changed colour reaches the listener, and it receives the
                        // brightness, not the colour. An unchanged colour still redraws the pointer.
                        if (newColor == color) {
                            postInvalidate();
                            break;
                        }
                        color = newColor;
                        mRoundnessWheelColorChangerListener.onWheelColorChange(colorHSV[2]);
                    }
                    postInvalidate();
                }
                break;
        }
        // Every event is consumed, including touches outside the band and all other actions.
        return true;
    }

    public int getColor() {
        return Color.HSVToColor(colorHSV);
    }

    /**
     * Keeps the current brightness and takes only hue and saturation from the given colour, so the
     * centre circle shows that colour at the dial's brightness.
     */
    public void setColor(int color) {
        float[] colorForHSV = new float[3];
        Color.colorToHSV(color, colorForHSV);
        //获取当前颜色的hsv值，后面的代码只调用控件的setColor的时候才会用到
        colorHSV[0] = colorForHSV[0];
        colorHSV[1] = colorForHSV[1];
        selectColorPaint.setColor(Color.HSVToColor(colorHSV));
        isTouchEvent = false;
        invalidate();
    }

    public void setOnRoundnessWheelColorChangerListener(RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener) {
        this.mRoundnessWheelColorChangerListener = mRoundnessWheelColorChangerListener;
    }

    public interface RoundnessWheelColorChangerListener {
        public void onWheelColorChange(float value);
    }

}
