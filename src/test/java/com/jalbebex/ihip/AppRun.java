package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.Lamp;
import com.umeng.update.UmengUpdateAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Starts the app as its host does (MainActivity through Robolectric) and gives the phone paired
 * lamps; the tests share it.
 */
class AppRun {
    final MainActivity activity;
    private final Set<BluetoothDevice> paired = new HashSet<BluetoothDevice>();

    AppRun() {
        // MainActivity keeps these in statics, which outlive one test in the same sandbox.
        MainActivity.mBluzManager = null;
        MainActivity.play_id = -1;
        MainActivity.mXimaplay_id = -1;
        MainActivity.isCheckBT = false;
        UmengUpdateAgent.setUpdateListener(null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** The popup window shown last. */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * A device paired with the phone, with its lamp behind it.
     */
    Lamp pairLamp(String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(
                String.format("00:11:22:33:44:%02X", paired.size() + 1));
        shadowOf(device).setName(name);
        paired.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired);
        return new Lamp(device);
    }

    /**
     * Pairs a lamp and connects it the way a person does: link, then a tap on its row.
     */
    Lamp connect(String name) {
        Lamp lamp = pairLamp(name);
        link(name);
        return lamp;
    }

    /**
     * Pairs a lamp holding these colour and status words and links it.
     */
    Lamp connect(String name, int colour, int status) {
        Lamp lamp = pairLamp(name);
        lamp.colourWord = colour;
        lamp.statusWord = status;
        link(name);
        return lamp;
    }

    /**
     * Links a paired device: link, then a tap on its row.
     */
    void link(String name) {
        if (!(screen() instanceof ConnectionFragment)) {
            tap(R.id.main_tv_link);
        }
        ListView list = (ListView) activity.findViewById(R.id.connection_listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((BluetoothDevice) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        idle();
    }

    /**
     * The lamp drops the link.
     */
    void disconnect() {
        activity.getBluzConnector().disconnect(activity.getBluzConnector().getConnectedDevice());
        idle();
    }

    /**
     * The lamp drops the link, then is linked again.
     */
    void reconnect() {
        String name = activity.getBluzConnector().getConnectedDevice().getName();
        disconnect();
        link(name);
    }

    /**
     * The lamp drops the link while the app is in the background, so the open screen stays.
     */
    void disconnectInBackground() {
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        disconnect();
        instrumentation.callActivityOnResume(activity);
        idle();
    }

    void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    Fragment screen() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_content);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * The last colour and status words that reached the lamp.
     */
    static void assertLast(Lamp lamp, int colour, int status) {
        List<Lamp.Command> sent = sent(lamp, 4, 0x83);
        Lamp.Command last = sent.get(sent.size() - 1);
        assertEquals(Integer.toHexString(colour), Integer.toHexString(last.arg1));
        assertEquals(Integer.toHexString(status), Integer.toHexString(last.arg2));
    }

    /**
     * The custom commands of one key that reached the lamp, oldest first.
     */
    static List<Lamp.Command> sent(Lamp lamp, int type, int cmd) {
        List<Lamp.Command> found = new ArrayList<Lamp.Command>();
        for (Lamp.Command command : lamp.commands) {
            if (command.key == BluzManager.buildKey(type, cmd)) {
                found.add(command);
            }
        }
        return found;
    }
}
