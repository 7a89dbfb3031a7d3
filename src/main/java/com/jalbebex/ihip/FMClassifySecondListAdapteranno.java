/*
 * Binds a list of announcers to list rows, each showing the nickname and avatar image. It reuses
 * the album list's item layout and view ids, so both lists look the same. Row views are recycled
 * through a holder kept in the view tag, and avatars load through FinalBitmap with one drawable
 * for both loading and failure.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class FMClassifySecondListAdapteranno extends BaseAdapter {

    private LayoutInflater layoutInflater;

    /**
     * Held by reference; calling notifyDataSetChanged after editing the caller's list shows the
     * change.
     */
    private ArrayList<Announcer> list;

    private FinalBitmap mFinalBitmap;
    public FMClassifySecondListAdapteranno(Context context, ArrayList<Announcer> list){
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
        // Ids equal positions and are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // A fresh row is inflated and its children found once; a recycled row reads its holder
        // back from the tag.
        if(convertView == null){
            holder = new Holder();
            // With a null parent the root layout parameters of the item layout are dropped.
            convertView = layoutInflater.inflate(R.layout.fragment_fm_classify_second_list_item,null);
            holder.imageView = (ImageView)convertView.findViewById(R.id.fm_second_image);
            holder.name = (TextView)convertView.findViewById(R.id.fm_second_text);
            convertView.setTag(holder);
        }else {
            holder = (Holder) convertView.getTag();
        }
        Announcer bean = list.get(position);
        holder.name.setText(bean.getNickname());
        // Runs on every bind, so a reused row gets this announcer's avatar.
        mFinalBitmap.display(holder.imageView,bean.getAvatarUrl());
        return convertView;
    }

    /**
     * Holds the two child views of one row so they are looked up only at inflation.
     */
    private class Holder {
        private ImageView imageView;
        private TextView name;
    }
}
