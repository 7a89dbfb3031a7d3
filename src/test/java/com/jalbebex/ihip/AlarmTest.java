/*
 * Drives the alarm screen through the running app against a fake lamp, checking what the lamp
 * receives and what the screen shows. Each test builds an AppRun, links a lamp holding two alarms
 * (or none of its rings), and opens the screen by tapping the main view's alarm entry, which
 * switches the lamp to mode 8. Rows map to alarm indexes one higher than their list position, so
 * row 1 edits alarm 2. Edits go through a popup, where the on button saves and the off button
 * cancels. Ringing is driven from the lamp and answered through the latest alert dialog.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Lamp;
import com.jalbebex.myswitch.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The lamp's alarms. The screen is tall enough to show all eight rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class AlarmTest {
    /**
     * Seven days with the first five set; later assertions compare the lamp's copy against this
     * array, so it must stay unchanged.
     */
    private static final boolean[] WEEKDAYS = {true, true, true, true, true, false, false};

    @Test
    public void alarmScreenShowsSetsSwitchesRingsAndLeaves() {
        AppRun run = new AppRun();
        Lamp lamp = lampWithAlarms(run);
        run.tap(R.id.main_tv_fm);
        // Opening the screen puts the lamp in mode 8, and leaving it puts the lamp back in mode 0.
        assertEquals(8, lamp.mode);
        assertTrue(run.screen() instanceof AlarmFragment);
        ListView list = (ListView) run.activity.findViewById(R.id.alarm_listView);
        // The lamp holds only alarms 1 and 3, yet all eight rows are listed; unset ones show 07:00
        // and are off.
        assertEquals(8, list.getCount());
        String[] times = {"06:30", "07:00", "21:15", "07:00", "07:00", "07:00", "07:00", "07:00"};
        for (int i = 0; i < 8; i++) {
            assertEquals(times[i], text(row(list, i), R.id.time_on));
            assertEquals(i == 0, toggle(row(list, i)).getToggleState());
        }
        int green = run.activity.getResources().getColor(R.color.forestgreen);
        // Day labels follow the repeat array: alarm 1 repeats on the first five days, so the fifth
        // label is green and the sixth is not.
        assertEquals(green, ((TextView) row(list, 0).findViewById(R.id.repeat_05_on)).getCurrentTextColor());
        assertFalse(green == ((TextView) row(list, 0).findViewById(R.id.repeat_06_on)).getCurrentTextColor());

        // Row 1 is alarm 2, which the lamp does not hold yet, so the popup starts from the unset
        // defaults.
        list.performItemClick(row(list, 1), 1, 1);
        PopupWindow popup = AppRun.popup();
        View pop = popup.getContentView();
        TimePicker picker = (TimePicker) pop.findViewById(R.id.setting_time_pop_alarm_timepicker);
        picker.setHour(8);
        picker.setMinute(45);
        // Day button 01 sets the first slot of repeat and button 07 the last, giving {true, false,
        // false, false, false, false, true}.
        pop.findViewById(R.id.open_button_01).performClick();
        pop.findViewById(R.id.open_button_07).performClick();
        pop.findViewById(R.id.im_on).performClick();
        AppRun.idle();
        assertFalse(popup.isShowing());
        BluzManagerData.AlarmEntry sent = onLamp(lamp, 2);
        assertEquals(8, sent.hour);
        assertEquals(45, sent.minute);
        assertArrayEquals(new boolean[]{true, false, false, false, false, false, true}, sent.repeat);
        assertTrue(sent.state);
        // The ring type and id come from the lamp's only ring, source 1 and id 4, set in
        // lampWithAlarms.
        assertEquals(1, sent.ringType);
        assertEquals(4, sent.ringId);
        assertEquals("08:45", text(row(list, 1), R.id.time_on));
        assertTrue(toggle(row(list, 1)).getToggleState());

        // Switching on unset alarm 4 sends it with the default hour of 7, and switching off row 0
        // turns alarm 1 off.
        toggle(row(list, 3)).performClick();
        toggle(row(list, 0)).performClick();
        AppRun.idle();
        assertTrue(onLamp(lamp, 4).state);
        assertEquals(7, onLamp(lamp, 4).hour);
        assertFalse(onLamp(lamp, 1).state);

        lamp.ringAlarm();
        AppRun.idle();
        // The positive button snoozes: the lamp's alarm state becomes 2 and a snoozing toast
        // appears, while the negative button stops it and the state returns to 0.
        ringingDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle();
        assertEquals(2, lamp.alarmState);
        assertEquals(run.activity.getString(R.string.alarmclock_snoozing), ShadowToast.getTextOfLatestToast());
        lamp.ringAlarm();
        AppRun.idle();
        ringingDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(0, lamp.alarmState);

        run.tap(R.id.setting_back_Button_Image);
        assertEquals(0, lamp.mode);
        assertTrue(run.screen() instanceof MainFragment);
    }

    @Test
    public void popupStartsFromTheAlarmsOwnDaysAndCancelSendsNothing() {
        AppRun run = new AppRun();
        Lamp lamp = lampWithAlarms(run);
        run.tap(R.id.main_tv_fm);
        ListView list = (ListView) run.activity.findViewById(R.id.alarm_listView);

        // Alarm 3 has no days; day 3 is toggled, then the off button cancels, so its repeat stays
        // all false and its hour stays 21.
        list.performItemClick(row(list, 2), 2, 2);
        View pop = AppRun.popup().getContentView();
        pop.findViewById(R.id.open_button_03).performClick();
        pop.findViewById(R.id.im_off).performClick();
        AppRun.idle();
        assertArrayEquals(new boolean[7], onLamp(lamp, 3).repeat);
        assertEquals(21, onLamp(lamp, 3).hour);

        list.performItemClick(row(list, 0), 0, 0);
        pop = AppRun.popup().getContentView();
        // Buttons toggle from the alarm's own days: weekdays with the fifth cleared and the sixth
        // set gives {true, true, true, true, false, true, false}.
        pop.findViewById(R.id.open_button_05).performClick();
        pop.findViewById(R.id.open_button_06).performClick();
        pop.findViewById(R.id.im_on).performClick();
        AppRun.idle();
        assertArrayEquals(new boolean[]{true, true, true, true, false, true, false}, onLamp(lamp, 1).repeat);
    }

    @Test
    public void ringAfterLeavingIsShownOnceByTheScreenThatModeEightOpens() {
        AppRun run = new AppRun();
        Lamp lamp = lampWithAlarms(run);
        run.tap(R.id.main_tv_fm);
        run.tap(R.id.setting_back_Button_Image);
        // The ring arrives after the screen is left, so no dialog is shown yet.
        lamp.ringAlarm();
        AppRun.idle();
        assertEquals(0, showing());
        // When the lamp itself enters mode 8, the alarm screen opens and shows the pending ring
        // exactly once.
        lamp.changeMode(8);
        AppRun.idle();
        assertTrue(run.screen() instanceof AlarmFragment);
        assertEquals(1, showing());
        ringingDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.idle();
        assertEquals(0, lamp.alarmState);
        assertEquals(0, showing());
    }

    @Test
    public void lampWithoutRingsShowsAllEightAlarmsAndSavesAnUnsetOne() {
        AppRun run = new AppRun();
        // No ring is added here, yet the list still has eight rows and saving an unset alarm
        // works.
        Lamp lamp = run.connect("BL04 Lamp");
        lamp.alarms.add(alarm(1, 6, 30, WEEKDAYS.clone(), true));
        run.tap(R.id.main_tv_fm);
        ListView list = (ListView) run.activity.findViewById(R.id.alarm_listView);
        assertEquals(8, list.getCount());
        list.performItemClick(row(list, 1), 1, 1);
        AppRun.popup().getContentView().findViewById(R.id.im_on).performClick();
        AppRun.idle();
        assertTrue(onLamp(lamp, 2).state);
    }

    @Test
    public void daysToggledInACancelledPopupAreNotSentWithTheSwitch() {
        AppRun run = new AppRun();
        Lamp lamp = lampWithAlarms(run);
        run.tap(R.id.main_tv_fm);
        ListView list = (ListView) run.activity.findViewById(R.id.alarm_listView);
        list.performItemClick(row(list, 0), 0, 0);
        View pop = AppRun.popup().getContentView();
        pop.findViewById(R.id.open_button_06).performClick();
        pop.findViewById(R.id.im_off).performClick();
        // After the cancelled popup, the switch sends alarm 1 off with its original weekdays,
        // without the sixth day that was toggled.
        toggle(row(list, 0)).performClick();
        AppRun.idle();
        assertFalse(onLamp(lamp, 1).state);
        assertArrayEquals(WEEKDAYS, onLamp(lamp, 1).repeat);
    }

    /** A connected lamp with one ring, alarm 1 at 06:30 on weekdays (on) and alarm 3 at 21:15 (off). */
    private static Lamp lampWithAlarms(AppRun run) {
        Lamp lamp = run.connect("BL04 Lamp");
        BluzManagerData.RingEntry ring = new BluzManagerData.RingEntry();
        ring.source = 1;
        ring.id = 4;
        lamp.rings.add(ring);
        // The array is cloned so that changes to the lamp's copy never reach WEEKDAYS.
        lamp.alarms.add(alarm(1, 6, 30, WEEKDAYS.clone(), true));
        lamp.alarms.add(alarm(3, 21, 15, new boolean[7], false));
        return lamp;
    }

    private static BluzManagerData.AlarmEntry alarm(int index, int hour, int minute, boolean[] repeat, boolean on) {
        BluzManagerData.AlarmEntry alarm = new BluzManagerData.AlarmEntry();
        alarm.index = index;
        alarm.hour = hour;
        alarm.minute = minute;
        alarm.repeat = repeat;
        alarm.state = on;
        return alarm;
    }

    /**
     * Matches on the alarm's index field, not its list position; an index the lamp lacks fails the
     * test with a message.
     */
    private static BluzManagerData.AlarmEntry onLamp(Lamp lamp, int index) {
        for (BluzManagerData.AlarmEntry alarm : lamp.alarms) {
            if (alarm.index == index) {
                return alarm;
            }
        }
        throw new AssertionError("alarm " + index + " not on the lamp");
    }

    private static View row(ListView list, int position) {
        // getChildAt counts only visible children, so the first visible position is subtracted to
        // turn a list position into a child index.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static ToggleButton toggle(View row) {
        return (ToggleButton) row.findViewById(R.id.bluetooth_link_toggleButton);
    }

    private static int showing() {
        int count = 0;
        // The shown list keeps dialogs shown earlier, so each one is checked and only those still
        // open are counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += dialog.isShowing() ? 1 : 0;
        }
        return count;
    }

    private static AlertDialog ringingDialog() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Fails at once if the latest dialog is not open, before its buttons are pressed.
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
