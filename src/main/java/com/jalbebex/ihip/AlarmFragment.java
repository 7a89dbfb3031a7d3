/*
 * Shows eight alarm slots of a connected device in a list and lets the user edit each slot in a
 * popup. Once the view exists, prepareAlarms asks the shared manager in MainActivity for an alarm
 * manager. Its ready callback matches the device's entries by index 1 to 8 to fixed fields, fills
 * any missing slot with a default and then builds the adapter. Tapping row p opens a popup for
 * that slot. Its weekday buttons go through onClick to changeButtonBackground, which toggles the
 * flags of the alarm named by row, and OK writes time and flags to the entry, sends it to the
 * device and refreshes the list. When the manager reports UI state 1, a snooze/off dialog is shown
 * through the activity.
 */
package com.jalbebex.ihip;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actions.ibluz.manager.BluzManagerData.AlarmEntry;
import com.actions.ibluz.manager.BluzManagerData.OnAlarmUIChangedListener;
import com.actions.ibluz.manager.BluzManagerData.OnManagerReadyListener;
import com.actions.ibluz.manager.BluzManagerData.RingEntry;
import com.actions.ibluz.manager.IAlarmManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Also the click listener for the back button and for the seven weekday buttons of whichever popup
 * is open.
 */
public class AlarmFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set in onViewCreated by casting the host, so this fragment works only inside MainActivity;
	 * its isAlarm, currentMode and showAlarmDialog are used below.
	 */
	private MainActivity mainActivity;
	private ListView mlistView;

	/**
	 * Rebuilt on every row tap; the OK and cancel handlers of the latest popup dismiss it through
	 * this field.
	 */
	private PopupWindow alarm_pop;
	/**
	 * Read by the OK handler when it is pressed, so it must belong to the same popup as that
	 * handler, which holds because both are replaced together.
	 */
	private TimePicker alarm_pop_Picker;

	/**
	 * Backing list of the adapter. After the ready callback it holds exactly eight entries, with
	 * list position p holding the alarm whose index is p + 1, and the OK handler replaces entries
	 * in place so that order is kept.
	 */
	private List<AlarmEntry> alarm_entryList = new ArrayList<AlarmEntry>();
	private AlarmListAdapter alarmAdapter;

	/**
	 * Weekday buttons of the popup now shown; slot i belongs to openButtonIds[i] and to flag i of
	 * a repeat array.
	 */
	private Button[] openButton = new Button[7];
	/**
	 * The order of these ids fixes the day each button toggles: onClick maps the nth id to index n
	 * - 1.
	 */
	private int[] openButtonIds = new int[] { R.id.open_button_01,
			R.id.open_button_02, R.id.open_button_03, R.id.open_button_04,
			R.id.open_button_05, R.id.open_button_06, R.id.open_button_07 };

	/**
	 * One field per slot: index 1 lives in alarm_01_entry and so on up to index 8 in
	 * alarm_08_entry. Each stays null until the ready callback fills it from the device list or
	 * with a default.
	 */
	private AlarmEntry alarm_01_entry;
	private AlarmEntry alarm_02_entry;
	private AlarmEntry alarm_03_entry;
	private AlarmEntry alarm_04_entry;
	private AlarmEntry alarm_05_entry;
	private AlarmEntry alarm_06_entry;
	private AlarmEntry alarm_07_entry;
	private AlarmEntry alarm_08_entry;
	/**
	 * Ring copied into entries made here; it stays a new empty RingEntry unless the device reports
	 * at least one ring.
	 */
	private RingEntry mRingEntry = new RingEntry();
	/**
	 * All-false weekday flags given to every default entry; the same array object is assigned to
	 * each slot the device did not report, and the popup only ever edits clones of it.
	 */
	private static final boolean[] alarmRepeat = new boolean[] { false, false, false, false,
			false, false, false };
	/**
	 * Per-alarm weekday flags edited by the popup buttons. Each popup starts its alarm's flags as a
	 * copy of the entry's repeat array, so the entry changes only when OK is pressed.
	 */
	private boolean[] alarm_01_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_02_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_03_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_04_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_05_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_06_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_07_repeat = new boolean[] { false, false, false,
			false, false, false, false };
	private boolean[] alarm_08_repeat = new boolean[] { false, false, false,
			false, false, false, false };

	/**
	 * Index of the list row whose popup was last opened, from 0 to 7; -1 until the first row tap.
	 */
	private int row = -1;

	/**
	 * Returned by getAlarmManager in prepareAlarms; stays null when MainActivity has no manager.
	 */
	private IAlarmManager mAlarmManager;
	/**
	 * Created once and reused; it blocks the screen until the ready callback dismisses it.
	 */
	private ProgressDialog dialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		return inflater.inflate(R.layout.fragment_alarm, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		mainActivity = (MainActivity) getActivity();
		mlistView = (ListView) view.findViewById(R.id.alarm_listView);
		mlistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						showAlarmPopOnWindows(position);
						// The weekday buttons in the popup read row later, so it names the row
						// whose popup is open. It is set after the popup is built, and no popup
						// button can be clicked before this handler returns.
						row = position;

					}
				});

		// Runs after mlistView is found, since the ready callback sets that view's adapter.
		prepareAlarms();

		// The back image shares onClick with the weekday buttons; its id is handled by its own
		// case there.
		view.findViewById(R.id.setting_back_Button_Image)
				.setOnClickListener(this);
	}

	/**
	 * Builds a fresh popup for list row position on every call, so no view or listener from an
	 * earlier popup is reused. position is expected to be 0 to 7; any other value still shows the
	 * popup, but OK then saves nothing and only refreshes the list.
	 */
	private void showAlarmPopOnWindows(final int position) {
		// 一个自定义的布局，作为显示的内容
		View popView = LayoutInflater.from(mainActivity).inflate(
				R.layout.alarm_set_popwind, null);
		// 创建PopupWindow对象
		alarm_pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the picker and buttons inside the popup take input while it is shown.
		alarm_pop.setFocusable(true);
		alarm_pop_Picker = (TimePicker) popView
				.findViewById(R.id.setting_time_pop_alarm_timepicker);
		// Gives the popup a solid bg_color fill behind its layout.
		alarm_pop.setBackgroundDrawable(new PaintDrawable(getResources()
				.getColor(R.color.bg_color)));
		alarm_pop.setOutsideTouchable(false);
		ImageView im_cancel = (ImageView) popView
				.findViewById(R.id.im_off);
		ImageView im_ok = (ImageView) popView
				.findViewById(R.id.im_on);

		im_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the popup: the picker time and the edited repeat copy are
				// dropped, and the entry and device keep their old values.
				alarm_pop.dismiss();
			}
		});
		im_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each branch maps list position p to the field with index p + 1. For example,
				// tapping the third row gives position 2, saves alarm_03_entry with index 3 and
				// replaces list item 2. A missing entry is created with its index and the current
				// ring, then time and flags are copied in, state is set true so saving always
				// switches the alarm on, and the entry is sent to the device before the list
				// changes.
				if (position == 0) {

					if (alarm_01_entry == null) {

						alarm_01_entry = new AlarmEntry();
						alarm_01_entry.title = "闹钟" + 1;
						alarm_01_entry.index = 1;
						// ringType and ringId are filled only when the entry is created here; an
						// entry that already exists keeps its own ring.
						alarm_01_entry.ringType = mRingEntry.source;
						alarm_01_entry.ringId = mRingEntry.id;
					}
					// getCurrentHour gives 0 to 23 whatever display mode the picker uses.
					alarm_01_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_01_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_01_entry.repeat = alarm_01_repeat;

					// Saving always switches the alarm on, even if it was off before.
					alarm_01_entry.state = true;

					// 1. 设置闹钟
					mAlarmManager.set(alarm_01_entry);
					// 2.刷新列表
					alarm_entryList.remove(0);
					// Removing and then inserting at the same position keeps the list at eight
					// entries in index order, and the adapter is notified only after both calls.
					alarm_entryList.add(0, alarm_01_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 1) {

					if (alarm_02_entry == null) {
						alarm_02_entry = new AlarmEntry();
						alarm_02_entry.title = "闹钟" + 2;
						alarm_02_entry.index = 2;
						alarm_02_entry.ringType = mRingEntry.source;
						alarm_02_entry.ringId = mRingEntry.id;
					}
					alarm_02_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_02_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_02_entry.repeat = alarm_02_repeat;
					alarm_02_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_02_entry);
					// 2.刷新列表
					alarm_entryList.remove(1);
					alarm_entryList.add(1, alarm_02_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 2) {

					if (alarm_03_entry == null) {
						alarm_03_entry = new AlarmEntry();
						alarm_03_entry.title = "闹钟" + 2;
						alarm_03_entry.index = 3;
						alarm_03_entry.ringType = mRingEntry.source;
						alarm_03_entry.ringId = mRingEntry.id;
					}
					alarm_03_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_03_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_03_entry.repeat = alarm_03_repeat;
					alarm_03_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_03_entry);
					// 2.刷新列表
					alarm_entryList.remove(2);
					alarm_entryList.add(2, alarm_03_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 3) {

					if (alarm_04_entry == null) {
						alarm_04_entry = new AlarmEntry();
						alarm_04_entry.title = "闹钟" + 2;
						alarm_04_entry.index = 4;
						alarm_04_entry.ringType = mRingEntry.source;
						alarm_04_entry.ringId = mRingEntry.id;
					}

					alarm_04_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_04_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_04_entry.repeat = alarm_04_repeat;
					alarm_04_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_04_entry);
					// 2.刷新列表
					alarm_entryList.remove(3);
					alarm_entryList.add(3, alarm_04_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 4) {

					if (alarm_05_entry == null) {
						alarm_05_entry = new AlarmEntry();
						alarm_05_entry.title = "闹钟" + 2;
						alarm_05_entry.index = 5;
						alarm_05_entry.ringType = mRingEntry.source;
						alarm_05_entry.ringId = mRingEntry.id;
					}
					alarm_05_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_05_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_05_entry.repeat = alarm_05_repeat;
					alarm_05_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_05_entry);
					// 2.刷新列表
					alarm_entryList.remove(4);
					alarm_entryList.add(4, alarm_05_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 5) {

					if (alarm_06_entry == null) {
						alarm_06_entry = new AlarmEntry();
						alarm_06_entry.title = "闹钟" + 2;
						alarm_06_entry.index = 6;
						alarm_06_entry.ringType = mRingEntry.source;
						alarm_06_entry.ringId = mRingEntry.id;
					}
					
					alarm_06_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_06_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_06_entry.repeat = alarm_06_repeat;
					alarm_06_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_06_entry);
					// 2.刷新列表
					alarm_entryList.remove(5);
					alarm_entryList.add(5, alarm_06_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 6) {

					if (alarm_07_entry == null) {

						alarm_07_entry = new AlarmEntry();
						alarm_07_entry.title = "";
						alarm_07_entry.index = 7;
						alarm_07_entry.ringType = mRingEntry.source;
						alarm_07_entry.ringId = mRingEntry.id;
					}
					alarm_07_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_07_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_07_entry.repeat = alarm_07_repeat;
					alarm_07_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_07_entry);
					// 2.刷新列表
					alarm_entryList.remove(6);
					alarm_entryList.add(6, alarm_07_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				} else if (position == 7) {

					if (alarm_08_entry == null) {
						alarm_08_entry = new AlarmEntry();
						alarm_08_entry.title = "";
						alarm_08_entry.index = 8;
						alarm_08_entry.ringType = mRingEntry.source;
						alarm_08_entry.ringId = mRingEntry.id;
					}
					alarm_08_entry.hour = alarm_pop_Picker.getCurrentHour();
					alarm_08_entry.minute = alarm_pop_Picker.getCurrentMinute();
					// 重复的
					alarm_08_entry.repeat = alarm_08_repeat;
					alarm_08_entry.state = true;
					// 1. 设置闹钟
					mAlarmManager.set(alarm_08_entry);
					// 2.刷新列表
					alarm_entryList.remove(7);
					alarm_entryList.add(7, alarm_08_entry);
					Toast.makeText(getActivity(), R.string.set_ok,
							Toast.LENGTH_SHORT).show();

				}
				// One notify after the branches covers every position, including a position that
				// matched no branch.
				alarmAdapter.notifyDataSetChanged();
				alarm_pop.dismiss();
			}

		});

		// openButton is refilled for every popup, so changeButtonBackground always styles the
		// buttons that are currently visible.
		for (int i = 0; i < openButtonIds.length; i++) {

			// Each button gets this fragment as listener, and onClick turns its id into a day
			// index for changeButtonBackground.
			openButton[i] = (Button) popView.findViewById(openButtonIds[i]);
			// Wiring happens before the flags are loaded below, but no click can arrive before the
			// popup is shown.
			openButton[i].setOnClickListener(this);
		}

		// The alarm's flags start from a copy of its entry's saved days, so cancel leaves the entry
		// as it was. Only days already set are marked. Unset days keep the background from the
		// popup layout.
		if (position == 0) {
			// The field now holds a clone, so the entry's own array stays untouched until OK
			// assigns this copy back. The entry must already exist, which holds once the ready
			// callback has run. Days 0 and 6 use the left and right end drawables and days 1 to 5
			// the centre one, matching changeButtonBackground.
			alarm_01_repeat = alarm_01_entry.repeat.clone();

			if (alarm_01_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_01_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_01_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_01_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_01_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_01_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_01_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 1) {
			// Same steps as for position 0, applied to the index 2 slot.
			alarm_02_repeat = alarm_02_entry.repeat.clone();

			if (alarm_02_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_02_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_02_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_02_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_02_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_02_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_02_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 2) {
			alarm_03_repeat = alarm_03_entry.repeat.clone();

			if (alarm_03_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_03_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_03_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_03_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_03_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_03_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_03_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 3) {
			alarm_04_repeat = alarm_04_entry.repeat.clone();

			if (alarm_04_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_04_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_04_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_04_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_04_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_04_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_04_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 4) {
			alarm_05_repeat = alarm_05_entry.repeat.clone();

			if (alarm_05_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_05_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_05_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_05_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_05_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_05_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_05_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 5) {
			alarm_06_repeat = alarm_06_entry.repeat.clone();

			if (alarm_06_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_06_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_06_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_06_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_06_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_06_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_06_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 6) {
			alarm_07_repeat = alarm_07_entry.repeat.clone();

			if (alarm_07_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_07_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_07_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_07_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_07_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_07_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_07_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		} else if (position == 7) {
			alarm_08_repeat = alarm_08_entry.repeat.clone();

			if (alarm_08_repeat[0])
				openButton[0]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);

			if (alarm_08_repeat[1])
				openButton[1]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_08_repeat[2])
				openButton[2]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_08_repeat[3])
				openButton[3]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_08_repeat[4])
				openButton[4]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_08_repeat[5])
				openButton[5]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);

			if (alarm_08_repeat[6])
				openButton[6]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);

		}

		// 设置好参数之后再show
		alarm_pop.showAtLocation(mlistView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				-popView.getHeight());
	}

	/**
	 * Starts the asynchronous load of the device's alarms. When MainActivity has no manager it
	 * returns at once, which leaves the list without an adapter and mAlarmManager null.
	 */
	private void prepareAlarms() {
		if (MainActivity.mBluzManager == null) {
			return;
		}
		// Made only once, so calling this again reuses the same dialog.
		if (dialog == null) {
			dialog = new ProgressDialog(getActivity());
			// Not cancelable, so the user cannot reach the list before its adapter exists.
			dialog.setCancelable(false);
			dialog.setMessage(getActivity().getResources().getString(
					R.string.link_error));
		}
		dialog.show();

		// onReady reads mAlarmManager, so it relies on the callback running only after this
		// assignment has completed.
		mAlarmManager = MainActivity.mBluzManager
				.getAlarmManager(new OnManagerReadyListener() {
					@Override
					public void onReady() {
						// Fills only the slot fields here; the list itself is built afterwards in
						// index order.
						List<AlarmEntry> alarmList = mAlarmManager.getList();
						if (mAlarmManager.getRingList().size() != 0) {
							// Only the first ring is used, and only when the ring list is not
							// empty. Every new entry copies its source and id from here; with no
							// ring they stay 0.
							mRingEntry = mAlarmManager.getRingList().get(0);

						}
						// Entries whose index is outside 1 to 8 are skipped, and if two entries
						// share an index the later one wins.
						for (int i = 0; i < alarmList.size(); i++) {

							if (alarmList.get(i).index == 1) {
								alarm_01_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 2) {
								alarm_02_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 3) {
								alarm_03_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 4) {
								alarm_04_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 5) {
								alarm_05_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 6) {
								alarm_06_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 7) {
								alarm_07_entry = alarmList.get(i);
							} else if (alarmList.get(i).index == 8) {
								alarm_08_entry = alarmList.get(i);
							}
						}

						// Each slot, in index order, either keeps the device entry or gets a
						// default set to 7:00, off, with no repeat days and the current ring.
						// Adding them in this order puts index n at list position n - 1, the
						// mapping the OK handler relies on.
						if (alarm_01_entry != null) {
							// Keeps the device's own repeat array for this alarm; the popup edits
							// a copy of it.
							alarm_01_repeat = alarm_01_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_01_entry = new AlarmEntry();
							alarm_01_entry.title = "闹钟" + 1;
							alarm_01_entry.index = 1;
							alarm_01_entry.hour = 7;
							alarm_01_entry.minute = 0;
							alarm_01_entry.repeat = alarmRepeat;
							alarm_01_entry.state = false;
							alarm_01_entry.ringType = mRingEntry.source;
							alarm_01_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_01_entry);

						if (alarm_02_entry != null) {
							alarm_02_repeat = alarm_02_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_02_entry = new AlarmEntry();
							alarm_02_entry.title = "闹钟" + 2;
							alarm_02_entry.index = 2;
							alarm_02_entry.hour = 7;
							alarm_02_entry.minute = 0;
							alarm_02_entry.repeat = alarmRepeat;
							alarm_02_entry.state = false;
							alarm_02_entry.ringType = mRingEntry.source;
							alarm_02_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_02_entry);

						if (alarm_03_entry != null) {
							alarm_03_repeat = alarm_03_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_03_entry = new AlarmEntry();
							alarm_03_entry.title = "";
							alarm_03_entry.index = 3;
							alarm_03_entry.hour = 7;
							alarm_03_entry.minute = 0;
							alarm_03_entry.repeat = alarmRepeat;
							alarm_03_entry.state = false;
							alarm_03_entry.ringType = mRingEntry.source;
							alarm_03_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_03_entry);

						if (alarm_04_entry != null) {
							alarm_04_repeat = alarm_04_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_04_entry = new AlarmEntry();
							alarm_04_entry.title = "";
							alarm_04_entry.index = 4;
							alarm_04_entry.hour = 7;
							alarm_04_entry.minute = 0;
							alarm_04_entry.repeat = alarmRepeat;
							alarm_04_entry.state = false;
							alarm_04_entry.ringType = mRingEntry.source;
							alarm_04_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_04_entry);

						if (alarm_05_entry != null) {
							alarm_05_repeat = alarm_05_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_05_entry = new AlarmEntry();
							alarm_05_entry.title = "闹钟" + 1;
							alarm_05_entry.index = 5;
							alarm_05_entry.hour = 7;
							alarm_05_entry.minute = 0;
							alarm_05_entry.repeat = alarmRepeat;
							alarm_05_entry.state = false;
							alarm_05_entry.ringType = mRingEntry.source;
							alarm_05_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_05_entry);

						if (alarm_06_entry != null) {
							alarm_06_repeat = alarm_06_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_06_entry = new AlarmEntry();
							alarm_06_entry.title = "闹钟" + 1;
							alarm_06_entry.index = 6;
							alarm_06_entry.hour = 7;
							alarm_06_entry.minute = 0;
							alarm_06_entry.repeat = alarmRepeat;
							alarm_06_entry.state = false;
							alarm_06_entry.ringType = mRingEntry.source;
							alarm_06_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_06_entry);

						if (alarm_07_entry != null) {
							alarm_07_repeat = alarm_07_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_07_entry = new AlarmEntry();
							alarm_07_entry.title = "";
							alarm_07_entry.index = 7;
							alarm_07_entry.hour = 7;
							alarm_07_entry.minute = 0;
							alarm_07_entry.repeat = alarmRepeat;
							alarm_07_entry.state = false;
							alarm_07_entry.ringType = mRingEntry.source;
							alarm_07_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_07_entry);

						if (alarm_08_entry != null) {
							alarm_08_repeat = alarm_08_entry.repeat;
						} else {
							// 创建默认闹钟
							alarm_08_entry = new AlarmEntry();
							alarm_08_entry.title = "";
							alarm_08_entry.index = 8;
							alarm_08_entry.hour = 7;
							alarm_08_entry.minute = 0;
							alarm_08_entry.repeat = alarmRepeat;
							alarm_08_entry.state = false;
							alarm_08_entry.ringType = mRingEntry.source;
							alarm_08_entry.ringId = mRingEntry.id;
						}
						alarm_entryList.add(alarm_08_entry);

						// The adapter gets this same list object and the manager, so the OK
						// handler's in-place changes appear after notifyDataSetChanged.
						alarmAdapter = new AlarmListAdapter(mainActivity,
								alarm_entryList, mAlarmManager);
						mlistView.setAdapter(alarmAdapter);
						// The blocking dialog closes only now, once the list has its adapter.
						if (dialog != null) {
							if (dialog.isShowing())
								dialog.dismiss();
						}
					}
				});

		// Registered right after the request, before the ready callback; only state 1 is acted on,
		// and each time it hands a newly built dialog to the activity.
		mAlarmManager.setOnAlarmUIChangedListener(new OnAlarmUIChangedListener() {
			@Override
			public void onStateChanged(int state) {
				if (state == 1) {
					mainActivity.showAlarmDialog(createAlarmDialog());
				}

			}
		});
	}

	/**
	 * 创建Dialog
	 */
	private AlertDialog createAlarmDialog() {
		// Both buttons send one command to the device, reset the activity's currentMode to -1 and
		// close the dialog; only snooze also shows a long toast.
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				mainActivity);
		builder.setTitle(R.string.dialog_title_warning);
		builder.setPositiveButton(R.string.alarmclock_snooze,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Snooze asks the device to postpone the ringing alarm.
						mAlarmManager.snooze();
						mainActivity.currentMode = -1;
						dialog.dismiss();
						Toast.makeText(mainActivity,
								R.string.alarmclock_snoozing,
								Toast.LENGTH_LONG).show();
					}
				});
		builder.setNegativeButton(R.string.alarm_off,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Off asks the device to stop the ringing alarm; no toast follows.
						mAlarmManager.off();
						mainActivity.currentMode = -1;
						dialog.dismiss();
					}
				});

		return builder.create();
	}

	@Override
	public void onClick(View v) {

		// Weekday ids map to day indices 0 to 6 in openButtonIds order; the back button pops the
		// fragment back stack.
		switch (v.getId()) {

		case R.id.open_button_01:
			changeButtonBackground(0);
			break;
		case R.id.open_button_02:
			changeButtonBackground(1);
			break;
		case R.id.open_button_03:
			changeButtonBackground(2);
			break;
		case R.id.open_button_04:
			changeButtonBackground(3);
			break;
		case R.id.open_button_05:
			changeButtonBackground(4);
			break;
		case R.id.open_button_06:
			changeButtonBackground(5);
			break;
		case R.id.open_button_07:
			changeButtonBackground(6);
			break;
		case R.id.setting_back_Button_Image:
			getFragmentManager().popBackStack();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles one weekday flag of the alarm named by row and redraws that button to match.
	 */
	private void changeButtonBackground(int buttonIndex) {

		// While row is still -1 no case below matches. This fresh all-false array is then used,
		// so the button just gets its unchecked background and no flag changes.
		boolean[] repeat = new boolean[7];
		// row picks which alarm's flags change, and buttonIndex picks the day.
		switch (row) {
		case 0:
			// Flips one weekday flag in place. For example, row 2 with buttonIndex 3 toggles
			// alarm_03_repeat[3]. The popup made this array a copy of the entry's repeat field,
			// so the entry sees the change only when OK is pressed.
			alarm_01_repeat[buttonIndex] = alarm_01_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_01_repeat;
			break;
		case 1:
			alarm_02_repeat[buttonIndex] = alarm_02_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_02_repeat;
			break;
		case 2:
			alarm_03_repeat[buttonIndex] = alarm_03_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_03_repeat;
			break;
		case 3:
			alarm_04_repeat[buttonIndex] = alarm_04_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_04_repeat;
			break;
		case 4:
			alarm_05_repeat[buttonIndex] = alarm_05_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_05_repeat;
			break;
		case 5:
			alarm_06_repeat[buttonIndex] = alarm_06_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_06_repeat;
			break;
		case 6:
			alarm_07_repeat[buttonIndex] = alarm_07_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_07_repeat;
			break;
		case 7:
			alarm_08_repeat[buttonIndex] = alarm_08_repeat[buttonIndex] ? false
					: true;
			repeat = alarm_08_repeat;
			break;

		default:
			break;
		}
		// The first and last buttons have their own left and right shapes; each check picks the
		// pressed or plain drawable from the flag's new value.
		if (buttonIndex == 0) {

			if (repeat[buttonIndex])
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg_click);
			else
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_left_button_bg);
		} else if (buttonIndex == 6) {

			if (repeat[buttonIndex])
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg_click);
			else
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_ringht_button_bg);
		} else {
			if (repeat[buttonIndex])
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg_click);
			else
				openButton[buttonIndex]
						.setBackgroundResource(R.drawable.setting_time_centre_button_bg);
		}

	}
	
	
	@Override
	public void onDestroyView() {
		// isAlarm is cleared here only, and the manager, when present, is put back into mode 0.
		mainActivity.isAlarm = false;
		if (MainActivity.mBluzManager != null) {
			MainActivity.mBluzManager.setMode(0);
		}
		// Removing the UI listener stops any alarm dialog from being raised for this fragment
		// after its view is gone.
		mAlarmManager.setOnAlarmUIChangedListener(null);
		super.onDestroyView();
	}
	@Override
	public void onResume(){
		super.onResume();
		// Set on each resume; onPause leaves it set, and only onDestroyView clears it.
		mainActivity.isAlarm = true;
		// The page name matches onPageEnd in onPause, so the analytics library can pair the start
		// and end of this page.
		MobclickAgent.onPageStart("AlarmFragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AlarmFragment");

	}
}
