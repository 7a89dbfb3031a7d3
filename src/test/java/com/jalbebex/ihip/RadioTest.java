/*
 * Tests the radio home, drop-downs, album and track lists, and the radio player against a JSON
 * catalogue. @Before writes the catalogue to a temporary file and names it in the
 * "radio.catalogue" system property, which the no-network test clears to make loading fail.
 * openRadio connects a lamp, pauses the Choreographer and opens the radio tab. From then on, time
 * moves only through after() and frames(), which idle the main looper in fixed steps. Lists are
 * read and tapped through adapter-built rows, pages are triggered by calling the scroll listener
 * directly, and drop-downs are reached through the latest popup. Each player track is a shadow
 * media entry, 120 s long, that takes 500 ms to prepare.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Radio home, album tracks, radio player, over a catalogue written per test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class RadioTest {
    /**
     * Every catalogue track lasts 120 s and takes 500 ms to prepare, so a buffering dialog is up
     * before prepared() runs.
     */
    private static final int TRACK_MS = 120000;
    private static final int PREPARE_MS = 500;

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void writeCatalogue() throws Exception {
        File png = dir.newFile("cover.png");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String cover = "file://" + png.getAbsolutePath();
        // Catalogue shape: 45 albums in category 1 by announcer 70, 21 in category 2 by announcer
        // 71, and one in category 3 by announcer 80. Album 1001 holds 25 tracks without covers,
        // and album 2001 holds two tracks with covers.
        JSONObject c = new JSONObject();
        c.put("recommended_categories", new JSONArray()
                .put(new JSONObject().put("category_id", 1).put("name", "热门音乐"))
                .put(new JSONObject().put("category_id", 2).put("name", "热门相声")));
        // Categories are listed in id order 3, 1, 2, so drop-down entry 1 is category 1.
        c.put("categories", new JSONArray().put(named("id", 3, "新闻")).put(named("id", 1, "音乐"))
                .put(named("id", 2, "相声")));
        c.put("announcer_categories", new JSONArray().put(named("id", 7, "主播")).put(named("id", 8, "名人")));
        c.put("announcers", new JSONArray().put(announcer(70, 7, "小安")).put(announcer(71, 7, "大明"))
                .put(announcer(80, 8, "老王")));
        JSONArray albums = new JSONArray();
        for (int i = 1; i <= 45; i++) {
            albums.put(album(1000 + i, 1, 70, "音乐专辑" + i));
        }
        for (int i = 1; i <= 21; i++) {
            albums.put(album(2000 + i, 2, 71, "相声专辑" + i));
        }
        albums.put(album(3001, 3, 80, "新闻专辑"));
        c.put("albums", albums);
        JSONArray tracks = new JSONArray();
        for (int i = 1; i <= 25; i++) {
            tracks.put(track(1001, 70, "歌曲" + i, ""));
        }
        tracks.put(track(2001, 71, "段子1", cover)).put(track(2001, 71, "段子2", cover));
        c.put("tracks", tracks);
        File file = dir.newFile("catalogue.json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(c.toString().getBytes("UTF-8"));
        }
        // Each test sees only the catalogue written for it, because @After clears the property.
        System.setProperty("radio.catalogue", file.getAbsolutePath());
    }

    @After
    public void clearCatalogue() {
        System.clearProperty("radio.catalogue");
    }

    private static JSONObject named(String key, long id, String name) throws Exception {
        return new JSONObject().put(key, id).put("name", name);
    }

    private static JSONObject announcer(long id, long category, String name) throws Exception {
        return new JSONObject().put("id", id).put("vcategory_id", category).put("nickname", name);
    }

    private static JSONObject album(long id, long category, long announcer, String title) throws Exception {
        return new JSONObject().put("id", id).put("category_id", category).put("announcer_id", announcer)
                .put("title", title);
    }

    private JSONObject track(long album, long announcer, String title, String coverUrl) throws Exception {
        // Track files are named by title, so titles in the catalogue must be unique. The files
        // themselves are never created; only the shadow media entry is needed.
        String path = new File(dir.getRoot(), title + ".mp3").getAbsolutePath();
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(TRACK_MS, PREPARE_MS);
        // 10 s in, the stream reports 60 % buffered.
        media.scheduleEventAtOffset(10000, (mp, shadow) -> ReflectionHelpers
                .<MediaPlayer.OnBufferingUpdateListener>getField(mp, "mOnBufferingUpdateListener").onBufferingUpdate(mp, 60));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), media);
        return new JSONObject().put("album_id", album).put("announcer_id", announcer).put("title", title)
                .put("cover_url_large", coverUrl).put("play_url", path);
    }

    // ---- helpers: the run, as a person drives it ----

    private static AppRun openRadio() {
        AppRun run = new AppRun();
        run.connect("BL04 Lamp");
        // Frames come as time is advanced, so running animations do not move the clock.
        ShadowChoreographer.setPaused(true);
        run.tap(R.id.main_tv_fm);
        frames();
        return run;
    }

    /** Lets a few frames pass, so layout passes and the answers queued behind them run. */
    private static void frames() {
        // Eight 20 ms steps make 160 ms of looper time, enough for the layout passes and the
        // queued answers that follow them.
        for (int i = 0; i < 8; i++) {
            after(20);
        }
    }

    /** Lets the player load the sound it was given. */
    private static void prepared() {
        // 500 ms covers the preparation delay, and the frames afterwards let the app react to
        // being prepared.
        after(PREPARE_MS);
        frames();
    }

    private static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static String text(AdapterView<?> list, int position, int id) {
        // Builds a fresh row from the adapter rather than reading a laid-out child, so rows off
        // screen can be read. An id of 0 means the row itself is the TextView.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    private static void tapItem(AdapterView<?> list, int position) {
        // The row is built from the adapter and the position doubles as the id, so tapping works
        // at any position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        frames();
    }

    /** Scrolls to the last row and lets the list settle; returns whether a load began. */
    private static boolean scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        frames();
        // The idle scroll state is sent straight to the listener, because no real fling happens
        // here.
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // A dialog showing right after the scroll counts as a load having begun. The frames that
        // follow let the page arrive and the dialog close.
        Dialog loading = ShadowDialog.getLatestDialog();
        boolean began = loading != null && loading.isShowing();
        frames();
        return began;
    }

    /** Opens a header's drop-down and picks an entry; returns the drop-down grid. */
    private static GridView choose(AppRun run, int header, int position) {
        run.tap(header);
        GridView grid = dropDown();
        tapItem(grid, position);
        return grid;
    }

    private static GridView dropDown() {
        return (GridView) AppRun.popup()
                .getContentView().findViewById(R.id.popwin_supplier_list_lv);
    }

    private static GridView albums(AppRun run) {
        return (GridView) run.activity.findViewById(R.id.fm_frist_classify_gridView);
    }

    // ---- radio home ----

    @Test
    public void radioHomeShowsTheFirstRecommendedAlbumsPagesToTheLastAndRefreshes() {
        AppRun run = openRadio();
        assertTrue(run.screen() instanceof FMFragment);
        GridView grid = albums(run);
        // Pages hold 20 albums: 45 albums load as 20, 40, then 45, and a fourth scroll starts no
        // load.
        assertEquals(20, grid.getCount());
        assertEquals("音乐专辑1", text(grid, 0, R.id.fm_second_text));

        assertTrue(scrollToEnd(grid));
        assertEquals(40, grid.getCount());
        assertTrue(scrollToEnd(grid));
        assertEquals(45, grid.getCount());
        assertEquals("音乐专辑45", text(grid, 44, R.id.fm_second_text));
        assertFalse(scrollToEnd(grid));
        assertEquals(45, grid.getCount());

        // The list returns to the top before the pull, and the refresh must reset it to the first
        // page of 20.
        grid.setSelection(0);
        frames();
        pullDown((SwipeRefreshLayout) run.activity.findViewById(R.id.swipe_second_classify));
        assertEquals(20, albums(run).getCount());
        assertTrue(scrollToEnd(albums(run)));
        assertEquals(40, albums(run).getCount());
    }

    @Test
    public void dropDownsSwitchTheListAndHighlightTheChosenEntry() {
        AppRun run = openRadio();
        // Entry 1 of the recommended drop-down is category 2, so its first album is 相声专辑1, and
        // only that entry is shown in the chosen colour.
        GridView hot = choose(run, R.id.supplier_list_product, 1);
        assertEquals("热门相声", text(hot, 1, 0));
        assertEquals("1", marked(hot));
        assertEquals(20, albums(run).getCount());
        assertEquals("相声专辑1", text(albums(run), 0, R.id.fm_second_text));

        // Sort entry 1 is category id 1, since the list order is 3, 1, 2, which brings back 音乐专辑1.
        GridView sorts = choose(run, R.id.supplier_list_sort, 1);
        assertEquals("1", marked(sorts));
        assertEquals("音乐专辑1", text(albums(run), 0, R.id.fm_second_text));
        // The recommended drop-down no longer belongs to the list on screen: nothing is marked.
        run.tap(R.id.supplier_list_product);
        assertEquals("", marked(dropDown()));

        // Announcer category entry 0 is id 7, which has two announcers, 小安 and 大明.
        choose(run, R.id.supplier_list_activity, 0);
        assertEquals(2, albums(run).getCount());
        assertEquals("小安", text(albums(run), 0, R.id.fm_second_text));
        assertEquals("大明", text(albums(run), 1, R.id.fm_second_text));
    }

    @Test
    public void aDropDownClosedWithoutChoosingLeavesTheListOnScreen() {
        AppRun run = openRadio();
        run.tap(R.id.supplier_list_sort);
        // Closing the drop-down without a choice must keep paging the albums already on screen.
        AppRun.popup().dismiss();
        assertTrue(scrollToEnd(albums(run)));
        assertEquals(40, albums(run).getCount());
        assertEquals("音乐专辑1", text(albums(run), 0, R.id.fm_second_text));
        tapItem(albums(run), 0);
        back(run);
        assertEquals(40, albums(run).getCount());
        pullDown((SwipeRefreshLayout) run.activity.findViewById(R.id.swipe_second_classify));
        assertEquals(20, albums(run).getCount());
        assertEquals("音乐专辑1", text(albums(run), 0, R.id.fm_second_text));
    }

    @Test
    public void twoScrollsBeforeThePageArrivesAddItOnce() {
        AppRun run = openRadio();
        GridView grid = albums(run);
        // Row 19 is the last row of the first page. Both idle calls happen before any frame runs,
        // yet the page must be added once: 40 rows, with 音乐专辑21 at row 20.
        grid.setSelection(19);
        frames();
        AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        frames();
        assertEquals(40, grid.getCount());
        assertEquals("音乐专辑21", text(grid, 20, R.id.fm_second_text));
    }

    @Test
    public void aDropDownAsksAgainForAHeaderListThatFailedToLoad() throws Exception {
        File file = new File(System.getProperty("radio.catalogue"));
        byte[] whole = Files.readAllBytes(file.toPath());
        JSONObject c = new JSONObject(new String(whole, "UTF-8"));
        // Without announcer categories, the first load of that header's list fails. The file is
        // restored before the header is tapped.
        c.remove("announcer_categories");
        Files.write(file.toPath(), c.toString().getBytes("UTF-8"));
        AppRun run = openRadio();
        assertEquals(20, albums(run).getCount());
        Files.write(file.toPath(), whole);
        run.tap(R.id.supplier_list_activity);
        // Tapping the header whose list failed shows the loading toast and asks again. After the
        // frames, the drop-down opens with the restored entries.
        assertEquals(run.activity.getString(R.string.card_music_loading), ShadowToast.getTextOfLatestToast());
        frames();
        choose(run, R.id.supplier_list_activity, 0);
        assertEquals("小安", text(albums(run), 0, R.id.fm_second_text));
    }

    @Test
    public void aRowTappedWhileAPullToRefreshLoadsDoesNothing() {
        AppRun run = openRadio();
        ((FMFragment) run.screen()).onRefresh();
        ShadowDialog.getLatestDialog().cancel();
        tapItem(albums(run), 0);
        assertTrue(run.screen() instanceof FMFragment);
        tapItem(albums(run), 0);
        AbsListView tracks = (AbsListView) run.activity.findViewById(R.id.fm_three_listView);
        ((FMClassifyThreeFragment) run.screen()).onRefresh();
        ShadowDialog.getLatestDialog().cancel();
        tapItem(tracks, 0);
        assertTrue(run.screen() instanceof FMClassifyThreeFragment);
        assertEquals(20, tracks.getCount());
    }

    /** The positions of the entries a drop-down shows in the chosen colour. */
    private static String marked(GridView dropDown) {
        // Joins the positions whose text has the chosen colour, giving "" when none does and "1"
        // when only entry 1 does.
        String marked = "";
        for (int i = 0; i < dropDown.getCount(); i++) {
            if (((TextView) dropDown.getAdapter().getView(i, null, dropDown)).getCurrentTextColor() == Color.parseColor("#39ac69")) {
                marked += i;
            }
        }
        return marked;
    }

    @Test
    public void withoutNetworkOrCatalogueTheRadioSaysLoadingFailed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both mobile and Wi-Fi are reported as disconnected before the radio opens.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        AppRun run = openRadio();
        String failed = run.activity.getString(R.string.load_error);
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, albums(run).getCount());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // clearProperty returns the old path, which is kept so the catalogue can be restored
        // afterwards.
        String catalogue = System.clearProperty("radio.catalogue");
        // Clears earlier toasts so the next assertion needs a new failure toast.
        ShadowToast.reset();
        back(run);
        run.tap(R.id.main_tv_fm);
        frames();
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertEquals(0, albums(run).getCount());

        System.setProperty("radio.catalogue", catalogue);
        back(run);
        run.tap(R.id.main_tv_fm);
        frames();
        assertEquals(20, albums(run).getCount());
    }

    // ---- album tracks ----

    @Test
    public void albumTracksPageAndATapPlaysFromThereInThePlayer() {
        AppRun run = openRadio();
        tapItem(albums(run), 0);
        assertTrue(run.screen() instanceof FMClassifyThreeFragment);
        AbsListView tracks = (AbsListView) run.activity.findViewById(R.id.fm_three_listView);
        // Album 1001 has 25 tracks: 20 on the first page, 25 after one scroll, and no load after
        // that.
        assertEquals(20, tracks.getCount());
        assertEquals("歌曲1", text(tracks, 0, R.id.three_fm_title));
        assertEquals("小安", text(tracks, 0, R.id.niceName_Text));
        assertTrue(scrollToEnd(tracks));
        assertEquals(25, tracks.getCount());
        assertFalse(scrollToEnd(tracks));

        // Row 21 is 歌曲22. Tapping it opens the player, which plays from that track.
        tapItem(tracks, 21);
        assertTrue(run.screen() instanceof FMCloassifyFourFragment);
        prepared();
        assertTrue(run.activity.mPlayerManager.isPlaying());
        assertEquals("歌曲22", textOf(run, R.id.main_music_musicName));
    }

    @Test
    public void anAnnouncerShowsItsAlbumsAndAnAlbumItsTracks() {
        AppRun run = openRadio();
        choose(run, R.id.supplier_list_activity, 0);
        // Entry 1 is 大明 (announcer 71), whose 21 albums page as 20 and then 21. His first album,
        // 2001, holds the two tracks with covers.
        tapItem(albums(run), 1);
        assertTrue(run.screen() instanceof FMClassifySecondFragment);
        AbsListView list = (AbsListView) run.activity.findViewById(R.id.fm_second_listView);
        assertEquals(20, list.getCount());
        assertEquals("相声专辑1", text(list, 0, R.id.fm_second_text));
        assertTrue(scrollToEnd(list));
        assertEquals(21, list.getCount());

        tapItem(list, 0);
        assertTrue(run.screen() instanceof FMClassifyThreeFragment);
        AbsListView tracks = (AbsListView) run.activity.findViewById(R.id.fm_three_listView);
        assertEquals(2, tracks.getCount());
        assertEquals("段子2", text(tracks, 1, R.id.three_fm_title));
    }

    // ---- radio player ----

    @Test
    public void playerShowsTheTrackAndPlaysPausesSkipsAndSeeks() throws Exception {
        AppRun run = openRadio();
        choose(run, R.id.supplier_list_product, 1);
        tapItem(albums(run), 0);
        tapItem((AdapterView<?>) run.activity.findViewById(R.id.fm_three_listView), 0);
        View play = run.activity.findViewById(R.id.music_play);
        Dialog buffering = ShadowDialog.getLatestDialog();
        // Until the track is prepared, the buffering dialog shows and the play button is disabled.
        assertTrue(buffering.isShowing());
        assertFalse(play.isEnabled());
        prepared();
        assertFalse(buffering.isShowing());
        assertTrue(play.isEnabled());
        assertEquals("段子1", textOf(run, R.id.main_music_musicName));
        assertEquals("大明", textOf(run, R.id.main_music_musicAtho));

        after(30000);
        SeekBar bar = (SeekBar) run.activity.findViewById(R.id.play_seekbar);
        // 30000 ms of 120000 ms is 25 %. The secondary progress of 60 comes from the buffering
        // event at 10 s.
        assertEquals(25, bar.getProgress());
        assertEquals(60, bar.getSecondaryProgress());
        assertEquals("00:30", textOf(run, R.id.play_current_time));
        assertEquals("02:00", textOf(run, R.id.play_total_time));

        ImageView cover = (ImageView) run.activity.findViewById(R.id.im_amble);
        // The cover must show up through real time as well as looper time, so the loop sleeps and
        // idles by turns for up to about 5 s until the cover's animation starts.
        for (int i = 0; i < 500 && cover.getAnimation() == null; i++) {
            Thread.sleep(10);
            after(10);
        }
        assertNotNull(cover.getAnimation());
        assertEquals(Color.RED, ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(4, 4));

        // Half the bar's width asks for 60000 ms, and the bar then shows 50.
        drag(bar, 0.5f);
        after(1000);
        assertEquals(50, bar.getProgress());

        run.tap(R.id.music_play);
        assertFalse(run.activity.mPlayerManager.isPlaying());
        String paused = textOf(run, R.id.play_current_time);
        // While paused, 5 s of looper time must leave the time label where it was.
        after(5000);
        assertEquals(paused, textOf(run, R.id.play_current_time));
        run.tap(R.id.music_play);
        assertTrue(run.activity.mPlayerManager.isPlaying());

        // Rewind on the first track stays on 段子1, and forward on the last track stays on 段子2.
        skip(run, R.id.music_rewind);
        assertEquals("段子1", textOf(run, R.id.main_music_musicName));
        skip(run, R.id.music_foward);
        assertEquals("段子2", textOf(run, R.id.main_music_musicName));
        skip(run, R.id.music_foward);
        assertEquals("段子2", textOf(run, R.id.main_music_musicName));
        skip(run, R.id.music_rewind);
        assertEquals("段子1", textOf(run, R.id.main_music_musicName));
    }

    @Test
    public void thePlayersLoadingDialogIsNotShownOverTheTrackList() {
        AppRun run = openRadio();
        tapItem(albums(run), 0);
        tapItem((AdapterView<?>) run.activity.findViewById(R.id.fm_three_listView), 0);
        Dialog buffering = ShadowDialog.getLatestDialog();
        prepared();
        back(run);
        // The first song ends and the next one loads.
        after(TRACK_MS - 300);
        assertTrue(run.screen() instanceof FMClassifyThreeFragment);
        assertFalse(buffering.isShowing());
    }

    private static void skip(AppRun run, int key) {
        run.tap(key);
        prepared();
    }

    @Test
    public void playButtonOpensThePlayerOnlyWhileTheRadioPlays() {
        AppRun run = openRadio();
        tapItem(albums(run), 0);
        // Row 2 is 歌曲3. Two Backs return to the radio home while it keeps playing.
        tapItem((AdapterView<?>) run.activity.findViewById(R.id.fm_three_listView), 2);
        prepared();
        back(run);
        back(run);
        assertTrue(run.screen() instanceof FMFragment);
        run.tap(R.id.im_fmplay);
        frames();
        assertTrue(run.screen() instanceof FMCloassifyFourFragment);
        assertEquals("歌曲3", textOf(run, R.id.main_music_musicName));

        // Once the radio is paused, the play button on the home screen must leave the screen
        // unchanged.
        run.tap(R.id.music_play);
        back(run);
        run.tap(R.id.im_fmplay);
        frames();
        assertTrue(run.screen() instanceof FMFragment);
    }

    private static void back(AppRun run) {
        // Only a key-down is dispatched, and the frames let the screen change take effect.
        run.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames();
    }

    private static String textOf(AppRun run, int id) {
        return ((TextView) run.activity.findViewById(id)).getText().toString();
    }

    /**
     * Pulls the list down. The layout spins and calls its listener when the spinner's animation
     * ends on a drawn frame; no frame is drawn here, so the listener is called in its place.
     */
    private static void pullDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        // A press at y 10, then ten moves 60 px apart and 20 ms apart, then a release at y 610
        // after 220 ms.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 610, 0));
        assertTrue(layout.isRefreshing());
        // The listener is read from the layout's private "mListener" field.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
        frames();
        assertFalse(layout.isRefreshing());
    }

    private static void drag(SeekBar bar, float fraction) {
        // x is the given fraction of the padded track. For example, 0.5 puts the press at the
        // middle of the track.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        frames();
    }
}

