/*
 * Hosts two music pages in a swipeable pager, a pushed-music page and a card page, and keeps the
 * two tab buttons' colours in step with whichever page is showing, whether it was reached by a
 * tap, a swipe or a mode change reported by MainActivity. Tapping a tab also asks the device
 * manager to switch mode when the activity is not already in that mode. The EQ icon opens a popup
 * list of seven switches whose states are stored under the keys "eq0" to "eq6" in the
 * "toggleState" preferences. Each change is saved, and while switch 0 is on the combined effect
 * flags are sent to the device.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalbebex.myswitch.ToggleButton;
import com.jalbebex.widget.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MusicFragment extends Fragment implements View.OnClickListener {
	private Button MuButton, TFButton;
	private CustomViewPager viewPager;
	private CardMusicFragment cardMusicFragment;
	private MainActivity mainActivity;
	private PopupWindow pop;
	/**
	 * One slot per option in eqNames. Index 0 is the master EDA switch, and indexes 1 to 6 are the
	 * effects it enables.
	 */
	private ToggleButton[] mToggleButton = new ToggleButton[7];
	/**
	 * Row labels for the EQ popup. The list is filled once, on the first open, so its size is 0
	 * until then and 7 afterwards.
	 */
	private ArrayList<String> eqNames = new ArrayList<String>();
	/**
	 * Set in onCreateView and shared by every row's toggle listener, which both writes and reads
	 * the switch states through it.
	 */
	private SharedPreferences sharedPreferences;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music, container, false);
		mainActivity = (MainActivity) getActivity();
		viewPager = (CustomViewPager) view.findViewById(R.id.music_vPager);
		MuButton = (Button) view.findViewById(R.id.music_Button);
		TFButton = (Button) view.findViewById(R.id.card_Button);
		MuButton.setOnClickListener(this);
		TFButton.setOnClickListener(this);
		ArrayList<Fragment> fragmentArrayList=new ArrayList<Fragment>();
		PushMusicFragment pushMusicFragment = new PushMusicFragment();
		cardMusicFragment = new CardMusicFragment();
		fragmentArrayList.add(pushMusicFragment);
		fragmentArrayList.add(cardMusicFragment);
		FragmentViewPagerAdapter adapter=new FragmentViewPagerAdapter(getFragmentManager(), viewPager, 
				fragmentArrayList, null);
	
		view.findViewById(R.id.music_back_Button_Image).setOnClickListener(this);
		view.findViewById(R.id.music_eqset_Image).setOnClickListener(this);
		// Opens straight on the card page only when the activity is already in mode 1 and a card
		// is present. Otherwise the pager stays on page 0 with the default tab styling.
		if(mainActivity.currentMode==1&&mainActivity.hasCard){
			cardMusicFragment.prepareCardMode();
			viewPager.setCurrentItem(1);
			MuButton.setTextColor(getResources().getColor(android.R.color.white));
			MuButton.setBackgroundResource(R.drawable.linear_button_bg);
			TFButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
			TFButton.setBackgroundResource(R.drawable.annular_button_bg_click);		
		}
		// Swipes land here, so the tab highlight follows the page even when no button was tapped.
		// Any position other than 0 is styled as the card page.
		adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
			
			@Override
			public void onExtraPageSelected(int position) {
				if(position==0){
					MuButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					MuButton.setBackgroundResource(R.drawable.linear_button_bg_click);
					TFButton.setTextColor(getResources().getColor(android.R.color.white));
					TFButton.setBackgroundResource(R.drawable.annular_button_bg);
				}else{
					MuButton.setTextColor(getResources().getColor(android.R.color.white));
					MuButton.setBackgroundResource(R.drawable.linear_button_bg);
					TFButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					TFButton.setBackgroundResource(R.drawable.annular_button_bg_click);
				}
				
			}
		});
		// Mode changes from the activity move the pager and restyle the tabs. Position 1 also
		// prepares the card page, matching the startup path above. Positions other than 0 and 1
		// are ignored.
		mainActivity.setOnModeChangeListener(new MainActivity.OnmodeChangleListener() {
			public void onModeChange(int position) {
				if (position == 0) {
					MuButton.setTextColor(mainActivity.getResources().getColor(
							android.R.color.holo_blue_light));
					MuButton.setBackgroundResource(R.drawable.linear_button_bg_click);
					TFButton.setTextColor(mainActivity.getResources().getColor(
							android.R.color.white));
					TFButton.setBackgroundResource(R.drawable.annular_button_bg);
					viewPager.setCurrentItem(0);
				} else if (position == 1) {
					// playMusic(1) is called only when the player exists and is playing, and that
					// happens before the card page is prepared.
					if(mainActivity.mMediaPlayer!=null&&mainActivity.mMediaPlayer.isPlaying()){
						mainActivity.playMusic(1);
					}
					cardMusicFragment.prepareCardMode();
					viewPager.setCurrentItem(1);
					MuButton.setTextColor(mainActivity.getResources().getColor(
							android.R.color.white));
					MuButton.setBackgroundResource(R.drawable.linear_button_bg);
					TFButton.setTextColor(mainActivity.getResources().getColor(
							android.R.color.holo_blue_light));
					TFButton.setBackgroundResource(R.drawable.annular_button_bg_click);
			
				}
				
			}
		});
		// This is the same preferences file that the EQ rows read, so switch states survive
		// closing the popup and rebuilding this fragment.
		sharedPreferences = mainActivity.getSharedPreferences("toggleState", Context.MODE_PRIVATE);
		return view;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.music_Button:
			MuButton.setTextColor(mainActivity.getResources().getColor(
					android.R.color.holo_blue_light));
			MuButton.setBackgroundResource(R.drawable.linear_button_bg_click);
			TFButton.setTextColor(mainActivity.getResources().getColor(
					android.R.color.white));
			TFButton.setBackgroundResource(R.drawable.annular_button_bg);
			viewPager.setCurrentItem(0);
			// Mode 0 is requested only when a manager exists and the activity is not already in
			// mode 0, so tapping the current tab again sends nothing.
			if(MainActivity.mBluzManager!=null&&mainActivity.currentMode!=0){
				MainActivity.mBluzManager.setMode(0);
			}

			break;
		case R.id.card_Button:
			MuButton.setTextColor(mainActivity.getResources().getColor(
					android.R.color.white));
			MuButton.setBackgroundResource(R.drawable.linear_button_bg);
			TFButton.setTextColor(mainActivity.getResources().getColor(
					android.R.color.holo_blue_light));
			TFButton.setBackgroundResource(R.drawable.annular_button_bg_click);
			// Mode 1 needs a card. Without one the mode is left alone and a toast is shown, but
			// the pager still moves to the card page.
			if(MainActivity.mBluzManager!=null&&mainActivity.currentMode!=1&&mainActivity.hasCard){
				MainActivity.mBluzManager.setMode(1);		
			}
			if(!mainActivity.hasCard){
				Toast.makeText(getActivity(), R.string.nocards, Toast.LENGTH_SHORT).show();
			}
			viewPager.setCurrentItem(1);

			break;
		case R.id.music_back_Button_Image:
			getFragmentManager().popBackStack();
			break;
		case R.id.music_eqset_Image:
			showEqSettingWind();
             
			break;
		default:
			break;
		}

	}
	/**
	 * Does nothing when no device manager exists. Each call builds a new popup and a new adapter,
	 * so the rows and their listeners are rebuilt from the stored preferences every time.
	 */
	private void showEqSettingWind() {
		if(MainActivity.mBluzManager!=null){
			if(eqNames.size()==0){
				eqNames.add("EDA音效");
				eqNames.add("低音增强");
				eqNames.add("高音增强");
				eqNames.add("多段参数均衡器");
				eqNames.add("动态范围控制");
				eqNames.add("音效增强");
				eqNames.add("音效减弱");	
			}
	
			View popView = LayoutInflater.from(mainActivity).inflate(R.layout.seteq_layout, null);
			pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pop.setAnimationStyle(R.style.popwin_anim_style);  
			pop.setFocusable(true);
			pop.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.seven_color)));
			pop.setOutsideTouchable(false);
			ListView mListView=(ListView) popView.findViewById(R.id.myeqset_list);
			mListView.setAdapter(new EqSetAdapter());
			pop.showAtLocation(viewPager, Gravity.BOTTOM , 0, -(popView.getHeight()/2));
		}
		
	}
	/**
	 * Binds each label in eqNames to a row with a switch. Each row reads its state from
	 * preferences when bound and writes it back on every toggle.
	 */
	private class EqSetAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return eqNames.size();
		}

		@Override
		public Object getItem(int position) {

			return eqNames.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		// One view type a row, so a scrolled row's view is never reused for another row and
		// mToggleButton[position] stays that row's switch.
		@Override
		public int getViewTypeCount() {

			return eqNames.size();
		}

		@Override
		public int getItemViewType(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(mainActivity).inflate(
						R.layout.eqset_listitem, null);
				holder.name = (TextView) convertView.findViewById(R.id.eqname);
				holder.toggleButton = (ToggleButton) convertView
						.findViewById(R.id.state_toggleButton);
				// The switch is stored only when a row's view is first built. Rows never built
				// stay null, which is why the master-switch loops check for null.
				mToggleButton[position] = holder.toggleButton;
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.name.setText(eqNames.get(position));
			SharedPreferences preferences = mainActivity.getSharedPreferences(
					"toggleState", Context.MODE_PRIVATE);
			boolean isOpen;
			// The key is "eq" plus the row index, so row 3 reads "eq3". A key that was never set
			// reads as off.
			isOpen = preferences.getBoolean("eq" + position, false);
			if (isOpen) {
				holder.toggleButton.setToggleOn();
			} else {
				holder.toggleButton.setToggleOff();
			}
			holder.toggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

				@Override
				public void onToggle(boolean on) {
					if (on) {
						if (position == 0) {
							// Turning the master (row 0) on re-enables rows 1 to 6 that have been
							// built. Turning it off, below, disables them.
							for (int i = 1; i < 7; i++) {
								if (mToggleButton[i] != null)
									mToggleButton[i].setEnabled(true);
							}
						}
						// commit() writes synchronously, so the read of "eq0" just below already
						// sees this change.
						sharedPreferences.edit()
								.putBoolean("eq" + position, true).commit();
						
					} else {
						if (position == 0) {
							for (int i = 1; i < 7; i++) {
								if (mToggleButton[i] != null)
									mToggleButton[i].setEnabled(false);
							}
						}
						sharedPreferences.edit()
								.putBoolean("eq" + position, false).commit();
					}
					// Settings reach the device only while the master switch is on. Changes made
					// while it is off are kept in preferences only. The states are read from the
					// preferences, which also hold the rows not yet shown.
					if (sharedPreferences.getBoolean("eq0", false)) {// EDA音效开启
						// Each enabled effect adds its own distinct power of two. surround and esp
						// have no row, so they stay 0.
						int vbass = 0;		
						int treble = 0;
						int surround = 0;
						int esp = 0;
						int peq = 0;
						int drc = 0;
						int daeEnhancement=0;
						int daeAttenuation=0;
						if (sharedPreferences.getBoolean("eq1", false)) {
							vbass = 1;
						}
						if (sharedPreferences.getBoolean("eq2", false)) {
							treble = 2;
						}
						if (sharedPreferences.getBoolean("eq3", false)) {
							peq = 16;
						}
						if (sharedPreferences.getBoolean("eq4", false)) {
							drc = 32;
						}
						if (sharedPreferences.getBoolean("eq5", false)) {
							daeEnhancement = 64;
						}
						if (sharedPreferences.getBoolean("eq6", false)) {
							daeAttenuation = 128;
						}
						// For example, rows 1, 3 and 5 on gives 1 + 16 + 64 = 81, and all six on
						// gives 1 + 2 + 16 + 32 + 64 + 128 = 243.
						int opts = vbass + treble + surround + esp + peq
								+ drc+daeEnhancement+daeAttenuation;
						MainActivity.mBluzManager.setDAEEQMode(opts);

					}
				}
			});
			return convertView;
		}

		class Holder {
			private TextView name;
			private ToggleButton toggleButton;
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics library records the time spent on
		// this page.
		MobclickAgent.onPageStart("MusicFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MusicFragment");
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters the mode listener set in onCreateView, so the activity stops calling into
		// this fragment's released views.
		mainActivity.setOnModeChangeListener(null);
		sharedPreferences.edit().clear();
	}

}
