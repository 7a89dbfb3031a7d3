/*
 * Drives the app from launch through linking a lamp, and checks what each step shows or stores on
 * the activity. Every test builds a fresh AppRun. Robolectric shadows stand in for Bluetooth,
 * toasts and dialogs. A Lamp plays the device side, and its words are set before linking so the
 * connection reads them.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.widget.TextView;

import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, and connecting a lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    @Test
    public void homeTapsSayNotConnectedUntilALampIsLinked() {
        AppRun run = new AppRun();
        assertTrue(run.screen() instanceof MainFragment);
        run.tap(R.id.main_tv_light);
        // With no lamp linked, a home tap only raises the nolink toast, and the screen stays on
        // MainFragment.
        assertEquals(run.activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
        assertTrue(run.screen() instanceof MainFragment);
    }

    @Test
    public void phoneWithoutBluetoothGetsTheNotSupportedDialog() {
        // This is set before AppRun is built, so the activity finds no Bluetooth support as it
        // starts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        AppRun run = new AppRun();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(run.activity.getString(R.string.no_exsit),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void lampConnectsThroughTheLinkScreenAndReportsItsState() {
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Lamp");
        lamp.seriesNumber = 4711;
        // In 0x05FF8040 the top byte gives speed 5. The lower three bytes 0xFF, 0x80 and 0x40 are
        // red, blue and green, which is why Color.rgb(255, 64, 128) is expected below.
        lamp.colourWord = 0x05FF8040;
        // From 0x01203004 the assertions expect isAutoClose 1 from the top byte, then yellow 0x20
        // and white 0x30.
        lamp.statusWord = 0x01203004;
        run.tap(R.id.main_tv_link);
        assertTrue(run.screen() instanceof ConnectionFragment);

        run.link("BL04 Lamp");
        assertNotNull(MainActivity.mBluzManager);
        assertTrue(run.screen() instanceof MainFragment);
        assertEquals("BL04 Lamp", run.activity.Device_name);
        assertEquals(1112289332, run.activity.mDeviceNumber);
        assertEquals(4711, run.activity.xulieNumber);
        assertEquals(Color.rgb(255, 64, 128), run.activity.mColor);
        assertEquals(5, run.activity.speend);
        assertEquals(1, run.activity.isAutoClose);
        assertEquals(0x20, run.activity.yellow_color);
        assertEquals(0x30, run.activity.white_color);
    }

    @Test
    public void otherModelsAreRefusedAndDisconnected() {
        AppRun run = new AppRun();
        run.connect("XY99");
        assertEquals(run.activity.getString(R.string.verification_fail), ShadowToast.getTextOfLatestToast());
        // A refused model leaves no connected device, and the static mBluzManager stays null; a
        // successful link sets it.
        assertNull(run.activity.getBluzConnector().getConnectedDevice());
        assertNull(MainActivity.mBluzManager);
    }
}
