/*
 * Drives the colour light screen on a connected Lamp by touching the wheel view at computed
 * points. slider and valueBar derive those points from the view's width. Each action is checked
 * through the last word pair the lamp received, and reconnecting shows what the lamp kept. The
 * shake tests add an accelerometer and feed it a jolt, then advance the main looper to release the
 * delayed colour.
 */
package com.jalbebex.ihip;

import static com.jalbebex.ihip.AppRun.assertLast;
import static com.jalbebex.ihip.HomeTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The colour light screen. The wheel is tapped where ColorPicker draws its parts: the
 * wheel's top is hue 90, (128, 255, 0), sent as R, B, G.
 */
@RunWith(RobolectricTestRunner.class)
public class LightTest {

    @Test
    public void wheelColourReachesTheLampAndComesBackOnReconnect() {
        AppRun run = new AppRun();
        // The connected colour 0x102030 with speed 5 is replaced by the wheel tap.
        Lamp lamp = run.connect("BL05 Lamp", 0x05102030, 0);
        View wheel = open(run);
        // Ten pixels down from the top lands on the wheel's top edge.
        tap(wheel, wheel.getWidth() / 2, 10);
        // Sent as R 0x80, B 0x00, G 0xFF, with no yellow or white above 0x50.
        assertLast(lamp, 0x8000FF, 0x50);

        run.reconnect();
        // Read back as Color.rgb(128, 255, 0), and speed 0 because the sent word carried no speed.
        assertEquals(Color.rgb(128, 255, 0), run.activity.mColor);
        assertEquals(0, run.activity.speend);
    }

    @Test
    public void sliderSendsYellowAndWhiteAndTheValueBarDimsThemUntilTheWheelIsUsed() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp");
        View wheel = open(run);
        tap(wheel, wheel.getWidth() / 2, slider(wheel));
        // Half way along the slider sends no colour, yellow 0x7F and white 0x80.
        assertLast(lamp, 0, 0x7F8050);
        tap(wheel, wheel.getWidth() / 2, valueBar(wheel));
        // Half value halves both levels to 0x3F and 0x40.
        assertLast(lamp, 0, 0x3F4050);
        // Once the wheel has been tapped, the value bar scales the wheel colour instead and drops
        // the levels.
        tap(wheel, wheel.getWidth() / 2, 10);
        tap(wheel, wheel.getWidth() / 2, valueBar(wheel));
        // Hue 90 at half value: (64, 128, 0).
        assertLast(lamp, 0x400080, 0x50);
    }

    @Test
    public void bl04SliderSetsWhiteOnlyAndItsValueBarSendsColour() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        View wheel = open(run);
        tap(wheel, wheel.getWidth() / 2, slider(wheel));
        // On a BL04 the slider fills only one level byte, 0x7F, above 0x50.
        assertLast(lamp, 0, 0x7F50);
        tap(wheel, wheel.getWidth() / 2, valueBar(wheel));
        // The wheel starts at red; half value gives (128, 0, 0).
        assertLast(lamp, 0x800000, 0x50);
    }

    @Test
    public void favouriteStoresTheWheelColourWhenEditingEndsAndATapSendsIt() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp");
        View wheel = open(run);
        tap(wheel, wheel.getWidth() / 2, 10);
        // The count after the wheel tap, used to prove that taps in edit mode send nothing.
        int sent = lamp.commands.size();

        // The first tap on the edit icon starts editing, and a slot tap then sends nothing. The
        // wheel colour is written to favcolor_03 only when the edit icon is tapped again.
        run.tap(R.id.color_edit_imageView);
        run.tap(R.id.color_blue_view);
        assertEquals(sent, lamp.commands.size());
        SharedPreferences saved = run.activity.getSharedPreferences("usercolor", Context.MODE_PRIVATE);
        assertFalse(saved.contains("favcolor_03"));
        run.tap(R.id.color_edit_imageView);
        assertEquals(Color.rgb(128, 255, 0), saved.getInt("favcolor_03", 0));

        // The screen is left and reopened before the slot taps. The red slot sends its own colour,
        // and the blue slot sends the stored wheel colour, 0x8000FF.
        HomeTest.back(run);
        open(run);
        run.tap(R.id.color_red_view);
        assertLast(lamp, 0xFF0000, 0x50);
        run.tap(R.id.color_blue_view);
        assertLast(lamp, 0x8000FF, 0x50);
    }

    @Test
    public void rgbPopupSendsEveryStepOfADrag() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp", 0x00102030, 0);
        open(run);
        run.tap(R.id.colors_button);
        PopupWindow pop = AppRun.popup();
        SeekBar red = (SeekBar) pop.getContentView().findViewById(R.id.redSeekBar);
        assertEquals(0x10, red.getProgress());
        // A baseline count of the commands AppRun.sent picks out with these two arguments.
        int sent = AppRun.sent(lamp, 4, 0x83).size();

        // The touch down at the left edge sends red 0 at once and keeps the other two bytes:
        // 0x002030.
        AppRun.touch(red, MotionEvent.ACTION_DOWN, 0, red.getHeight() / 2);
        assertLast(lamp, 0x002030, 0x50);
        AppRun.touch(red, MotionEvent.ACTION_MOVE, red.getWidth(), red.getHeight() / 2);
        AppRun.touch(red, MotionEvent.ACTION_UP, red.getWidth(), red.getHeight() / 2);
        assertLast(lamp, 0xFF2030, 0x50);
        // Moving and releasing at full width sends red 0xFF. From down to up the drag adds exactly
        // two such commands.
        assertEquals(sent + 2, AppRun.sent(lamp, 4, 0x83).size());
    }

    @Test
    public void onOffButtonTurnsOffAndRestoresColourOrWhite() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp", 0x00102030, 0);
        View wheel = open(run);
        run.tap(R.id.light_open_button);
        // Off sends colour 0 with no levels, and on restores the connected colour 0x102030.
        assertLast(lamp, 0, 0x50);
        run.tap(R.id.light_open_button);
        assertLast(lamp, 0x102030, 0x50);

        // After the slider has been used, on restores the levels 0x7F8050 instead of a colour.
        tap(wheel, wheel.getWidth() / 2, slider(wheel));
        run.tap(R.id.light_open_button);
        assertLast(lamp, 0, 0x50);
        run.tap(R.id.light_open_button);
        assertLast(lamp, 0, 0x7F8050);
    }

    @Test
    public void afterTheLampIsLostTheScreenSendsNothing() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp");
        View wheel = open(run);
        // After the lamp is lost in the background, wheel, slider, on/off and favourite taps add
        // no commands.
        run.disconnectInBackground();
        int sent = lamp.commands.size();
        tap(wheel, wheel.getWidth() / 2, 10);
        tap(wheel, wheel.getWidth() / 2, slider(wheel));
        run.tap(R.id.light_open_button);
        run.tap(R.id.color_red_view);
        assertEquals(sent, lamp.commands.size());
    }

    @Test
    public void shakeSendsARandomColourTwoSecondsLaterWithVibrationSoundAndPopup() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        SensorManager sensors = (SensorManager) run.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = shakeOn(run);
        List<MediaPlayer> players = new ArrayList<MediaPlayer>();
        // Collects each MediaPlayer created, so the shake sound can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        int sent = lamp.commands.size();

        // A jolt of 30 on X with gravity on Z.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 9.8f}).build());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // The shake vibrates with this pattern, starts one sound and shows the shake popup.
        assertArrayEquals(new long[] {500, 200, 500, 200}, shadowOf(vibrator).getPattern());
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
        PopupWindow pop = AppRun.popup();
        assertTrue(pop.isShowing());
        assertNotNull(pop.getContentView().findViewById(R.id.shakeImgUp));
        // The listener is unregistered during the wait, and no colour has been sent yet.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertEquals(sent, lamp.commands.size());

        // Advancing the main looper by two seconds runs the delayed send.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        MainActivity app = run.activity;
        assertEquals(sent + 1, lamp.commands.size());
        // The random bytes go out packed as R, B, G, while mColor holds them in RGB order. Then
        // the vibration is cancelled and the listener is registered again.
        assertLast(lamp, app.color_R << 16 | app.color_B << 8 | app.color_G, 0x50);
        assertEquals(Color.rgb(app.color_R, app.color_G, app.color_B), app.mColor);
        assertTrue(shadowOf(vibrator).isCancelled());
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void leavingWithinTwoSecondsOfAShakeStillSendsItsColour() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        SensorManager sensors = (SensorManager) run.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = shakeOn(run);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {30f, 0f, 9.8f}).build());
        int sent = lamp.commands.size();
        HomeTest.back(run);
        // Back is pressed before the two seconds pass. The delayed colour is still sent, but off
        // the light screen the listener stays unregistered.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(sent + 1, lamp.commands.size());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    /** Gives the phone an accelerometer and the shake sound, opens the light screen and turns shaking on. */
    private static Sensor shakeOn(AppRun run) {
        SensorManager sensors = (SensorManager) run.activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the screen opens and shaking is switched on, so the screen
        // can find the accelerometer.
        shadowOf(sensors).addSensor(accelerometer);
        Uri awe = Uri.parse("android.resource://com.jalbebex.ihip/" + R.raw.awe);
        // Registers media info for the raw shake sound so ShadowMediaPlayer can play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(run.activity, awe), new ShadowMediaPlayer.MediaInfo(1000, 0));
        open(run);
        run.tap(R.id.yaoyiy_button);
        return accelerometer;
    }

    private static View open(AppRun run) {
        run.tap(R.id.main_tv_light);
        // Opens the light screen from home and returns its colour wheel view.
        return run.activity.findViewById(R.id.main_color_view);
    }

    /** Half way along the white/yellow slider, below the wheel of radius 0.4 × width. */
    private static int slider(View wheel) {
        // For a width of 480, (int) 192.0 gives 192, so y = 384 + 80 = 464.
        return 2 * (int) (wheel.getWidth() * 0.4) + 80;
    }

    /** Half way along the value bar between the wheel and the white/yellow slider. */
    private static int valueBar(View wheel) {
        // For the same width of 480 this gives 414, which is 50 pixels above the slider point.
        return 2 * (int) (wheel.getWidth() * 0.4) + 30;
    }
}
