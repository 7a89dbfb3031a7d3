/*
 * Stand-in for the lamp maker's SDK class com.actions.ibluz.manager.BluzManager: sends the app's
 * requests to the lamp of the connected device (a Lamp) and brings back its answers and reports.
 * Every report reaches the listeners on the main thread after the call that caused it has
 * returned, and none arrives after release().
 */
package com.actions.ibluz.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class BluzManager {

    /**
     * The command number of the lamp's answer to buildKey(3, 129).
     */
    private static final int IDENTITY_ANSWER = 0x4181;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Lamp lamp;
    private boolean released;
    private BluzManagerData.OnGlobalUIChangedListener globalListener;
    private BluzManagerData.OnHotplugChangedListener hotplugListener;
    private BluzManagerData.OnCustomCommandListener commandListener;
    private MusicManager musicManager;
    private AlarmManager alarmManager;

    public BluzManager(Context context, IBluzDevice device, final BluzManagerData.OnManagerReadyListener listener) {
        lamp = Lamp.of(device.getConnectedDevice());
        lamp.managers.add(this);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    public static int buildKey(int type, int cmd) {
        return type << 8 | cmd;
    }

    /**
     * buildKey(3, 129) asks for the series number and model number, buildKey(3, 130) for the
     * colour word and status word; buildKey(4, 0x83) sets those two words (arg1, arg2), and
     * buildKey(4, 0x80) renames the lamp from data bytes 1 to 56.
     */
    public void sendCustomCommand(int key, int arg1, int arg2, byte[] data) {
        lamp.commands.add(new Lamp.Command(key, arg1, arg2, data));
        if (key == buildKey(3, 129)) {
            answer(IDENTITY_ANSWER, lamp.seriesNumber, modelNumber());
        } else if (key == buildKey(3, 130)) {
            answer(key, lamp.colourWord, lamp.statusWord);
        } else if (key == buildKey(4, 0x83)) {
            lamp.colourWord = arg1;
            lamp.statusWord = arg2;
        } else if (key == buildKey(4, 0x80)) {
            int end = 1;
            while (end < data.length && end <= 56 && data[end] != 0) {
                end++;
            }
            // The app packs the name with the phone's default charset.
            lamp.name = new String(data, 1, end - 1, Charset.defaultCharset());
        }
    }

    public void setMode(int mode) {
        lamp.changeMode(mode);
    }

    public void setVolume(final int volume) {
        lamp.volume = volume;
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) {
                    globalListener.onVolumeChanged(volume, false);
                }
            }
        });
    }

    public void setDAEEQMode(final int eq) {
        lamp.eqMode = eq;
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) {
                    globalListener.onEQChanged(eq);
                }
            }
        });
    }

    /**
     * The lamp stand-in keeps no clock, so there is nothing to set.
     */
    public void setSystemTime() {
    }

    /**
     * The lamp stand-in reports the same whether the app is in front or not.
     */
    public void setForeground(boolean foreground) {
    }

    /**
     * Reports at once whether the lamp has a card, then every change.
     */
    public void setOnHotplugChangedListener(BluzManagerData.OnHotplugChangedListener listener) {
        hotplugListener = listener;
        reportCard(lamp.hasCard);
    }

    /**
     * Reports at once the lamp's mode, volume and EQ mode, then every change.
     */
    public void setOnGlobalUIChangedListener(BluzManagerData.OnGlobalUIChangedListener listener) {
        globalListener = listener;
        if (listener != null) {
            final int mode = lamp.mode;
            final int volume = lamp.volume;
            final int eq = lamp.eqMode;
            post(new Runnable() {
                @Override
                public void run() {
                    if (globalListener != null) {
                        globalListener.onModeChanged(mode);
                        globalListener.onVolumeChanged(volume, false);
                        globalListener.onEQChanged(eq);
                    }
                }
            });
        }
    }

    public void setOnCustomCommandListener(BluzManagerData.OnCustomCommandListener listener) {
        commandListener = listener;
    }

    public IMusicManager getMusicManager(BluzManagerData.OnManagerReadyListener listener) {
        if (musicManager == null) {
            musicManager = new MusicManager();
        }
        ready(listener);
        return musicManager;
    }

    public IAlarmManager getAlarmManager(BluzManagerData.OnManagerReadyListener listener) {
        if (alarmManager == null) {
            alarmManager = new AlarmManager();
        }
        ready(listener);
        return alarmManager;
    }

    public void release() {
        released = true;
        lamp.managers.remove(this);
    }

    void reportMode(final int mode) {
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) {
                    globalListener.onModeChanged(mode);
                }
            }
        });
    }

    void reportVolume(final int volume) {
        post(new Runnable() {
            @Override
            public void run() {
                if (globalListener != null) {
                    globalListener.onVolumeChanged(volume, false);
                }
            }
        });
    }

    void reportCard(final boolean in) {
        post(new Runnable() {
            @Override
            public void run() {
                if (hotplugListener != null) {
                    hotplugListener.onCardChanged(in);
                }
            }
        });
    }

    void reportAlarmState(final int state) {
        post(new Runnable() {
            @Override
            public void run() {
                if (alarmManager != null && alarmManager.uiListener != null) {
                    alarmManager.uiListener.onStateChanged(state);
                }
            }
        });
    }

    /**
     * The first four bytes of the device's Bluetooth name, high byte first ("BL04..." gives
     * 0x424C3034); missing bytes count as 0.
     */
    private int modelNumber() {
        String name = lamp.device.getName();
        byte[] bytes = name == null ? new byte[0] : name.getBytes(Charset.forName("US-ASCII"));
        int model = 0;
        for (int i = 0; i < 4; i++) {
            model = model << 8 | (i < bytes.length ? bytes[i] & 0xff : 0);
        }
        return model;
    }

    private void answer(final int command, final int value1, final int value2) {
        post(new Runnable() {
            @Override
            public void run() {
                if (commandListener != null) {
                    commandListener.onReady(command, value1, value2, new byte[0]);
                }
            }
        });
    }

    private void ready(final BluzManagerData.OnManagerReadyListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onReady();
            }
        });
    }

    private void post(final Runnable report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    report.run();
                }
            }
        });
    }

    private class MusicManager implements IMusicManager {
        private BluzManagerData.OnMusicEntryChangedListener entryListener;
        private BluzManagerData.OnMusicUIChangedListener uiListener;

        @Override
        public int getPListSize() {
            return lamp.tracks.size();
        }

        @Override
        public void getPList(int start, int count, final BluzManagerData.OnPListEntryReadyListener listener) {
            final List<BluzManagerData.PListEntry> page = new ArrayList<BluzManagerData.PListEntry>();
            for (int i = start; i < start + count && i <= lamp.tracks.size(); i++) {
                BluzManagerData.PListEntry track = lamp.tracks.get(i - 1);
                BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
                entry.index = track.index;
                entry.name = track.name;
                entry.artist = track.artist;
                page.add(entry);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onReady(page);
                }
            });
        }

        @Override
        public void select(int index) {
            start(index);
        }

        @Override
        public void play() {
            lamp.cardState = 1;
            reportState(1);
        }

        @Override
        public void pause() {
            lamp.cardState = 2;
            reportState(2);
        }

        /**
         * After the last track comes the first.
         */
        @Override
        public void next() {
            if (!lamp.tracks.isEmpty()) {
                start(lamp.cardIndex % lamp.tracks.size() + 1);
            }
        }

        /**
         * Before the first track comes the last.
         */
        @Override
        public void previous() {
            if (!lamp.tracks.isEmpty()) {
                start(lamp.cardIndex > 1 ? lamp.cardIndex - 1 : lamp.tracks.size());
            }
        }

        @Override
        public void setLoopMode(int mode) {
            lamp.loopMode = mode;
        }

        @Override
        public int getCurrentPosition() {
            return lamp.position;
        }

        @Override
        public int getDuration() {
            return lamp.duration;
        }

        /**
         * Reports at once the selected track, if there is one, then every change.
         */
        @Override
        public void setOnMusicEntryChangedListener(BluzManagerData.OnMusicEntryChangedListener listener) {
            entryListener = listener;
            if (lamp.cardIndex > 0) {
                reportEntry(lamp.cardIndex);
            }
        }

        /**
         * Reports at once the play state, then every change.
         */
        @Override
        public void setOnMusicUIChangedListener(BluzManagerData.OnMusicUIChangedListener listener) {
            uiListener = listener;
            reportState(lamp.cardState);
        }

        private void start(int index) {
            lamp.cardIndex = index;
            lamp.position = 0;
            lamp.cardState = 1;
            reportEntry(index);
            reportState(1);
        }

        private void reportEntry(int index) {
            final BluzManagerData.MusicEntry entry = new BluzManagerData.MusicEntry();
            entry.index = index;
            post(new Runnable() {
                @Override
                public void run() {
                    if (entryListener != null) {
                        entryListener.onChanged(entry);
                    }
                }
            });
        }

        private void reportState(final int state) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (uiListener != null) {
                        uiListener.onStateChanged(state);
                    }
                }
            });
        }
    }

    private class AlarmManager implements IAlarmManager {
        private BluzManagerData.OnAlarmUIChangedListener uiListener;

        @Override
        public List<BluzManagerData.AlarmEntry> getList() {
            List<BluzManagerData.AlarmEntry> list = new ArrayList<BluzManagerData.AlarmEntry>();
            for (BluzManagerData.AlarmEntry alarm : lamp.alarms) {
                list.add(copy(alarm));
            }
            return list;
        }

        @Override
        public List<BluzManagerData.RingEntry> getRingList() {
            List<BluzManagerData.RingEntry> list = new ArrayList<BluzManagerData.RingEntry>();
            for (BluzManagerData.RingEntry ring : lamp.rings) {
                BluzManagerData.RingEntry entry = new BluzManagerData.RingEntry();
                entry.source = ring.source;
                entry.id = ring.id;
                list.add(entry);
            }
            return list;
        }

        @Override
        public void set(BluzManagerData.AlarmEntry entry) {
            for (int i = 0; i < lamp.alarms.size(); i++) {
                if (lamp.alarms.get(i).index == entry.index) {
                    lamp.alarms.set(i, copy(entry));
                    return;
                }
            }
            lamp.alarms.add(copy(entry));
        }

        @Override
        public void snooze() {
            lamp.changeAlarmState(2);
        }

        @Override
        public void off() {
            lamp.changeAlarmState(0);
        }

        /**
         * Reports at once the alarm state, then every change.
         */
        @Override
        public void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener) {
            uiListener = listener;
            reportAlarmState(lamp.alarmState);
        }

        private BluzManagerData.AlarmEntry copy(BluzManagerData.AlarmEntry alarm) {
            BluzManagerData.AlarmEntry entry = new BluzManagerData.AlarmEntry();
            entry.index = alarm.index;
            entry.title = alarm.title;
            entry.hour = alarm.hour;
            entry.minute = alarm.minute;
            entry.repeat = alarm.repeat.clone();
            entry.state = alarm.state;
            entry.ringType = alarm.ringType;
            entry.ringId = alarm.ringId;
            return entry;
        }
    }
}
