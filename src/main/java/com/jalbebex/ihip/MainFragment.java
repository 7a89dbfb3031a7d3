/*
 * Runs the app's home screen: most buttons swap the shared fragment_content container for a
 * feature screen, and the rest toggle the light, play or pause music, or open a volume popup. The
 * host MainActivity owns the state this screen reads, such as the connection, current mode,
 * volume, colors and media player. It reports play state and volume back through listeners
 * registered in onViewCreated. The locale check in onCreateView decides which labels, icons and
 * targets the FM and setting buttons use, and onClick follows the same split. Every button except
 * the link button first needs a non-null MainActivity.mBluzManager.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManager;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

public class MainFragment extends Fragment implements View.OnClickListener {
	/**
	 * True unless the locale country is exactly CN or TW. It is set in onCreateView, before
	 * onViewCreated and onClick read it.
	 */
	private boolean isUS;
	private MainActivity mainActivity;
	private ImageView about_IM;
	private TextView mFmTV;
	private TextView mTimerTV;
	private TextView volme_show;
	private TextView play_station;
	/**
	 * Decides which command the home switch sends next. It starts false only when mColor,
	 * white_color and yellow_color are all zero, and it flips after each send.
	 */
	private boolean isLight;
	/**
	 * Created once and reused, so every tap on the link button shows the same ConnectionFragment
	 * instance, even after the view is rebuilt.
	 */
	private ConnectionFragment connectionFragment;
	private PopupWindow soundPopWindows;
	// The home text's and the popup seek bar's volume listeners; the activity holds one at a time.
	private MainActivity.onMainSoundVolueChangleListener homeSoundListener, popSoundListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for the later callbacks, which read MainActivity fields directly. The cast throws
		// if the host is another activity.
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		// Only the country code is compared, so zh_CN and zh_TW both give isUS false, and any
		// other country gives true.
		if (mainActivity.getResources().getConfiguration().locale.getCountry().equals("CN")||
			mainActivity.getResources().getConfiguration().locale.getCountry().equals("TW"))
		isUS = false;
	    else isUS = true;
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		view.findViewById(R.id.main_tv_link).setOnClickListener(this);
		view.findViewById(R.id.main_tv_light).setOnClickListener(this);
		view.findViewById(R.id.main_tv_music).setOnClickListener(this);
		view.findViewById(R.id.main_tv_scene).setOnClickListener(this);
		view.findViewById(R.id.home_sitch).setOnClickListener(this);
		volme_show = (TextView) view.findViewById(R.id.volme_show);
		volme_show.setOnClickListener(this);
		play_station = (TextView) view.findViewById(R.id.home_play);
		play_station.setOnClickListener(this);
		about_IM = (ImageView) view.findViewById(R.id.im_ablout);
		about_IM.setOnClickListener(this);
		
		mFmTV = (TextView) view.findViewById(R.id.main_tv_fm);
		mFmTV.setOnClickListener(this);
		mTimerTV = (TextView) view.findViewById(R.id.main_tv_setting);
		mTimerTV.setOnClickListener(this);
		
		// A non-zero value in any of the three color fields makes the home switch treat the light
		// as on.
		if(mainActivity.mColor == 0 && mainActivity.white_color == 0 && mainActivity.yellow_color == 0){
			isLight = false;
		}else{
			isLight = true;
		}
		// In this layout the FM text takes the set_title label and, in onClick, the
		// mode-8/AlarmFragment path. The setting text shows the about icon, opens SettingFragment
		// and replaces the hidden about icon.
		if(isUS) {
			mFmTV.setText(R.string.set_title);
			mTimerTV.setText(R.string.action_settings);
			about_IM.setVisibility(View.GONE);
			
			mFmTV.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.main_set), null, null);
			mTimerTV.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_about_image), null, null);
		}
		else {
			mFmTV.setText(R.string.fm_title);
			mTimerTV.setText(R.string.set_title);
			about_IM.setVisibility(View.VISIBLE);
			
			mFmTV.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.main_fm), null, null);
			mTimerTV.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.main_set), null, null);
		}
		
		if (connectionFragment == null)
	    {
	    	connectionFragment = new ConnectionFragment();
	    }
		//监听音乐播放状态
		mainActivity.setMainMusicPlayerStateChangeListener(new MainActivity.MainMusicPlayerSateChangleListener() {
			
			@Override
			public void onStateChange(boolean isPlaying) {
				if(isPlaying){
					play_station.setText(R.string.home_pause);
					play_station.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_music_pause), null, null);
				}
				else {
					play_station.setText(R.string.home_play);
					play_station.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_music_play), null, null);
				}
			}
		});
		//监听音量改变
		homeSoundListener = new MainActivity.onMainSoundVolueChangleListener() {
			
			@Override
			public void soundChange(int v) {
				// Pads to two digits, so 7 shows as 07 and 31 shows as 31.
				volme_show.setText(String.format("%02d",v));
			}
		};
		// The listener is stored in a field first so that the popup's dismiss handler can hand
		// this same instance back.
		mainActivity.setMainSoundVolumeChangeListener(homeSoundListener);
	}
	
	@Override
	public void onClick(View v) {
		// Without a connection, a tap shows only a toast and no transaction is begun.
		if(v.getId() != R.id.main_tv_link && MainActivity.mBluzManager == null){
			Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
			return;
		}
		// A transaction is begun for every tap that gets past the check. Branches that only send a
		// command or show a toast, such as home_sitch, home_play and volme_show, never commit it.
		FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		switch (v.getId()) {
		
		case R.id.main_tv_scene:
			// This device number has no scene screen, so a toast is shown instead of navigating.
			if((mainActivity.mDeviceNumber == 1112289329) ){
				Toast.makeText(mainActivity, R.string.no_support, Toast.LENGTH_SHORT).show();
			}else{
				ft.replace(R.id.fragment_content, new SceneFragment()).addToBackStack(null).commitAllowingStateLoss();
			}
			break;
		case R.id.main_tv_fm:
			if(isUS ) {
				if(MainActivity.mBluzManager != null){
					// If the device does not yet report mode 8, the first tap only requests that
					// mode. A later tap, once currentMode reads 8, opens AlarmFragment.
					if(mainActivity.currentMode!=8){
						MainActivity.mBluzManager.setMode(8);
					}
					else {
						ft.replace(R.id.fragment_content, new AlarmFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();}
				}
				else {
					Toast.makeText(getActivity(), R.string.nolink, Toast.LENGTH_SHORT).show();}
			}
			else {
				ft.replace(R.id.fragment_content, new FMFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
			}
			break;
		case R.id.main_tv_setting:
			if(isUS) {
				ft.replace(R.id.fragment_content, new SettingFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
			}
			else {
				// Same two-step mode 8 then AlarmFragment flow as the US FM branch.
				if(MainActivity.mBluzManager != null){
					if(mainActivity.currentMode!=8){
						MainActivity.mBluzManager.setMode(8);
					}
					else {
						ft.replace(R.id.fragment_content, new AlarmFragment())
						.addToBackStack(null)
						.commitAllowingStateLoss();
					}
				} 
				else {
					Toast.makeText(getActivity(), R.string.nolink, Toast.LENGTH_SHORT).show();
				}
			}
			break;	
		case R.id.main_tv_link:
			ft.replace(R.id.fragment_content, connectionFragment)
			.addToBackStack(null)
			.commitAllowingStateLoss();
			break;
		case R.id.main_tv_light:
			// The device number that blocks scenes gets WhiteFragment instead of LightFragment.
			if(mainActivity.mDeviceNumber == 1112289329){
				ft.replace(R.id.fragment_content, new WhiteFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
			}else{
				ft.replace(R.id.fragment_content, new LightFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
			}
			
			break;
		case R.id.main_tv_music:
			// Requests mode 0 unless the device already reports it. The music screen opens either
			// way.
			if(MainActivity.mBluzManager != null && mainActivity.currentMode != 0){
				MainActivity.mBluzManager.setMode(0);
			}
			ft.replace(R.id.fragment_content, new MusicFragment())
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
			break;
		case R.id.im_ablout:
			ft.replace(R.id.fragment_content, new SettingFragment())
            .addToBackStack(null)
            .commitAllowingStateLoss();
			break;
		case R.id.home_sitch:
			if(MainActivity.mBluzManager != null){
				int byte_5,byte_6;
				int data = 0x00;
				// Set before either branch, so both commands carry 0x50 in the low byte of data.
				mainActivity.light_Type = 0x50;
				// When isLight is true, rgbData is 0 and data holds only light_Type.
				if(isLight){
					data = mainActivity.light_Type;
					// newData goes into BTEncryption and is then sent as the payload. sendData[1]
					// and sendData[2] become the two int arguments of the custom command.
					int key = BluzManager.buildKey(4, 0x83);
					byte[] newData = new byte[4];
					BTEncryption encryption = new BTEncryption(0, data, newData);
					byte_5 = encryption.sendData[1];
					byte_6 = encryption.sendData[2];
					MainActivity.mBluzManager.sendCustomCommand(key, byte_5, byte_6,newData);
				}else{
					int rgbData = 0;
					
					if(mainActivity.white_color == 0 && mainActivity.yellow_color == 0){
						// Packs R into bits 16 to 23, B into bits 8 to 15 and G into bits 0 to 7.
						// For example, R=0x12, G=0x34 and B=0x56 give 0x125634.
						rgbData =(mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8);
						data = mainActivity.light_Type;}
					else{
						// When white or yellow is set, rgbData stays 0 and data packs yellow at
						// bit 16, white at bit 8 and light_Type below. For example, yellow=0x10
						// and white=0x20 give 0x102050.
						data = (mainActivity.yellow_color << 16) | mainActivity.light_Type | (mainActivity.white_color << 8);}						
					byte[] newData = new byte[4];
					int key = BluzManager.buildKey(4, 0x83);
					BTEncryption encryption = new BTEncryption(rgbData, data, newData);
					byte_5 = encryption.sendData[1];
					byte_6 = encryption.sendData[2];
					MainActivity.mBluzManager.sendCustomCommand(key, byte_5, byte_6,newData);
				}
				// Flips only after a command has been sent.
				isLight = !isLight;
			}
			
			break;
		case R.id.home_play:
			// Calls playMusic(1) while the local player is playing and playMusic(0) otherwise.
			if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
					mainActivity.playMusic(1);
			} else {
					mainActivity.playMusic(0);
			}
			break;
		case R.id.volme_show:
			// 显示声音调节的popwindows
				showSoundPopWind();
			break;

		}

	}
	// 音量调节控件的弹窗
	private void showSoundPopWind(){
		if(MainActivity.mBluzManager == null){
			Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
			return;
		}
		// The popup is built once and then reused. Each time it shows, the seek bar's progress is
		// read from currentSound, and later changes arrive through the popup's volume listener.
		if(soundPopWindows == null){
			View view = LayoutInflater.from(mainActivity).inflate(R.layout.sound_pop_windows, null);
			soundPopWindows = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			soundPopWindows.setFocusable(true);
			final SeekBar mSeekBar = (SeekBar) view.findViewById(R.id.pop_sound_seekbar);
			// The range is 0 to 31. The value reaches the device only when the finger lifts, in
			// onStopTrackingTouch, not on every progress step.
			mSeekBar.setMax(31);
			mSeekBar.setProgress(mainActivity.currentSound);
			mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (MainActivity.mBluzManager != null) {
					MainActivity.mBluzManager.setVolume(seekBar.getProgress());
				}
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
			});
			// Assigned only inside this block, so it is non-null whenever the lines after the
			// block run.
			popSoundListener = new MainActivity.onMainSoundVolueChangleListener() {
				
				@Override
				public void soundChange(int v) {
					if(mSeekBar != null){
						mSeekBar.setProgress(v);
					}
				}
			};
			soundPopWindows.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.bg_color)));
			soundPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					if(mainActivity != null){
						// Hands the activity's volume listener back to the home text, which is
						// rewritten from currentSound.
						mainActivity.setMainSoundVolumeChangeListener(homeSoundListener);
						homeSoundListener.soundChange(mainActivity.currentSound);
					}
				}
			});
			soundPopWindows.setOutsideTouchable(false);
		}
			// Syncs the bar before the popup takes over the listener, because the build step set
			// progress only once.
			popSoundListener.soundChange(mainActivity.currentSound);
			mainActivity.setMainSoundVolumeChangeListener(popSoundListener);
			// about_IM only supplies the window. The popup sits at the window's bottom right, with
			// its own reported width and height as offsets.
			soundPopWindows.showAtLocation(about_IM, Gravity.BOTTOM | Gravity.RIGHT, soundPopWindows.getWidth(), soundPopWindows.getHeight());
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("MainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the play label and the volume text from activity state on each resume, without
		// relying on a listener callback.
		if (mainActivity.mMediaPlayer != null && mainActivity.mMediaPlayer.isPlaying()) {
			play_station.setText(R.string.home_pause);
			play_station.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_music_pause), null, null);
		} else {
			play_station.setText(R.string.home_play);
			play_station.setCompoundDrawablesWithIntrinsicBounds(null,getResources().getDrawable(R.drawable.home_music_play), null, null);
		}
		volme_show.setText(String.format("%02d",mainActivity.currentSound));
		MobclickAgent.onPageStart("MainFragment");
	}
}
