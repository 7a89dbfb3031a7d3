/*
 * Shows a two-page scene screen and lets the user send a custom color to the connected device.
 * onCreateView binds two tab buttons, a back image and a color image, and builds a ViewPager over
 * SightFragment and EffectFragment. Swiping or tapping a tab restyles both buttons so the active
 * one stands out. The color image opens a popup wheel: each change is written into shared fields
 * on MainActivity and sent through the static MainActivity.mBluzManager. onResume and onPause
 * bracket the page for MobclickAgent analytics.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManager;
import com.jalbebex.widget.MapColorPicker;
import com.example.administrator.btencryption.BTEncryption;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SceneFragment extends Fragment implements View.OnClickListener {

    private Button SigButton;
    private Button ModeButton;
    private ViewPager viewPager;
    /**
     * A new popup replaces this reference on every tap of the color image; only the latest one is
     * kept.
     */
    private PopupWindow view_pop;
    private MapColorPicker mapColorPicker;
    private ImageView selectIv;


    /**
     * Host activity, cast in onCreateView. It holds the color, type and level fields that this
     * screen and SightFragment both write before sending commands.
     */
    private MainActivity mainActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        mainActivity = (MainActivity) getActivity();
        SigButton = (Button) view.findViewById(R.id.music_Button);
        ModeButton = (Button) view.findViewById(R.id.card_Button);
        selectIv = (ImageView) view.findViewById(R.id.color_Button_Image);
        SigButton.setOnClickListener(this);
        ModeButton.setOnClickListener(this);
        view.findViewById(R.id.scene_back_Button_Image).setOnClickListener(this);
        selectIv.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.scene_vPager);
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(new SightFragment());
        fragmentArrayList.add(new EffectFragment());
        // The tab buttons and the page callback assume index 0 is SightFragment and index 1 is
        // EffectFragment, matching the order of this list. Reordering the list changes which page
        // each tab shows.
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getFragmentManager(), viewPager, fragmentArrayList, null);
        adapter.setOnExtraPageChangeListener(new FragmentViewPagerAdapter.OnExtraPageChangeListener() {
            @Override
            public void onExtraPageSelected(int i) {
                // Index 0 styles the first button as active and the second as idle. Every other
                // index does the reverse. These are the same four calls as in onClick, so swipes
                // and taps end in the same look.
                if (i == 0) {
                    SigButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                    SigButton.setBackgroundResource(R.drawable.linear_button_bg_click);
                    ModeButton.setTextColor(getResources().getColor(android.R.color.white));
                    ModeButton.setBackgroundResource(R.drawable.annular_button_bg);
                } else {
                    SigButton.setTextColor(getResources().getColor(android.R.color.white));
                    SigButton.setBackgroundResource(R.drawable.linear_button_bg);
                    ModeButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                    ModeButton.setBackgroundResource(R.drawable.annular_button_bg_click);
                }
            }
        });
        return view;
    }

    @Override
    public void onClick(View view) {
        // Each tab sets the styling directly and then moves the pager. If the page callback also
        // fires for that move, it applies the same values again.
        switch (view.getId()) {
            case R.id.music_Button:
                SigButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                SigButton.setBackgroundResource(R.drawable.linear_button_bg_click);
                ModeButton.setTextColor(getResources().getColor(android.R.color.white));
                ModeButton.setBackgroundResource(R.drawable.annular_button_bg);
                viewPager.setCurrentItem(0);
                break;
            case R.id.card_Button:

                SigButton.setTextColor(getResources().getColor(android.R.color.white));
                SigButton.setBackgroundResource(R.drawable.linear_button_bg);
                ModeButton.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
                ModeButton.setBackgroundResource(R.drawable.annular_button_bg_click);
                viewPager.setCurrentItem(1);
                break;
            case R.id.scene_back_Button_Image:
                // Returns to the previous back stack entry; this fragment adds nothing to the
                // stack itself.
                getFragmentManager().popBackStack();
                break;
            case R.id.color_Button_Image:
                // Without a connection only a toast appears and no popup is built. The wheel
                // listener below is therefore only attached while mBluzManager was non-null at the
                // time of the tap.
                if (MainActivity.mBluzManager == null) {
                    Toast.makeText(getActivity(),R.string.nolink,Toast.LENGTH_SHORT).show();
                } else {
                    View popView = LayoutInflater.from(getActivity()).inflate(R.layout.mapcolor_pop, null);
                    // A fresh popup is inflated on each tap, sized to its content and made
                    // focusable so it receives input.
                    view_pop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    view_pop.setFocusable(true);
                    mapColorPicker = (MapColorPicker) popView.findViewById(R.id.map_color);
                    view_pop.setBackgroundDrawable(new PaintDrawable(getResources().getColor(R.color.seven_color)));
                    view_pop.setOutsideTouchable(false);
                    mapColorPicker.setOnRoundnessWheelColorChangerListener(new MapColorPicker.RoundnessWheelColorChangerListener() {
                        @Override
                        public void onWheelColorChange(int rgb) {
                            // Each wheel change zeros the white and yellow levels and stores the
                            // picked channels on MainActivity, so other code reading these fields
                            // sees the wheel color.
                            mainActivity.white_color = 0;
                            mainActivity.yellow_color = 0;
                            mainActivity.color_R = Color.red(rgb);
                            mainActivity.color_B = Color.blue(rgb);
                            mainActivity.color_G = Color.green(rgb);

                            // mColor is rebuilt from the three stored channels, so its alpha is
                            // always 0xFF whatever alpha rgb carried.
                            mainActivity.mColor = Color.rgb(mainActivity.color_R, mainActivity.color_G, mainActivity.color_B);
                            mainActivity.light_Type = 80;
                            // Red goes into bits 16-23, blue into 8-15 and green into 0-7. For
                            // example, R=0x12, G=0x34, B=0x56 gives 0x125634.
                            // SightFragment.setSightmode packs channels in the same order.
                            int colorValue = mainActivity.color_R << 16 | mainActivity.color_G | mainActivity.color_B << 8;
                            int sendvalue = mainActivity.light_Type;
                            int key = BluzManager.buildKey(0x04, 0x83);
                            byte[] data = new byte[4];
                            // BTEncryption receives the packed color, the type value 80 and the
                            // empty 4-byte buffer. Its sendData[1] and sendData[2] become the two
                            // integer arguments of the command, and data is passed as the payload.
                            BTEncryption mBtEncryption = new BTEncryption(colorValue, sendvalue, data);
                            MainActivity.mBluzManager.sendCustomCommand(key, mBtEncryption.sendData[1], mBtEncryption.sendData[2], data);
                        }
                    });
                    // Centered in the window that holds selectIv; selectIv is used only to reach
                    // that window.
                    view_pop.showAtLocation(selectIv, Gravity.CENTER, 0, 0);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SceneFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name, so every resume opens one
        // tracked page and every pause closes it.
        MobclickAgent.onPageStart("SceneFragment");
    }
}
