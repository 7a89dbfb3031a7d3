/*
 * Exercises card music on a fake lamp through the running app: paging the card's list in, caching
 * it, playing and controlling tracks, and the no-card case. Each test pairs a lamp, fills its card
 * with giveCard, links it, then opens the music screen's card tab through openCard. openCard steps
 * the main looper one task at a time and records each new list length, which shows whether the
 * list arrives in pages or all at once from the cached copy.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The lamp's card music.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMusicTest {

    @Test
    public void cardListLoadsInPagesIsCachedAndPlaysOnTheLamp() {
        // The current track id is static, so it is reset before the app starts to keep an earlier
        // test's value out.
        CardMusicFragment.currID = -1;
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Lamp");
        giveCard(lamp, 12, "Song");
        // Volume, duration and mode are set before linking so the app sees them when it connects.
        lamp.volume = 9;
        lamp.duration = 185000;
        lamp.mode = 1;
        run.link("BL04 Lamp");

        // The list grows five titles at a time, with 12 titles giving pages ending at 5, 10 and
        // 12.
        assertEquals(Arrays.asList(5, 10, 12), openCard(run));
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Songs on card: 12\nLoaded: 12\nLoading…", shadowOf(dialog).getMessage().toString());
        assertFalse(dialog.isShowing());
        assertEquals(1, lamp.mode);
        ListView list = (ListView) run.activity.findViewById(R.id.tfmusic_list);
        assertEquals("Song 12", track(list, 11));

        // Clicking list position 2 plays card index 3, so card indexes start at 1.
        list.performItemClick(list.getChildAt(2), 2, 2);
        AppRun.idle();
        assertEquals(3, lamp.cardIndex);
        assertEquals(run.activity.getResources().getColor(R.color.theme_color), background(list, 2));
        assertEquals(Color.WHITE, background(list, 1));
        lamp.position = 65000;
        // Moving the clock lets the delayed time refresh run: a position of 65000 ms shows as
        // 01:05, and a duration of 185000 ms as 03:05.
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        AppRun.idle();
        assertEquals("01:05", ((TextView) run.activity.findViewById(R.id.play_current_time)).getText().toString());
        assertEquals("03:05", ((TextView) run.activity.findViewById(R.id.play_total_time)).getText().toString());

        run.tap(R.id.music_play);
        // Each tap on play flips the card state, from 2 to 1 and back.
        assertEquals(2, lamp.cardState);
        run.tap(R.id.music_play);
        assertEquals(1, lamp.cardState);
        run.tap(R.id.music_foward);
        // Forward goes from 3 to 4, and two rewinds bring it to 2.
        assertEquals(4, lamp.cardIndex);
        run.tap(R.id.music_rewind);
        run.tap(R.id.music_rewind);
        assertEquals(2, lamp.cardIndex);
        int[] loopModes = new int[3];
        for (int i = 0; i < 3; i++) {
            run.tap(R.id.play_mode_imageView);
            loopModes[i] = lamp.loopMode;
        }
        // Each tap moves to the next loop mode, and the lamp sees 3, 1, then 0.
        assertEquals("[3, 1, 0]", Arrays.toString(loopModes));

        run.tap(R.id.music_fragment_sound_imageView);
        PopupWindow popup = AppRun.popup();
        SeekBar volume = (SeekBar) popup.getContentView().findViewById(R.id.pop_sound_seekbar);
        assertEquals(9, volume.getProgress());
        volume.setProgress(20);
        // The listener is called by hand because setting the progress in code does not end a
        // touch; the volume is sent only when the touch stops.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        AppRun.idle();
        assertEquals(20, lamp.volume);
        popup.dismiss();

        // The same lamp again, now with other titles: the 12 come from the database.
        run.disconnect();
        giveCard(lamp, 12, "Other");
        run.link("BL04 Lamp");
        // A single step of 12 shows the whole list came at once, with the old "Song" titles, not
        // the lamp's new "Other" ones.
        assertEquals(Arrays.asList(12), openCard(run));
        assertEquals("Song 12", track((ListView) run.activity.findViewById(R.id.tfmusic_list), 11));
    }

    @Test
    public void cachedListIsReloadedWhenTheCountOrTheLampDiffers() {
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Lamp");
        giveCard(lamp, 12, "Song");
        run.link("BL04 Lamp");
        openCard(run);
        run.disconnect();
        // A new count of 13 makes the cached 12 stale, so the list is loaded page by page again.
        giveCard(lamp, 13, "New");
        run.link("BL04 Lamp");
        assertEquals(Arrays.asList(5, 10, 13), openCard(run));
        assertEquals("New 1", track((ListView) run.activity.findViewById(R.id.tfmusic_list), 0));

        run.disconnect();
        // A second lamp gets a new device address; even at the same count of 13, its own titles
        // are loaded.
        giveCard(run.pairLamp("BL05 Desk"), 13, "Desk");
        run.link("BL05 Desk");
        assertEquals(Arrays.asList(5, 10, 13), openCard(run));
        assertEquals("Desk 13", track((ListView) run.activity.findViewById(R.id.tfmusic_list), 12));
    }

    @Test
    public void withoutACardTheCardPageSaysSo() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_music);
        run.tap(R.id.card_Button);
        assertEquals(run.activity.getString(R.string.nocards), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lamp.mode);
        // Without a card, a toast says so, the lamp stays in mode 0, and the music pager stays on
        // page 1.
        assertEquals(1, ((ViewPager) run.activity.findViewById(R.id.music_vPager)).getCurrentItem());
        run.tap(R.id.music_play);
        assertEquals(run.activity.getString(R.string.link_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lamp.cardState);
    }

    @Test
    public void cardClockStopsWhenTheMusicScreenCloses() {
        AppRun run = new AppRun();
        Lamp lamp = run.pairLamp("BL04 Lamp");
        giveCard(lamp, 3, "Song");
        run.link("BL04 Lamp");
        openCard(run);
        ListView list = (ListView) run.activity.findViewById(R.id.tfmusic_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle();
        TextView time = (TextView) run.activity.findViewById(R.id.play_current_time);
        run.tap(R.id.music_back_Button_Image);
        lamp.position = 65000;
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        AppRun.idle();
        // After the music screen closes, the clock no longer updates, so the new lamp position
        // never appears.
        assertEquals("00:00", time.getText().toString());
    }

    private static void giveCard(Lamp lamp, int count, String title) {
        lamp.tracks.clear();
        // Titles are numbered from 1, matching the card indexes the lamp plays.
        for (int i = 1; i <= count; i++) {
            BluzManagerData.PListEntry track = new BluzManagerData.PListEntry();
            track.index = i;
            track.name = title + " " + i;
            track.artist = "Artist " + i;
            lamp.tracks.add(track);
        }
        lamp.plugCard(true);
    }

    /** Music, then the card tab; runs the looper task by task and notes each new length of the list. */
    private static List<Integer> openCard(AppRun run) {
        run.tap(R.id.main_tv_music);
        run.activity.findViewById(R.id.card_Button).performClick();
        ListView list = (ListView) run.activity.findViewById(R.id.tfmusic_list);
        List<Integer> steps = new ArrayList<Integer>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running one task at a time reveals each page as it arrives; idling the looper in one go
        // would show only the final length.
        while (!looper.isIdle()) {
            looper.runOneTask();
            int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount();
            // Only a length that is non-zero and differs from the last one recorded is added,
            // since the adapter is null before the first page.
            if (count > 0 && (steps.isEmpty() || steps.get(steps.size() - 1) != count)) {
                steps.add(count);
            }
        }
        return steps;
    }

    private static String track(ListView list, int position) {
        return ((BluzManagerData.PListEntry) list.getItemAtPosition(position)).name;
    }

    private static int background(ListView list, int position) {
        // Assumes every row's background is a plain colour drawable.
        return ((ColorDrawable) list.getChildAt(position - list.getFirstVisiblePosition()).getBackground()).getColor();
    }
}
