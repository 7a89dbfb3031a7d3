/*
 * Shows playlist entries as list rows with the entry's name, its artist and a 1-based index. Each
 * row's views are looked up once and kept in a Holder stored in the row's tag, so recycled rows
 * skip the lookups. The row at position CardMusicFragment.currID - 1 gets the theme colour as its
 * background.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;

import java.util.List;

//TF音乐列表适配器
public class TFMusicListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference rather than copied, so any change to the caller's list shows up here.
	 */
	private List<BluzManagerData.PListEntry> list;

	public TFMusicListAdapter(Context context, List<BluzManagerData.PListEntry> mPListEntryList) {
		super();
		this.context = context;
		list = mPListEntryList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// A null convertView means a new row is inflated; otherwise the holder saved in the
		// recycled row is reused.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.music_list_item, null);
			holder.name = (TextView) convertView
					.findViewById(R.id.music_list_musicName);
			holder.author = (TextView) convertView
					.findViewById(R.id.music_list_author);
			holder.index = (TextView) convertView
					.findViewById(R.id.music_list_index);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		BluzManagerData.PListEntry plistEntry = list.get(position);

		holder.name.setText(plistEntry.name);
		holder.author.setText(plistEntry.artist);
		// Index shown from 1, e.g. position 0 displays "1".
		holder.index.setText((position + 1) + "");

		// currID counts from 1, so currID 3 highlights position 2.
		if (position == (CardMusicFragment.currID - 1)) {
			convertView.setBackgroundColor(parent.getContext().getResources()
					.getColor(R.color.theme_color));
		} else {
			// Recycled rows may still carry the highlight, so every other row is reset to white.
			convertView.setBackgroundColor(Color.WHITE);
		}

		return convertView;
	}

	class Holder {
		private TextView name;
		private TextView author;
		private TextView index;
	}

}
