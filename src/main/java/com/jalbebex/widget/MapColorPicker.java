/*
 * Shows a colour wheel image with a white disc in the middle and a dot the user drags to pick hue
 * and saturation, and reports the packed colour to a listener. onMeasure makes the view square.
 * onSizeChanged derives the centre, the radii and the scaled wheel bitmap. onTouchEvent turns the
 * touch position into hue (angle) and saturation (distance) in colorHSV, and onDraw paints the
 * disc, the wheel and the dot. colorHSV is the one colour state, shared by setColor, getColor and
 * the saved instance state.
 */
package com.jalbebex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalbebex.ihip.R;

public class MapColorPicker extends View {	
	/**
	 * Set in onSizeChanged to 95% of half the smaller side; it is also the distance at which
	 * saturation reaches 1.
	 */
	private int ColorWheelRadius;  // 颜色轮的半径	
	/**
	 * Touches inside this inner disc are ignored.
	 */
	private int SelectColorRadius; // 中间那个选择颜色的图的半径	
	private int dotPointRadius = 8;  // 小圆点的半径	
	private RectF ColorWheelRect;  // 颜色轮的矩形范围	 
	
	private Point dotPoint; // 小操作点的位置 
	private Point centrePoint;  // 中心点的位置	

	private Paint selectColorPaint;
	private Paint backPaint;	
	private Paint dotPointPaint;
	
	private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;	
	private Bitmap bitmap;
	/**
	 * Horizontal bounds of the wheel, used as a quick reject before the distance test.
	 */
	private float left;
	private float right;
	/**
	 * Last colour passed to the listener, so a repeated value is not sent again.
	 */
	private int color;
	
	private boolean isTouchEvent = true;	
	
	private float[] colorHSV = new float[] { 0f, 1f, 1f };  // 0: Hue (色相) 的范围为0～360，它的变化对应着colorwheel上颜色的变化。 1: Saturation (饱和度) 的范围为0～1 2: Brightness (明度) 的范围同样为0～1
	
	public MapColorPicker(Context context) {
		super(context);
		init();
	}
	public MapColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public MapColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Converts the 8 dp default to pixels once; with density 2 the dot radius becomes 16 px.
		dotPointRadius = (int) (dotPointRadius * getContext().getResources().getDisplayMetrics().density);  // 指示点的半径
		dotPoint = new Point();		

		dotPointPaint = new Paint();
		dotPointPaint.setStyle(Paint.Style.FILL);
		dotPointPaint.setStrokeWidth(3 * getContext().getResources().getDisplayMetrics().density);
		dotPointPaint.setColor(Color.argb(200, 255, 255, 255));
		dotPointPaint.setAntiAlias(true);
		
		centrePoint = new Point();

		backPaint = new Paint();
		backPaint.setAntiAlias(true);// 抗锯齿
		backPaint.setDither(true);//防抖动
		backPaint.setFilterBitmap(true);                       

		selectColorPaint = new Paint();
		selectColorPaint.setStyle(Paint.Style.FILL);
		selectColorPaint.setAntiAlias(true);
		selectColorPaint.setColor(Color.WHITE);		

		ColorWheelRect = new RectF();		
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Uses the smaller offered side for both dimensions, so the wheel stays round.
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);                               
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// 画中心圆圈
		canvas.drawCircle(centrePoint.x, centrePoint.y, SelectColorRadius, selectColorPaint);		
		// 根据色相计算指示点的位置
		float selectedColorRadians = (float) Math.toRadians(colorHSV[0]);		
		if (!isTouchEvent) {			
			// Places the dot on the rim at the hue angle. The sine is negated because screen y
			// grows downward, so hue 90 lands straight above the centre.
			dotPoint.x = (int) (Math.cos(selectedColorRadians) * ColorWheelRadius) + centrePoint.x;
			dotPoint.y = (int) (Math.sin(selectedColorRadians) * ColorWheelRadius) * -1 + centrePoint.y;
			isTouchEvent = true;
		}		
		// 画出色彩轮
	    canvas.drawBitmap(bitmap, ColorWheelRect.left, ColorWheelRect.top, backPaint);
		//画指示点  
		canvas.drawCircle(dotPoint.x, dotPoint.y, dotPointRadius, dotPointPaint);			
	}
	
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// 确定颜色点的中心位置
		centrePoint.x = w / 2;
		centrePoint.y = h / 2;			
		// Example: a 400 px square gives centre (200, 200), a wheel radius of 190 and, below, an
		// inner disc radius of 50.
		ColorWheelRadius = (int) ((Math.min(w, h)*0.95)/2); // 颜色轮的半径
		ColorWheelRect.set(centrePoint.x - ColorWheelRadius, centrePoint.y - ColorWheelRadius,
				centrePoint.x + ColorWheelRadius, centrePoint.y + ColorWheelRadius);
		SelectColorRadius = (int) ((Math.min(w, h)*0.25)/2);       	
		// 初始化图形的颜色轮 注意设置bitmap的长和宽
		Bitmap mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sepan);
		// The bitmap is decoded and scaled to the 2R square on every size change, so the image
		// exactly fills ColorWheelRect.
		bitmap = Bitmap.createScaledBitmap(mBitmap, ColorWheelRadius*2, ColorWheelRadius*2,true);
		left = getWidth()/2-ColorWheelRadius;
		right = getWidth()/2+ ColorWheelRadius;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:   // 按下事件
			case MotionEvent.ACTION_MOVE:   // 移动的过程中
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Rejects by x first, then by distance. Only touches in the ring between
				// SelectColorRadius and ColorWheelRadius move the dot; all others are consumed
				// with no change.
				if ((x <left)||(x>right)) {
					return true;
				}			
				int colorPointX = x - centrePoint.x;
				int colorPointY = y - centrePoint.y;				
				// 判断点是否在圆里面
				double pointDistance = Math.sqrt(colorPointX * colorPointX + colorPointY * colorPointY);	
				if (pointDistance > ColorWheelRadius) {
					return true;
				}				
				if (pointDistance <= SelectColorRadius) {
					return true;
				}								
				dotPoint.x = x;
				dotPoint.y = y;				
				// 返回hue
				if (colorPointY <= 0) {
					colorHSV[0] = (float) Math.toDegrees(Math.atan2(-colorPointY, colorPointX));
				} else {
					colorHSV[0] = (float) (Math.toDegrees(Math.atan2(colorPointY, -colorPointX)) + 180f);
				}
				// 返回saturation
				colorHSV[1] = Math.max(0f, Math.min(1f, (float) (pointDistance / ColorWheelRadius)));	
							
				// A zero brightness, such as setColor with black leaves behind, would give black
				// for every hue, so it is raised to full.
				if (colorHSV[2] == 0) { 
					colorHSV[2] = 1f;
				}						      
				// Without a listener, the colour is neither compared nor stored, and only the dot
				// is redrawn.
				if (mRoundnessWheelColorChangerListener != null) {
					int newColor = Color.HSVToColor(colorHSV);
					// Only a changed packed colour reaches the listener. An unchanged one still
					// redraws the moved dot.
					if(newColor==color){invalidate();return true;}
					color = newColor;
					mRoundnessWheelColorChangerListener.onWheelColorChange(color);
				}
				invalidate();
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
	
	public void setOnRoundnessWheelColorChangerListener(RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener) {
		this.mRoundnessWheelColorChangerListener = mRoundnessWheelColorChangerListener;
	}

	public void setColor(int color) {
		// Replaces all three HSV components, including brightness; setColor itself does not move
		// the dot.
		Color.colorToHSV(color, colorHSV);
		invalidate();
	}
	
	public int getColor() {
		return Color.HSVToColor(colorHSV);
	}
	
	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Saves the HSV array under "color" beside the parent state under "super";
		// onRestoreInstanceState unpacks the same two keys.
		bundle.putFloatArray("color", colorHSV);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}
	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			colorHSV = bundle.getFloatArray("color");		
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}
	
	// 接口
	public interface RoundnessWheelColorChangerListener {
		public void onWheelColorChange(int color);
	}
}
