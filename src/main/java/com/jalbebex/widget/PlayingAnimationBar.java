package com.jalbebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The "now playing" mark of a music row: three white bars that rise and fall while playing and
 * stand still at fixed heights while paused.
 */
public class PlayingAnimationBar extends View {

    private static final int BAR_COUNT = 3;
    private static final long FRAME_DELAY = 100;
    private static final float[] STILL_LEVELS = {0.5f, 0.9f, 0.7f};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean playing;
    private int frame;

    public PlayingAnimationBar(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    public PlayingAnimationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.WHITE);
    }

    public void setPlayAnimation(boolean play) {
        playing = play;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = bottom - getPaddingTop();
        // Bars and gaps are equally wide.
        float barWidth = width / (BAR_COUNT * 2 - 1);
        for (int i = 0; i < BAR_COUNT; i++) {
            float level;
            if (playing) {
                level = (float) (0.55 + 0.45 * Math.sin(frame * 0.7 + i * 2.1));
            } else {
                level = STILL_LEVELS[i];
            }
            float x = left + i * 2 * barWidth;
            canvas.drawRect(x, bottom - level * height, x + barWidth, bottom, paint);
        }
        // The next frame is drawn only while the view is shown, so a hidden row stops by itself.
        if (playing) {
            frame++;
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
