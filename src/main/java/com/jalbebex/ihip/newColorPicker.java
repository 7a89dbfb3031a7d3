/*
 * Draws a colour-wheel bitmap filling 90% of a square view, with a marker bitmap at the last touch
 * point. A touch inside the wheel's radius becomes a hue taken from the angle and a saturation
 * taken from the distance to the centre, at full value. It then reports the resulting ARGB colour
 * to the listener and redraws. onSizeChanged creates the bitmaps and the wheel bounds that onDraw
 * uses, so drawing relies on it having run first.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class newColorPicker extends View {

	private RectF colorWheelCoords;
	private Paint colorWheelPaint;

	private float centerX;
	private float centerY;

	private Bitmap bitmap;// 颜色环Bitmap
	private int mRadius;// 颜色环外围圆半径
	private float pointX;// 实时滑动点的X坐标
	private float pointY;// 实时滑动点的Y坐标

	private int color;

	/**
	 * Given in dp here and converted to pixels in init, e.g. density 2 turns 10 into 20.
	 */
	private int pointWidth = 10;// 想要画的矩形的半径

	private float colorHSV[] = new float[] { 0f, 1f, 1f };

	private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;

	private RectF colorPointerCoords;
	private Bitmap mbitmap;

	public newColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public newColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public newColorPicker(Context context) {
		super(context);
		init();
	}

	private void init() {

		colorWheelPaint = new Paint();
		colorWheelPaint.setAntiAlias(true);
		colorWheelPaint.setDither(true);
		colorPointerCoords = new RectF();
		colorWheelCoords = new RectF();
		
		// Every constructor calls init once, so the density factor is applied exactly once per
		// instance.
		pointWidth = (int) (pointWidth * getContext().getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// The smaller of the two offered sizes makes the view square.
		int w = Math.min(width, height);

		setMeasuredDimension(w, w);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		
		canvas.drawBitmap(bitmap, null, colorWheelCoords,colorWheelPaint);
		
		// The marker is a square of side 2 × pointWidth centred on the touch point. Before any
		// touch it sits at (0, 0).
		colorPointerCoords.set(pointX - pointWidth, pointY - pointWidth,
				pointX + pointWidth, pointY + pointWidth);
		canvas.drawBitmap(mbitmap, null, colorPointerCoords, colorWheelPaint);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		// e.g. a 400 px view gives radius 180, so the wheel is 360 px across and centred.
		mRadius =(int) (Math.min(w, h)*0.45);// 颜色环的半径

		centerX = w / 2.0f;// 圆心 X坐标
		centerY = h / 2.0f;// 圆心 Y坐标

		Bitmap mBitmap=BitmapFactory.decodeResource(getResources(),
				R.drawable.picker_color_image);
		
		bitmap = Bitmap.createScaledBitmap(mBitmap, mRadius*2, mRadius*2, true);

		Bitmap mBitmapotion=BitmapFactory.decodeResource(getResources(),
				R.drawable.colorpotion);

		// The marker is copied at its native size and then stretched into colorPointerCoords when
		// drawn.
		mbitmap = Bitmap.createScaledBitmap(mBitmapotion,mBitmapotion.getWidth(),mBitmapotion.getHeight(), true);

		colorWheelCoords.set(centerX - mRadius,centerY - mRadius, centerX + mRadius, centerY + mRadius);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The marker point follows every touch, but only touches inside the wheel trigger a
		// redraw.
		pointX = event.getX();// 每次拖动时，更新颜色指示器的中心X坐标
		pointY = event.getY();// 每次拖动时，更新颜色指示器的中心Y坐标

		float adjustX = pointX - centerX;
		float adjustY = pointY - centerY;

		double distance = Math.sqrt(adjustX * adjustX + adjustY * adjustY);

		if (distance < mRadius) {
			// atan2 returns -180..180 degrees, so adding 180 gives hue 0..360; a point straight to
			// the right of centre gives hue 180.
			colorHSV[0] = (float) (Math.toDegrees(Math.atan2(adjustY,
					adjustX)) + 180);// 更新色轮上取得的颜色信息值
			// Saturation runs from 0 at the centre to just under 1 at the rim.
			colorHSV[1] = (float) (distance / mRadius);
			colorHSV[2] = 1;
			if (mRoundnessWheelColorChangerListener != null)
				mRoundnessWheelColorChangerListener.onWheelColorChange(getColor());

			invalidate();

		}

		// Always returning true keeps move events coming for the whole gesture.
		return true;
	}

	/**
	 * Unlike setColor, this updates the HSV values without asking for a redraw.
	 */
	public void RGBtoHSV(int color) {

		Color.colorToHSV(color, colorHSV);
	}

	public int getColor() {

		return Color.HSVToColor(colorHSV);
	}

	/**
	 * Only the colour changes; the marker position stays where the last touch left it.
	 */
	public void setColor(int color) {

		Color.colorToHSV(color, colorHSV);
		invalidate();
	}

	public void setOnRoundnessWheelColorChangerListener(
			RoundnessWheelColorChangerListener changer) {
		mRoundnessWheelColorChangerListener = changer;
	}

	public static interface RoundnessWheelColorChangerListener {
		public void onWheelColorChange(int wheelcolor);
	}

}
