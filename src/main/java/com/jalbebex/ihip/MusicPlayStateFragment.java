/*
 * Shows the full-screen player for the track MainActivity is playing: title, artist, a spinning
 * round cover, elapsed and total time, a percent seek bar, a play-mode button, a recent-plays
 * popup and a volume popup. Transport taps send a numeric code to MainActivity.playMusic. The
 * activity answers through the album and player-state listeners registered in onViewCreated. Those
 * listeners swap icons, start or stop the cover rotation and the one-second progress loop, and
 * reorder played_list. All player state is read from and written to the activity's fields, and the
 * adapter over played_list is rebuilt in each onResume.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主界面音乐播放Fragment
 */
public class MusicPlayStateFragment extends Fragment implements View.OnClickListener {
	/**
	 * Cast from getActivity() in onCreateView; the player fields this class uses live on it or as
	 * statics of MainActivity.
	 */
	private MainActivity mMainActivity;
	private RelativeLayout mRelativeLayout;
	private ImageButton playImageButton;
	private CircleImageView im_Album;// 显示专辑图片
	private TextView musicName, music_Artist;

	private SeekBar seekBarView;
	private TextView playCurrentTime;
	private TextView playTotalTime;
	private ImageView modeView;
	/**
	 * Counts mode-button taps, and loopID % 3 selects isRandom 0, 1 or 2: the first tap makes it 1
	 * and picks mode 1, and the third makes it 3 and returns to mode 0. It is never read back from
	 * isRandom.
	 */
	private int loopID = 0;
	/**
	 * Posts the progress runnable, which reposts itself through this same handler, so
	 * removeCallbacks on it is what stops the loop.
	 */
	private Handler handler = new Handler();

	/**
	 * Loaded on the first startRotateAnimation call and reused afterwards.
	 */
	private Animation operatingAnim;
	// 弹出音量调节对话框
	private PopupWindow soundPopWindows;
	// Moves the popup's slider; set on the activity each time the popup shows.
	private MainActivity.onMainSoundVolueChangleListener soundListener;
	// 弹出列表窗口
	private PopupWindow playListPop;
	/**
	 * Rebuilt in onResume around played_list; both the play-list popup and the state listener's
	 * reorder notify it, so it must exist before either runs.
	 */
	private MusicListAdapter adapter;
	/**
	 * Holds whether the last comparison in the recent-list scan matched the current track; the
	 * code right after the scan reads it to decide whether to insert.
	 */
	private boolean wasPlayed;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_music_play, container,
				false);
		// Throws ClassCastException if the hosting activity is not a MainActivity.
		mMainActivity = (MainActivity) getActivity();
		return v;
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		playImageButton = (ImageButton) v.findViewById(R.id.music_play);
		playImageButton.setOnClickListener(this);
		musicName = (TextView) v.findViewById(R.id.main_music_musicName);
		music_Artist = (TextView) v.findViewById(R.id.main_music_musicAtho);
		playCurrentTime = (TextView) v.findViewById(R.id.play_current_time);
		playTotalTime = (TextView) v.findViewById(R.id.play_total_time);
		im_Album = (CircleImageView) v.findViewById(R.id.im_amble);
		modeView = (ImageView) v.findViewById(R.id.play_mode_ieView);
		modeView.setOnClickListener(this);
		mRelativeLayout = (RelativeLayout) v.findViewById(R.id.back_relative);
		v.findViewById(R.id.music_rewind).setOnClickListener(this);
		v.findViewById(R.id.music_foward).setOnClickListener(this);
		v.findViewById(R.id.sound_image_logo01).setOnClickListener(this);
		v.findViewById(R.id.play_list_ieView).setOnClickListener(this);
		seekBarView = (SeekBar) v.findViewById(R.id.play_seekbar);
		// Shows a cover the activity already holds, so the screen is filled before any album
		// callback arrives.
		if (mMainActivity.musicAlbum != null) {
			im_Album.setImageBitmap(mMainActivity.musicAlbum);
		}
		// Before anything plays, the first track of musicList is shown; an empty list leaves the
		// labels as inflated.
		if (mMainActivity.musicList.size() != 0) {
			musicName
					.setText(mMainActivity.musicList.get(0).getMusicName());
			music_Artist.setText(mMainActivity.musicList.get(0)
					.getMusicArtist());

		}
		// Each new bitmap goes both to the round cover and, as a drawable, to the screen
		// background.
		mMainActivity
				.setAlbumBitMapChangeListener(new MainActivity.onAlbumBitMapChangeListener() {

					@Override
					public void onAlbumChange(Bitmap bitmap) {

						im_Album.setImageBitmap(bitmap);

						mRelativeLayout.setBackground(new BitmapDrawable(bitmap));

					}
				});
		// The bar works in percent (0 to 100). On release the target is progress * duration / 100
		// ms, so 25 on a 200000 ms track seeks to 50000 ms. Drags made while nothing plays are not
		// applied to the player.
		seekBarView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mMainActivity.mMediaPlayer != null
						&& mMainActivity.mMediaPlayer.isPlaying()) {
					seekBarView.setProgress(seekBar.getProgress());
					mMainActivity.mMediaPlayer.seekTo(seekBar.getProgress()
							* mMainActivity.mMediaPlayer.getDuration() / 100);
					mMainActivity.mMediaPlayer.start();
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});
		// A true flag also refreshes the labels from play_id and updates played_list; a false flag
		// only restores the playing visuals.
		mMainActivity
				.setMainMusicPlayerStateChangeListener(new MainActivity.MainMusicPlayerSateChangleListener() {

					@Override
					public void onStateChange(boolean playerState) {
						// With no player, or a player that is not playing, the progress loop
						// stops, the play icon shows and the cover stops spinning.
						if (mMainActivity.mMediaPlayer == null
								|| !mMainActivity.mMediaPlayer.isPlaying()) {
							handler.removeCallbacks(runnable);
							playImageButton
									.setBackgroundResource(R.drawable.play1);
							im_Album.clearAnimation();

						} else {
							if (playerState) {
								musicName
										.setText(mMainActivity.musicList.get(
												MainActivity.play_id)
												.getMusicName());
								music_Artist
										.setText(mMainActivity.musicList.get(
												MainActivity.play_id)
												.getMusicArtist());
								playImageButton
										.setBackgroundResource(R.drawable.pause1);
								// Removing before posting keeps a single loop alive even if this
								// fires while a tick is already scheduled.
								handler.removeCallbacks(runnable);
								handler.post(runnable);
								startRotateAnimation();
								// 更新最近播放列表
								for (int i = 0; i < mMainActivity.played_list
										.size(); i++) {
									MusicData musicD = new MusicData(
											mMainActivity.played_list.get(i)
													.getMusicID());
									wasPlayed = musicD
											.equals(mMainActivity.musicList
													.get(MainActivity.play_id));
									if (wasPlayed) {
										// Removing at i before inserting at 0 keeps i on the
										// matched entry; the break ends the scan because the list
										// changed under the loop index.
										mMainActivity.played_list.remove(i);
										mMainActivity.played_list.add(0,mMainActivity.musicList.get(MainActivity.play_id));
										adapter.notifyDataSetChanged();
										break;
									}
								}
								if(!wasPlayed){
								  mMainActivity.played_list.add(0,mMainActivity.musicList.get(
										MainActivity.play_id));
								  adapter.notifyDataSetChanged();
								}
								
							} else {
								// When the flag is false, only the icon, the progress loop and the
								// rotation are restored; the labels and played_list stay as they
								// are.
								playImageButton
										.setBackgroundResource(R.drawable.pause1);
								handler.removeCallbacks(runnable);
								handler.post(runnable);
								startRotateAnimation();
							}
						}

					}
				});
	}

	// 控制专辑动画
	private void startRotateAnimation() {
		// The linear interpolator keeps the spin at constant speed, and fillAfter keeps the last
		// frame applied when a run ends.
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(getActivity(),
					R.anim.tips);
			operatingAnim.setInterpolator(new LinearInterpolator());
			operatingAnim.setFillAfter(true);
		}

		// Clearing first restarts the spin from its start rather than leaving an earlier run
		// attached.
		im_Album.clearAnimation();
		im_Album.startAnimation(operatingAnim);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.music_rewind:// 上一首
			mMainActivity.playMusic(6);
			break;
		case R.id.music_play: // 播放 暂停
			// Sends code 0 when there is no player or it is not playing, and code 1 while it
			// plays.
			if (mMainActivity.mMediaPlayer == null
					|| !mMainActivity.mMediaPlayer.isPlaying()) {

				mMainActivity.playMusic(0);

			} else {
				mMainActivity.playMusic(1);
			}
			break;
		case R.id.music_foward:// 下一首
			mMainActivity.playMusic(5);
			break;
		case R.id.play_mode_ieView:// 播放列表类型
			// Incremented before the modulo, so 0 becomes 1 and selects case 1; the icon and
			// isRandom change together.
			loopID++;
			switch (loopID % 3) {

			case 0:

				modeView.setImageResource(R.drawable.shunxu_image);
				mMainActivity.isRandom = 0;
				break;
			case 1:
				modeView.setImageResource(R.drawable.suiji_image_bg);
				mMainActivity.isRandom = 1;
				break;
			case 2:
				modeView.setImageResource(R.drawable.single);
				mMainActivity.isRandom = 2;
				break;
			default:
				break;

			}

			break;
		// 弹出播放列表
		case R.id.play_list_ieView:
			showPlayList();
			break;
		// 弹出音量调节
		case R.id.sound_image_logo01:
			showSoundPopWind();

			break;
		default:
			break;
		}

	}

	// 显示播放列表
	private void showPlayList() {

		// Built once and kept; later calls only show it again, and onResume gives its list each
		// new adapter.
		if (playListPop == null) {
			View view = LayoutInflater.from(mMainActivity).inflate(
					R.layout.musiclist_played, null);
			playListPop = new PopupWindow(view,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			playListPop.setFocusable(true);
			playListPop.setBackgroundDrawable(new PaintDrawable(
					getResources().getColor(R.color.bg_color)));
			playListPop.setOutsideTouchable(false);

			final ListView listView = (ListView) view
					.findViewById(R.id.played_list);

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long id) {
					// The tapped entry's getPositionID becomes new_play_id before code 4 is sent
					// to playMusic.
					mMainActivity.new_play_id = mMainActivity.played_list.get(
							position).getPositionID();
					mMainActivity.playMusic(4);
					// Moves the tapped entry to the front: inserting at 0 shifts the old copy to
					// position + 1, which is then removed. For [A, B, C] with position 2 tapped,
					// this gives [C, A, B, C] and then [C, A, B].
					mMainActivity.played_list.add(0, mMainActivity.played_list.get(position));
					mMainActivity.played_list.remove(position+1);
					adapter.notifyDataSetChanged();

				}

			});

		}
		playListPop.showAtLocation(modeView, Gravity.BOTTOM | Gravity.RIGHT,
				playListPop.getWidth(), playListPop.getHeight());
	}

	// 显示音量调节对话框
	private void showSoundPopWind() {
		// With mBluzManager null, only a toast is shown and no popup opens.
		if (MainActivity.mBluzManager == null) {
			Toast.makeText(mMainActivity, R.string.nolink, Toast.LENGTH_SHORT)
					.show();
		} else {
			if (soundPopWindows == null) {
				View view = LayoutInflater.from(mMainActivity).inflate(
						R.layout.sound_pop_windows, null);
				soundPopWindows = new PopupWindow(view,
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				soundPopWindows.setFocusable(true);

				final SeekBar mSeekBar = (SeekBar) view
						.findViewById(R.id.pop_sound_seekbar);

				// The slider runs from 0 to 31, and its progress is passed unchanged to setVolume.
				mSeekBar.setMax(31);

				// The level is read here and again each time the popup shows.
				mSeekBar.setProgress(mMainActivity.currentSound);

				mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						// Volume is sent once, when the finger lifts, using the final position;
						// the null check covers the manager becoming null while the popup is open.
						if (MainActivity.mBluzManager != null) {
							MainActivity.mBluzManager.setVolume(seekBar
									.getProgress());
						}
					}
				});
				// Created once with the popup and reused; it writes to this popup's slider.
				soundListener = new MainActivity.onMainSoundVolueChangleListener() {

							@Override
							public void soundChange(int volume) {

								if (mSeekBar != null) {
									mSeekBar.setProgress(volume);
								}

							}
						};

				soundPopWindows.setBackgroundDrawable(new PaintDrawable(getResources()
						.getColor(R.color.bg_color)));
				// On dismiss the activity's volume listener is cleared, so updates stop reaching
				// the hidden slider until the next show registers it again.
				soundPopWindows.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {

						if (mMainActivity != null) {

							mMainActivity.setMainSoundVolumeChangeListener(null);
						}
					}
				});
				soundPopWindows.setOutsideTouchable(false);

			}
			// Each show first syncs the slider to currentSound, then registers the listener for
			// changes while the popup is open.
			soundListener.soundChange(mMainActivity.currentSound);
			mMainActivity.setMainSoundVolumeChangeListener(soundListener);

			soundPopWindows.showAtLocation(modeView, Gravity.BOTTOM
					| Gravity.RIGHT, soundPopWindows.getWidth(),
					soundPopWindows.getHeight());
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The runnable reposts itself every second, so it is removed here once the views it writes
		// to are gone.
		handler.removeCallbacks(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		// When a player exists, the labels, icon, loop and rotation are set from play_id and
		// isPlaying.
		if (mMainActivity.mMediaPlayer != null) {
			musicName.setText(mMainActivity.musicList.get(MainActivity.play_id)
					.getMusicName());
			music_Artist.setText(mMainActivity.musicList
					.get(MainActivity.play_id).getMusicArtist());
			if (mMainActivity.mMediaPlayer.isPlaying()) {
				playImageButton.setBackgroundResource(R.drawable.pause1);
				handler.removeCallbacks(runnable);
				handler.post(runnable);
				startRotateAnimation();
			} else {
				playImageButton.setBackgroundResource(R.drawable.play1);
			}

		}
		
		mRelativeLayout.setBackground(new BitmapDrawable(mMainActivity.musicAlbum));
		// A new adapter wraps played_list on every resume, and the play list shows it.
		adapter = new MusicListAdapter(mMainActivity, mMainActivity.played_list,
				true);
		// If the popup already exists, its list gets the new adapter, so the popup and the state
		// listener use the same instance.
		if (playListPop != null)
			((ListView) playListPop.getContentView().findViewById(R.id.played_list)).setAdapter(adapter);
		// The mode icon follows isRandom; any value outside 0 to 2 leaves the icon unchanged.
		if (mMainActivity.isRandom == 1) {
			modeView.setImageResource(R.drawable.suiji_image_bg);
		} else if (mMainActivity.isRandom == 0) {
			modeView.setImageResource(R.drawable.shunxu_image);

		} else if (mMainActivity.isRandom == 2) {
			modeView.setImageResource(R.drawable.single);

		}
		MobclickAgent.onPageStart("MusicPlayStateFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MusicPlayStateFragment");
	}

	private Runnable runnable = new Runnable() {

		public void run() {
			// Each tick shows elapsed and total time and a percent, so 90000 of 180000 ms gives
			// 50.
			if (mMainActivity.mMediaPlayer != null
					&& mMainActivity.mMediaPlayer.isPlaying()) {
				int position = mMainActivity.mMediaPlayer.getCurrentPosition();
				int total = mMainActivity.mMediaPlayer.getDuration();
				int currentProgress = position * 100 / total;
				String currentTime = MusicData.showTime(position);
				String totalTime = MusicData.showTime(total);

				playCurrentTime.setText(currentTime);
				playTotalTime.setText(totalTime);
				seekBarView.setProgress(currentProgress);

			}
			// Reposts whether or not anything plays, so the loop runs until removeCallbacks stops
			// it.
			handler.postDelayed(runnable, 1000);
		}
	};

}
