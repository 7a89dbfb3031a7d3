/*
 * Supplies track rows for a list: title, intro, play count, announcer nickname and a round cover
 * image. Covers load through the shared Universal Image Loader instance with one set of display
 * options. The row at the position held in the static MainActivity.mXimaplay_id gets a highlight
 * colour and every other row gets white, so the playing track stands out. Row views are recycled
 * through a holder kept in the view tag.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import de.hdodenhof.circleimageview.CircleImageView;

public class FMClassifyThreeListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    /**
     * Holds the caller's TrackList itself, so tracks appended to it show after
     * notifyDataSetChanged.
     */
    private TrackList list;

    private ImageLoader imageLoader;

    private DisplayImageOptions options;

    public FMClassifyThreeListAdapter(Context context, TrackList list){
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
        // Missing or failed covers show a fixed drawable, and resetting before each load keeps a
        // recycled row from showing the previous cover. RGB_565 takes 2 bytes per pixel instead of
        // 4 for ARGB_8888, and images fade in over 300 ms.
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
        // displayImage needs this shared instance to have been initialized with a configuration.
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        // Reads the track list on each call, so the count grows as pages are appended.
        return list.getTracks().size();
    }

    @Override
    public Object getItem(int position) {
        return list.getTracks().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder ;
        // Only a new row is inflated and its five child views looked up; a recycled row takes its
        // holder from the tag.
        if(convertView == null){
            holder = new Holder();
            convertView = inflater.inflate(R.layout.fragment_fm_classify_three_list_item,null);
            holder.threeImage = (CircleImageView) convertView.findViewById(R.id.three_fm_image);
            holder.titleText = (TextView)convertView.findViewById(R.id.three_fm_title);
            holder.content = (TextView)convertView.findViewById(R.id.three_fm_content);
            holder.nickname   = (TextView)convertView.findViewById(R.id.niceName_Text);
            holder.play_Count = (TextView)convertView.findViewById(R.id.plays_count_text);
            convertView.setTag(holder);
        }else {
            holder = (Holder)convertView.getTag();
        }
        Track bean = list.getTracks().get(position);
        holder.titleText.setText(bean.getTrackTitle());
        holder.content.setText(bean.getTrackIntro());
        // The play count is shown after a fixed text label.
        holder.play_Count.setText("播放:"+bean.getPlayCount());
        holder.nickname.setText(bean.getAnnouncer().getNickname());
        imageLoader.displayImage(bean.getCoverUrlLarge(), holder.threeImage, options);
        // Both branches set a colour because a recycled row keeps its old background; e.g. with
        // the index at 3 only row 3 is highlighted, and at -1 none is.
        if(position == MainActivity.mXimaplay_id){
            convertView.setBackgroundColor(context.getResources().getColor(R.color.muaic_item_select));
        }else {
            convertView.setBackgroundColor(Color.WHITE);
        }
        return convertView;
    }

    /**
     * Caches the five child views of a row for reuse across binds.
     */
    private class Holder {
        private CircleImageView threeImage;
        private TextView titleText;
        private TextView content;
        private TextView nickname;
        private TextView play_Count;
    }
}
