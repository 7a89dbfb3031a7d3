/*
 * Part of the stand-in for the lamp maker's SDK (com.actions.ibluz): the lamp itself, one per
 * Bluetooth address. It holds what the lamp has and keeps every custom command that reached it.
 * It starts empty: the run that uses it gives it its tracks, alarms, rings and words, and makes
 * it report events (mode change, volume turned, card plugged, alarm ringing). BluzManager works
 * on the lamp of the connected device.
 */
package com.actions.ibluz.manager;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Lamp {

    private static final Map<String, Lamp> lamps = new HashMap<String, Lamp>();

    final BluetoothDevice device;
    /**
     * The managers working on this lamp; each hears the lamp's reports.
     */
    final List<BluzManager> managers = new ArrayList<BluzManager>();

    public int seriesNumber;
    public String name;
    /**
     * Speed, red, blue, green from the high byte down.
     */
    public int colourWord;
    /**
     * Auto power-off flag, yellow, white, light type from the high byte down.
     */
    public int statusWord;
    public int mode;
    /**
     * 0 to 31.
     */
    public int volume;
    public int eqMode;
    public boolean hasCard;
    public final List<BluzManagerData.PListEntry> tracks = new ArrayList<BluzManagerData.PListEntry>();
    public final List<BluzManagerData.AlarmEntry> alarms = new ArrayList<BluzManagerData.AlarmEntry>();
    public final List<BluzManagerData.RingEntry> rings = new ArrayList<BluzManagerData.RingEntry>();
    /**
     * The selected card track, counting from 1; 0 while none is.
     */
    public int cardIndex;
    /**
     * 1 playing, 2 paused.
     */
    public int cardState;
    public int loopMode;
    /**
     * Milliseconds.
     */
    public int position;
    public int duration;
    /**
     * 0 quiet, 1 ringing, 2 snoozed.
     */
    public int alarmState;
    public final List<Command> commands = new ArrayList<Command>();

    /**
     * The lamp behind this device; it takes the place of any lamp made before at its address.
     */
    public Lamp(BluetoothDevice device) {
        this.device = device;
        name = device.getName();
        lamps.put(device.getAddress(), this);
    }

    static Lamp of(BluetoothDevice device) {
        Lamp lamp = lamps.get(device.getAddress());
        return lamp != null ? lamp : new Lamp(device);
    }

    public void changeMode(int mode) {
        this.mode = mode;
        for (BluzManager manager : managers) {
            manager.reportMode(mode);
        }
    }

    /**
     * The volume set on the lamp itself.
     */
    public void changeVolume(int volume) {
        this.volume = volume;
        for (BluzManager manager : managers) {
            manager.reportVolume(volume);
        }
    }

    public void plugCard(boolean in) {
        hasCard = in;
        for (BluzManager manager : managers) {
            manager.reportCard(in);
        }
    }

    public void ringAlarm() {
        changeAlarmState(1);
    }

    void changeAlarmState(int state) {
        alarmState = state;
        for (BluzManager manager : managers) {
            manager.reportAlarmState(state);
        }
    }

    /**
     * A custom command as it reached the lamp.
     */
    public static class Command {
        public final int key;
        public final int arg1;
        public final int arg2;
        public final byte[] data;

        Command(int key, int arg1, int arg2, byte[] data) {
            this.key = key;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.data = data.clone();
        }
    }
}
