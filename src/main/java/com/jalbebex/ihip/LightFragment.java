/*
 * Lets the user set a Bluetooth lamp's color in several ways: a color wheel, a white/yellow
 * slider, four saved favorite swatches, RGB seek bars in a popup, and a shake gesture. Each path
 * first writes the chosen values into fields of the hosting MainActivity (color_R/G/B,
 * white_color, yellow_color, mColor, light_Type). It then packs those values into ints, wraps them
 * with BTEncryption and sends them through the static MainActivity.mBluzManager with key
 * buildKey(4, 0x83). Sending an RGB color clears white and yellow, and moving the slider clears
 * RGB. Swatch colors live in the "usercolor" preferences and are changed only through the shared
 * editor, which is committed when swatch edit mode ends.
 */
package com.jalbebex.ihip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.jalbebex.widget.RoundnessView;
import com.jalbebex.widget.ShakeListener;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

public class LightFragment extends Fragment implements OnClickListener,
		OnSeekBarChangeListener {

	private Button lightButton;
	private Button shakeButton;
	/**
	 * Whether the lamp counts as lit. It is seeded in onViewCreated from the activity's color
	 * fields and flipped on each light-button press made while a manager exists.
	 */
	private boolean isLight;
	private boolean isShake;

	private MainActivity mainActivity;

	/**
	 * True while the four swatches are in edit mode. In that mode a swatch click stores the wheel
	 * color instead of sending it, and wheel changes are ignored.
	 */
	private boolean isAnimation;

	private RoundnessView red_View;
	private RoundnessView green_View;
	private RoundnessView blue_View;
	private RoundnessView yellow_View;
	private ColorPicker colorView;
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	View colorCanvas;
	TextView redToolTip;
	TextView greenToolTip;
	TextView blueToolTip;
	/**
	 * Left padding of the red seek bar, used to place the red and blue tooltips over their thumbs.
	 */
	int seekBarLeft;
	Rect thumbRect;
	Vibrator mVibrator;

	ShakeListener mShakeListener = null;
	/**
	 * Shake popup, built on the first startAnim call and reused afterwards.
	 */
	private PopupWindow pop;
	private ImageView mImgUp;
	private ImageView mImgDn;

	/**
	 * Last isLine flag reported by the slider. While it is set, a wheel change with isWheel false
	 * takes the slider-aware branch instead of the plain RGB branch.
	 */
	private boolean isLines;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_light, container, false);
		// Caches the host as MainActivity; the cast throws if the fragment is attached to any
		// other activity.
		mainActivity = (MainActivity) getActivity();
		mVibrator = (Vibrator) mainActivity.getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.light_back_Button_Image).setOnClickListener(this);
		view.findViewById(R.id.color_edit_imageView).setOnClickListener(this);
		view.findViewById(R.id.colors_button).setOnClickListener(this);
		shakeButton = (Button) view.findViewById(R.id.yaoyiy_button);
		shakeButton.setOnClickListener(this);
		red_View = (RoundnessView) view.findViewById(R.id.color_red_view);
		red_View.setOnClickListener(this);
		green_View = (RoundnessView) view.findViewById(R.id.color_green_view);
		green_View.setOnClickListener(this);
		blue_View = (RoundnessView) view.findViewById(R.id.color_blue_view);
		blue_View.setOnClickListener(this);
		yellow_View = (RoundnessView) view.findViewById(R.id.color_yellow_view);
		yellow_View.setOnClickListener(this);
		lightButton = (Button) view.findViewById(R.id.light_open_button);
		lightButton.setOnClickListener(this);
		// Counts as lit if the stored RGB color, the white level or the yellow level is nonzero.
		isLight = (mainActivity.mColor != 0 || mainActivity.white_color != 0 || mainActivity.yellow_color != 0);
		colorView = (ColorPicker) view.findViewById(R.id.main_color_view);
		colorView
				.setOnRoundnessWheelColorChangerListener(new ColorPicker.RoundnessWheelColorChangerListener() {

					@Override
					public void onWheelColorChange(int color, float progress,
							boolean isWheel) {
						// Wheel updates are dropped while the swatches are in edit mode.
						if (isAnimation) {

						} else {
							// This device number always takes the RGB path, whatever the slider
							// state.
							if (mainActivity.mDeviceNumber == 1112289332) {
								mainActivity.white_color = 0;
								mainActivity.yellow_color = 0;
								mainActivity.color_R = Color.red(color);
								mainActivity.color_B = Color.blue(color);
								mainActivity.color_G = Color.green(color);
								mainActivity.mColor = Color.rgb(
										mainActivity.color_R,
										mainActivity.color_G,
										mainActivity.color_B);
								if (MainActivity.mBluzManager != null) {
									mainActivity.light_Type = 80;
									int result = 0;
									// Packs red into bits 16-23, blue into bits 8-15 and green
									// into bits 0-7. For example, R=255, G=0, B=16 gives 0xFF1000,
									// and light_Type travels separately as cmd.
									result |= (mainActivity.color_R << 16);
									result |= (mainActivity.color_G);
									result |= (mainActivity.color_B << 8);
									int cmd = mainActivity.light_Type;
									int type = BluzManager.buildKey(4, 0x83);
									byte[] ptd = new byte[4];
									// BTEncryption builds the frame from result and cmd. Only its
									// sendData[1] and sendData[2], plus the ptd array, are passed
									// to sendCustomCommand.
									BTEncryption encryption = new BTEncryption(
											result, cmd, ptd);
									MainActivity.mBluzManager
											.sendCustomCommand(type,
													encryption.sendData[1],
													encryption.sendData[2], ptd);
								}

							} else if (isLines && !isWheel) {
								// With isCheckBT set (sendColor sets it), the color is sent as RGB
								// without updating mColor. Otherwise the current white and yellow
								// levels are rescaled by progress and sent.
								if (MainActivity.mBluzManager != null
										&& MainActivity.isCheckBT) {
									mainActivity.white_color = 0;
									mainActivity.yellow_color = 0;
									mainActivity.color_R = Color.red(color);
									mainActivity.color_B = Color.blue(color);
									mainActivity.color_G = Color.green(color);
									mainActivity.light_Type = 80;
									int result = 0;
									result |= (mainActivity.color_R << 16);
									result |= (mainActivity.color_G);
									result |= (mainActivity.color_B << 8);
									int cmd = mainActivity.light_Type;
									int type = BluzManager.buildKey(4, 0x83);
									byte[] ptd = new byte[4];
									BTEncryption encryption = new BTEncryption(
											result, cmd, ptd);
									MainActivity.mBluzManager
											.sendCustomCommand(type,
													encryption.sendData[1],
													encryption.sendData[2], ptd);
								} else if (MainActivity.mBluzManager != null) {
									// Here result stays 0 and the RGB fields are not touched; only
									// the scaled white and yellow bytes change.
									mainActivity.light_Type = 80;
									int result = 0;
									int cmd = 0;
									// Yellow goes in bits 16-23, white in bits 8-15 and light_Type
									// (80 = 0x50) in bits 0-7. With yellow=200 and progress=0.5,
									// the yellow byte is 100, so cmd=0x640050 plus the white byte.
									cmd |= (((int) (mainActivity.yellow_color * progress)) << 16);
									cmd |= mainActivity.light_Type;
									cmd |= (((int) (mainActivity.white_color * progress)) << 8);
									int type = BluzManager.buildKey(4, 0x83);
									byte[] ptd = new byte[4];
									BTEncryption encryption = new BTEncryption(
											result, cmd, ptd);
									MainActivity.mBluzManager
											.sendCustomCommand(type,
													encryption.sendData[1],
													encryption.sendData[2], ptd);
								}
							} else {
								mainActivity.white_color = 0;
								mainActivity.yellow_color = 0;
								mainActivity.color_R = Color.red(color);
								mainActivity.color_B = Color.blue(color);
								mainActivity.color_G = Color.green(color);
								mainActivity.mColor = Color.rgb(
										mainActivity.color_R,
										mainActivity.color_G,
										mainActivity.color_B);
								if (MainActivity.mBluzManager != null) {
									mainActivity.light_Type = 80;
									int result = 0;
									result |= (mainActivity.color_R << 16);
									result |= (mainActivity.color_G);
									result |= (mainActivity.color_B << 8);
									int cmd = mainActivity.light_Type;
									int type = BluzManager.buildKey(4, 0x83);
									byte[] ptd = new byte[4];
									BTEncryption encryption = new BTEncryption(
											result, cmd, ptd);
									MainActivity.mBluzManager
											.sendCustomCommand(type,
													encryption.sendData[1],
													encryption.sendData[2], ptd);
								}
								// Clears the slider flag, so later non-wheel changes keep taking
								// this RGB branch until the slider is moved again.
								isLines = false;
							}
						}

					}

					@Override
					public void onSeekBarChange(float progress, boolean isLine) {
						// A slider move zeroes the stored RGB channels and sends only white and
						// yellow; mColor is left unchanged.
						isLines = isLine;
						mainActivity.color_R = 0;
						mainActivity.color_B = 0;
						mainActivity.color_G = 0;
						// For this device number the slider drives white alone, scaled to 0-255;
						// progress=1 gives 255 and yellow stays 0.
						if (mainActivity.mDeviceNumber == 1112289332) {
							mainActivity.white_color = (int) (progress * 255.0f);
							mainActivity.yellow_color = 0;
						} else {
							// Elsewhere yellow and white always sum to 255. For example,
							// progress=0.5 gives yellow 127 and white 128.
							mainActivity.yellow_color = (int) (progress * 255f);
							mainActivity.white_color = (255 - mainActivity.yellow_color);
						}
						if (MainActivity.mBluzManager != null) {
							mainActivity.light_Type = 80;
							int result = 0;
							int cmd = 0;
							// Same layout as the wheel's slider branch, with result 0. For
							// example, yellow 127 and white 128 give cmd 0x7F8050.
							cmd |= (mainActivity.yellow_color << 16);
							cmd |= mainActivity.light_Type;
							cmd |= (mainActivity.white_color << 8);
							int type = BluzManager.buildKey(4, 0x83);
							byte[] ptd = new byte[4];
							BTEncryption encryption = new BTEncryption(result,
									cmd, ptd);
							MainActivity.mBluzManager.sendCustomCommand(type,
									encryption.sendData[1],
									encryption.sendData[2], ptd);
						}
					}
				});

		// The preferences and editor are kept so that swatch edits can be staged and committed
		// together when edit mode ends.
		sharedPreferences = getActivity().getSharedPreferences("usercolor",
				Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		initColor();

		mShakeListener = new ShakeListener(mainActivity);
		// Detection starts stopped; only the shake button starts it.
		mShakeListener.stop();
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				startAnim();
				// Detection is stopped for the 2-second pause, so one shake cannot fire again
				// while the popup, sound and vibration play.
				mShakeListener.stop();
				startVibrato();
				new Handler().postDelayed(new Runnable() {
					public void run() {

						if (MainActivity.mBluzManager != null) {
							Random r = new Random();
							// nextInt(255) yields 0 to 254 for each channel.
							mainActivity.color_R = r.nextInt(255);
							mainActivity.color_G = r.nextInt(255);
							mainActivity.color_B = r.nextInt(255);
							mainActivity.white_color = 0;
							mainActivity.yellow_color = 0;
							mainActivity.light_Type = 80;
							int result = 0;
							result |= (mainActivity.color_R << 16);
							result |= (mainActivity.color_G);
							result |= (mainActivity.color_B << 8);
							int cmd = mainActivity.light_Type;
							int type = BluzManager.buildKey(4, 0x83);
							byte[] ptd = new byte[4];
							BTEncryption encryption = new BTEncryption(result,
									cmd, ptd);
							MainActivity.mBluzManager.sendCustomCommand(type,
									encryption.sendData[1],
									encryption.sendData[2], ptd);
							mainActivity.mColor = Color.rgb(
									mainActivity.color_R, mainActivity.color_G,
									mainActivity.color_B);
						}
						// Stops any vibration still running when the pause ends.
						mVibrator.cancel();
						// Detection resumes only if shaking is still on and the view still holds
						// its listener.
						if (isShake && mShakeListener != null) {
							mShakeListener.start();
						}
					}
				}, 2000);
			}
		});
	}


	/**
	 * Shows a popup whose two images slide apart and back. The upper image moves up by half its
	 * height in the first second and returns in the next; the lower image does the opposite.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void startAnim() {

		View popView = LayoutInflater.from(mainActivity).inflate(
				R.layout.fragment_yaoyiyao, null);
		// The popup and its two image views are created only once. Later calls reuse them and just
		// restart the animations.
		if (pop == null) {
			pop = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.popwin_anim_style);
			pop.setFocusable(true);
			pop.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.pop_bg));
			pop.setOutsideTouchable(false);
			mImgUp = (ImageView) popView.findViewById(R.id.shakeImgUp);
			mImgDn = (ImageView) popView.findViewById(R.id.shakeImgDown);
		}

		AnimationSet animup = new AnimationSet(true);
		TranslateAnimation mytranslateanimup0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimup0.setDuration(1000);
		TranslateAnimation mytranslateanimup1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimup1.setDuration(1000);
		// The second translation begins when the first ends, giving 2 seconds in all, the same
		// delay the shake handler waits before sending.
		mytranslateanimup1.setStartOffset(1000);
		animup.addAnimation(mytranslateanimup0);
		animup.addAnimation(mytranslateanimup1);
		mImgUp.startAnimation(animup);

		AnimationSet animdn = new AnimationSet(true);
		TranslateAnimation mytranslateanimdn0 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mytranslateanimdn0.setDuration(1000);
		TranslateAnimation mytranslateanimdn1 = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				-0.5f);
		mytranslateanimdn1.setDuration(1000);
		mytranslateanimdn1.setStartOffset(1000);
		animdn.addAnimation(mytranslateanimdn0);
		animdn.addAnimation(mytranslateanimdn1);
		mImgDn.startAnimation(animdn);

		pop.showAtLocation(lightButton, Gravity.CENTER, 0,
				-(popView.getHeight() / 2));
	}

	/**
	 * Plays the sound once and vibrates; the player releases itself when playback completes.
	 */
	private void startVibrato() {
		MediaPlayer mp = MediaPlayer.create(mainActivity, R.raw.awe);
		mp.setLooping(false);
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		mp.start();
		// The pattern waits 500 ms, vibrates 200, waits 500, then vibrates 200. Repeat index -1
		// plays it once.
		mVibrator.vibrate(new long[] { 500, 200, 500, 200 }, -1);
	}

	/**
	 * Loads the four swatch colors from preferences, defaulting to red, green, blue and yellow
	 * when a key is absent.
	 */
	private void initColor() {
		SharedPreferences sharedPreferences = getActivity()
				.getSharedPreferences("usercolor", Context.MODE_PRIVATE);
		red_View.setWheelViewColor(sharedPreferences.getInt("favcolor_01",
				Color.RED));
		green_View.setWheelViewColor(sharedPreferences.getInt("favcolor_02",
				Color.GREEN));
		blue_View.setWheelViewColor(sharedPreferences.getInt("favcolor_03",
				Color.BLUE));
		yellow_View.setWheelViewColor(sharedPreferences.getInt("favcolor_04",
				Color.YELLOW));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.light_back_Button_Image:
			getFragmentManager().popBackStack();
			break;
		case R.id.color_edit_imageView:
			// Leaving edit mode commits the swatch colors staged during it. Entering edit mode
			// only starts the swatch animations with the new state.
			if (isAnimation) {
				red_View.startAnimation(!isAnimation);
				green_View.startAnimation(!isAnimation);
				blue_View.startAnimation(!isAnimation);
				yellow_View.startAnimation(!isAnimation);
				editor.commit();
			} else {
				red_View.startAnimation(!isAnimation);
				green_View.startAnimation(!isAnimation);
				blue_View.startAnimation(!isAnimation);
				yellow_View.startAnimation(!isAnimation);
			}
			isAnimation = !isAnimation;
			break;

		case R.id.color_red_view:
			// In edit mode a swatch tap copies the wheel's current color into the swatch and
			// stages it in the editor. Outside edit mode it pulses the swatch and sends its color.
			if (isAnimation) {
				red_View.setWheelViewColor(colorView.getColor());
				editor.putInt("favcolor_01", colorView.getColor());
			} else {
				rotateAnim(v);
				sendColor(red_View.getWheelViewColor());
			}
			break;
		case R.id.color_green_view:
			if (isAnimation) {
				green_View.setWheelViewColor(colorView.getColor());
				editor.putInt("favcolor_02", colorView.getColor());
			} else {
				rotateAnim(v);
				sendColor(green_View.getWheelViewColor());
			}
			break;
		case R.id.color_blue_view:
			if (isAnimation) {
				blue_View.setWheelViewColor(colorView.getColor());
				editor.putInt("favcolor_03", colorView.getColor());
			} else {
				rotateAnim(v);
				sendColor(blue_View.getWheelViewColor());
			}
			break;
		case R.id.color_yellow_view:
			if (isAnimation) {
				yellow_View.setWheelViewColor(colorView.getColor());
				editor.putInt("favcolor_04", colorView.getColor());
			} else {
				rotateAnim(v);
				sendColor(yellow_View.getWheelViewColor());
			}
			break;
		case R.id.light_open_button:
			// The light button does nothing without a manager, and isLight flips only when a
			// command was actually sent.
			if (MainActivity.mBluzManager != null) {
				mainActivity.light_Type = 80;
				int type, cmd;
				byte[] ptd;
				BTEncryption encryption;
				// Turning on resends the last white/yellow levels if either is nonzero, and
				// otherwise the last RGB channels.
				if (!isLight) {
					type = BluzManager.buildKey(4, 0x83);
					if (mainActivity.white_color != 0
							|| mainActivity.yellow_color != 0) {
						int result = 0;
						cmd = 0;
						cmd |= (mainActivity.yellow_color << 16);
						cmd |= mainActivity.light_Type;
						cmd |= (mainActivity.white_color << 8);
						ptd = new byte[4];
						encryption = new BTEncryption(result, cmd, ptd);
						MainActivity.mBluzManager.sendCustomCommand(type,
								encryption.sendData[1], encryption.sendData[2],
								ptd);
						lightButton.setBackgroundResource(R.drawable.off_image_button);
					} else {
						int result = 0;
						result |= (mainActivity.color_R << 16);
						result |= (mainActivity.color_G);
						result |= (mainActivity.color_B << 8);
						cmd = mainActivity.light_Type;
						ptd = new byte[4];
						encryption = new BTEncryption(result, cmd, ptd);
						MainActivity.mBluzManager.sendCustomCommand(type,
								encryption.sendData[1], encryption.sendData[2],
								ptd);
						lightButton.setBackgroundResource(R.drawable.off_image_button);
					}
				} else {
					// Turning off sends result 0 with cmd light_Type. The stored color fields are
					// kept, so the next press restores them.
					cmd = mainActivity.light_Type;
					type = BluzManager.buildKey(4, 0x83);
					ptd = new byte[4];
					encryption = new BTEncryption(0, cmd, ptd);
					MainActivity.mBluzManager.sendCustomCommand(type,
							encryption.sendData[1], encryption.sendData[2], ptd);
					lightButton.setBackgroundResource(R.drawable.open_button_bg);
				}
				isLight = !isLight;
			}
			break;
		case R.id.colors_button:
			rotateAnim(v);
			showColorSelectPop();
			break;

		case R.id.yaoyiy_button:
			// Toggles shake detection. The shake handler also reads isShake to decide whether to
			// resume after its pause.
			if (!isShake) {
				mShakeListener.start();
				shakeButton
						.setBackgroundResource(R.drawable.shake_image_button);
			} else {
				shakeButton
						.setBackgroundResource(R.drawable.shake_image_button_click);
				mShakeListener.stop();
			}
			isShake = !isShake;
			break;
		}
	}

	/**
	 * Builds a new popup on each call, with one layout from Lollipop on and another below it. It
	 * then presets the three RGB seek bars and the preview from the activity's color fields.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showColorSelectPop() {
		View popView;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			popView = LayoutInflater.from(mainActivity).inflate(
					R.layout.layout_color_picker, null);
		} else {
			popView = LayoutInflater.from(mainActivity).inflate(
					R.layout.layout_16, null);
		}
		PopupWindow pop = new PopupWindow(popView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pop.setAnimationStyle(R.style.popwin_anim_style);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		pop.setOutsideTouchable(false);

		colorCanvas = popView.findViewById(R.id.colorView);
		SeekBar redSeekBar = (SeekBar) popView.findViewById(R.id.redSeekBar);
		SeekBar greenSeekBar = (SeekBar) popView
				.findViewById(R.id.greenSeekBar);
		SeekBar blueSeekBar = (SeekBar) popView.findViewById(R.id.blueSeekBar);
		seekBarLeft = redSeekBar.getPaddingLeft();
		redToolTip = (TextView) popView.findViewById(R.id.redToolTip);
		greenToolTip = (TextView) popView.findViewById(R.id.greenToolTip);
		blueToolTip = (TextView) popView.findViewById(R.id.blueToolTip);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar.setOnSeekBarChangeListener(this);
		// setProgress here reports fromUser=false, so onProgressChanged sends nothing while the
		// bars are being preset.
		redSeekBar.setProgress(mainActivity.color_R);
		greenSeekBar.setProgress(mainActivity.color_G);
		blueSeekBar.setProgress(mainActivity.color_B);
		colorCanvas.setBackgroundColor(Color.rgb(mainActivity.color_R,
				mainActivity.color_G, mainActivity.color_B));

		pop.showAtLocation(lightButton, Gravity.CENTER, 0,
				-(popView.getHeight() / 2));

	}

	/**
	 * Sends the activity's current RGB channels as a color, clears white and yellow, and updates
	 * mColor; the seek bars call it on every user change.
	 */
	private void sendCanvasColor() {
		if (MainActivity.mBluzManager != null) {
			mainActivity.white_color = 0;
			mainActivity.yellow_color = 0;
			mainActivity.light_Type = 80;
			int result = 0;
			result |= (mainActivity.color_R << 16);
			result |= (mainActivity.color_G);
			result |= (mainActivity.color_B << 8);
			int cmd = mainActivity.light_Type;
			int type = BluzManager.buildKey(4, 0x83);
			byte[] ptd = new byte[4];
			BTEncryption encryption = new BTEncryption(result, cmd, ptd);
			MainActivity.mBluzManager.sendCustomCommand(type,
					encryption.sendData[1], encryption.sendData[2], ptd);

			mainActivity.mColor = Color.rgb(mainActivity.color_R,
					mainActivity.color_G, mainActivity.color_B);
		}
	}

	/**
	 * Pulses a view from 1 to 1.2 and back over 800 ms, applying each animated value to alpha and
	 * to both scales.
	 */
	private void rotateAnim(final View v) {
		ObjectAnimator anim = ObjectAnimator.ofFloat(v, "hdr", 1f, 1.2f, 1.0f)
				.setDuration(800);
		anim.start();

		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float cVal = (Float) animation.getAnimatedValue();
				v.setAlpha(cVal);
				v.setScaleX(cVal);
				v.setScaleY(cVal);
			}
		});
	}

	/**
	 * Sends a swatch color and sets isCheckBT, which routes later slider-flagged wheel changes to
	 * the RGB branch. It also moves the wheel to the color both before and after sending. Nothing
	 * happens without a manager.
	 */
	private void sendColor(int color) {

		if (MainActivity.mBluzManager != null) {
			MainActivity.isCheckBT = true;
			colorView.RGBtoHSV(color);
			mainActivity.color_R = Color.red(color);
			mainActivity.color_B = Color.blue(color);
			mainActivity.color_G = Color.green(color);
			mainActivity.white_color = 0;
			mainActivity.yellow_color = 0;
			mainActivity.light_Type = 80;
			int result = 0;
			result |= (mainActivity.color_R << 16);
			result |= (mainActivity.color_G);
			result |= (mainActivity.color_B << 8);
			int cmd = mainActivity.light_Type;
			int type = BluzManager.buildKey(4, 0x83);
			byte[] ptd = new byte[4];
			BTEncryption encryption = new BTEncryption(result, cmd, ptd);
			MainActivity.mBluzManager.sendCustomCommand(type,
					encryption.sendData[1], encryption.sendData[2], ptd);
			mainActivity.mColor = Color.rgb(mainActivity.color_R,
					mainActivity.color_G, mainActivity.color_B);
			colorView.setColor(color);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Uses the same test as the isLight seed to choose the button image, but does not update
		// isLight itself.
		if (mainActivity.mColor != 0 || mainActivity.white_color != 0
				|| mainActivity.yellow_color != 0) {
			lightButton.setBackgroundResource(R.drawable.off_image_button);
		} else {
			lightButton.setBackgroundResource(R.drawable.open_button_bg);
		}
		MobclickAgent.onPageStart("LightFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LightFragment");
	}

	@Override
	public void onDestroyView() {
		// Stops detection and drops the listener. A shake callback still pending then sees null
		// and does not restart detection.
		mShakeListener.stop();
		mShakeListener = null;
		super.onDestroyView();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags act. Each one moves its tooltip, repaints the preview and sends the
		// color at once, so every drag step becomes a Bluetooth command.
		if (fromUser) {
			if (seekBar.getId() == R.id.redSeekBar) {
				mainActivity.color_R = progress;
				thumbRect = seekBar.getThumb().getBounds();
				// The bar's padding is added to the thumb's left bound to place the tooltip above
				// the thumb.
				redToolTip.setX(seekBarLeft + thumbRect.left);
				redToolTip.setText("" + mainActivity.color_R);
			} else if (seekBar.getId() == R.id.greenSeekBar) {
				mainActivity.color_G = progress;
				thumbRect = seekBar.getThumb().getBounds();
				greenToolTip.setX(seekBar.getPaddingLeft() + thumbRect.left);
				greenToolTip.setText(" " + mainActivity.color_G);
			} else if (seekBar.getId() == R.id.blueSeekBar) {
				mainActivity.color_B = progress;
				thumbRect = seekBar.getThumb().getBounds();
				blueToolTip.setX(seekBarLeft + thumbRect.left);
				blueToolTip.setText(" " + mainActivity.color_B);
			}
			colorCanvas.setBackgroundColor(Color.rgb(mainActivity.color_R,
					mainActivity.color_G, mainActivity.color_B));
			sendCanvasColor();
		}
	}

	/**
	 * Nothing is needed at the start or end of a drag, because each change is already sent from
	 * onProgressChanged.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
