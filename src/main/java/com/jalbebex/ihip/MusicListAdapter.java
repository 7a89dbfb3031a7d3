/*
 * Feeds music rows to a list. Each row shows a 1-based index, the name, the artist and the
 * formatted duration of a MusicData item. When built with isPlayed false, the row whose position
 * equals MainActivity.play_id swaps its index for a playing bar and gets the theme background; the
 * bar animates only while the activity's player is playing. It also indexes sections "#" and A to
 * Z for fast scrolling, mapping each section to the first item whose name character matches.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbebex.widget.PlayingAnimationBar;

import java.util.List;

public class MusicListAdapter extends BaseAdapter implements SectionIndexer{
	
	private List<MusicData> list = null;
	private LayoutInflater inflater;
	/**
	 * When true, getView leaves index visibility, the playing bar and the background as the
	 * inflated or recycled view already has them.
	 */
	private boolean isPlayed;
	/**
	 * The context passed to the constructor must be a MainActivity, or the cast there fails.
	 */
	private MainActivity mainActivity;
	
	
	public MusicListAdapter(Context mContext, List<MusicData> list,boolean isPlayed) {
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		this.isPlayed = isPlayed;
		mainActivity = (MainActivity) mContext;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder ;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.music_list_item, null);
			holder = new ViewHolder();
			holder.musicIndex = (TextView) convertView.findViewById(R.id.music_list_index);
			holder.musicName = (TextView) convertView.findViewById(R.id.music_list_musicName);
			holder.musicAuthor = (TextView) convertView.findViewById(R.id.music_list_author);
			holder.musicTime = (TextView) convertView.findViewById(R.id.music_list_time);
	        holder.playingBar=(PlayingAnimationBar) convertView.findViewById(R.id.music_item_log);
			convertView.setTag(holder);			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final MusicData musicData = list.get(position);
		
		// Position 0 is shown as "1".
		holder.musicIndex.setText(""+(position+1));
		holder.musicName.setText(musicData.getMusicName());
		holder.musicAuthor.setText(musicData.getMusicArtist());
		holder.musicTime.setText(MusicData.showTime(musicData.getMusicDuration()));
		if(!isPlayed){
			// The else branch resets every other row, so a recycled view that was once the playing
			// row returns to white with its index visible.
			if(position == MainActivity.play_id){
				holder.musicIndex.setVisibility(View.GONE);
				holder.playingBar.setVisibility(View.VISIBLE);
				convertView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.theme_color));
	
				if(mainActivity.mMediaPlayer.isPlaying()){
					holder.playingBar.setPlayAnimation(true);	
				}else{
					holder.playingBar.setPlayAnimation(false);
				}
			}else{
				holder.musicIndex.setVisibility(View.VISIBLE);
				holder.playingBar.setVisibility(View.GONE);
				convertView.setBackgroundColor(Color.WHITE);
				
			}
		}	
		return convertView;
		
	}
	
	private class ViewHolder {
		private TextView musicIndex;
		private TextView musicName;
		private TextView musicAuthor;
		private TextView musicTime;
		private PlayingAnimationBar playingBar;
	}

	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"; // 索引分区：#为数字，其余为A-Z
	
	@Override
    public Object[] getSections() { 

        // One single-character string per section, so section index 0 is "#" and section 1 is "A".
        String[] sections = new String[mSections.length()];  

        for (int i = 0; i < mSections.length(); i++){  
  
            sections[i] = String.valueOf(mSections.charAt(i));  
        }
        return sections;  
    }
	
	 @Override  
	 public int getPositionForSection(int section) {  

	     // Falls back from the requested section toward "#". For example, for section C with no C
	     // names but a B name at position 5, the scan for C fails and position 5 is returned.
	     for (int i = section; i >= 0; i--) { 
	    	 
	         for (int j = 0; j < getCount(); j++) {  
	        	 
	             // Section 0 matches the first item whose name character is any digit from 0 to 9.
	             if (i == 0) {  
	            	 
	                 for (int k = 0; k <= 9; k++) { 
	                	 
	                     MusicData data = (MusicData) getItem(j);
	                     
	                     if (String.valueOf(data.getNameChar()).equalsIgnoreCase(
	                             String.valueOf(k))) {  
	                         return j;  
	                     }  
	                 }  
	             } else { 
	            	 
	                 MusicData data = (MusicData) getItem(j);
	                 
	                 if (String.valueOf(data.getNameChar()).
	                         equalsIgnoreCase(String.valueOf(mSections.charAt(i)))) {  
	                     return j;  
	                 }  
	             }  
	         }  
	     }  
	     // Returned when no section at or before the requested one matches, including when the
	     // list is empty.
	     return 0;  
	 }  
	 
	 @Override
	 public int getSectionForPosition(int position) {  
	     // Every position reports section 0, whatever its name.
	     return 0;  
	 }  
	 
}
