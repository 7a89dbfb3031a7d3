/*
 * Draws a color picker made of a scaled wheel image with a marker bitmap for hue and saturation, a
 * value slider whose gradient runs from gray to the current hue at full brightness, and a light
 * slider beneath it. onSizeChanged lays out the wheel and both slider rows from the width, loads
 * the bitmaps and restores the last HSV saved in the "lastcolor" preferences. onDraw then paints
 * from the shared colorHSV array, the two slider dot points and lightNumber. onTouchEvent finds
 * which region was hit, updates that shared state, tells the registered listener, saves the HSV
 * under colorHSV0..colorHSV2 and invalidates. The host context must be a MainActivity, whose
 * mDeviceNumber selects the light slider's gradient and behaviour.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class ColorPicker extends View {
	// 色轮 尺寸
	private int colorWheelRadius;
	// 箭头 尺寸
	private int paramArrowPointerSize = 4;
	// 滚动条 尺寸
	private int sliderHeight = 25;
	/**
	 * Side of the square marker bitmap drawn on the wheel, in dp until init multiplies it by the
	 * display density.
	 */
	private int bianchang= 20;
	private int gaodu = 25;
	private Paint colorPointerPaint;//指针
	private Paint valuePointerPaint;
	private Paint valuePointerArrowPaint;//选择的颜色
	private Paint valuePointerLightPaint;//选择亮度
	private Paint colorWheelPaint;
	private Paint valueSliderPaint; //颜色滑动条
	private Paint colorViewPaint; //亮度滑动条
	/**
	 * Square the marker bitmap is drawn into, centred on the selected hue/saturation point and 0.2
	 * of the wheel radius wide.
	 */
	private RectF colorPointerCoords;
	private Path arrowPointerPath;//箭头
	private int centerX;
	private float left;
	private float right;
	private float bottom;
	private float colorTop;
	private float colorBottom;
	private float lightTop;
	private float lightBottom;
	/**
	 * Set while the light slider is in use, so onDraw leaves the wheel marker where it was.
	 */
	private boolean isLight;
	/**
	 * Centre of the value slider's dot; x follows touches while y stays on colorBottom.
	 */
	private Point selectColorSliderDotPoint;
	private Point lightSliderDotPoint;
	/**
	 * Fraction 0..1 of the light slider's width at the last touch.
	 */
	private float lightNumber;
	/**
	 * Dot radius in raw pixels; unlike the sizes scaled in init, it is not multiplied by density.
	 */
	private float colorSliderPointRadius =25;
	private Context context;
	/**
	 * @Fields colorSliderHeight : 滑动条的粗细
	 */
	private float colorSliderHeight =30;
	private RectF outerWheelRect;
	private RectF innerWheelRect;
	/**
	 * Cast from the constructor context; only its mDeviceNumber is read here, alongside the static
	 * MainActivity.isCheckBT.
	 */
	private MainActivity mainActivity;
	/**
	 * @Fields colorHSV :当前颜色的 HSV 值
	 */
	private float[] colorHSV = new float[] { 0.0f, 1.0f, 1.0f };
	private int lineMargin=10;
	private int color;         //当前颜色的int值
	/**
	 * Value slider position derived from colorHSV[2] in onSizeChanged; setColor resets it to the
	 * right end.
	 */
	private float event_x;
	private float light_x;
	private Bitmap bitmap;
	private Bitmap mbitmap;
	/**
	 * Preferences file "lastcolor" holding the last HSV as colorHSV0..colorHSV2; the editor is
	 * created once in init and reused for every commit.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	private RoundnessWheelColorChangerListener mRoundnessWheelColorChangerListener;


	/**
	 * Each constructor casts the context to MainActivity, so hosting this view in any other
	 * context throws ClassCastException, then calls init before any sizing happens.
	 */
	public ColorPicker(Context context) {
		super(context);
		this.context =context;
		mainActivity =(MainActivity) context;
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context =context;
		 mainActivity =(MainActivity) context;
		init();
	}

	public ColorPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context =context;
		mainActivity =(MainActivity) context;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Compound assignment truncates back to int: with density 2.75, sliderHeight 25 becomes
		// 68.75 and then 68.
		sliderHeight *= getContext().getResources().getDisplayMetrics().density;
		paramArrowPointerSize *= getContext().getResources().getDisplayMetrics().density;
		lineMargin *=getContext().getResources().getDisplayMetrics().density;
		bianchang *=getContext().getResources().getDisplayMetrics().density;
		// Stroke width of 2dp for the wheel pointer paint.
		float qiubian = 2 * getContext().getResources().getDisplayMetrics().density;
		gaodu *=getContext().getResources().getDisplayMetrics().density;
		colorPointerPaint = new Paint();
		colorPointerPaint.setStyle(Paint.Style.STROKE);
		colorPointerPaint.setStrokeWidth(qiubian);
		colorPointerPaint.setARGB(128, 0, 0, 0);
		valuePointerPaint = new Paint();
		valuePointerPaint.setStyle(Paint.Style.STROKE);
		valuePointerPaint.setStrokeWidth(2);
		valuePointerArrowPaint = new Paint();
		valuePointerArrowPaint.setAntiAlias(true);
		valuePointerArrowPaint.setStyle(Paint.Style.FILL);
		valuePointerLightPaint = new Paint();
		valuePointerLightPaint.setAntiAlias(true);
		valuePointerLightPaint.setStyle(Paint.Style.FILL);
		colorWheelPaint = new Paint();
		colorWheelPaint.setAntiAlias(true);
		colorWheelPaint.setDither(true);
		valueSliderPaint = new Paint();
		valueSliderPaint.setAntiAlias(true);
		valueSliderPaint.setDither(true);
		// Round caps extend each slider line past left and right by half of the 30px stroke.
		valueSliderPaint.setStrokeWidth(colorSliderHeight);
		valueSliderPaint.setStyle(Paint.Style.STROKE);
		valueSliderPaint.setStrokeCap(Paint.Cap.ROUND);
		colorViewPaint = new Paint();
		colorViewPaint.setAntiAlias(true);
		colorViewPaint.setStyle(Paint.Style.STROKE);
		colorViewPaint.setStrokeCap(Paint.Cap.ROUND);
		colorViewPaint.setStrokeWidth(colorSliderHeight);
		colorViewPaint.setAntiAlias(true);
		arrowPointerPath = new Path();
		outerWheelRect = new RectF();
		innerWheelRect = new RectF();
		colorPointerCoords= new RectF();
		sharedPreferences = context.getSharedPreferences("lastcolor", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		selectColorSliderDotPoint = new Point();
		lightSliderDotPoint = new Point();
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is a square of the smaller available side plus half a slider height; the
		// measure-spec modes are not consulted.
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int size = Math.min(widthSize, heightSize);
		setMeasuredDimension(size, sliderHeight / 2 + size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The wheel bitmap sits 10px from the top, which is why the marker and touch maths put the
		// wheel centre at colorWheelRadius + 10.
		canvas.drawBitmap(bitmap, centerX - colorWheelRadius, 10, null);
		// Rebuilt on every frame so the value slider runs from gray at the left to the current hue
		// and saturation at full value on the right.
		LinearGradient rLightGradient = new LinearGradient(left, lightTop,
				right, lightBottom, new int[] { Color.GRAY,
						Color.HSVToColor(new float[] { colorHSV[0],
								colorHSV[1], 1.0f }) }, null, Shader.TileMode.CLAMP);
		valueSliderPaint.setShader(rLightGradient);
		// 色环选择点 的坐标
		if (!isLight) {
			float hueAngle = (float) Math.toRadians(colorHSV[0]);
			// Inverse of the touch mapping: because hue was atan2 plus 180 degrees, negating cos
			// and sin restores the touch direction. Example: hue 180 with saturation 1 gives x =
			// centerX + radius at the wheel centre's height.
			final int colorPointX = (int) (-Math.cos(hueAngle)
					* colorHSV[1] * colorWheelRadius)+ centerX;
			final int colorPointY = (int) (-Math.sin(hueAngle)* colorHSV[1]* colorWheelRadius) + colorWheelRadius + 10;
			float left = 0.2f * colorWheelRadius;
			int x1 = (int) (colorPointX - left / 2);
			int y1 = (int) (colorPointY - left / 2);
			colorPointerCoords.set(x1, y1, x1 + left, y1 + left);
		}

		// onSizeChanged must already have run to create bitmap and mbitmap.
		canvas.drawBitmap(mbitmap, null, colorPointerCoords, null);
		valuePointerPaint.setColor(Color.HSVToColor(new float[] { 0f, 0f, 1.0f - colorHSV[2]}));
		valuePointerArrowPaint.setColor(Color.HSVToColor(colorHSV));
		// The dot's gray level inverts lightNumber, so 0.25 gives value 0.75.
		valuePointerLightPaint.setColor(Color.HSVToColor(new float[] { 0f, 0f, 1.0f- lightNumber }));
		canvas.drawLine(left, colorBottom, right, colorBottom, valueSliderPaint);
		canvas.drawLine(left, lightBottom, right, lightBottom, colorViewPaint);
		canvas.drawCircle(selectColorSliderDotPoint.x, selectColorSliderDotPoint.y, colorSliderPointRadius, valuePointerArrowPaint);
		canvas.drawCircle(lightSliderDotPoint.x, lightSliderDotPoint.y, colorSliderPointRadius, valuePointerLightPaint);
	}

	/**
	 * The defaults 0, 1, 1 match the field's initial values, so a first run starts at hue 0, fully
	 * saturated and bright.
	 */
	private void initColor(){
		SharedPreferences sharedPreferences =context.getSharedPreferences(
				"lastcolor", Context.MODE_PRIVATE);
		colorHSV[0] = sharedPreferences.getFloat("colorHSV0", 0f);
		colorHSV[1] = sharedPreferences.getFloat("colorHSV1", 1.0f);
		colorHSV[2] = sharedPreferences.getFloat("colorHSV2", 1.0f);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerX = w / 2;
		// The wheel diameter is 80% of the width; with width 1000 the radius is 400, left 100,
		// right 900 and bottom 800.
		colorWheelRadius = (int) (w * 0.8 / 2);
		left = (getWidth() / 2) - colorWheelRadius;
		right = (getWidth() / 2) + colorWheelRadius;
		bottom = colorWheelRadius * 2;
		initColor();
		// Maps value 0..1 onto the slider span: value 0.5 with left 100 and right 900 gives 500.
		event_x = (right - left) * colorHSV[2] + left;
		// The rows are stacked under the wheel. With sliderHeight 50, lineMargin 20 and bottom 800:
		// colorTop 835, colorBottom 885, lightTop 930, lightBottom 980.
		colorTop = bottom + sliderHeight / 2 + 10;
		colorBottom = bottom + sliderHeight * 1.5f + 10;
		lightTop = bottom + sliderHeight * 2 + lineMargin + 10;
		lightBottom = bottom + sliderHeight * 3 + lineMargin + 10;
		Bitmap mBitmap =BitmapFactory.decodeResource(getResources(), R.drawable.picker_color_image);
		bitmap=Bitmap.createScaledBitmap(mBitmap,colorWheelRadius * 2,colorWheelRadius * 2,true);
		Bitmap mBitmapotion = BitmapFactory.decodeResource(
				getResources(), R.drawable.colorpotion);
		mbitmap = Bitmap.createScaledBitmap(mBitmapotion, bianchang, bianchang, true);
		// Both dots start at fixed ends, the value dot at right and the light dot at left,
		// whatever HSV was restored.
		selectColorSliderDotPoint.set((int) right, (int) colorBottom);
		lightSliderDotPoint.set((int)left,(int)lightBottom);
		innerWheelRect.set(left, colorTop, right, colorBottom);
		outerWheelRect.set(left, lightTop, right, lightBottom);
		// One device number gets a black-to-white light gradient; every other device goes from
		// white to hue 35. Both run from left to right, matching the touch fractions.
		if(mainActivity.mDeviceNumber == 0x424C3034){
			LinearGradient sweepGradient = new LinearGradient(left, colorTop,
					right, colorBottom, new int[] { Color.BLACK,Color.WHITE }, null, Shader.TileMode.CLAMP);
			colorViewPaint.setShader(sweepGradient);
		}else {
			LinearGradient sweepGradient = new LinearGradient(left, colorTop,
					right, colorBottom, new int[] { Color.WHITE,
					Color.HSVToColor(new float[] { 35f, 81f, 1.0f }) }, null, Shader.TileMode.CLAMP);
			colorViewPaint.setShader(sweepGradient);
		}
	}

	/**
	 * Builds a wheel procedurally from 13 sweep stops that start at hue 180 and step by 30
	 * degrees, with the last stop repeating the first to close the circle. A white-to-transparent
	 * radial gradient drawn over them fades saturation toward the centre. Hue 180 at the sweep's
	 * zero angle, which points right, agrees with onTouchEvent, where a touch straight right of
	 * centre yields hue 180. The circle is centred at width/2 on both axes, so the size must be
	 * square.
	 */
	private Bitmap createColorWheelBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		final int colorCount = 12;
		final int colorAngleStep = 360 / colorCount;
		int colorlist[] = new int[colorCount + 1];
		float colorHlist[] = new float[] { 0, 1, 1 };
		for (int i = 0; i < colorlist.length; i++) {
			colorHlist[0] = (i * colorAngleStep + 180) % 360;
			colorlist[i] = Color.HSVToColor(colorHlist);
		}
		colorlist[colorCount] = colorlist[0];
		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2,
				colorlist, null);
		RadialGradient radialGradient = new RadialGradient(width / 2,
				height / 2, colorWheelRadius, 0xFFFFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP);
		ComposeShader composeShader = new ComposeShader(sweepGradient,
				radialGradient, PorterDuff.Mode.SRC_OVER);
		colorWheelPaint.setShader(composeShader);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawCircle(width / 2, width / 2, colorWheelRadius,
				colorWheelPaint);
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Touches outside the wheel's horizontal span are consumed and ignored, so the slider
		// fractions computed below always fall within 0..1.
		if (x < left || x > right) {
			return true;
		}
		// 色环选择
		int dx = x - centerX;
		int dy = y - colorWheelRadius - 10;
		double distance = Math.sqrt(dx * dx + dy * dy);
		if (distance <= colorWheelRadius) {
			// atan2 gives -180..180 degrees, and adding 180 yields a hue of 0..360. Example: a
			// touch straight above the centre (dx 0, dy negative) gives -90 + 180 = 90.
			colorHSV[0] = (float) (Math.toDegrees(Math.atan2(dy, dx)) + 180);
			isLight = false;
			MainActivity.isCheckBT = false;
			colorHSV[1] = Math.max(0f, Math.min(1f, (float) (distance / colorWheelRadius)));
			// Picking on the wheel forces full value and sends both slider dots back to their
			// starting ends.
			colorHSV[2] = 1;
			selectColorSliderDotPoint.x = (int) right;
			lightSliderDotPoint.x =(int)left;
			if (mRoundnessWheelColorChangerListener != null) {
				int newColor = Color.HSVToColor(colorHSV);
				// An unchanged color returns early, skipping notification, saving and redraw. With
				// no listener, the new HSV is drawn but neither reported nor saved.
				if (newColor == color)
					return true;
				color = newColor;
				mRoundnessWheelColorChangerListener.onWheelColorChange(color,0.0f,true);
				editor.putFloat("colorHSV0", colorHSV[0]);
				editor.putFloat("colorHSV1", colorHSV[1]);
				editor.putFloat("colorHSV2", colorHSV[2]);
				editor.commit();
			}
			invalidate();
		} else if ((y < lightTop - 8) && (y > colorTop)) {
			// RGB颜色选择
			isLight = false;
			// The band between colorTop and 8px above lightTop is the value slider; for example, x
			// 300 on a 100..900 span sets value 0.25.
			selectColorSliderDotPoint.x = x;
			if(mainActivity.mDeviceNumber == 0x424C3034)lightSliderDotPoint.x =(int)(left);
			colorHSV[2] = (x - left) / (right - left);
			if (mRoundnessWheelColorChangerListener != null) {
				int newColor = Color.HSVToColor(colorHSV);
				if (newColor == color)
					return true;
				color = newColor;
				// The value fraction is passed as the seekbar argument, with wheel false.
				mRoundnessWheelColorChangerListener.onWheelColorChange(color,colorHSV[2],false);
				editor.putFloat("colorHSV0", colorHSV[0]);
				editor.putFloat("colorHSV1", colorHSV[1]);
				editor.putFloat("colorHSV2", colorHSV[2]);
				editor.commit();
			}
			// Only the slider rows plus 40px below the light row are redrawn, because the wheel
			// marker does not move.
			invalidate(0, (int) colorTop, getWidth(), (int) lightBottom + 40);
		} else if (y > lightTop) {
			// Everything below lightTop is the light slider, which may rewrite colorHSV below;
			// isLight keeps onDraw from moving the wheel marker to match.
			isLight = true;
			lightSliderDotPoint.x = x;
			MainActivity.isCheckBT = false;
			lightNumber = (x - left) / (right - left);
			if (mRoundnessWheelColorChangerListener != null) {
				mRoundnessWheelColorChangerListener.onSeekBarChange(lightNumber,true);
			}
			// event_x changes only in onSizeChanged and setColor; unless it sits at the right end,
			// the value dot is moved back there.
			if (event_x != right) {
				selectColorSliderDotPoint.x = (int) right;
			}
			// For device number 0x424C3034 only the light fraction is reported; colorHSV is left
			// alone and nothing is saved.
			if(mainActivity.mDeviceNumber == 0x424C3034){
				invalidate();
			}else {
				// Other devices split the slider in two: the left half gives unsaturated white
				// with value 1 - lightNumber, and the right half gives hue 35 at saturation 0.81
				// with value lightNumber. Example: with left 100 and right 900, x 300 gives
				// lightNumber 0.25 and white at value 0.75, while x 700 gives 0.75 in the hue-35
				// branch.
				if ((left <= (float) (x)) && ((float) (x) <= (left + (right - left) / 2))) {
					colorHSV[0] = 0.0f;
					colorHSV[1] = 0.0f;
					colorHSV[2] = 1.0f - lightNumber;
				} else {
					colorHSV[0] = 35.0f;
					colorHSV[1] = 0.81f;
					colorHSV[2] = lightNumber;
				}
				invalidate(0, (int) colorTop, getWidth(), (int) lightBottom + 40);
				// Saved whether or not a listener is registered, unlike the wheel and value
				// branches.
				editor.putFloat("colorHSV0", colorHSV[0]);
				editor.putFloat("colorHSV1", colorHSV[1]);
				editor.putFloat("colorHSV2", colorHSV[2]);
				editor.commit();
			}
		}
		return true;
	}
	
	/**
	 * Overwrites the shared HSV in place without redrawing; the next onDraw or getColor uses the
	 * new values.
	 */
	public void RGBtoHSV(int mcolor){
		Color.colorToHSV(mcolor, colorHSV);
	}

	public int getColor() {
		// Logs the three HSV components on every call.
		Log.v("test","colorHSV:"+colorHSV[0]+"     "+colorHSV[1]+"     "+colorHSV[2]);
		return Color.HSVToColor(colorHSV);
	}

	public void setColor(int color) {
		// Resets the slider bookkeeping to the ends before replacing the HSV, then requests a full
		// redraw.
		event_x = right;
		light_x = left;
		Color.colorToHSV(color, colorHSV);
		invalidate();
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Saves the HSV under "color" next to the superclass state under "super";
		// onRestoreInstanceState reads both keys back.
		bundle.putFloatArray("color", colorHSV);
		bundle.putParcelable("super", super.onSaveInstanceState());
		return bundle;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		Bundle bundle;
		// A state that is not a Bundle did not come from onSaveInstanceState here, so it goes
		// straight to the superclass.
		if (state instanceof Bundle) {
			bundle = (Bundle) state;
			colorHSV = bundle.getFloatArray("color");
			super.onRestoreInstanceState(bundle.getParcelable("super"));
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	public void setOnRoundnessWheelColorChangerListener(
			RoundnessWheelColorChangerListener roundnessWheelColorChangerListener) {
		mRoundnessWheelColorChangerListener = roundnessWheelColorChangerListener;
	}

	/**
	 * onWheelColorChange receives the new color, the value fraction (0 when it comes from the
	 * wheel) and whether the wheel was touched. onSeekBarChange receives the light fraction and is
	 * called here only with islight true.
	 */
	public interface RoundnessWheelColorChangerListener {
		public void onWheelColorChange(int color,float seekbar, boolean wheel);
		public void onSeekBarChange(float seekbar,boolean islight);
	}

}
