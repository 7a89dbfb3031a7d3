/*
 * Turns taps on a grid of light-effect tiles and moves of a speed seek bar into custom commands
 * sent through the shared BluzManager held statically on MainActivity. Mode, speed and the RGB,
 * yellow and white levels all live on the host MainActivity, so this fragment only reads and
 * writes that shared state and then packs it into two 32-bit words. Each command passes those
 * words through BTEncryption and sends its sendData[1] and sendData[2] plus a fresh 4-byte array
 * under BluzManager.buildKey(4, 131). The selected tile index (clickId) links the click handler to
 * the adapter, which redraws the highlight.
 */
package com.jalbebex.ihip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManager;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Random;

public class EffectFragment extends Fragment {
	private SeekBar speed_SeekBar;
	/**
	 * Grid position of the highlighted tile, or -1 for none. It is set when the view is created
	 * and on each tap, and read by the adapter's getView.
	 */
	private int clickId = -1;

	/**
	 * Host activity holding the shared light state (light_Type, speend, color_R/G/B, yellow_color,
	 * white_color); it is assigned in onCreateView, so it is null before the view exists.
	 */
	private MainActivity mainActivity;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_effect, container, false);
		// The host must be a MainActivity or this cast throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		GridView functionGridView = (GridView) view.findViewById(R.id.function_gridview);
		speed_SeekBar = (SeekBar) view.findViewById(R.id.speend_seekbar);

		// Only the release of the thumb sends a command, so dragging sends nothing until the
		// finger lifts.
		speed_SeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// With no manager nothing happens at all: speend keeps its old value, so the new
				// position is not remembered.
				if (MainActivity.mBluzManager != null){
					// Map the seek bar progress to the speed range of the current light mode
					switch (mainActivity.light_Type) {

						case 0x50:
							// Linear 0..255, truncated: progress 50 gives 50/100*255 = 127.5,
							// stored as 127.
							mainActivity.speend = (int)(seekBar.getProgress()/100.0f * 255);
							break;
						case 0x51:
							// Progress is clamped to 5 below 20 and 30 above 80, and scaled
							// linearly in between: progress 50 gives (30/60*25) = 12.5 → 12, plus
							// 5 = 17.
							if (seekBar.getProgress() < 20){
								mainActivity.speend = 5;
							}else  if (seekBar.getProgress() > 80){
								mainActivity.speend = 30;
							}else {
								mainActivity.speend = (int)((seekBar.getProgress()-20) / 60.0f * 25) + 5;
							}
							break;
						case 0x5a:
						case 0x56:
						case 0x53:
						case 0x5E:
						case 0x5c:
						case 0x5f:
						case 0X52:
						case 0x54:
						case 0x5d:

							// Progress picks a level 0..15 that goes in the high nibble, with the
							// low nibble fixed at 4: progress 50 gives 7.5 → 7, so (7 << 4) | 4 =
							// 0x74; progress 100 gives 0xF4.
							mainActivity.speend = ((int)(seekBar.getProgress()/100.0f * 15) << 4) | 0x4;
							break;
						case 0X5b:
							// Scaled to 0..240 with a floor of 3: progress 1 gives 2.4 → 2, raised
							// to 3; progress 50 gives 120.
							mainActivity.speend = (int) (seekBar.getProgress() / 100.0f*240);
							if (mainActivity.speend < 3) mainActivity.speend = 3;
							// First word: speed in bits 24..31, red in 16..23, blue in 8..15 and
							// green in 0..7. For example, R=0x10, G=0x20, B=0x30 and speed 0x74
							// give 0x74103020, provided each value fits in a byte.
							int buffer1 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
							int buffer2 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8);
							byte[] deHeaderdat1 = new byte[4];
							BTEncryption btEncryption2 = new BTEncryption(buffer1, buffer2, deHeaderdat1);
							MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption2.sendData[1], btEncryption2.sendData[2], deHeaderdat1);
							// This type builds its second word without the top bit and returns
							// here, so the shared send below does not run a second time.
							return;
					}
					// Types that match no case fall through to here with speend left unchanged, so
					// they still resend the current state.
					int buffer1 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
					// Second word layout: yellow in bits 16..23, white in 8..15, light type in
					// 0..7, with the top bit set except for 0x5f, whose tile sends it without.
					int buffer2 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | (mainActivity.light_Type == 0x5f ? 0 : 0x80000000);
					// A new 4-byte array is made for each command; it goes into the BTEncryption
					// constructor and then becomes the last argument of sendCustomCommand.
					byte[] deHeaderdat1 = new byte[4];
					BTEncryption btEncryption2 = new BTEncryption(buffer1, buffer2, deHeaderdat1);
					MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption2.sendData[1], btEncryption2.sendData[2], deHeaderdat1);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});

		// The order of these twelve tiles is the grid position that the click switch and the
		// clickId mapping below depend on; moving one means changing both.
		ArrayList<functionBean> beanArrayList = new ArrayList<functionBean>();
		beanArrayList.add(new functionBean(R.drawable.emergency, R.string.effect_01));
		beanArrayList.add(new functionBean(R.drawable.frsc_pattern_01, R.string.effect_02));
		beanArrayList.add(new functionBean(R.drawable.frsc_pattern_13, R.string.effect_03));

		beanArrayList.add(new functionBean(R.drawable.jianbian, R.string.effect_04));

		beanArrayList.add(new functionBean(R.drawable.dcson, R.string.effect_05));

		beanArrayList.add(new functionBean(R.drawable.xindong, R.string.effect_06));

		beanArrayList.add(new functionBean(R.drawable.modes_1, R.string.effect_07));

		beanArrayList.add(new functionBean(R.drawable.modes_2, R.string.effect_08));

		beanArrayList.add(new functionBean(R.drawable.mode_4, R.string.effect_09));

		beanArrayList.add(new functionBean(R.drawable.mode_5, R.string.effect_010));

		beanArrayList.add(new functionBean(R.drawable.mode_6, R.string.effect_011));

		beanArrayList.add(new functionBean(R.drawable.mode_3, R.string.effect_012));

		// This maps the current light type back to its tile so the active mode shows highlighted
		// when the view is built. It is the inverse of the types set in the click switch. An
		// unmatched type leaves clickId at -1, and then no tile is highlighted.
		if (mainActivity.light_Type == 0x52) {
			clickId = 0;
		}else if (mainActivity.light_Type == 0x54) {
			clickId = 2;
		}else if (mainActivity.light_Type == 0x53) {
			clickId = 1;
		}else if (mainActivity.light_Type == 0x5c) {
			clickId = 3;
		}else if (mainActivity.light_Type == 0x51) {
			clickId = 4;
		}else if (mainActivity.light_Type == 0x56) {
			clickId = 5;
		}else if (mainActivity.light_Type == 0x5E) {
			clickId = 6;
		}else if (mainActivity.light_Type == 0x5b) {
			clickId = 7;
		}else if (mainActivity.light_Type == 0x5f) {
			clickId = 8;
		}else if (mainActivity.light_Type == 0x5a) {
			clickId = 9;
		}else if (mainActivity.light_Type == 0x5d) {
			clickId = 10;
		}

		final functiongridViewAdapter adapter = new functiongridViewAdapter(beanArrayList);
		functionGridView.setAdapter(adapter);
		functionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// If the colour is all black, every tile except position 4 first gets a random
				// colour so the effect shows. nextInt(255) yields 0..254 per channel. Nothing
				// changes while disconnected.
				if (mainActivity.color_R == 0 && mainActivity.color_G == 0 && mainActivity.color_B == 0 && position != 4) {
					if (MainActivity.mBluzManager != null) {
						mainActivity.color_R = new Random().nextInt(255);
						mainActivity.color_G = new Random().nextInt(255);
						mainActivity.color_B = new Random().nextInt(255);
					}
				}

				// Switching to an effect turns the yellow and white channels off. They are zeroed
				// before buffer3 is built, so those bytes are 0, and this word carries neither a
				// speed byte nor the top bit.
				if (mainActivity.white_color !=0 || mainActivity.yellow_color != 0) {
					mainActivity.white_color = 0;
					mainActivity.yellow_color = 0;

					int buffer2 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) ;
					int buffer3 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) ;
					byte[] deHeaderdat2 = new byte[4];
					BTEncryption btEncryption3 = new BTEncryption(buffer2, buffer3, deHeaderdat2);
					// The shared yellow/white levels are cleared even when no manager is
					// connected; only the send is skipped.
					if (MainActivity.mBluzManager != null) {
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption3.sendData[1], btEncryption3.sendData[2], deHeaderdat2);
					}
				}

				rotateAnim(view);

				// The highlight moves before the connection check, so a tap while disconnected
				// still highlights the tile even though light_Type is not changed.
				clickId = position;
				adapter.notifyDataSetChanged();
				// Positions 0 to 10 each follow the same steps: check the link, set a light type,
				// pack the current state with speend in the top byte, send, and toast. Position 11
				// sends nothing.
				switch (position) {
					case 0:
						// Without a connection the tap only shows the no-link toast, and
						// light_Type keeps its previous value.
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x52;

						int buffer1 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						// The top bit of the second word is set for positions 0 to 6, 9 and 10,
						// and left clear for 7 and 8.
						int buffer2 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat1 = new byte[4];
						BTEncryption btEncryption1 = new BTEncryption(buffer1, buffer2, deHeaderdat1);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption1.sendData[1], btEncryption1.sendData[2], deHeaderdat1);

						Toast.makeText(mainActivity, R.string.effect_01_n, Toast.LENGTH_SHORT).show();
						break;
					case 1:

						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x53;

						int buffer3 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer4 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat2 = new byte[4];
						BTEncryption btEncryption2 = new BTEncryption(buffer3, buffer4, deHeaderdat2);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption2.sendData[1], btEncryption2.sendData[2], deHeaderdat2);

						Toast.makeText(mainActivity, R.string.effect_03_n, Toast.LENGTH_SHORT).show();
						break;
					case 2:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x54;

						int buffer5 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer6 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat3 = new byte[4];
						BTEncryption btEncryption3 = new BTEncryption(buffer5, buffer6, deHeaderdat3);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption3.sendData[1], btEncryption3.sendData[2], deHeaderdat3);

						Toast.makeText(mainActivity, R.string.effect_02_n, Toast.LENGTH_SHORT).show();
						break;
					case 3:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x5c;

						int buffer7 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer8 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat4 = new byte[4];
						BTEncryption btEncryption4 = new BTEncryption(buffer7, buffer8, deHeaderdat4);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption4.sendData[1], btEncryption4.sendData[2], deHeaderdat4);

						Toast.makeText(mainActivity, R.string.effect_04_n, Toast.LENGTH_SHORT).show();
						break;
					case 4:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x51;
						int buffer9 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer10 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat5 = new byte[4];
						BTEncryption btEncryption5 = new BTEncryption(buffer9, buffer10, deHeaderdat5);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption5.sendData[1], btEncryption5.sendData[2], deHeaderdat5);

						Toast.makeText(mainActivity, R.string.effect_05_n, Toast.LENGTH_SHORT).show();
						break;
					case 5:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x56;
						int buffer11 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer12 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat6 = new byte[4];
						BTEncryption btEncryption6 = new BTEncryption(buffer11, buffer12, deHeaderdat6);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption6.sendData[1], btEncryption6.sendData[2], deHeaderdat6);

						Toast.makeText(mainActivity, R.string.effect_06_n, Toast.LENGTH_SHORT).show();
						break;
					case 6:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x5E;

						int buffer13 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer14 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat7 = new byte[4];
						BTEncryption btEncryption7 = new BTEncryption(buffer13, buffer14, deHeaderdat7);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption7.sendData[1], btEncryption7.sendData[2], deHeaderdat7);

						Toast.makeText(mainActivity, R.string.effect_07_n, Toast.LENGTH_SHORT).show();
						break;
					case 7:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0X5b;

						int buffer15 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						// This case sends without the top bit, as the seek-bar path does for the
						// same type.
						int buffer16 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8);
						byte[] deHeaderdat8 = new byte[4];
						BTEncryption btEncryption8 = new BTEncryption(buffer15, buffer16, deHeaderdat8);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption8.sendData[1], btEncryption8.sendData[2], deHeaderdat8);

						Toast.makeText(mainActivity, R.string.effect_08_n, Toast.LENGTH_SHORT).show();
						break;
					case 8:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x5f;

						int buffer17 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						// This case sends without the top bit, which matches the 0x5f exception in
						// the seek-bar path.
						int buffer18 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) ;
						byte[] deHeaderdat9 = new byte[4];
						BTEncryption btEncryption9 = new BTEncryption(buffer17, buffer18, deHeaderdat9);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption9.sendData[1], btEncryption9.sendData[2], deHeaderdat9);

						Toast.makeText(mainActivity, R.string.effect_09_n, Toast.LENGTH_SHORT).show();
						break;
					case 9:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x5a;

						int buffer19 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer20 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat10 = new byte[4];
						BTEncryption btEncryption10 = new BTEncryption(buffer19, buffer20, deHeaderdat10);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption10.sendData[1], btEncryption10.sendData[2], deHeaderdat10);

						Toast.makeText(mainActivity, R.string.effect_010_n, Toast.LENGTH_SHORT).show();
						break;
					case 10:
						if (MainActivity.mBluzManager == null) {
							Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT).show();
							break;
						}
						mainActivity.light_Type = 0x5d;

						int buffer21 = (mainActivity.color_R << 16) | mainActivity.color_G | (mainActivity.color_B << 8) | (mainActivity.speend << 24);
						int buffer22 = (mainActivity.yellow_color << 16) | (mainActivity.light_Type) | (mainActivity.white_color << 8) | 0x80000000;
						byte[] deHeaderdat11 = new byte[4];
						BTEncryption btEncryption11 = new BTEncryption(buffer21, buffer22, deHeaderdat11);
						MainActivity.mBluzManager.sendCustomCommand(BluzManager.buildKey(4, 131), btEncryption11.sendData[1], btEncryption11.sendData[2], deHeaderdat11);

						Toast.makeText(mainActivity, R.string.effect_011_n, Toast.LENGTH_SHORT).show();
						break;
					// The last tile sends no command and only shows a message.
					case 11:
						Toast.makeText(mainActivity, R.string.more_mode, Toast.LENGTH_SHORT).show();
						break;
				}
			}

		});

		return view;
	}
	/**
	 * Pulses a tapped tile over 800 ms. The animator runs a float from 1.0 down to 0.5 and back,
	 * and on each update the listener copies the value into the view's alpha and both scale axes,
	 * so the tile fades and shrinks to half and then returns.
	 */
	private void rotateAnim(final View v){
		ObjectAnimator animator =  ObjectAnimator.ofFloat(v,"hdr",1.0f,0.5f,1.0f).setDuration(800);
		animator.start();
		animator.addUpdateListener(new ValueAnimator.
				AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ObjectAnimator.ofFloat produces boxed Float values, so this cast matches the
				// values the animator hands out.
				float cVal =  (Float) animation.getAnimatedValue();
				v.setAlpha(cVal);
				v.setScaleX(cVal);
				v.setScaleY(cVal);
			}
		});

	}
	/**
	 * Immutable pair of resource ids for one tile, a drawable and a string label.
	 */
	private class functionBean {
		private int imageId;
		private int name;

		public functionBean(int imageId, int name) {
			this.imageId = imageId;
			this.name = name;
		}

		public int getName() {
			return name;
		}
		public int getImageId(){
			return imageId;
		}
	}
	/**
	 * Grid adapter over the fixed tile list; the item id is just the position. It reads the outer
	 * clickId to decide which cell gets the selection background.
	 */
	private class functiongridViewAdapter extends BaseAdapter {
		private ArrayList<functionBean> beanArrayList;
		private LayoutInflater inflater;
		public functiongridViewAdapter(ArrayList<functionBean> beanArrayList){
			this.beanArrayList = beanArrayList;
			inflater = LayoutInflater.from(mainActivity);
		}
		@Override
		public int getCount() {
			return beanArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return beanArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null){
				// A null parent means the item root's layout params are not resolved against the
				// grid.
				convertView = inflater.inflate(R.layout.function_gridview_item, null);
				holder = new Holder();
				holder.textView = (TextView) convertView.findViewById(R.id.function_mode_textView);
				holder.imageView = (ImageView) convertView.findViewById(R.id.mode_image);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}

			holder.textView.setText(beanArrayList.get(position).getName());
			// The separate ImageView is hidden, and the tile's drawable is shown above the label
			// as the TextView's top compound drawable.
			holder.imageView.setVisibility(View.GONE);
			holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, beanArrayList.get(position).getImageId(), 0, 0);

			// The background is set or cleared on every bind, so a recycled view never keeps a
			// stale highlight from another position.
			if (clickId == position) {
				holder.textView.setBackground(mainActivity.getResources().getDrawable(R.drawable.effect_buttonstyle_check_click_bg));
			}else {
				holder.textView.setBackground(null);
			}


			return convertView;
		}
		private class Holder {
			private TextView textView;
			private ImageView imageView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The seek bar is set directly from the stored speend value each time the fragment
		// resumes.
		speed_SeekBar.setProgress(mainActivity.speend);
		// This page start pairs with the onPageEnd call in onPause under the same name, so the
		// time spent on this page is tracked between resume and pause.
		MobclickAgent.onPageStart("EffectFragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("EffectFragment");
	}
}
