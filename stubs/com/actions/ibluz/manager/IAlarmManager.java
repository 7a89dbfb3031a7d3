/*
 * Stand-in for the lamp maker's SDK interface com.actions.ibluz.manager.IAlarmManager: the alarms
 * kept in the lamp. BluzManager.getAlarmManager gives one.
 */
package com.actions.ibluz.manager;

import java.util.List;

public interface IAlarmManager {

    /**
     * Copies of the lamp's alarms.
     */
    List<BluzManagerData.AlarmEntry> getList();

    /**
     * Copies of the rings the lamp can sound.
     */
    List<BluzManagerData.RingEntry> getRingList();

    /**
     * Stores the alarm in the lamp in place of the one with the same index, or adds it.
     */
    void set(BluzManagerData.AlarmEntry entry);

    void snooze();

    void off();

    void setOnAlarmUIChangedListener(BluzManagerData.OnAlarmUIChangedListener listener);
}
