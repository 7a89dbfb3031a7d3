/*
 * Stand-in for the lamp maker's SDK class com.actions.ibluz.manager.BluzManagerData: the
 * listeners through which the lamp reports, and the entries it holds (card tracks, alarms,
 * rings). Every report arrives on the main thread after the call that caused it has returned.
 */
package com.actions.ibluz.manager;

import java.util.List;

public class BluzManagerData {

    public interface OnManagerReadyListener {
        void onReady();
    }

    public interface OnGlobalUIChangedListener {
        void onModeChanged(int mode);

        void onBatteryChanged(int battery, boolean incharge);

        /**
         * volume runs from 0 to 31.
         */
        void onVolumeChanged(int volume, boolean mute);

        void onEQChanged(int eq);
    }

    public interface OnHotplugChangedListener {
        void onCardChanged(boolean isIn);

        void onUhostChanged(boolean isIn);

        void onLineinChanged(boolean isIn);

        void onUSBSoundChanged(boolean isIn);
    }

    /**
     * The lamp's answer to a custom command: its command number, two values and a payload.
     */
    public interface OnCustomCommandListener {
        void onReady(int command, int value1, int value2, byte[] data);
    }

    public interface OnMusicEntryChangedListener {
        void onChanged(MusicEntry entry);
    }

    public interface OnMusicUIChangedListener {
        /**
         * state 1 is playing, 2 paused.
         */
        void onStateChanged(int state);

        void onLoopChanged(int loopmode);
    }

    public interface OnPListEntryReadyListener {
        void onReady(List<PListEntry> entries);
    }

    public interface OnAlarmUIChangedListener {
        /**
         * state 1 is ringing.
         */
        void onStateChanged(int state);
    }

    /**
     * A track on the lamp's card; index counts from 1.
     */
    public static class PListEntry {
        public int index;
        public String name;
        public String artist;
    }

    /**
     * The card track now selected; index counts from 1.
     */
    public static class MusicEntry {
        public int index;
    }

    /**
     * An alarm kept in the lamp; index names its slot, repeat holds seven weekday flags.
     */
    public static class AlarmEntry {
        public int index;
        public String title;
        public int hour;
        public int minute;
        public boolean[] repeat;
        public boolean state;
        public int ringType;
        public int ringId;
    }

    /**
     * A ring an alarm can sound: where it comes from and its id there.
     */
    public static class RingEntry {
        public int source;
        public int id;
    }
}
