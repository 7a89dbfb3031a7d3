/*
 * Settings screen for the connected device: it shows the device name and serial number, toggles
 * automatic power-off, renames the device and starts a manual update check. Views are bound in
 * onViewCreated. onResume then refreshes them from the fields Device_name, xulieNumber and
 * isAutoClose on MainActivity. Device commands go through the static MainActivity.mBluzManager and
 * are skipped or refused when it is null. An UmengUpdateAgent listener lives from onViewCreated to
 * onDestroyView, and page analytics are bracketed by onResume and onPause.
 */
package com.jalbebex.ihip;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.manager.BluzManager;
import com.jalbebex.myswitch.ToggleButton;
import com.jalbebex.widget.EditAlertDialog;
import com.devspark.appmsg.AppMsg;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class SettingFragment extends Fragment implements View.OnClickListener {
    /**
     * Host activity, cast in onCreateView. It is the Context for dialogs and messages, and it
     * holds the device state shown here.
     */
    private MainActivity mainActivity;
    private ToggleButton mToggleButton;
    /**
     * Filled in onResume only while a device manager exists, and name_tv again after a successful
     * rename.
     */
    private TextView name_tv, xulie_tv;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        mainActivity = (MainActivity) getActivity();
        return view;
    }

    /**
     * Runs after onCreateView and before onResume, so every view onResume touches is already bound
     * here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        view.findViewById(R.id.setting_back_Button_Image).setOnClickListener(this);
        name_tv = (TextView) view.findViewById(R.id.set_tv_name);
        xulie_tv = (TextView) view.findViewById(R.id.set_tv_xuliehao);
        mToggleButton = (ToggleButton) view.findViewById(R.id.connection_state_toggleButton);
        view.findViewById(R.id.linear_alarm_name).setOnClickListener(this);
        view.findViewById(R.id.btn_update).setOnClickListener(this);
        mToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // Without a connection the switch moves but nothing is sent and isAutoClose keeps
                // its old value. The next onResume therefore puts the switch back to the stored
                // state.
                if (MainActivity.mBluzManager != null) {
                    // Both branches overwrite light_Type with 0x59, replacing whatever a color
                    // screen stored there.
                    mainActivity.light_Type = 0x59;
                    if (on) {
                        // OR-ing bit 24 into 0x59 gives 0x1000059 as the second integer argument,
                        // sent with an empty payload.
                        int sendValue2 = mainActivity.light_Type | 0x1000000;//最高位是开启自动断电标志
                        int key = BluzManager.buildKey(0x04, 0x83);
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, sendValue2, new byte[0]);
                        // Recorded only after the command is sent; onResume reads this to restore
                        // the switch.
                        mainActivity.isAutoClose = 1;
                    } else {
                        int sendValue2 = mainActivity.light_Type;
                        int key = BluzManager.buildKey(0x04, 0x83);
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, sendValue2, new byte[0]);
                        mainActivity.isAutoClose = 0;
                    }

                }
            }
        });
        // Registered with UmengUpdateAgent for this screen and cleared in onDestroyView. Only
        // status 1 gives feedback here; other statuses are ignored.
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateResponse) {
                switch (updateStatus) {
                    case 1:    //已经是最新版本
                        Toast.makeText(mainActivity, R.string.no_newV, Toast.LENGTH_SHORT).show();

                        break;
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Name and serial are refreshed only while connected; otherwise the text views keep their
        // earlier content. A serial of 0 leaves the serial field unchanged.
        if (MainActivity.mBluzManager != null) {
            name_tv.setText(mainActivity.Device_name);
            if (mainActivity.xulieNumber != 0) {
                xulie_tv.setText(mainActivity.xulieNumber + "");
            }
        }

        // Values other than 0 and 1 leave the switch in whatever state it already has.
        if (mainActivity.isAutoClose == 0) {
            mToggleButton.setToggleOff();
        } else if (mainActivity.isAutoClose == 1) {
            mToggleButton.setToggleOn();
        }
        MobclickAgent.onPageStart("SettingFragment");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back_Button_Image:
                getFragmentManager().popBackStack();
                break;
            case R.id.linear_alarm_name:

                setRenameDialog();
                break;
            case R.id.btn_update:// 手动检测版本更新
                // The outcome reaches the listener set in onViewCreated, which only reacts to
                // status 1.
                UmengUpdateAgent.forceUpdate(mainActivity);
                break;

        }
    }

    /**
     * Without a connection this shows an error dialog and sends nothing. Otherwise it opens a
     * text-entry dialog whose OK button builds and sends the rename packet.
     */
    private void setRenameDialog() {

        if (MainActivity.mBluzManager == null) {

            new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getString(R.string.hint_text))
                    .setContentText(getString(R.string.nolink)).show();


        } else {
            final EditAlertDialog IOSdialog = new EditAlertDialog(mainActivity).builder();
            IOSdialog.setTitle(getString(R.string.rename_text));
            IOSdialog.setMsg(getString(R.string.please_text));
            IOSdialog.setNegativeButton(getString(R.string.action_cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppMsg confirmMsg = AppMsg.makeText(mainActivity, getString(R.string.cancel_rename_text), AppMsg.STYLE_CONFIRM);
                    confirmMsg.setParent(R.id.my_linear);
                    AppMsg.cancelAll();
                    confirmMsg.show();
                }
            });
            IOSdialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = IOSdialog.getInputMessage();
                    // Byte 0 holds 0x03 and the name fills bytes 1 to 56; any bytes after the name
                    // stay 0.
                    byte[] packet = new byte[57];
                    packet[0] = 0x03;
                    // Length is counted in bytes of the platform default charset, not in
                    // characters, so a character that encodes to several bytes counts several
                    // times toward the 56 limit.
                    byte[] msgBytes = msg.getBytes();
                    // Names longer than 56 bytes are refused with an alert and nothing is sent. A
                    // name of exactly 56 bytes fills the packet to its last index.
                    if (msgBytes.length > 56) {
                        AppMsg errorMsg = AppMsg.makeText(mainActivity, getString(R.string.name_blue_error), AppMsg.STYLE_ALERT);
                        errorMsg.setParent(R.id.my_linear);
                        AppMsg.cancelAll();
                        errorMsg.show();
                    } else {
                        byte[] nameBytes;
                        // Names shorter than 7 bytes are padded with spaces to exactly 7 bytes.
                        // For example, "abc" becomes "abc    " and fills packet[1..7], and
                        // empty input becomes seven spaces. Padding never exceeds 56, so the copy
                        // below always fits.
                        if (msgBytes.length < 7) {
                            for (int i = 0; i < 7 - msgBytes.length; i++) {
                                msg += " ";

                            }
                            nameBytes = msg.getBytes();
                        } else {
                            nameBytes = msg.getBytes();
                        }
                        // Copies the name right after byte 0; a 56-byte name writes indices 1
                        // through 56.
                        for (int i = 0; i < nameBytes.length; i++) {
                            packet[i + 1] = nameBytes[i];
                        }
                        int key = BluzManager.buildKey(0x04, 0x80);
                        // Both integer arguments are 0; the whole name travels in the 57-byte
                        // payload.
                        MainActivity.mBluzManager.sendCustomCommand(key, 0, 0, packet);
                        AppMsg confirmMsg = AppMsg.makeText(mainActivity, getString(R.string.rename_success), AppMsg.STYLE_INFO);
                        confirmMsg.setParent(R.id.my_linear);
                        AppMsg.cancelAll();
                        confirmMsg.show();
                        // The label shows the padded text, so a short name keeps its trailing
                        // spaces on screen.
                        name_tv.setText(msg);

                    }
                }
            });
            IOSdialog.show();
        }

    }


    @Override
    public void onPause() {
        super.onPause();
        // Closes the page opened by onPageStart in onResume.
        MobclickAgent.onPageEnd("SettingFragment");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the globally registered listener so update results no longer reach this fragment
        // once its view is gone.
        UmengUpdateAgent.setUpdateListener(null);
    }
}
