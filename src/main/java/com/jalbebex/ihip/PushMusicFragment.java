/*
 * Shows every track from MainActivity.musicList in an indexed, fast-scrolling list with a scale-in
 * effect, plus a mini bar with the current title, cover, elapsed time and percent seek bar.
 * Tapping a row stores its position as new_play_id and asks the activity to play it. Play and next
 * taps send codes to playMusic, and tapping the bar opens MusicPlayStateFragment on the back
 * stack. The album and player-state listeners registered in onCreateView update the bar, drive the
 * one-second progress loop and push the current track onto played_list. The loop is started by
 * onResume or the listener and removed in onPause.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbebex.indexlistview.IndexableListView;
import com.nhaarman.listviewanimations.appearance.simple.ScaleInAnimationAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * 主界面音乐列表Fragment
 */
public class PushMusicFragment extends Fragment implements View.OnClickListener {

	private MainActivity mainActivity;

	/**
	 * Wraps myAdapter for the scale-in effect; the list view is given this wrapper, so refreshes
	 * go through it.
	 */
	private ScaleInAnimationAdapter musicListAdapter;
	private IndexableListView indexableListView;
	private ImageButton playImageButton;
	private ImageView nextImage;
	private TextView musicName;
	 private MusicListAdapter myAdapter;

	private ImageView im_Album;

	private Handler handler = new Handler();

	private SeekBar seekBarView;

	private TextView playCurrentTime;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_music_push, container,
				false);
		mainActivity = (MainActivity) getActivity();
		
		playImageButton = (ImageButton) view.findViewById(R.id.list_play);
		playImageButton.setOnClickListener(this);
		indexableListView = (IndexableListView) view
				.findViewById(R.id.index_music_listview);
		 musicName = (TextView) view.findViewById(R.id.list_music_name);
		im_Album = (ImageView) view.findViewById(R.id.im_pic);
		seekBarView = (SeekBar) view.findViewById(R.id.list_play_seekbar);
		playCurrentTime = (TextView) view.findViewById(R.id.list_music_time);
		view.findViewById(R.id.music_play_state_layout).setOnClickListener(this);
		myAdapter = new MusicListAdapter(mainActivity,
				 mainActivity.musicList, false);
		musicListAdapter = new ScaleInAnimationAdapter(myAdapter);
		// The wrapper is told which list view it animates before it becomes that view's adapter.
		musicListAdapter.setAbsListView(indexableListView);

		indexableListView.setAdapter(musicListAdapter);
		indexableListView.setFastScrollEnabled(true);

		indexableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The row position is used directly as new_play_id, which matches musicList
				// because the wrapped adapter is built over that list.
				mainActivity.new_play_id = position;
				mainActivity.playMusic(4);
				musicListAdapter.notifyDataSetChanged();
			}
		});
		if (mainActivity.musicAlbum != null) {
			im_Album.setImageBitmap(mainActivity.musicAlbum);
		}
		
		// Before anything plays, the first track's name is shown; an empty list leaves the label
		// as inflated.
		if(mainActivity.musicList.size()!=0){
			musicName.setText(mainActivity.musicList.get(0).getMusicName());
		}

		mainActivity
				.setAlbumBitMapChangeListener(new MainActivity.onAlbumBitMapChangeListener() {

					@Override
					public void onAlbumChange(Bitmap bitmap) {

						im_Album.setImageBitmap(bitmap);

					}
				});
		mainActivity
		.setMainMusicPlayerStateChangeListener(new MainActivity.MainMusicPlayerSateChangleListener() {
			
			@Override
			public void onStateChange(boolean playerState) {
				if (mainActivity.mMediaPlayer == null
						|| !mainActivity.mMediaPlayer.isPlaying()) {
					
					handler.removeCallbacks(runnable);
					playImageButton.setBackgroundResource(R.drawable.play1);

				} else {
					if(playerState){
						musicName.setText(mainActivity.musicList.get(MainActivity.play_id).getMusicName());
						playImageButton
						.setBackgroundResource(R.drawable.pause1);
						handler.removeCallbacks(runnable);
						handler.post(runnable);
						//添加最近播放
						mainActivity.played_list.add(0,mainActivity.musicList.get(MainActivity.play_id));
						mainActivity.played_list = new ArrayList<MusicData>(new LinkedHashSet<MusicData>(mainActivity.played_list)); 
					}else{
					playImageButton.setBackgroundResource(R.drawable.pause1);
					handler.removeCallbacks(runnable);
					handler.post(runnable);
					}
				}
				 // Runs on every state change, so the rows are redrawn on both the stopped and the
				 // playing paths.
				 musicListAdapter.notifyDataSetChanged();
				
			}
		});

		seekBarView
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						if (mainActivity.mMediaPlayer != null
								&& mainActivity.mMediaPlayer.isPlaying()) {
							seekBarView.setProgress(seekBar.getProgress());
							// Uses the same percent formula as the full player, so 40 on a 300000
							// ms track seeks to 120000 ms.
							mainActivity.mMediaPlayer.seekTo(seekBar
									.getProgress()
									* mainActivity.mMediaPlayer.getDuration()
									/ 100);
							mainActivity.mMediaPlayer.start();
						}

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

					}
				});
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Wired here rather than in onCreateView; onClick matches it by reference.
		nextImage = (ImageView) view.findViewById(R.id.list_nex);
		nextImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == nextImage) {
			mainActivity.playMusic(3);
		} else if (v == playImageButton) {
			if (mainActivity.mMediaPlayer == null
					|| !mainActivity.mMediaPlayer.isPlaying()) {

				mainActivity.playMusic(0);

			} else {
				mainActivity.playMusic(1);
			}
		}else if(v.getId() == R.id.music_play_state_layout){
			// Replaces the content with a new full player and adds the change to the back stack,
			// so back returns to this list; commitAllowingStateLoss lets the commit run even after
			// the state has been saved.
			mainActivity.getFragmentManager().beginTransaction().replace(R.id.fragment_content, new MusicPlayStateFragment())
			.addToBackStack(null).commitAllowingStateLoss();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Only when a player exists does this show play_id's name; the icon follows isPlaying, and
		// the loop restarts only while playing.
		if (mainActivity.mMediaPlayer != null) {
			musicName.setText(mainActivity.musicList.get(MainActivity.play_id).getMusicName());
			if (mainActivity.mMediaPlayer == null
					|| !mainActivity.mMediaPlayer.isPlaying()) {

				playImageButton.setBackgroundResource(R.drawable.play1);

			} else {
				playImageButton.setBackgroundResource(R.drawable.pause1);
				handler.removeCallbacks(runnable);
				handler.post(runnable);
			}
		}
		MobclickAgent.onPageStart("PushMusicFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the one-second loop; onResume posts it again while playing.
		handler.removeCallbacks(runnable);
		// Ends the analytics page timing that onResume starts.
		MobclickAgent.onPageEnd("PushMusicFragment");
	}

	/**
	 * One-second loop for the mini bar's elapsed time and percent progress. It keeps rescheduling
	 * until removed, as onPause does.
	 */
	private Runnable runnable = new Runnable() {

		public void run() {
			if (mainActivity.mMediaPlayer != null
					&& mainActivity.mMediaPlayer.isPlaying()) {
				int position = mainActivity.mMediaPlayer.getCurrentPosition();
				int total = mainActivity.mMediaPlayer.getDuration();
				// Percent of the track played, so 45000 of 180000 ms gives 25; only the elapsed
				// time is shown on this bar.
				int currentProgress = position * 100 / total;
				String currentTime = MusicData.showTime(position);

				playCurrentTime.setText(currentTime);
				seekBarView.setProgress(currentProgress);
			}
			handler.postDelayed(runnable, 1000);
		}
	};

}
