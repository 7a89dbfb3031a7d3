package com.jalbebex.ihip;

import static com.jalbebex.ihip.AppRun.assertLast;
import static com.jalbebex.ihip.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The white light screen of a BL01 lamp.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteLightTest {

    @Test
    public void brightnessWheelSendsAndTheLampGivesItBackOnReconnect() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL01 Lamp", 0x03000000, 0);
        run.tap(R.id.main_tv_light);
        assertTrue(run.screen() instanceof WhiteFragment);
        tapDial(run);
        // 0xBF50 holds 0xBF, which is 191 (the dial's brightness), in its second-lowest byte;
        // after reconnect it comes back as white_color 191, and speend 3 matches the top byte of
        // 0x03000000.
        assertLast(lamp, 0x03000000, 0xBF50);
        assertEquals(run.activity.getString(R.string.colse_lg), text(run, R.id.state_toggleButton));

        run.reconnect();
        assertEquals(191, run.activity.white_color);
        assertEquals(3, run.activity.speend);
    }

    @Test
    public void onOffAndToggleSendTheStoredBrightness() {
        AppRun run = new AppRun();
        // This word carries 0x2A, which is 42, as the stored brightness, and every switch-on below
        // sends it back as 0x2A50.
        Lamp lamp = run.connect("BL01 Lamp", 0x03000000, 0x00002A00);
        run.tap(R.id.main_tv_light);
        assertEquals(run.activity.getString(R.string.colse_lg), text(run, R.id.state_toggleButton));

        run.tap(R.id.state_toggleButton);
        assertLast(lamp, 0, 0x50);
        assertEquals(run.activity.getString(R.string.open_lg), text(run, R.id.state_toggleButton));
        run.tap(R.id.state_toggleButton);
        assertLast(lamp, 0x03000000, 0x2A50);
        assertEquals(run.activity.getString(R.string.colse_lg), text(run, R.id.state_toggleButton));
        run.tap(R.id.light_offbn);
        assertLast(lamp, 0, 0x50);
        run.tap(R.id.light_onbn);
        assertLast(lamp, 0x03000000, 0x2A50);
        run.tap(R.id.light_offbn);
        // The off button leaves the toggle showing off, so this tap switches the lamp back on with
        // the stored 42.
        run.tap(R.id.state_toggleButton);
        assertLast(lamp, 0x03000000, 0x2A50);
    }

    @Test
    public void afterTheLampIsLostTheScreenSendsNothing() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL01 Lamp");
        run.tap(R.id.main_tv_light);
        run.disconnectInBackground();
        // Counts the commands after the loss, so the taps below must add none.
        int sent = lamp.commands.size();
        run.tap(R.id.state_toggleButton);
        run.tap(R.id.light_onbn);
        tapDial(run);
        assertEquals(sent, lamp.commands.size());
        assertEquals(run.activity.getString(R.string.open_lg), text(run, R.id.state_toggleButton));
    }

    /**
     * Taps the dial up-left at 45 degrees, a quarter of the way round: brightness 191. Its centre
     * is 50 dp above the view's middle.
     */
    private static void tapDial(AppRun run) {
        View dial = run.activity.findViewById(R.id.main_color_view);
        // This is the offset on each axis of a point on the 45-degree diagonal, 0.4 of the shorter
        // side from the centre: a 1000 by 800 view gives 800 * 0.4 / 1.414 = 226, so the tap lands
        // at (274, 124).
        int d = (int) (Math.min(dial.getWidth(), dial.getHeight()) * 0.4 / Math.sqrt(2));
        HomeTest.tap(dial, dial.getWidth() / 2 - d, dial.getHeight() / 2 - 50 - d);
    }
}
