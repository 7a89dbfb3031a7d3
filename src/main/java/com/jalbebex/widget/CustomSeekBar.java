/*
 * Draws a horizontal bar shaded from black at the left end to white at the right, with a white
 * round thumb, and reports the thumb position to a listener as a fraction of the bar length.
 * onSizeChanged lays out the bar across the middle 80% of the width and builds its gradient.
 * onDraw paints the bar and thumb from that layout. onTouchEvent moves the thumb and computes the
 * fraction. The listener is optional; without one, touches still move the thumb.
 */
package com.jalbebex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomSeekBar extends View {	
	
	
	private Paint valuePointerArrowPaint;// 用于画圆形的颜色值位置指示		
	private Paint colorViewPaint;// 用于画颜色条的画笔                                    
	
	private Point selectDotPoint;  // 滑块中心位置
	
	private RectF innerWheelRect; // 颜色条的矩形范围
	
	private float left;// 矩形的坐标
	private float right;// 
	private float colorTop;// y轴的起始
	private float colorBottom;// y轴的结尾
	private float colorSliderPointRadius = 25;// 滑块的半径
	
	private float colorSliderHeight = 30;   // 颜色条宽度
	private SeekBarChangerListener mChangerListener;
	/**
	 * Last reported fraction. Touches are accepted up to 10 px past either end, so values slightly
	 * below 0 or above 1 can reach the listener.
	 */
	private float lightNumber;		
	
	public CustomSeekBar(Context context) {
		super(context);	
		init();
	}
	public CustomSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);		
		init();
	}
	public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);		
		init();
	}
	
	private void init(){
			
		innerWheelRect = new RectF();
		selectDotPoint = new Point();
		
		colorViewPaint = new Paint();
		colorViewPaint.setAntiAlias(true);
		colorViewPaint.setStyle(Paint.Style.STROKE);
		colorViewPaint.setStrokeCap(Paint.Cap.ROUND);
		// The round caps extend the drawn bar by half the stroke width beyond left and right.
		colorViewPaint.setStrokeWidth(colorSliderHeight);
		colorViewPaint.setAntiAlias(true);		

		valuePointerArrowPaint = new Paint();
		valuePointerArrowPaint.setAntiAlias(true);
		valuePointerArrowPaint.setStyle(Paint.Style.FILL);	
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);		
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);		
		// Takes the full size offered by the parent in both directions, whatever the measure mode.
		setMeasuredDimension(width, height);

	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {		
	    valuePointerArrowPaint.setColor(Color.WHITE);
		// The bar is stroked along y = colorBottom, and the thumb uses the same y, so the thumb
		// sits centred on the line.
		canvas.drawLine(left, colorBottom, right, colorBottom, colorViewPaint);
		canvas.drawCircle(selectDotPoint.x, selectDotPoint.y, colorSliderPointRadius, valuePointerArrowPaint);			
	}
	
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		
		float centerX = w/2f;   // 颜色条中心X
		float centerY = 25f;   //滑块的Y轴中心位置
		// Example: w = 1000 gives a half length of 400, so the bar runs from x = 100 to 900, with
		// colorTop 10 and colorBottom 40.
		int halfLength = (int) ((w*0.8)/2);
		colorTop = centerY-(colorSliderHeight/2f);
		colorBottom = (colorSliderHeight/2f)+centerY;
		left = (centerX- halfLength);
		right = centerX+halfLength;		  		
		// The thumb starts at the left end; later only its x changes, in onTouchEvent.
		selectDotPoint.set((int)left, (int)colorBottom);		
		
		innerWheelRect.set(left, colorTop, right, colorBottom);
		// The gradient runs from black at the left to white at the right and clamps outside that
		// span, so the round caps take the end colours.
		LinearGradient mGradient = new LinearGradient(left, colorTop, right, colorBottom, new int[] {Color.BLACK, Color.WHITE } ,null,
                Shader.TileMode.CLAMP);
		
		
		colorViewPaint.setShader(mGradient);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		int x = (int) event.getX();		
		// With a bar from 100 to 900, x = 500 gives 0.5 and x = 95 gives (95 - 100) / 800 =
		// -0.00625.
		if ((x >=(left-10))&&(x<=(right+10))) {    // 判定方位在不在矩形的范围类
			selectDotPoint.x = x;
			lightNumber = (x - left) / (right - left);
			if (mChangerListener != null)
				mChangerListener.onSeekBarChange(lightNumber);
			invalidate();
		}				
		// Returns true for every event, so the view keeps receiving the whole gesture; touches
		// outside the accepted range are ignored.
		return true;
	}
	
	public void setOnSeekBarChangerListener(SeekBarChangerListener listener) {
		this.mChangerListener = listener;
	}	
	public interface SeekBarChangerListener {
		public void onSeekBarChange(float value);
	}
}
