/*
 * Drives a playback screen for a track list. Taps on skip and play go to the activity's player
 * manager. A status listener registered on the activity pushes player events back into the title,
 * announcer, cover, play button, times and seek bar. The shared index play_id, set by setTrackList
 * and updated on each sound switch, picks which track onResume and onPlayStart show. While the
 * player buffers, the controls are disabled and a loading dialog is shown; a finished cover load
 * starts a rotation of the album image that pause and stop clear.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class FMCloassifyFourFragment extends Fragment implements View.OnClickListener
{

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private ImageButton nextImage;
	private ImageButton previousImage;
	private CircleImageView im_Album;
	
	private Animation operatingAnim;
	private ImageButton playImage;
	/**
	 * Index into list of the track shown, kept in step with the player by onSoundSwitch.
	 */
	private int play_id;
	private TextView musicName;
	private TextView musicAuthor;
	private TextView currtime;
	private TextView totalTime;
	
	private MainActivity mainActivity;
	private List<Track> list=null;
	private SeekBar mSeekBar;
	/**
	 * The second argument is kept as play_id and used as an index into trackList. onResume and
	 * onPlayStart read list.get(play_id), so this must run before the fragment resumes.
	 */
	public void setTrackList(List<Track> trackList,int playId)
	{
		this.list = trackList;
		this.play_id = playId;
	}
	
	/**
	 * Created on first use and reused for every later buffering start; onSoundPrepared and
	 * onBufferingStop dismiss it.
	 */
	private ProgressDialog progressDialog = null;
	private void showProgressDialog(){
		if(progressDialog==null){
			progressDialog = new ProgressDialog(mainActivity);
			progressDialog.setMessage(mainActivity.getResources().getString(R.string.card_music_loading));
			// Cancelable, so the user can close the dialog with back without waiting for the
			// player.
			progressDialog.setCancelable(true);
		}
		progressDialog.show();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_fm_play, container,false);
		mainActivity = (MainActivity) getActivity(); //类型转化
		musicName   = (TextView)view.findViewById(R.id.main_music_musicName);
		musicAuthor = (TextView)view.findViewById(R.id.main_music_musicAtho);
		currtime  = (TextView)view.findViewById(R.id.play_current_time);
		totalTime = (TextView)view.findViewById(R.id.play_total_time);
		nextImage = (ImageButton) view.findViewById(R.id.music_foward);
		nextImage.setOnClickListener(this);
		previousImage = (ImageButton) view.findViewById(R.id.music_rewind);
		previousImage.setOnClickListener(this);
		im_Album = (CircleImageView)view.findViewById(R.id.im_amble);
		playImage = (ImageButton)view.findViewById(R.id.music_play);
		playImage.setOnClickListener(this);
		mSeekBar = (SeekBar)view.findViewById(R.id.play_seekbar);
		
		// Shows the placeholder drawable when a track has no cover URL or the load fails, blanks
		// the view before each load, caches on disk, decodes at the view's exact size in RGB_565
		// and fades in over 300 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.download_recommend)
				.showImageOnFail(R.drawable.download_recommend)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(300))
				.build();
		
		imageLoader = ImageLoader.getInstance();
		
		// Registered after the views are found so every callback can write to them and to list and
		// play_id.
		mainActivity.setOnmPlayerStatusListener(new OnmPlayerStatusListener() {
			
			@Override
			public void onSoundSwitch(PlayableModel arg0, PlayableModel arg1) {
				PlayableModel model = mainActivity.mPlayerManager.getCurrSound();
					if (model != null && model instanceof Track) {
						Track info = (Track) model;
						// indexOf finds the new current track by equality within list; the same
						// position is published on MainActivity and kept locally so onPlayStart
						// reads the matching entry.
						MainActivity.mXimaplay_id = list.indexOf(info);
						play_id = list.indexOf(info);
					}
			}
			
			@Override
			public void onSoundPrepared() {
				// Either prepared or buffering stopped ends the loading state begun in
				// onBufferingStart, re-enabling the controls and closing the dialog.
				setBnEnable(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public boolean onError(XmPlayerException arg0) {
				// Returning false leaves the error unhandled here.
				return false;
			}
			
			@Override
			public void onPlayProgress(int currPos, int duration) {
				// Converts the position to a 0–100 percentage: currPos 30000 of duration 120000
				// gives 3000000 / 120000 = 25.
				mSeekBar.setProgress((int)((float)(currPos * 100) / duration));
				currtime.setText(MusicData.showTime(currPos));
				totalTime.setText(MusicData.showTime(duration));
			}
			
			@Override
			public void onBufferingStop() {
				setBnEnable(true);
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			
			@Override
			public void onBufferingStart() {
				// Blocks skip, play and seek while the player is loading. The listener outlives this
				// screen's view, so the dialog is shown only while the view is there.
				setBnEnable(false);
				if (getView() != null) {
					showProgressDialog();
				}
			}
			
			@Override
			public void onBufferProgress(int position) {
				// position goes to the secondary track as received, with no scaling.
				mSeekBar.setSecondaryProgress(position);
			}
			
			@Override
			public void onSoundPlayComplete() {
			}
			
			@Override
			public void onPlayStop() {
				// Clearing the animation freezes the rotating cover, and the button shows play so
				// the next tap resumes.
				im_Album.clearAnimation();
				playImage.setBackgroundResource(R.drawable.play1);
			}
			
			@Override
			public void onPlayStart() {
				// Reads the entry at play_id, which onSoundSwitch has just set; the cover's
				// load-complete callback then starts the rotation.
				imageLoader.displayImage(list.get(play_id).getCoverUrlLarge(), im_Album, options, mImageLoadingListener);
				musicName.setText(list.get(play_id).getTrackTitle());
				musicAuthor.setText(list.get(play_id).getAnnouncer().getNickname());
				playImage.setBackgroundResource(R.drawable.pause1);
				// Copies MainActivity's current index into its played-index field once playback
				// has really started.
				mainActivity.mXimaplayed_id = MainActivity.mXimaplay_id;
			}
			
			@Override
			public void onPlayPause() {
				im_Album.clearAnimation();
				playImage.setBackgroundResource(R.drawable.play1);
			}
		});
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only on release, by the fraction progress/max; with a max of 100, progress
				// 25 seeks to 0.25 of the track.
				mainActivity.mPlayerManager.seekToByPercent((float) seekBar.getProgress() / seekBar.getMax());
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		return view;
	}
	
	/**
	 * Only a completed load acts: it starts the cover rotation, so a failed or cancelled load
	 * leaves the cover still.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1)
		{}
		
		@Override
		public void onLoadingFailed(String arg0, View arg1,
				FailReason arg2)
		{}
		
		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2)
		{
			startRotateAnimation();
		}
		
		@Override
		public void onLoadingCancelled(String arg0, View arg1)
		{}
	};
	/**
	 * The animation is loaded once and reused; linear interpolation keeps a constant speed and
	 * fill-after holds the last frame.
	 */
	private void startRotateAnimation() {
		if (operatingAnim == null) {
			operatingAnim = AnimationUtils.loadAnimation(mainActivity,
					R.anim.tips);
			operatingAnim.setInterpolator(new LinearInterpolator());
			operatingAnim.setFillAfter(true);
		}
		// Clearing first makes the rotation restart from its start each time a new cover arrives.
		im_Album.clearAnimation();
		im_Album.startAnimation(operatingAnim);
	}
	/**
	 * All four controls change together so none can send a command while the player is buffering.
	 */
	private void setBnEnable(boolean enabled) {
		nextImage.setEnabled(enabled);
		playImage.setEnabled(enabled);
		previousImage.setEnabled(enabled);
		mSeekBar.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v)
	{
		if(v.getId()==R.id.music_rewind)
		{
			// Skip requests go out only when the player reports a previous or next sound;
			// otherwise the tap does nothing.
			if(mainActivity.mPlayerManager.hasPreSound()){
				
				mainActivity.mPlayerManager.playPre();
			}
		}else if(v.getId()==R.id.music_foward)
		{
			if(mainActivity.mPlayerManager.hasNextSound()){
				
				mainActivity.mPlayerManager.playNext();
			}
		}else if(v.getId()==R.id.music_play){
			// Toggles on the player's current state; onPlayPause or onPlayStart then sets the
			// button icon.
			if(mainActivity.mPlayerManager.isPlaying()){
				mainActivity.mPlayerManager.pause();
			}else{
				mainActivity.mPlayerManager.play();
			}
		}
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// When the activity's other media player is playing, playMusic(1) is called before the
		// track details are restored.
		if(mainActivity.mMediaPlayer!=null && mainActivity.mMediaPlayer.isPlaying())
		{
			mainActivity.playMusic(1);
		}
		
		// list must have been set by setTrackList first; the views are filled from play_id only if
		// the player manager is playing, otherwise they keep what they showed.
		if(!list.isEmpty()) {
			
			if(mainActivity.mPlayerManager != null){
				
				if(mainActivity.mPlayerManager.isPlaying()){
					
					imageLoader.displayImage(list.get(play_id).getCoverUrlLarge(), im_Album, options, mImageLoadingListener);
					musicName.setText(list.get(play_id).getTrackTitle());
					musicAuthor.setText(list.get(play_id).getAnnouncer().getNickname());
					playImage.setBackgroundResource(R.drawable.pause1);
				}
			}
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
}
