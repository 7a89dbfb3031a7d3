/*
 * Checks that the music screen's tabs, the lamp's mode and the pager stay in step both ways. It
 * also checks that phone playback reacts to lamp mode changes, and that volume popups and the
 * recent list follow the lamp. The sound effect rows are stored under "toggleState" and sent as a
 * bit set only while row 0, the master switch, is on. Helpers read the switches by row and compare
 * tab text colours.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Lamp;
import com.jalbebex.myswitch.ToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

/**
 * The music screen's tabs follow the lamp's mode, and its sound effects switches.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicScreenTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tabsSetTheLampsModeAndTheLampsModeTurnsThePage() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        // The card is plugged in and the looper idled before the music screen opens.
        lamp.plugCard(true);
        AppRun.idle();
        run.tap(R.id.main_tv_music);
        ViewPager pager = (ViewPager) run.activity.findViewById(R.id.music_vPager);
        assertEquals(0, pager.getCurrentItem());
        assertPhoneTab(run, true);

        run.tap(R.id.card_Button);
        // The card tab sets lamp mode 1 and turns to page 1. Changes of mode on the lamp side turn
        // the page in both directions, and the phone tab sets mode 0.
        assertEquals(1, lamp.mode);
        assertEquals(1, pager.getCurrentItem());
        assertPhoneTab(run, false);
        lamp.changeMode(0);
        AppRun.idle();
        assertEquals(0, pager.getCurrentItem());
        assertPhoneTab(run, true);
        lamp.changeMode(1);
        AppRun.idle();
        assertEquals(1, pager.getCurrentItem());
        assertPhoneTab(run, false);
        run.tap(R.id.music_Button);
        assertEquals(0, lamp.mode);
        assertEquals(0, pager.getCurrentItem());
        assertPhoneTab(run, true);
    }

    @Test
    public void lampSwitchingToItsCardPausesThePhonesSong() throws Exception {
        AppRun run = PhoneMusicTest.startWithSongs(folder, null);
        Lamp lamp = run.connect("BL04 Lamp");
        lamp.plugCard(true);
        run.tap(R.id.main_tv_music);
        run.tap(R.id.list_play);
        assertEquals("Apple Song", PhoneMusicTest.playing(run));
        lamp.changeMode(1);
        AppRun.idle();
        // A lamp-side switch to mode 1 stops the phone's song and turns the pager to the card
        // page.
        assertNull(PhoneMusicTest.playing(run));
        assertEquals(1, ((ViewPager) run.activity.findViewById(R.id.music_vPager)).getCurrentItem());
    }

    @Test
    public void soundEffectSwitchesAreStoredAndSentAsBitsWhileTheMasterIsOn() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        // Starts from a value the app is not expected to send, so any change shows an effect
        // command arrived.
        lamp.eqMode = -1;
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_eqset_Image);
        ListView rows = (ListView) AppRun.popup().getContentView().findViewById(R.id.myeqset_list);
        assertEquals(7, rows.getChildCount());
        // Rows 1 and 3 are switched on while the master is off; they are stored but not sent.
        toggle(rows, 1);
        toggle(rows, 3);
        assertEquals(-1, lamp.eqMode);
        toggle(rows, 0);
        // Master on sends the on rows as bits: row 1 gives 1 and row 3 gives 16.
        assertEquals(1 + 16, lamp.eqMode);
        toggle(rows, 4);
        toggle(rows, 6);
        // Rows 4 and 6 add 32 and 128; row 2 adds 2, and row 6 off then removes 128.
        assertEquals(1 + 16 + 32 + 128, lamp.eqMode);
        toggle(rows, 2);
        assertEquals(1 + 2 + 16 + 32 + 128, lamp.eqMode);
        toggle(rows, 6);
        assertEquals(1 + 2 + 16 + 32, lamp.eqMode);
        toggle(rows, 0);
        toggle(rows, 5);
        // The master is switched off, which sends nothing; row 5, tapped while the master is off,
        // stays off.
        assertEquals(1 + 2 + 16 + 32, lamp.eqMode);
        assertFalse(switchAt(rows, 5).getToggleState());

        SharedPreferences stored = run.activity.getSharedPreferences("toggleState", 0);
        // Stored master off, rows 1 to 4 on, rows 5 and 6 off; the reopened popup must rebuild its
        // switches from these.
        boolean[] expected = {false, true, true, true, true, false, false};
        for (int i = 0; i < 7; i++) {
            assertEquals("eq" + i, expected[i], stored.getBoolean("eq" + i, false));
        }
        AppRun.popup().dismiss();
        run.tap(R.id.music_eqset_Image);
        rows = (ListView) AppRun.popup().getContentView().findViewById(R.id.myeqset_list);
        for (int i = 0; i < 7; i++) {
            assertEquals("row " + i, expected[i], switchAt(rows, i).getToggleState());
        }
    }

    @Test
    public void playerVolumePopupOpenedAgainFollowsTheLamp() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_play_state_layout);
        run.tap(R.id.sound_image_logo01);
        // The player screen's volume popup is dismissed before the lamp changes, then reopened; it
        // must show 12 and keep following to 5.
        AppRun.popup().dismiss();
        lamp.changeVolume(12);
        AppRun.idle();
        run.tap(R.id.sound_image_logo01);
        SeekBar bar = (SeekBar) AppRun.popup().getContentView().findViewById(R.id.pop_sound_seekbar);
        assertEquals(12, bar.getProgress());
        lamp.changeVolume(5);
        AppRun.idle();
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void playListShownAgainAfterTheAlarmScreenFollowsATap() throws Exception {
        AppRun run = PhoneMusicTest.startWithSongs(folder, null);
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_play_state_layout);
        run.tap(R.id.music_play);
        run.tap(R.id.music_foward);
        run.tap(R.id.play_list_ieView);
        // The recent list is opened once and closed; then a lamp-side switch to alarm mode 8 and
        // Back leave the player screen in the background.
        AppRun.popup().dismiss();
        lamp.rings.add(new BluzManagerData.RingEntry());
        lamp.changeMode(8);
        AppRun.idle();
        HomeTest.back(run);
        run.tap(R.id.play_list_ieView);
        ListView recent = (ListView) AppRun.popup().getContentView().findViewById(R.id.played_list);
        // The most recent song is listed first; tapping row 1 plays it and moves it to the top.
        assertEquals(Arrays.asList("本草纲目", "Apple Song"), PhoneMusicTest.titles(recent));
        PhoneMusicTest.tapRow(recent, 1);
        assertEquals("Apple Song", PhoneMusicTest.playing(run));
        assertEquals(Arrays.asList("Apple Song", "本草纲目"), PhoneMusicTest.titles(recent));
    }

    @Test
    public void phoneListStopsItsClockWhenThePlayerScreenOpens() throws Exception {
        AppRun run = PhoneMusicTest.startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.list_play);
        TextView time = (TextView) run.activity.findViewById(R.id.list_music_time);
        run.tap(R.id.music_play_state_layout);
        String shown = time.getText().toString();
        // After the player screen opens, the list's time label must stay frozen through 5 s of
        // idling.
        PhoneMusicTest.idleFor(Duration.ofSeconds(5));
        assertEquals(shown, time.getText().toString());
    }

    @Test
    @Config(qualifiers = "w320dp-h240dp")
    public void onASmallScreenTheMasterSwitchSendsTheStoredEffects() {
        // Effects 1 and 6 are stored before launch, so the master switch alone sends 1 + 128.
        RuntimeEnvironment.getApplication().getSharedPreferences("toggleState", 0).edit()
                .putBoolean("eq1", true).putBoolean("eq6", true).commit();
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_eqset_Image);
        ListView rows = (ListView) AppRun.popup().getContentView().findViewById(R.id.myeqset_list);
        toggle(rows, 0);
        assertEquals(1 + 128, lamp.eqMode);
    }

    private static ToggleButton switchAt(ListView rows, int row) {
        // getChildAt only reaches laid-out rows; all seven are children here.
        return (ToggleButton) rows.getChildAt(row).findViewById(R.id.state_toggleButton);
    }

    private static void toggle(ListView rows, int row) {
        // Clicks the row's switch, then idles so the posted send runs before the next assertion.
        switchAt(rows, row).performClick();
        AppRun.idle();
    }

    private static void assertPhoneTab(AppRun run, boolean phone) {
        // The selected tab's text is holo_blue_light and the other tab's is white.
        int blue = run.activity.getResources().getColor(android.R.color.holo_blue_light);
        int white = run.activity.getResources().getColor(android.R.color.white);
        assertEquals(phone ? blue : white,
                ((Button) run.activity.findViewById(R.id.music_Button)).getCurrentTextColor());
        assertEquals(phone ? white : blue,
                ((Button) run.activity.findViewById(R.id.card_Button)).getCurrentTextColor());
    }
}
