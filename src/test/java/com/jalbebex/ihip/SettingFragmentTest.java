/*
 * Drives the settings screen through AppRun against a fake Lamp and checks its switch, rename and
 * update actions. Each test connects, opens the settings, acts through taps or the rename dialog,
 * and then inspects the commands that AppRun.sent filters from the lamp, along with the toast,
 * dialog or AppMsg that was shown. The update check reads the "update.latest" system property,
 * which the one test that sets it clears again in a finally block. Rename goes through the rename
 * helper, which types into the dialog and requires it to close.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actions.ibluz.manager.Lamp;
import com.jalbebex.myswitch.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * The settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void settingsShowTheLampSwitchAutoOffRenameAndCheckForUpdates() throws Exception {
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Bedside");
        // The serial and status word must be set between pairing and linking so the screen reads
        // them on link.
        lamp.seriesNumber = 4711;
        lamp.statusWord = 0x01203004;
        run.link("BL04 Bedside");
        run.tap(R.id.main_tv_setting);
        assertTrue(run.screen() instanceof SettingFragment);
        assertEquals("BL04 Bedside", text(run, R.id.set_tv_name));
        assertEquals("4711", text(run, R.id.set_tv_xuliehao));
        ToggleButton toggle = (ToggleButton) run.activity.findViewById(R.id.connection_state_toggleButton);
        // The status word's top byte is 0x01, and the switch is expected to start on.
        assertTrue(toggle.getToggleState());

        run.tap(R.id.connection_state_toggleButton);
        run.tap(R.id.connection_state_toggleButton);
        // Two taps turn the switch off and on again; the first command carries 0x59 alone and the
        // second adds 0x01 in the top byte.
        List<Lamp.Command> autoOff = AppRun.sent(lamp, 4, 0x83);
        assertEquals(2, autoOff.size());
        assertEquals(0x59, autoOff.get(0).arg2);
        assertEquals(0x01000059, autoOff.get(1).arg2);

        rename(run, "Desk", R.id.edit_alert_positive);
        List<Lamp.Command> renames = AppRun.sent(lamp, 4, 0x80);
        assertEquals(1, renames.size());
        // The expected payload is 57 bytes: a leading 3, then the name as typed back with trailing
        // spaces to seven characters, then zeros.
        byte[] expected = new byte[57];
        expected[0] = 3;
        System.arraycopy("Desk   ".getBytes(), 0, expected, 1, 7);
        assertArrayEquals(expected, renames.get(0).data);
        assertEquals("Desk   ", text(run, R.id.set_tv_name));
        assertEquals("Desk   ", lamp.name);
        // The outcome appears as an AppMsg in my_linear rather than a toast.
        assertEquals(run.activity.getString(R.string.rename_success), message(run));

        run.tap(R.id.btn_update);
        assertEquals(run.activity.getString(R.string.no_newV), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aNewerVersionIsShownByTheUpdateServicesPrompt() throws Exception {
        AppRun run = new AppRun();
        run.connect("BL04 Bedside");
        run.tap(R.id.main_tv_setting);
        int toasts = ShadowToast.shownToastCount();
        int installed = run.activity.getPackageManager().getPackageInfo(run.activity.getPackageName(), 0).versionCode;
        // Advertises a version one above the installed versionCode; it is cleared in finally so no
        // other test sees it even if the tap throws.
        System.setProperty("update.latest", String.valueOf(installed + 1));
        try {
            run.tap(R.id.btn_update);
        } finally {
            System.clearProperty("update.latest");
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        String message = shadowOf(prompt).getMessage().toString();
        assertTrue(message, message.contains(String.valueOf(installed + 1)));
        // A newer version shows only the dialog, with no added toast.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void renameRefusesNamesOver56BytesAndCancelShowsItsNote() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Bedside");
        run.tap(R.id.main_tv_setting);
        char[] long57 = new char[57];
        Arrays.fill(long57, 'x');
        // 57 bytes is one over the limit: the name_blue_error message appears, no 0x80 command is
        // sent and the shown name stays as it was.
        rename(run, new String(long57), R.id.edit_alert_positive);
        assertEquals(run.activity.getString(R.string.name_blue_error), message(run));
        assertTrue(AppRun.sent(lamp, 4, 0x80).isEmpty());
        assertEquals("BL04 Bedside", text(run, R.id.set_tv_name));

        // 56 characters is the largest accepted name.
        String name56 = new String(long57, 0, 56);
        rename(run, name56, R.id.edit_alert_positive);
        assertEquals(name56, lamp.name);

        // Cancel shows its own note, and the single command from the 56-character rename stays the
        // only one.
        rename(run, "Other", R.id.edit_alert_negative);
        assertEquals(run.activity.getString(R.string.cancel_rename_text), message(run));
        assertEquals(1, AppRun.sent(lamp, 4, 0x80).size());
    }

    @Test
    public void renameAfterTheLampDroppedInTheBackgroundShowsTheErrorDialog() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Bedside");
        run.tap(R.id.main_tv_setting);
        run.disconnectInBackground();
        assertTrue(run.screen() instanceof SettingFragment);

        // With the lamp gone, opening rename shows an error SweetAlertDialog carrying the nolink
        // text instead of the input dialog.
        run.tap(R.id.linear_alarm_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SweetAlertDialog);
        assertTrue(dialog.isShowing());
        assertEquals(SweetAlertDialog.ERROR_TYPE, ((SweetAlertDialog) dialog).getAlerType());
        assertEquals(run.activity.getString(R.string.nolink), ((SweetAlertDialog) dialog).getContentText());
        assertTrue(AppRun.sent(lamp, 4, 0x80).isEmpty());
    }

    private static void rename(AppRun run, String name, int button) {
        run.tap(R.id.linear_alarm_name);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_alert_input)).setText(name);
        dialog.findViewById(button).performClick();
        AppRun.idle();
        // Both buttons, including a refused name, must close the dialog.
        assertFalse(dialog.isShowing());
    }

    /** The text of the AppMsg shown last in my_linear. */
    private static String message(AppRun run) {
        ViewGroup parent = (ViewGroup) run.activity.findViewById(R.id.my_linear);
        // Exactly one AppMsg may be present, so a leftover message fails the test.
        assertEquals(1, parent.getChildCount());
        return ((TextView) parent.getChildAt(0).findViewById(android.R.id.message)).getText().toString();
    }

    private static String text(AppRun run, int id) {
        return ((TextView) run.activity.findViewById(id)).getText().toString();
    }
}
