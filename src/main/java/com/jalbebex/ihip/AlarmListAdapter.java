/*
 * Fills an alarm list with one row per alarm entry and sends a changed on/off state back to the
 * device. getView reuses row views through a Holder kept in each view's tag. It sets a title
 * chosen by row position, the alarm time, and colours for the seven repeat days. Each row's toggle
 * listener changes the entry in the shared list and passes it to mAlarmManager.set, but only while
 * MainActivity.mBluzManager is non-null. The caller's list is changed in place, so a later getView
 * shows the new state.
 */
package com.jalbebex.ihip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.IAlarmManager;
import com.jalbebex.myswitch.ToggleButton;

import java.util.List;

public class AlarmListAdapter extends BaseAdapter {

    private Context context;
    private List<BluzManagerData.AlarmEntry> list;
    /**
     * getView replaces this with a reference to the bound entry's own repeat array, so it holds
     * the last bound row's array rather than these initial values.
     */
    private boolean[] alarmRepeat = { false, false, false, false, false, false, false };
    private IAlarmManager mAlarmManager;

    public AlarmListAdapter(Context context, List<BluzManagerData.AlarmEntry> list, IAlarmManager mAlarmManager) {
        this.context = context;
        this.list = list;
        this.mAlarmManager = mAlarmManager;
    }

    @Override
    public int getCount() {
        // One row per list element, null elements included. A null element's row gets a title but
        // no time, toggle state or day colours.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, not the alarm entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class Holder {
        private TextView time;
        private TextView alarmtitle;
        private TextView[] repeatTextView = new TextView[7];
        /**
         * Index i here matches repeatTextView[i] and the entry's repeat[i], so all three must keep
         * the same day order.
         */
        private int[] repeatIds = { R.id.repeat_01_on, R.id.repeat_02_on, R.id.repeat_03_on, R.id.repeat_04_on,
                R.id.repeat_05_on, R.id.repeat_06_on, R.id.repeat_07_on };
        private ToggleButton mToggleButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // A new row view is inflated and its children looked up only when nothing can be reused; a
        // reused view carries its Holder in the tag set below.
        if (convertView == null) {
            holder = new Holder();
            // Passing parent with false gives the view the parent's layout params without
            // attaching it, since the list attaches it.
            convertView = LayoutInflater.from(context).inflate(R.layout.alarm_list_item, parent, false);
            holder.time = (TextView) convertView.findViewById(R.id.time_on);
            holder.alarmtitle = (TextView) convertView.findViewById(R.id.alarm_name_text);
            for (int i = 0; i < 7; i++) {
                holder.repeatTextView[i] = (TextView) convertView.findViewById(holder.repeatIds[i]);
            }

            holder.mToggleButton = (ToggleButton) convertView.findViewById(R.id.bluetooth_link_toggleButton);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // 显示元素
        switch (position) {

            case 0:
                holder.alarmtitle.setText(context.getResources().getString(R.string.one_alarm));
                break;
            case 1:
                holder.alarmtitle.setText(context.getResources().getString(R.string.sed_alarm));
                break;
            case 2:
                holder.alarmtitle.setText(context.getResources().getString(R.string.thr_alarm));
                break;
            case 3:
                holder.alarmtitle.setText(context.getResources().getString(R.string.fou_alarm));
                break;
            case 4:
                holder.alarmtitle.setText(context.getResources().getString(R.string.light_auto));
                break;
            case 5:
                holder.alarmtitle.setText(context.getResources().getString(R.string.light_autooff));
                break;
            case 6:
                holder.alarmtitle.setText(context.getResources().getString(R.string.musci_auto));
                break;
            case 7:
                holder.alarmtitle.setText(context.getResources().getString(R.string.musci_autooff));
                break;
        }
        if (list.get(position) != null) {
            if (list.get(position).state) {
                holder.mToggleButton.setToggleOn();

                // Hour and minute are zero-padded to two digits, so hour 7 and minute 5 show
                // "07:05". Both branches set the same text and differ only in the toggle.
                holder.time.setText(String.format("%02d", list.get(position).hour) + ":"
                        + String.format("%02d", list.get(position).minute));
            } else {
                holder.mToggleButton.setToggleOff();

                holder.time.setText(String.format("%02d", list.get(position).hour) + ":"
                        + String.format("%02d", list.get(position).minute));
            }

            // The entry's repeat array needs at least seven elements. A true day is shown in green
            // and a false day in gray.
            alarmRepeat = list.get(position).repeat;
            for (int i = 0; i < 7; i++) {
                if (alarmRepeat[i]) {
                    holder.repeatTextView[i].setTextColor(context.getResources().getColor(R.color.forestgreen));
                } else {
                    holder.repeatTextView[i].setTextColor(context.getResources().getColor(R.color.gray_color));
                }
            }
        }

        // The anonymous listener can capture only an effectively final local, and holder is
        // assigned in two places.
        final Holder finalHolder = holder;
        // A new listener is set on every bind, so a reused toggle acts on the current position and
        // not on the row it last showed.
        holder.mToggleButton.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
            @Override
            public void onToggle(boolean on) {
                // With no device connection, or no entry for this row, the toggle is forced back
                // off and nothing is sent.
                if (MainActivity.mBluzManager == null || list.get(position) == null)
                    finalHolder.mToggleButton.setToggleOff();
                else {
                    if (on) {
                        // The shared entry is changed before it is sent, so the row shows the new
                        // state when it is next drawn.
                        list.get(position).state = true;

                        Toast.makeText(context, R.string.time_on, Toast.LENGTH_SHORT).show();
                    } else {
                        list.get(position).state = false;

                        Toast.makeText(context, R.string.time_off, Toast.LENGTH_SHORT).show();

                    }
                    // The whole entry is sent, so its time and repeat days go with the changed
                    // state.
                    mAlarmManager.set(list.get(position));
                }

            }
        });

        return convertView;
    }
}
