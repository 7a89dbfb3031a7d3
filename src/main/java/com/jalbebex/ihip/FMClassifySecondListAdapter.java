/*
 * Binds a list of albums to list rows, each showing the album title and its large cover image.
 * Each row view is inflated once and then reused, with its two child views cached in a holder
 * stored as the view's tag. Covers load through FinalBitmap, which shows the same drawable while
 * loading and on failure.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class FMClassifySecondListAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Kept by reference, not copied, so changes the caller makes to this list appear once the
     * adapter is notified.
     */
    private ArrayList<Album> list;

    private FinalBitmap mFinalBitmap;
    public FMClassifySecondListAdapter(Context context, ArrayList<Album> list){
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        mFinalBitmap = FinalBitmap.create(context);
        mFinalBitmap.configLoadfailImage(R.drawable.finds_hot_sound);
        mFinalBitmap.configLoadingImage(R.drawable.finds_hot_sound);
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
        // The row id is just the position, so ids move when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Only a row with no recycled view is inflated and its children looked up; a recycled row
        // gets its holder back from the tag.
        if(convertView == null){
            holder = new Holder();
            // Inflating with a null parent means the root layout_ attributes of the item layout
            // are not applied.
            convertView = layoutInflater.inflate(R.layout.fragment_fm_classify_second_list_item,null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.fm_second_image);
            holder.name = (TextView)convertView.findViewById(R.id.fm_second_text);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        Album bean = list.get(position);
        holder.name.setText(bean.getAlbumTitle());
        // The image is set on every bind, so a recycled row is given this album's cover.
        mFinalBitmap.display(holder.imageView,bean.getCoverUrlLarge());
        return convertView;
    }

    /**
     * Caches the child views so findViewById runs once per inflated row rather than on every bind.
     */
    private class Holder {
        private ImageView imageView;
        private TextView name;
    }
}
