/*
 * Sends white-light commands to the connected device from three controls: a toggle button,
 * separate on and off buttons, and a brightness wheel. Each path sets light_Type to 0x50 on
 * MainActivity, builds key buildKey(4, 0x83), and passes the command and effect words through
 * BTEncryption before sending its sendData[1] and sendData[2]. An "on" command puts speend in the
 * top byte of the command word and white_color in bits 8 to 15 of the effect word. An "off"
 * command sends a zero command word and the type alone. Nothing is sent and isLight stays
 * unchanged while MainActivity.mBluzManager is null.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actions.ibluz.manager.BluzManager;
import com.jalbebex.widget.WhiteWheelColorView;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

public class WhiteFragment extends Fragment implements View.OnClickListener {

	/**
	 * 白灯开关按钮
	 */
	private Button toggleButton;

	/**
	 * 亮度调节的轮盘
	 */
	private WhiteWheelColorView colorView;

	/**
	 * 是否打开白灯效果
	 */
	private boolean isLight;

	/**
	 * 主activity
	 */
	private MainActivity mainActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_whitelight,
				container, false);

		mainActivity = (MainActivity) getActivity();

		toggleButton = (Button) rootView.findViewById(R.id.state_toggleButton);
		rootView.findViewById(R.id.light_onbn).setOnClickListener(this);
		rootView.findViewById(R.id.light_offbn).setOnClickListener(this);
		// A new view treats the light as on when a non-zero brightness is stored.
		isLight = mainActivity.white_color == 0 ? false : true;

		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MainActivity.mBluzManager != null) {
					mainActivity.light_Type = 0x50;

					if (isLight == false) {
						int cmd = BluzManager.buildKey(4, 0x83);
						// Speed goes in the top byte, e.g. speend 5 gives 0x05000000.
						int commandData = mainActivity.speend << 24;
						// Brightness goes in the second byte, e.g. white_color 200 (0xC8) gives
						// 0x50 | 0xC800 = 0xC850.
						int effectData = mainActivity.light_Type
								| (mainActivity.white_color << 8);

						// The same four zero bytes go into BTEncryption and are sent with the
						// command.
						byte[] commandExtraData = new byte[] { 0, 0, 0, 0 };
						BTEncryption mBTEncryption = new BTEncryption(
								commandData, effectData, commandExtraData);
						MainActivity.mBluzManager.sendCustomCommand(cmd,
								mBTEncryption.sendData[1],
								mBTEncryption.sendData[2], commandExtraData);

						toggleButton.setText(getResources().getString(
								R.string.colse_lg));
					} else {
						// The off command carries no brightness and leaves white_color as it was,
						// so a later "on" restores the previous level.
						int effectData = mainActivity.light_Type;
						int cmd = BluzManager.buildKey(4, 0x83);
						byte[] commandExtraData = new byte[] { 0, 0, 0, 0 };
						BTEncryption mBTEncryption = new BTEncryption(0,
								effectData, commandExtraData);
						MainActivity.mBluzManager.sendCustomCommand(cmd,
								mBTEncryption.sendData[1],
								mBTEncryption.sendData[2], commandExtraData);

						toggleButton.setText(getResources().getString(
								R.string.open_lg));
					}
					// Flipped only after a command has been sent.
					isLight = isLight ? false : true;
				}

			}
		});

		colorView = (WhiteWheelColorView) rootView
				.findViewById(R.id.main_color_view);
		colorView
				.setOnRoundnessWheelColorChangerListener(new WhiteWheelColorView.RoundnessWheelColorChangerListener() {
					@Override
					public void onWheelColorChange(float f) {

						if (MainActivity.mBluzManager != null) {
							mainActivity.light_Type = 0x50;

							// The wheel value is inverted, e.g. f 0 gives 255, f 1 gives 0, and f
							// 0.25 gives 191 (255 × 0.75 = 191.25, truncated).
							mainActivity.white_color = (int) (255.0F * (1.0F - f));

							int commandData = mainActivity.speend << 24;
							int effectData = mainActivity.light_Type
									| (mainActivity.white_color << 8);

							int cmd = BluzManager.buildKey(4, 0x83);
							byte[] commandExtraData = new byte[] { 0, 0, 0, 0 };
							BTEncryption mBTEncryption = new BTEncryption(
									commandData, effectData, commandExtraData);
							MainActivity.mBluzManager.sendCustomCommand(cmd,
									mBTEncryption.sendData[1],
									mBTEncryption.sendData[2], commandExtraData);
							// Every wheel change counts as "on", even one that results in
							// brightness 0.
							isLight = true;
							toggleButton.setText(getResources().getString(
									R.string.colse_lg));
						}

					}
				});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The label follows isLight, which a new view takes from the stored brightness, so it
		// matches what the next toggle press does.
		if (isLight) {
			toggleButton.setText(getResources().getString(R.string.colse_lg));
		} else {
			toggleButton.setText(getResources().getString(R.string.open_lg));
		}
		// Paired with onPageEnd in onPause so the statistics track time on this page.
		MobclickAgent.onPageStart("WhiteFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WhiteFragment");
	}

	@Override
	public void onClick(View v) {
		int cmd;
		if (MainActivity.mBluzManager != null) {
			mainActivity.light_Type = 0x50;
			// Only light_onbn and light_offbn use this listener, because the toggle has its own.
			// Any view other than the on button is handled as "off".
			if (v.getId() == R.id.light_onbn) {
				cmd = BluzManager.buildKey(4, 0x83);
				int commandData = mainActivity.speend << 24;
				int effectData = mainActivity.light_Type | (mainActivity.white_color << 8);

				byte[] commandExtraData = new byte[] { 0, 0, 0, 0 };
				BTEncryption mBTEncryption = new BTEncryption(commandData, effectData,
						commandExtraData);
				MainActivity.mBluzManager.sendCustomCommand(cmd,
						mBTEncryption.sendData[1], mBTEncryption.sendData[2],
						commandExtraData);
				toggleButton.setText(getResources().getString(R.string.colse_lg));
				isLight = true;
			} else {
				int effectData = mainActivity.light_Type;
				cmd = BluzManager.buildKey(4, 0x83);
				byte[] commandExtraData = new byte[] { 0, 0, 0, 0 };
				BTEncryption mBTEncryption = new BTEncryption(0, effectData,
						commandExtraData);
				MainActivity.mBluzManager.sendCustomCommand(cmd,
						mBTEncryption.sendData[1], mBTEncryption.sendData[2],
						commandExtraData);
				toggleButton
						.setText(getResources().getString(R.string.open_lg));
				isLight = false;
			}
		}
	}
}
