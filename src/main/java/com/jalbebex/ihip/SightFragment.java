/*
 * Shows a grid of twelve light scenes. Tapping one highlights it, flips its cell and sends a
 * lighting command to the connected device. The grid is built from functionBean image and label
 * pairs shown by functiongridViewAdapter, which highlights the cell whose position equals clickId.
 * Positions 0, 1 and 5 send fixed white and yellow levels; the other nine send a fixed RGB color
 * through setSightmode. Each command sets light_Type to 80, reads speend from MainActivity, and is
 * sent only when the static MainActivity.mBluzManager is non-null.
 */
package com.jalbebex.ihip;

import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManager;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SightFragment extends Fragment {
    private MainActivity mainActivity;
    /**
     * Position of the last tapped cell; -1 matches no position, so no cell is highlighted at
     * first. getView reads it on every redraw.
     */
    private int clickId=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sight, container, false);
        mainActivity = (MainActivity) getActivity();
        GridView functionGridView = (GridView) v.findViewById(R.id.function_gridview);
        // List order defines the positions handled in onItemClick, so reordering entries changes
        // which command each cell sends.
        ArrayList<functionBean> beanArrayList = new ArrayList<>();
        functionBean huxi = new functionBean(R.drawable.sight_01, R.string.sight_01);
        beanArrayList.add(huxi);
        functionBean caihong = new functionBean(R.drawable.sight_02, R.string.sight_02);
        beanArrayList.add(caihong);
        functionBean jingdeng = new functionBean(R.drawable.sight_03, R.string.sight_03);
        beanArrayList.add(jingdeng);
        functionBean jianbian = new functionBean(R.drawable.sight_04, R.string.sight_04);
        beanArrayList.add(jianbian);
        functionBean dcson = new functionBean(R.drawable.sight_05, R.string.sight_05);
        beanArrayList.add(dcson);
        functionBean sleep = new functionBean(R.drawable.sight_06, R.string.sight_06);
        beanArrayList.add(sleep);
        functionBean movie = new functionBean(R.drawable.sight_07, R.string.sight_07);
        beanArrayList.add(movie);
        functionBean movie1 = new functionBean(R.drawable.sight_08, R.string.sight_08);
        beanArrayList.add(movie1);
        functionBean movie2 = new functionBean(R.drawable.sight_09, R.string.sight_09);
        beanArrayList.add(movie2);
        functionBean movie3 = new functionBean(R.drawable.sight_10, R.string.sight_010);
        beanArrayList.add(movie3);
        functionBean movie4 = new functionBean(R.drawable.sight_11, R.string.sight_011);
        beanArrayList.add(movie4);
        functionBean movie5 = new functionBean(R.drawable.sight_12, R.string.sight_012);
        beanArrayList.add(movie5);


        // Declared final so the click listener can call notifyDataSetChanged on it.
        final functiongridViewAdapter adapter = new functiongridViewAdapter(beanArrayList);
        functionGridView.setAdapter(adapter);
        functionGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clickId is set before the refresh so the redraw moves the highlight to this
                // cell. The highlight and animation happen even when no device is connected.
                clickId=position;
                adapter.notifyDataSetChanged();
                rotateAnim(view);

                // Every one of the twelve positions has a case, so each tap leads to a command
                // when connected.
                switch (position) {
                    case 0://呼吸
                        if (MainActivity.mBluzManager != null) {

                            mainActivity.light_Type = 80;
                            mainActivity.white_color = 165;
                            mainActivity.yellow_color = 90;
                            // Only the speed fills bits 24-31; the lower 24 bits stay zero because
                            // no RGB color is sent in these modes.
                            int colorValue = mainActivity.speend << 24;

                            // Here yellow 90 (0x5A), white 165 (0xA5) and type 80 (0x50) give
                            // sendvalue 0x005AA550.
                            int sendvalue = mainActivity.yellow_color << 16 | mainActivity.light_Type | mainActivity.white_color << 8;
                            int key = BluzManager.buildKey(0x04, 0x83);
                            byte[] data = new byte[4];
                            BTEncryption mBtEncryption = new BTEncryption(colorValue, sendvalue, data);
                            MainActivity.mBluzManager.sendCustomCommand(key, mBtEncryption.sendData[1], mBtEncryption.sendData[2], data);
                        }

                        break;
                    case 1://彩虹模式
                        if (MainActivity.mBluzManager != null) {
                            mainActivity.light_Type = 80;
                            mainActivity.white_color = 90;
                            mainActivity.yellow_color = 165;
                            int colorValue = mainActivity.speend << 24;

                            // White and yellow are swapped relative to case 0, giving 0x00A55A50.
                            int sendvalue = mainActivity.yellow_color << 16 | mainActivity.light_Type | mainActivity.white_color << 8;
                            int key = BluzManager.buildKey(0x04, 0x83);
                            byte[] data = new byte[4];
                            BTEncryption mBtEncryption = new BTEncryption(colorValue, sendvalue, data);
                            MainActivity.mBluzManager.sendCustomCommand(key, mBtEncryption.sendData[1], mBtEncryption.sendData[2], data);
                        }
                        break;
                    case 2:
                        // Each remaining case passes a fixed R, G, B triple; setSightmode does the
                        // packing and the connection check.
                        setSightmode(255, 105, 180);
                        break;
                    case 3:
                        setSightmode(34, 139, 34);
                        break;
                    case 4:
                        setSightmode(112, 128, 144);
                        break;
                    case 5:
                        if (MainActivity.mBluzManager != null) {

                            mainActivity.light_Type = 80;
                            mainActivity.white_color = 25;
                            mainActivity.yellow_color = 25;
                            int colorValue = mainActivity.speend << 24;

                            // Unlike cases 0 and 1, white goes into bits 16-23 and yellow into
                            // bits 8-15. With both at 25 (0x19) the value is 0x00191950 in either
                            // order.
                            int sendvalue = mainActivity.white_color << 16 | mainActivity.light_Type | mainActivity.yellow_color << 8;
                            int key = BluzManager.buildKey(0x04, 0x83);
                            byte[] data = new byte[4];
                            BTEncryption mBtEncryption = new BTEncryption(colorValue, sendvalue, data);
                            MainActivity.mBluzManager.sendCustomCommand(key, mBtEncryption.sendData[1], mBtEncryption.sendData[2], data);
                        }

                        break;
                    case 6:
                        setSightmode(0, 0, 128);
                        break;
                    case 7:
                        setSightmode(220, 20, 60);
                        break;
                    case 8:
                        setSightmode(139, 0, 139);
                        break;
                    case 9:
                        setSightmode(85, 107, 47);
                        break;
                    case 10:
                        setSightmode(0, 255, 0);
                        break;
                    case 11:
                        setSightmode(255, 255, 0);
                        break;
                }
            }
        });
        return v;
    }


    /**
     * 绕X轴翻转一圈
     */
    private void rotateAnim(View imageShow){
        // Animates rotationX from 0 to 360 degrees over 600 ms, so the cell ends at the same angle
        // it started from.
        ObjectAnimator.ofFloat(imageShow,"rotationX",0.0F, 360.0F).setDuration(600).start();
    }

    /**
     * Sends one fixed color with light_Type 80 and leaves white_color and yellow_color on
     * MainActivity untouched. Nothing is sent when mBluzManager is null.
     */
    private void setSightmode(int color_R, int color_G, int color_B) {
        if (MainActivity.mBluzManager != null) {
            mainActivity.light_Type = 80;
            // Red goes into bits 16-23, blue into 8-15, green into 0-7 and speend into 24-31. For
            // (255, 105, 180) the low 24 bits are 0xFFB469.
            int colorValue = color_R << 16 | color_G | color_B << 8 | mainActivity.speend << 24;
            // Only the type is sent as the second value, so the color rides entirely in
            // colorValue.
            int sendvalue = mainActivity.light_Type;
            int key = BluzManager.buildKey(0x04, 0x83);
            byte[] data = new byte[4];
            BTEncryption mBtEncryption = new BTEncryption(colorValue, sendvalue, data);
            MainActivity.mBluzManager.sendCustomCommand(key, mBtEncryption.sendData[1], mBtEncryption.sendData[2], data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SightFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SightFragment");
    }

    /**
     * Holds the drawable id and string id for one grid cell; name is a string resource id, not
     * text.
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

        public int getImageId() {
            return imageId;
        }
    }

    /**
     * Turns the bean list into grid cells and gives the cell at clickId the highlight background.
     */
    private class functiongridViewAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<functionBean> beanArrayList;

        public functiongridViewAdapter(ArrayList<functionBean> beanArrayList) {
            this.beanArrayList = beanArrayList;
            // Reads mainActivity, so the adapter must be created after onCreateView has assigned
            // it, as it is.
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
            // The position doubles as the id, which matches the position passed to onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Cells are reused. A new cell is inflated and its Holder stored as the tag only when
            // convertView is null; otherwise the Holder is read back from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.function_gridview_item, null);
                holder = new Holder();
                holder.textView = (TextView) convertView.findViewById(R.id.function_mode_textView);
                holder.imageView = (ImageView) convertView.findViewById(R.id.mode_image);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.textView.setText(beanArrayList.get(position).getName());
            // The separate image view is hidden, and the icon is drawn above the label as a
            // compound drawable instead.
            holder.imageView.setVisibility(View.GONE);
            holder.textView.setCompoundDrawablesWithIntrinsicBounds(0, beanArrayList.get(position).getImageId(), 0, 0);
            // The background is set in both branches because a reused cell may still carry the
            // highlight from another position.
            if (clickId == position) {
                holder.textView.setBackground(mainActivity.getResources().getDrawable(R.drawable.effect_buttonstyle_check_click_bg));
            }else{
                holder.textView.setBackground(null);
            }
            return convertView;
        }

        /**
         * Caches a cell's two child views so reused cells skip findViewById.
         */
        private class Holder {
            private TextView textView;
            private ImageView imageView;
        }
    }
}
