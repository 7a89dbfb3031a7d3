/*
 * Robolectric tests that start the app over a fake media store and drive its local player the way
 * a user and the lamp would: tapping views, sliding seek bars, sending media-button and command
 * broadcasts, changing call state and audio focus, and advancing the main looper's clock. songs()
 * must register the MediaStore provider and the ShadowMediaPlayer durations before AppRun starts
 * the activity, because the app's scan reads that provider. startWithSongs() then waits for the
 * scan threads. Results are read back from the activity's MediaPlayer and views through playing(),
 * text() and titles(). The storage test instead holds the scan inside MediaStore.query through its
 * latch and its volatile fields, so a permission grant lands while the first scan is still
 * running.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.Lamp;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The phone's music list, the player screen and the box keys.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneMusicTest {
    /**
     * Bytes in a mebibyte. Sparse song files are sized with it, so the app's size cut-off can be
     * tested on either side of 2 MiB.
     */
    static final int MIB = 1024 * 1024;
    /**
     * Titles the list is expected to hold, in list order, after the scan drops Zebra Dance (one
     * byte under 2 MiB) and 彩虹 (no file). Tests step through songs by index in this list, modulo
     * 4.
     */
    static final List<String> KEPT = Arrays.asList("Apple Song", "本草纲目", "Cloud Nine", "月亮代表我的心");

    /**
     * A fresh folder for each test holds the sparse .mp3 files that the media store rows point at.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void phoneListPlaysPausesShowsProgressSeeksStepsAndOpensThePlayer() throws Exception {
        // A null art argument registers no album art, so no cover image is expected here.
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        ListView list = (ListView) run.activity.findViewById(R.id.index_music_listview);
        // titles() reads only rows that have been laid out, so all four songs must fit on screen
        // for this to hold.
        assertEquals(KEPT, titles(list));
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        String sections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // split("") yields one string per character, giving 27 sections from "#" through "Z".
        assertEquals(Arrays.asList(sections.split("")), Arrays.asList(index.getSections()));
        // indexOf('B') is 2. Section B must map to row 1, where 本草纲目 sits in KEPT.
        assertEquals(1, index.getPositionForSection(sections.indexOf('B')));
        // No kept song has its own D section, yet the index must still answer row 2, the row of
        // Cloud Nine.
        assertEquals(2, index.getPositionForSection(sections.indexOf('D')));
        assertEquals(3, index.getPositionForSection(sections.indexOf('Y')));
        // Row 2 is Cloud Nine. The first tap plays it and marks the row, and a second tap on the
        // same row pauses it.
        tapRow(list, 2);
        assertEquals("Cloud Nine", playing(run));
        assertEquals("Cloud Nine", text(run.activity, R.id.list_music_name));
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.music_item_log).getVisibility());
        tapRow(list, 2);
        assertNull(playing(run));
        run.tap(R.id.list_play);
        assertEquals("Cloud Nine", playing(run));

        // Advancing the looper clock also moves the shadow player's position, leaving Cloud Nine
        // (150 s) about 45 s in.
        idleFor(Duration.ofSeconds(45));
        SeekBar bar = (SeekBar) run.activity.findViewById(R.id.list_play_seekbar);
        assertShowsProgress(run, R.id.list_music_time, bar);
        slide(bar, 50);
        assertEquals(50, bar.getProgress(), 1);
        // A bar at 50 of 100 on a 150000 ms song asks for 75000 ms. assertPosition accepts
        // anything from 75000 up to 75499.
        assertPosition(run, bar.getProgress() * 150000 / 100);

        // Next steps through KEPT order: Cloud Nine (index 2) goes to 月亮代表我的心 (3), then wraps to
        // Apple Song (0).
        run.tap(R.id.list_nex);
        assertEquals("月亮代表我的心", playing(run));
        run.tap(R.id.list_nex);
        assertEquals("Apple Song", playing(run));
        assertEquals("Apple Song", text(run.activity, R.id.list_music_name));

        run.tap(R.id.music_play_state_layout);
        assertTrue(run.screen() instanceof MusicPlayStateFragment);
    }

    @Test
    public void playerScreenPlaysStepsSeeksReplaysFromTheRecentListAndSetsTheVolume() throws Exception {
        // An 8×8 red PNG, in bytes, serves as the album art of Apple Song (album 2).
        Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream art = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, art);
        AppRun run = startWithSongs(folder, art.toByteArray());
        // The lamp reports volume 12 before the link is made by tapping the first row of the
        // connection list, so the volume pop-up below must show the lamp's value.
        Lamp lamp = run.pairLamp("BL05 Lamp");
        lamp.volume = 12;
        run.tap(R.id.main_tv_link);
        tapRow((ListView) run.activity.findViewById(R.id.connection_listView), 0);
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_play_state_layout);
        assertEquals("Apple Song", text(run.activity, R.id.main_music_musicName));

        run.tap(R.id.music_play);
        assertEquals("Apple Song", playing(run));
        assertEquals("Ann", text(run.activity, R.id.main_music_musicAtho));
        assertEquals(Color.RED, cover(run).getPixel(4, 4));
        run.tap(R.id.music_foward);
        assertEquals("本草纲目", playing(run));
        assertEquals("本草纲目", text(run.activity, R.id.main_music_musicName));
        // 本草纲目 has no registered art, so its cover must be some other bitmap than the 8-pixel one.
        assertTrue(cover(run).getWidth() != 8);
        // Two rewinds from 本草纲目 (index 1) pass Apple Song (0) and wrap to 月亮代表我的心 (3).
        run.tap(R.id.music_rewind);
        run.tap(R.id.music_rewind);
        assertEquals("月亮代表我的心", playing(run));
        assertEquals("邓丽君", text(run.activity, R.id.main_music_musicAtho));

        // 30 s into a 240 s song, which the total-time label must show as 04:00.
        idleFor(Duration.ofSeconds(30));
        SeekBar bar = (SeekBar) run.activity.findViewById(R.id.play_seekbar);
        assertShowsProgress(run, R.id.play_current_time, bar);
        assertEquals("04:00", text(run.activity, R.id.play_total_time));
        slide(bar, 25);
        assertEquals(25, bar.getProgress(), 1);
        // 25 % of 240000 ms is 60000 ms.
        assertPosition(run, bar.getProgress() * 240000 / 100);
        run.tap(R.id.music_play);
        assertNull(playing(run));

        run.tap(R.id.play_list_ieView);
        ListView recent = (ListView) AppRun.popup().getContentView().findViewById(R.id.played_list);
        // The recent list puts the last played song first and holds each song once. Replaying row
        // 2 moves 本草纲目 to the front without adding a second copy.
        assertEquals(Arrays.asList("月亮代表我的心", "Apple Song", "本草纲目"), titles(recent));
        tapRow(recent, 2);
        assertEquals("本草纲目", playing(run));
        assertEquals(Arrays.asList("本草纲目", "月亮代表我的心", "Apple Song"), titles(recent));

        run.tap(R.id.sound_image_logo01);
        SeekBar volume = (SeekBar) AppRun.popup().getContentView().findViewById(R.id.pop_sound_seekbar);
        assertEquals(12, volume.getProgress());
        // Sliding the volume bar must write the new level back to the lamp object.
        slide(volume, 20);
        assertEquals(20, lamp.volume);
    }

    @Test
    public void loopModesStepInOrderAtRandomOrOnTheSameSong() throws Exception {
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.music_play_state_layout);
        run.tap(R.id.music_play);
        // After one tap of the mode button, the test only asks that forward land on some kept
        // song.
        run.tap(R.id.play_mode_ieView);
        run.tap(R.id.music_foward);
        assertTrue(KEPT.contains(playing(run)));
        // In the next mode, forward then rewind returns to the same song. 241 s is past the
        // longest song (240 s), so that song ends and must start again.
        run.tap(R.id.play_mode_ieView);
        String song = playing(run);
        run.tap(R.id.music_foward);
        run.tap(R.id.music_rewind);
        assertEquals(song, playing(run));
        idleFor(Duration.ofSeconds(241));
        assertEquals(song, playing(run));

        // In the next mode, forward moves one place in KEPT order. After 241 s that song (150 to
        // 240 s long) has ended and the one after it plays, with too little time left for a third
        // change.
        run.tap(R.id.play_mode_ieView);
        run.tap(R.id.music_foward);
        assertEquals(KEPT.get((KEPT.indexOf(song) + 1) % 4), playing(run));
        idleFor(Duration.ofSeconds(241));
        assertEquals(KEPT.get((KEPT.indexOf(song) + 2) % 4), playing(run));
    }

    @Test
    public void boxKeysCallsAndFocusDriveTheLocalPlayer() throws Exception {
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        // With nothing playing, play/pause starts the first listed song.
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals("Apple Song", playing(run));
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("本草纲目", playing(run));
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("月亮代表我的心", playing(run));
        key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertNull(playing(run));
        // The app's own command broadcast, with command "play", resumes the paused song.
        run.activity.sendBroadcast(new Intent("com.house.lamp.musicservicecommand").putExtra("command", "play"));
        AppRun.idle();
        assertEquals("月亮代表我的心", playing(run));

        TelephonyManager phone = (TelephonyManager) run.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback. Going off-hook and then idle must resume the same song.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        AppRun.idle();
        assertNull(playing(run));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        AppRun.idle();
        assertEquals("月亮代表我的心", playing(run));

        AudioManager audio = (AudioManager) run.activity.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the app's last audio-focus request is told that focus is lost, which
        // must stop playback.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppRun.idle();
        assertNull(playing(run));
    }

    @Test
    public void afterTheLampReconnectsAKeyActsOnce() throws Exception {
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        // A second connection must not leave two key handlers behind. If a key acted twice,
        // play/pause would start and stop, and next would land on Cloud Nine instead of 本草纲目.
        run.disconnect();
        run.connect("BL05 Lamp");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("本草纲目", playing(run));
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNull(playing(run));
    }

    @Test
    public void onceTheRadioStartsTheKeysDriveIt() throws Exception {
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertNotNull(playing(run));
        List<Track> tracks = new ArrayList<Track>();
        for (String title : new String[]{"One", "Two"}) {
            // Each radio track gets an empty .m4a file registered as 60 s long, so the shadow
            // player can play it.
            String path = folder.newFile(title + ".m4a").getPath();
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(60000, 0));
            tracks.add(new Track(title, "", 0, null, null, path));
        }
        XmPlayerManager radio = run.activity.mPlayerManager;
        // Starting the radio must silence the phone's own player, after which the media keys act
        // on the radio.
        radio.playList(tracks, 0);
        AppRun.idle();
        assertNull(playing(run));
        assertTrue(radio.isPlaying());
        key(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Two", ((Track) radio.getCurrSound()).getTrackTitle());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(radio.isPlaying());
        // Previous while the radio is paused on the second track must leave "Two" current.
        key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Two", ((Track) radio.getCurrSound()).getTrackTitle());
        key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(radio.isPlaying());
        assertNull(playing(run));
    }

    @Test
    public void storageIsAskedForOnceAndAGrantDuringTheFirstScanListsEachSongOnce() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStore store = songs(folder, null);
        // With held set, the app's worker-thread scan blocks inside query until the main thread
        // queries too, or until the grant below is seen.
        store.held = new CountDownLatch(1);
        AppRun run = new AppRun();
        // The first start must ask for storage; the same request object is compared at the end to
        // prove there was no second request.
        Object asked = shadowOf(run.activity).getLastRequestedPermission();
        assertNotNull(asked);
        // Busy-waits until the worker thread has entered query, so the grant below happens during
        // the first scan.
        while (store.scanner == null) {
            Thread.sleep(10);
        }
        // The system's dialog pauses the app; the user allows it and the app resumes.
        Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
        instrumentation.callActivityOnPause(run.activity);
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        // Lets the held worker stop waiting once the main thread blocks; it is volatile because
        // the worker reads it.
        store.granted = true;
        run.activity.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        instrumentation.callActivityOnResume(run.activity);
        // Gives the first scan up to 20 s to finish before the list is checked.
        store.scanner.join(20000);
        assertSame(asked, shadowOf(run.activity).getLastRequestedPermission());
        List<String> listed = new ArrayList<String>();
        for (MusicData song : run.activity.musicList) {
            listed.add(song.getMusicName());
        }
        // Both scans have run, yet each kept song must appear exactly once.
        assertEquals(KEPT, listed);
        // Storage is already granted to the shared application, so a fresh start must ask for
        // nothing.
        assertNull(shadowOf(startWithSongs(folder, null).activity).getLastRequestedPermission());
    }

    @Test
    public void aClosedAppLeavesNoKeyReceiver() throws Exception {
        AppRun run = startWithSongs(folder, null);
        run.connect("BL04 Lamp");
        // The system closes the screen, without the double Back that exits.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(run.activity);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.house.lamp.musicservicecommand").putExtra("command", "play"));
        AppRun.idle();
        assertNull(playing(run));
    }

    // --- the phone's media store, files and host facts ---

    /**
     * The phone's media store: four songs kept, one under 2 MiB and one whose file is gone; the
     * album art, if given, is that of "Apple Song". Starts the app and waits for its scan.
     */
    static AppRun startWithSongs(TemporaryFolder folder, byte[] art) throws Exception {
        songs(folder, art);
        AppRun run = new AppRun();
        // Joins every live thread whose class is declared inside MainActivity, for up to 20 s
        // each, so the scan has finished before the list is checked.
        for (Thread scan : Thread.getAllStackTraces().keySet()) {
            if (scan.getClass().getEnclosingClass() == MainActivity.class) {
                scan.join(20000);
            }
        }
        // Fails early if the scan did not keep exactly the four expected songs.
        assertEquals(KEPT.size(), run.activity.musicList.size());
        return run;
    }

    /**
     * The media store of startWithSongs, before the app starts.
     */
    static MediaStore songs(TemporaryFolder folder, byte[] art) throws Exception {
        MediaStore store = Robolectric.setupContentProvider(MediaStore.class, "media");
        store.add(folder, 1, "月亮代表我的心", "邓丽君", 240000, 3 * MIB, true);
        store.add(folder, 2, "Apple Song", "Ann", 180000, 2 * MIB, true);
        store.add(folder, 3, "Zebra Dance", "Zed", 200000, 2 * MIB - 1, true);
        store.add(folder, 4, "本草纲目", "周杰伦", 200000, 4 * MIB, true);
        store.add(folder, 5, "彩虹", "周杰伦", 200000, 5 * MIB, false);
        store.add(folder, 6, "Cloud Nine", "Cleo", 150000, 5 * MIB / 2, true);
        if (art != null) {
            // Album art for album id 2, which is Apple Song's album_id, is served from the given
            // bytes.
            shadowOf(store.getContext().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse("content://media/external/audio/albumart/2"), () -> new ByteArrayInputStream(art));
        }
        return store;
    }

    /**
     * A content provider standing in for the phone's media store. Every query returns all rows in
     * the order added, and the app must filter them itself.
     */
    public static class MediaStore extends ContentProvider {
        /**
         * Column names follow the platform's audio media columns, in the order of each row in
         * add().
         */
        static final String[] COLUMNS = {"_id", "title", "artist", "duration", "_size", "_data", "album_id"};
        final List<Object[]> rows = new ArrayList<Object[]>();
        /**
         * While set, the app's scan on its worker thread waits here until, once granted is set,
         * the main thread scans too or waits to.
         */
        CountDownLatch held;
        /**
         * Set by the test thread after the grant and read by the worker, hence volatile.
         */
        volatile boolean granted;
        /**
         * The worker thread that entered query while held was set. It is written by that thread
         * and polled by the test.
         */
        volatile Thread scanner;

        void add(TemporaryFolder folder, long id, String title, String artist, int duration, long size,
                 boolean exists) throws IOException {
            // Each song file is named by its row id, so the row's _data path is unique per song.
            File file = new File(folder.getRoot(), id + ".mp3");
            if (exists) {
                // setLength makes a sparse file of the stated size without writing data. The app
                // then sees the real file size on disk.
                try (RandomAccessFile sparse = new RandomAccessFile(file, "rw")) {
                    sparse.setLength(size);
                }
            }
            rows.add(new Object[]{id, title, artist, duration, size, file.getPath(), id});
            // Registers the song's duration for the same Uri form the app gives MediaPlayer.
            // Without it the shadow player has no media to play for that path.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(getContext(), Uri.parse(file.getPath())),
                    new ShadowMediaPlayer.MediaInfo(duration, 0));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // On the main thread, the latch is released and then the worker is joined for up
                // to 20 s, so the worker's scan finishes before the main thread gets its rows.
                if (held != null && Looper.getMainLooper().isCurrentThread()) {
                    held.countDown();
                    scanner.join(20000);
                } else if (held != null) {
                    // On the worker thread, the thread records itself and then polls every 10 ms,
                    // for at most 2000 rounds (about 20 s). It stops when the latch is released,
                    // or when the grant is in and the main thread is BLOCKED on a monitor.
                    scanner = Thread.currentThread();
                    Thread main = Looper.getMainLooper().getThread();
                    for (int i = 0; i < 2000 && !held.await(10, TimeUnit.MILLISECONDS)
                            && !(granted && main.getState() == Thread.State.BLOCKED); i++) {
                    }
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The uri, projection, selection and order arguments are ignored, and each call
            // returns a fresh cursor over all rows.
            MatrixCursor cursor = new MatrixCursor(COLUMNS);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The title of the song the phone plays, or null when nothing plays.
     */
    static String playing(AppRun run) {
        // The field is null until the app first plays something, and a paused player counts as not
        // playing.
        MediaPlayer player = run.activity.mMediaPlayer;
        if (player == null || !player.isPlaying()) {
            return null;
        }
        // Maps the shadow player's source path back to a title through the scanned list. An
        // unlisted path is returned as it is, so it shows up in assertion failures.
        String path = shadowOf(player).getSourceUri().getPath();
        for (MusicData song : run.activity.musicList) {
            if (song.getFilePath().equals(path)) {
                return song.getMusicName();
            }
        }
        return path;
    }

    static void key(int code) {
        Context context = RuntimeEnvironment.getApplication();
        // A press is a key-down and then a key-up broadcast to the box-control receiver, with the
        // looper idled after each so the receiver runs before the next.
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .setClass(context, BluetoothBoxControl.class)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            context.sendBroadcast(press);
            AppRun.idle();
        }
    }

    static void tapRow(ListView list, int position) {
        // Clicks the laid-out child at that position, using the position as the id as well, so the
        // row must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        AppRun.idle();
    }

    /**
     * A finger put down and lifted where the bar shows the given progress.
     */
    static void slide(SeekBar bar, int progress) {
        // x lies inside the padded track. For example, with a width of 400, a max of 100 and a
        // progress of 50, x is 200 plus the left padding.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float x = bar.getPaddingLeft() + Math.round((float) progress * width / bar.getMax());
        long now = SystemClock.uptimeMillis();
        // Down and up fall at the same point and time, so the bar jumps straight to that spot
        // rather than being dragged.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(event);
            event.recycle();
        }
        AppRun.idle();
    }

    /**
     * The bar's time and percent are those of the playing song at the bar's last refresh, which
     * comes once a second.
     */
    static void assertShowsProgress(AppRun run, int timeId, SeekBar bar) {
        int now = run.activity.mMediaPlayer.getCurrentPosition();
        int total = run.activity.mMediaPlayer.getDuration();
        // The time is read as mm:ss. The label refreshes once a second and drops fractions, so it
        // may lag the player by up to about 2.1 s.
        String[] shown = text(run.activity, timeId).split(":");
        int at = (Integer.parseInt(shown[0]) * 60 + Integer.parseInt(shown[1])) * 1000;
        // now > 29000 proves the clock really advanced. The bar's percent must lie between the
        // positions 1.1 s ago and now. For example, at 45000 of 150000 it must be 29 or 30.
        assertTrue(at + " at " + now, at <= now && at > now - 2100 && now > 29000);
        assertTrue(bar.getProgress() + " at " + now,
                bar.getProgress() <= now * 100L / total && bar.getProgress() >= (now - 1100) * 100L / total);
    }

    static void assertPosition(AppRun run, int at) {
        int now = run.activity.mMediaPlayer.getCurrentPosition();
        // A seek is accepted if the player sits at the target or up to 499 ms past it.
        assertTrue(at + " wanted, at " + now, now >= at && now < at + 500);
    }

    static void idleFor(Duration time) {
        // Runs every main-looper task due within the given time while advancing the clock, and the
        // shadow players advance with it.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<String>();
        // Only laid-out children are read, so rows scrolled off screen are not included.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(text(list.getChildAt(i), R.id.music_list_musicName));
        }
        return titles;
    }

    static String text(Object root, int id) {
        // The root must be a View or the MainActivity; any other object throws ClassCastException.
        View view = root instanceof View ? ((View) root).findViewById(id) : ((MainActivity) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static Bitmap cover(AppRun run) {
        // The cover view must hold a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) ((ImageView) run.activity.findViewById(R.id.im_amble)).getDrawable()).getBitmap();
    }
}
