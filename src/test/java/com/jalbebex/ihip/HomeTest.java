/*
 * Exercises the home screen against a linked Lamp. It checks the words the lamp receives, through
 * AppRun.assertLast, and what the activity reads back on reconnect. The static helpers at the end
 * send Back, touch points and read labels, and LightTest uses them too. Songs feeds a media store
 * scan with one row and signals through a latch when the scan has finished reading.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The home screen's switch, volume, play/pause, locale slots and Back. The static helpers
 * serve the light screen tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void lightSwitchSendsOnAndOffAndTheLampGivesItsWordsBackOnReconnect() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp", 0x05FF8040, 0x00203000);
        run.tap(R.id.home_sitch);
        // The first tap turns the lamp on in white: colour 0, and 0x203050 packs yellow 0x20 and
        // white 0x30 above the low byte 0x50.
        AppRun.assertLast(lamp, 0, 0x203050);

        // On reconnect the activity reads the words back. Speed and colour come back as 0 and
        // black because the sent colour was 0, while yellow, white and light_Type 0x50 remain.
        run.reconnect();
        assertEquals(0, run.activity.speend);
        assertEquals(Color.BLACK, run.activity.mColor);
        assertEquals(0x20, run.activity.yellow_color);
        assertEquals(0x30, run.activity.white_color);
        assertEquals(0x50, run.activity.light_Type);
        run.tap(R.id.home_sitch);
        // The second tap turns the lamp off, leaving only 0x50.
        AppRun.assertLast(lamp, 0, 0x50);
    }

    @Test
    public void lightSwitchTurnsOnWithTheLampsColourWhenNoWhiteIsSet() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL05 Lamp", 0x05FF8040, 0);
        run.tap(R.id.home_sitch);
        // With a status word of 0 there is no yellow or white, so the switch turns on with the
        // colour word's lower three bytes, 0xFF8040.
        AppRun.assertLast(lamp, 0xFF8040, 0x50);
    }

    @Test
    public void volumePopupSendsOnReleaseAndHomeShowsTwoDigits() {
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Lamp");
        lamp.volume = 7;
        run.link("BL04 Lamp");
        // The home label pads the volume to two digits, so 7 shows as "07".
        assertEquals("07", ((TextView) run.activity.findViewById(R.id.volme_show)).getText().toString());

        run.tap(R.id.volme_show);
        PopupWindow pop = AppRun.popup();
        assertTrue(pop.isShowing());
        SeekBar bar = (SeekBar) pop.getContentView().findViewById(R.id.pop_sound_seekbar);
        assertEquals(7, bar.getProgress());
        // Down at the left edge, then a move to the right edge. Nothing is sent while the finger
        // stays down, so the lamp keeps 7.
        AppRun.touch(bar, MotionEvent.ACTION_DOWN, 0, bar.getHeight() / 2);
        AppRun.touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth(), bar.getHeight() / 2);
        AppRun.idle();
        assertEquals(7, lamp.volume);
        AppRun.touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2);
        AppRun.idle();
        // The release sends the end position. Dragging to full width gives 31, the bar's top.
        assertEquals(31, lamp.volume);
        assertEquals(31, run.activity.currentSound);
    }

    @Test
    public void afterTheVolumePopupClosesHomeAndThePopupFollowTheLamp() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.volme_show);
        PopupWindow pop = AppRun.popup();
        pop.dismiss();
        // The lamp changes volume after the popup is dismissed. The home label and the reopened
        // popup must both pick up the change, and the open popup keeps following it.
        lamp.changeVolume(12);
        AppRun.idle();
        assertEquals("12", text(run, R.id.volme_show));
        run.tap(R.id.volme_show);
        SeekBar bar = (SeekBar) pop.getContentView().findViewById(R.id.pop_sound_seekbar);
        assertEquals(12, bar.getProgress());
        lamp.changeVolume(5);
        AppRun.idle();
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void playTogglesLocalPlaybackAndItsLabel() throws Exception {
        File song = File.createTempFile("song", ".mp3");
        song.deleteOnExit();
        // One media row of ten values. It must match the length of the projection the scan asks
        // for, because MatrixCursor.addRow rejects a row of any other length. The path points at
        // the temp file, so the player has a real file to open.
        Songs.row = new Object[] {1L, "a.mp3", "Alpha", 200000L, "Artist", 2000, "audio/mpeg", 3L << 20, song.getPath(), -1L};
        // Registered under the authority "media" so the app's media store queries reach Songs.
        Robolectric.setupContentProvider(Songs.class, "media");
        // ShadowMediaPlayer needs media info for each data source it plays; 200000 ms matches the
        // row's duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(song.getPath())),
                new ShadowMediaPlayer.MediaInfo(200000, 0));
        AppRun run = new AppRun();
        // Waiting for the scan's cursor to close makes sure the song list is filled before play is
        // tapped.
        assertTrue(Songs.scanned.await(10, TimeUnit.SECONDS));
        run.connect("BL04 Lamp");
        TextView play = (TextView) run.activity.findViewById(R.id.home_play);

        // The first tap plays the only song and flips the label to pause; the second tap pauses
        // and flips it back.
        run.tap(R.id.home_play);
        assertTrue(run.activity.mMediaPlayer.isPlaying());
        assertEquals("Alpha", run.activity.play_Name);
        assertEquals(run.activity.getString(R.string.home_pause), play.getText().toString());
        run.tap(R.id.home_play);
        assertFalse(run.activity.mMediaPlayer.isPlaying());
        assertEquals(run.activity.getString(R.string.home_play), play.getText().toString());
    }

    @Test
    public void otherLocalesPutAlarmAndSettingsInTheRadioSlots() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        // Gives the lamp one ring entry before the alarm screen is opened.
        lamp.rings.add(new BluzManagerData.RingEntry());
        // Outside Chinese the radio slot shows set_title and the about icon is hidden. Tapping
        // that slot sets lamp mode 8 and opens AlarmFragment.
        assertEquals(run.activity.getString(R.string.set_title), text(run, R.id.main_tv_fm));
        assertEquals(View.GONE, run.activity.findViewById(R.id.im_ablout).getVisibility());
        run.tap(R.id.main_tv_fm);
        assertEquals(8, lamp.mode);
        assertTrue(run.screen() instanceof AlarmFragment);
        back(run);
        run.tap(R.id.main_tv_setting);
        assertTrue(run.screen() instanceof SettingFragment);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleOffersRadioAndPutsAlarmInTheSettingSlot() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        lamp.rings.add(new BluzManagerData.RingEntry());
        // Under zh-rCN the slots swap: the radio slot offers FM, and the setting slot sets mode 8
        // and opens the alarm screen.
        assertEquals(run.activity.getString(R.string.fm_title), text(run, R.id.main_tv_fm));
        run.tap(R.id.main_tv_setting);
        assertEquals(8, lamp.mode);
        assertTrue(run.screen() instanceof AlarmFragment);
        back(run);
        run.tap(R.id.main_tv_fm);
        assertTrue(run.screen() instanceof FMFragment);
    }

    @Test
    public void backPopsAScreenAndAtHomeOnlyWarns() {
        AppRun run = new AppRun();
        run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_light);
        back(run);
        assertTrue(run.screen() instanceof MainFragment);
        // Back from the light screen returns home and raises no exit toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        // A second Back within 2 s would end the process, so there is only one.
        back(run);
        assertEquals(run.activity.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast());
        assertFalse(run.activity.isFinishing());
    }

    /** The media store's audio: one row; the scan closes the cursor when it is done. */
    public static class Songs extends ContentProvider {
        /**
         * Served by every query. Each test sets it before registering the provider.
         */
        static Object[] row;
        /**
         * Holds a single count, so the first close of any served cursor releases every await.
         */
        static final CountDownLatch scanned = new CountDownLatch(1);

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Built over the caller's own projection. close is overridden so the test learns when
            // the scan has finished reading.
            MatrixCursor cursor = new MatrixCursor(projection) {
                @Override
                public void close() {
                    super.close();
                    scanned.countDown();
                }
            };
            cursor.addRow(row);
            return cursor;
        }

        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static String text(AppRun run, int id) {
        // Reads the current label of a TextView found by id on the activity.
        return ((TextView) run.activity.findViewById(id)).getText().toString();
    }

    static void back(AppRun run) {
        // Calls onKeyDown directly, then idles so the resulting screen change or toast is in place
        // before the caller asserts.
        run.activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppRun.idle();
    }

    static void tap(View view, float x, float y) {
        // Down and up at the same point, in the view's own coordinates. Then idle, so that work
        // posted by the handlers runs. Used on the colour wheel, whose parts react by position.
        AppRun.touch(view, MotionEvent.ACTION_DOWN, x, y);
        AppRun.touch(view, MotionEvent.ACTION_UP, x, y);
        AppRun.idle();
    }
}
