/*
 * Shows the song list and playback controls for music on a card in the connected device, driven
 * through the IMusicManager returned by MainActivity.mBluzManager. prepareCardMode gets the
 * manager, and its onReady callback either reuses the song list cached in CardMusicDbHelper for
 * the same device address or refetches it through the handler loop, five entries per request. The
 * manager's callbacks then keep the current index, time texts, seek bar, play icon and loop icon
 * in step, and a self-reposting handler message advances the progress display. prepareCardMode
 * must run after onViewCreated and onCreateView, because onReady uses the list view and
 * mainActivity.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IMusicManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CardMusicFragment extends Fragment implements View.OnClickListener {
	private ImageView loopMode, im_play, im_sound;
	private PopupWindow soundPopWindows;
	// Moves the popup's seek bar; set on the activity each time the popup shows.
	private MainActivity.onMainSoundVolueChangleListener soundListener;
	private SeekBar playtimeSeekBar;
	private ListView musicList_ListView;
	private TextView currtime, totalTime;
	private IMusicManager mMusicManager;
	private TFMusicListAdapter myadapter;
	private int loopID = 0;// 记录播放模式的变量
	/**
	 * Written from each onChanged callback with the device's entry index; being static, it is
	 * shared by every instance of this class.
	 */
	public static int currID = -1;
	/**
	 * Stays -1 until the first onStateChanged; onClick calls play only when this is 2 and calls
	 * pause for any other value, including -1.
	 */
	public int mPlayState = -1;
	/**
	 * Built once in onCreate, shown by prepareCardMode while the list loads, and closed by the
	 * fetch loop, onReady, onPause or onDestroyView.
	 */
	private ProgressDialog mProgressDialog;
 // PListEntry 目录歌曲对象
	public List<BluzManagerData.PListEntry> mPListEntryList;
	private MainActivity mainActivity;
	private static final int MESSAGE_REFRESH_UI = 1;
	private static final int MESSAGE_GET_PLISTENTRYLOOP = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The loading text set here is replaced by prepareCardMode before the dialog is first
		// shown.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog
					.setMessage(getResources().getString(R.string.card_music_loading));
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_card, container, false);
		// The host must be a MainActivity; any other activity makes this cast throw
		// ClassCastException.
		mainActivity = (MainActivity) getActivity();
		return view;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {

		playtimeSeekBar = (SeekBar) v.findViewById(R.id.play_seekbar);
		im_sound = (ImageView) v
				.findViewById(R.id.music_fragment_sound_imageView);
		im_sound.setOnClickListener(this);

		loopMode = (ImageView) v.findViewById(R.id.play_mode_imageView);
		loopMode.setOnClickListener(this);

		im_play = (ImageButton) v.findViewById(R.id.music_play);
		im_play.setOnClickListener(this);
		v.findViewById(R.id.music_rewind).setOnClickListener(this);
		v.findViewById(R.id.music_foward).setOnClickListener(this);

		currtime = (TextView) v.findViewById(R.id.play_current_time);
		totalTime = (TextView) v.findViewById(R.id.play_total_time);

		musicList_ListView = (ListView) v.findViewById(R.id.tfmusic_list);

		musicList_ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Device entries are numbered from 1 (getPList also starts at size()+1),
						// so list row 0 selects entry 1.
						mMusicManager.select(position + 1);
					}
				});

		playtimeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				playtimeSeekBar.setProgress(progress);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.music_rewind:
			if (mMusicManager == null) {
				Toast.makeText(getActivity(), R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else if (mMusicManager != null) {
				mMusicManager.previous();
			}
			break;

		case R.id.music_play:
			if (mMusicManager == null) {
				Toast.makeText(getActivity(), R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else {
				// Only state 2 resumes with play; every other state, including -1 before any
				// report, sends pause.
				if (mPlayState == 2) {
					mMusicManager.play();
				} else {
					mMusicManager.pause();
				}

			}
			break;

		case R.id.music_foward:
			if (mMusicManager == null) {
				Toast.makeText(getActivity(), R.string.link_error,
						Toast.LENGTH_SHORT).show();
			} else if (mMusicManager != null) {
				mMusicManager.next();
			}
			break;

		case R.id.music_fragment_sound_imageView:
			showSoundPopWind();
			break;

		// 循环播放模式切换
		case R.id.play_mode_imageView:// 播放音类别切换
			if (mMusicManager == null) {
				Toast.makeText(getActivity(), R.string.link_error,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// Each tap moves to the next of three icons, sending device mode 0, 3 or 1. Example:
			// loopID 0 becomes 1 and sends 3 with the random icon; next tap gives 2, sending 1
			// with the single icon; then 3 % 3 = 0 sends 0. onLoopChanged resets loopID so the
			// cycle follows changes made on the device.
			loopID++;
			switch (loopID % 3) {
			case 0:// 循环播放全部
				loopMode.setImageResource(R.drawable.shunxu_image);
				mMusicManager.setLoopMode(0);
				break;
			case 1:// 随机播放全部
				loopMode.setImageResource(R.drawable.suiji_image_bg);
				mMusicManager.setLoopMode(3);
				break;
			case 2:// 循环播放单首
				loopMode.setImageResource(R.drawable.single);
				mMusicManager.setLoopMode(1);
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing while MainActivity.mBluzManager is null. Otherwise it shows the dialog,
	 * requests the music manager and registers entry and state callbacks on the manager it
	 * returns.
	 */
	public void prepareCardMode() {

		if (MainActivity.mBluzManager != null) {

			if (mProgressDialog != null) {
				mProgressDialog.setMessage(getResources().getString(
						R.string.list_perp));
				mProgressDialog.show();// 提示对话框
			}
			mMusicManager = MainActivity.mBluzManager
					.getMusicManager(new BluzManagerData.OnManagerReadyListener() {

						@Override
						public void onReady() {
							// Empties the list from an earlier connection so old songs vanish from
							// the screen before the new list is chosen.
							if (mPListEntryList != null) {
								mPListEntryList.clear();
								if (myadapter != null)
									myadapter.notifyDataSetChanged();

							}
							String DeviceAddressStr = mainActivity
									.getBluzConnector().getConnectedDevice()
									.getAddress();
							SharedPreferences sp = mainActivity
									.getSharedPreferences("setting",
											mainActivity.MODE_PRIVATE);
							String oldAddress = sp.getString("DeviceAddress",
									"");

							// The address saved in the "setting" preferences is written only after
							// a full fetch has been stored in the database, so a match means the
							// cached songs were read from this device.
							if (oldAddress.equals(DeviceAddressStr)) {
								CardMusicDbHelper helper = new CardMusicDbHelper(
										mainActivity);
								mPListEntryList = helper
										.getAllMusic(helper);
								// An empty or missing cache is treated like a new device: start
								// from an empty list and fetch everything.
								if (mPListEntryList == null
										|| mPListEntryList.size() == 0) {
									// Makes the loading dialog non-cancelable while songs are
									// fetched one batch after another.
									if (mProgressDialog != null
											&& mProgressDialog.isShowing())
										mProgressDialog.setCancelable(false);
									mPListEntryList = new ArrayList<BluzManagerData.PListEntry>();
									myadapter = new TFMusicListAdapter(
											mainActivity, mPListEntryList);
									musicList_ListView.setAdapter(myadapter);
									mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);

								} else {
									// 从数据库返回的歌曲数量和存储卡的歌曲数量一致，不再请求存储卡一首一首请求歌曲
									if (mMusicManager == null
											|| mPListEntryList.size() == mMusicManager
													.getPListSize()) {
										musicList_ListView.setEnabled(true);
										myadapter = new TFMusicListAdapter(
												mainActivity, mPListEntryList);
										musicList_ListView.setAdapter(myadapter);

										if (mProgressDialog != null
												&& mProgressDialog.isShowing()) {
											mProgressDialog.dismiss();
										}
									} else {

										if (mProgressDialog != null
												&& mProgressDialog.isShowing())
											mProgressDialog
													.setCancelable(false);
										mPListEntryList = new ArrayList<BluzManagerData.PListEntry>();
										myadapter = new TFMusicListAdapter(
												mainActivity, mPListEntryList);
										musicList_ListView.setAdapter(myadapter);
										mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);

									}
								}

							} else {
								// 没连接过这个设备，需要重新请求歌曲列表
								if (mProgressDialog != null
										&& mProgressDialog.isShowing())
									mProgressDialog.setCancelable(false);
								// The handler loop appends to this fresh list in place, and the
								// adapter built here shows those additions when notified.
								mPListEntryList = new ArrayList<BluzManagerData.PListEntry>();
								myadapter = new TFMusicListAdapter(mainActivity,
										mPListEntryList);
								musicList_ListView.setAdapter(myadapter);
								mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);

							}

						}
					});

			// 设置歌曲信息监听回调
			mMusicManager
					.setOnMusicEntryChangedListener(new BluzManagerData.OnMusicEntryChangedListener() {
						@Override
						public void onChanged(BluzManagerData.MusicEntry musicEntry) {
							currID = musicEntry.index;
							refreshUIWidget(musicEntry);
							if (myadapter != null) {
								myadapter.notifyDataSetChanged();
							}

						}
					});
			// 设置播放状态监听回调
			mMusicManager
					.setOnMusicUIChangedListener(new BluzManagerData.OnMusicUIChangedListener() {

						@Override
						public void onStateChanged(int playstate) {
							// Kept so onClick knows whether to send play or pause.
							mPlayState = playstate;
							updateStateChanged(mPlayState);
						}

						@Override
						public void onLoopChanged(int loopmode) {
							// Device modes 0, 3 and 1 are icons 0, 1 and 2, as onClick sends them.
							loopID = loopmode == 3 ? 1 : loopmode == 1 ? 2 : 0;
							loopMode.setImageResource(loopID == 1 ? R.drawable.suiji_image_bg
									: loopID == 2 ? R.drawable.single : R.drawable.shunxu_image);
						}
					});
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * both message kinds touch views on that thread.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MESSAGE_REFRESH_UI:
				currtime.setText(MusicData.showTime(mMusicManager
						.getCurrentPosition()));
				playtimeSeekBar.setProgress(mMusicManager.getCurrentPosition());
				// Reposts itself every 300 ms to keep the time text and seek bar moving, until
				// onDestroyView removes it.
				mHandler.sendEmptyMessageDelayed(MESSAGE_REFRESH_UI, 300);
				break;

			case MESSAGE_GET_PLISTENTRYLOOP:
				// Requests the next batch of at most five, starting at the next 1-based index.
				// Example: 12 of 30 loaded gives getPList(13, 5); 12 of 14 loaded gives
				// getPList(13, 2). Each reply posts this message again, so the loop runs until the
				// sizes match.
				if (mPListEntryList.size() < mMusicManager.getPListSize()) {
					int left = mMusicManager.getPListSize()
							- mPListEntryList.size();
					mMusicManager.getPList(
							mPListEntryList.size() + 1,
							left >= 5 ? 5 : left, 
									mOnPListEntryReadyListener);
				} else if (mPListEntryList.size() == mMusicManager
						.getPListSize()) {
					musicList_ListView.setEnabled(true);

					// Once the list is complete, the device address and all entries are saved, so
					// the next connection to the same device can skip the fetch if the counts
					// still agree.
					String DeviceAddressStr = mainActivity.getBluzConnector()
							.getConnectedDevice().getAddress();
					SharedPreferences sp = getActivity().getSharedPreferences(
							"setting", getActivity().MODE_PRIVATE);
					SharedPreferences.Editor ed = sp.edit();
					ed.putString("DeviceAddress", DeviceAddressStr);
					ed.commit();
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setCancelable(false);
					}
					CardMusicDbHelper helper = new CardMusicDbHelper(
							getActivity());
					helper.setMusic(mPListEntryList, helper);

					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.cancel();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Appends each batch, shows the total and loaded counts in the dialog, then posts the next
	 * loop step. Only one getPList request is in flight at a time, because the next one is sent
	 * only after a reply arrives.
	 */
	private BluzManagerData.OnPListEntryReadyListener mOnPListEntryReadyListener = new BluzManagerData.OnPListEntryReadyListener() {
		@Override
		public void onReady(List<BluzManagerData.PListEntry> entries) {
			mPListEntryList.addAll(entries);

			if (mProgressDialog.isShowing())
				mProgressDialog.setMessage(getString(R.string.card_music_count) + mMusicManager.getPListSize() + "\n" +
						getString(R.string.card_music_loaded)
						
						+ mPListEntryList.size() + "\n" + getString(R.string.card_music_loading));
			myadapter.notifyDataSetChanged();
			mHandler.sendEmptyMessage(MESSAGE_GET_PLISTENTRYLOOP);
		}
	};

	/* 根据当前歌曲更新UI */
	private void refreshUIWidget(BluzManagerData.MusicEntry entry) {
		if (entry != null) {
			currtime.setText(MusicData.showTime(mMusicManager
					.getCurrentPosition()));
			totalTime.setText(MusicData.showTime(mMusicManager.getDuration()));
			playtimeSeekBar.setMax(mMusicManager.getDuration());
			playtimeSeekBar.setProgress(mMusicManager.getCurrentPosition());
			// 只保留一个刷新循环
			mHandler.removeMessages(MESSAGE_REFRESH_UI);
			mHandler.sendEmptyMessage(MESSAGE_REFRESH_UI);
		}
	}

	/**
	 * Playstate 1 shows the pause image; any other state shows the play image.
	 */
	private void updateStateChanged(int playstate) {
		if (playstate == 1) {
			im_play.setBackgroundResource(R.drawable.pause1);
		} else {
			im_play.setBackgroundResource(R.drawable.play1);
		}
	}

	/**
	 * The popup, its seek bar and soundListener are built on first use and reused afterwards;
	 * later calls only resync and reshow it.
	 */
	private void showSoundPopWind() {
		if (MainActivity.mBluzManager == null) {
			Toast.makeText(mainActivity, R.string.nolink, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (soundPopWindows == null) {

				View view = LayoutInflater.from(mainActivity).inflate(
						R.layout.sound_pop_windows, null);
				soundPopWindows = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				soundPopWindows.setFocusable(true);

				final SeekBar mSeekBar = (SeekBar) view
						.findViewById(R.id.pop_sound_seekbar);
				// The bar runs from 0 to 31, and setVolume receives its value only when the drag
				// ends, so one drag sends a single volume.
				mSeekBar.setMax(31);
				mSeekBar.setProgress(mainActivity.currentSound);

				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (MainActivity.mBluzManager != null)
							MainActivity.mBluzManager.setVolume(seekBar
									.getProgress());
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
					}
				});

				// While this listener is set, volume changes reported by the main activity move
				// the popup's seek bar. Showing the popup sets it; dismissing the popup clears it.
				soundListener = new MainActivity.onMainSoundVolueChangleListener() {

							@Override
							public void soundChange(int value) {
								if (mSeekBar != null) {
									mSeekBar.setProgress(value);
								}
							}
						};
				soundPopWindows.setBackgroundDrawable(new PaintDrawable(
						getResources().getColor(R.color.bg_color)));
				soundPopWindows
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								if (mainActivity != null) {
									mainActivity
											.setMainSoundVolumeChangeListener(null);
								}

							}
						});
				soundPopWindows.setOutsideTouchable(false);

			}
			// Syncs the reused popup with the activity's current volume, which may have changed
			// while the popup was hidden.
			soundListener.soundChange(mainActivity.currentSound);
			mainActivity.setMainSoundVolumeChangeListener(soundListener);
			int[] location = new int[2];
			im_sound.getLocationOnScreen(location);
			// Places the popup at the icon's left edge, with y equal to the icon's top minus the
			// popup's height value.
			soundPopWindows.showAtLocation(im_sound, Gravity.NO_GRAVITY,
					location[0], location[1] - soundPopWindows.getHeight());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the loading dialog so it does not stay up while the fragment is paused.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Paired with onPageStart in onResume so the analytics page time covers only the visible
		// period.
		MobclickAgent.onPageEnd("CardMusicFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the activity reports no card, the songs shown from an earlier card are cleared when
		// the fragment returns.
		if (!mainActivity.hasCard && mPListEntryList != null
				&& mPListEntryList.size() != 0) {
			mPListEntryList.clear();
			if (myadapter != null)
				myadapter.notifyDataSetChanged();
		}
		MobclickAgent.onPageStart("CardMusicFragment");

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes any open loading dialog along with the view.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		// Stops the 300 ms progress refresh, which the views that go here no longer need.
		mHandler.removeMessages(MESSAGE_REFRESH_UI);
	}

}
