/*
 * Drives the scenes screen through AppRun and checks the words each action sends to a fake Lamp,
 * read back from lamp.commands. The tests cover the colour map, the twelve presets, the eleven
 * effects and the speed bar, along with page switching, a BL01 refusal and the no-lamp case.
 * Helpers pack the expected colour word, find the grid of the page being tested, tap or read its
 * tiles, and replay swipes and bar taps as MotionEvents. Several tests reconnect afterwards to
 * check that the activity's stored colour, white, yellow, speed and type match what was last sent.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.actions.ibluz.manager.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The scenes screen, its presets and its effects.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneTest {
    /**
     * Top bit of the status word, expected on every effect except tiles 7 and 8; for example tile
     * 0 is 0x52 | TOP = 0x80000052.
     */
    private static final int TOP = 0x80000000;

    @Test
    public void scenePagesFollowTheButtonsAndTheColourMapSendsRgb() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_scene);
        assertTrue(run.screen() instanceof SceneFragment);
        assertPage(run, 0);
        run.tap(R.id.card_Button);
        assertPage(run, 1);
        run.tap(R.id.music_Button);
        assertPage(run, 0);

        run.tap(R.id.color_Button_Image);
        PopupWindow pop = AppRun.popup();
        assertTrue(pop.isShowing());
        View map = pop.getContentView().findViewById(R.id.map_color);
        // Radius is 95% of half the smaller side; on a 200x300 map it is (int) (200 * 0.95 / 2) =
        // 95, so the touch lands at (100, 55), the top of that circle, where the test expects hue
        // 90 at full saturation and value.
        int radius = (int) (Math.min(map.getWidth(), map.getHeight()) * 0.95 / 2);
        AppRun.touch(map, MotionEvent.ACTION_DOWN, map.getWidth() / 2, map.getHeight() / 2 - radius);
        int rgb = Color.HSVToColor(new float[] {90f, 1f, 1f});
        AppRun.assertLast(lamp, word(0, Color.red(rgb), Color.green(rgb), Color.blue(rgb)), 0x50);

        // Reconnecting shows what the activity kept from the last send: the picked colour, zero
        // white and yellow, and type 0x50.
        run.reconnect();
        assertEquals(rgb, run.activity.mColor);
        assertEquals(0, run.activity.white_color);
        assertEquals(0, run.activity.yellow_color);
        assertEquals(0x50, run.activity.light_Type);
    }

    @Test
    public void swipingSwitchesPagesAndRestylesBothButtons() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_scene);
        ViewPager pager = (ViewPager) run.activity.findViewById(R.id.scene_vPager);
        // Swiping must only move the pager, so the command count is taken here and compared at the
        // end.
        int before = lamp.commands.size();
        swipe(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
        assertPage(run, 1);
        swipe(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
        assertPage(run, 0);
        assertEquals(before, lamp.commands.size());
    }

    @Test
    public void aBl01LampIsRefusedTheScenes() {
        AppRun run = new AppRun();
        run.connect("BL01 Lamp");
        run.tap(R.id.main_tv_scene);
        // A BL01 lamp gets the no_support toast and stays on the main screen.
        assertEquals(run.activity.getString(R.string.no_support), ShadowToast.getTextOfLatestToast());
        assertTrue(run.screen() instanceof MainFragment);
    }

    @Test
    public void eachPresetSendsItsWordsAndIsHighlighted() {
        AppRun run = new AppRun();
        // Speed 7 in the starting word must carry through every preset word and survive the
        // reconnect.
        Lamp lamp = run.connect("BL04 Lamp", word(7, 1, 2, 3), 0);
        run.tap(R.id.main_tv_scene);
        GridView grid = grid(run, SightFragment.class);
        // Three-value rows carry only a colour; five-value rows also carry two extra bytes that
        // end up in the status word.
        int[][] presets = {{0, 0, 0, 90, 165}, {0, 0, 0, 165, 90}, {255, 105, 180}, {34, 139, 34},
                {112, 128, 144}, {0, 0, 0, 25, 25}, {0, 0, 128}, {220, 20, 60}, {139, 0, 139},
                {85, 107, 47}, {0, 255, 0}, {255, 255, 0}};
        for (int i = 0; i < presets.length; i++) {
            int[] p = presets[i];
            tapTile(grid, i);
            assertEquals(i, highlighted(grid));
            // For five-value rows the two extras go into bits 16-23 and 8-15 above type 0x50; row
            // 0 gives 90 << 16 | 165 << 8 | 0x50 = 0x5AA550, read back after reconnect as yellow
            // 90 and white 165.
            int status = p.length == 5 ? p[3] << 16 | p[4] << 8 | 0x50 : 0x50;
            AppRun.assertLast(lamp, word(7, p[0], p[1], p[2]), status);
        }

        tapTile(grid, 0);
        run.reconnect();
        assertEquals(165, run.activity.white_color);
        assertEquals(90, run.activity.yellow_color);
        assertEquals(7, run.activity.speend);
        assertEquals(0x50, run.activity.light_Type);
    }

    @Test
    public void eachEffectSendsItsWordsAndTheSpeedBarItsSpeed() {
        AppRun run = new AppRun();
        // Status 0x56 and speed 9 in the starting word should open the effects page with tile 5
        // (type 0x56) highlighted and the bar at 9.
        Lamp lamp = run.connect("BL04 Lamp", word(9, 200, 100, 50), 0x56);
        run.tap(R.id.main_tv_scene);
        run.tap(R.id.card_Button);
        GridView grid = grid(run, EffectFragment.class);
        SeekBar speed = (SeekBar) run.activity.findViewById(R.id.speend_seekbar);
        assertEquals(5, highlighted(grid));
        assertEquals(9, speed.getProgress());

        int[] types = {0x52, 0x53, 0x54, 0x5c, 0x51, 0x56, 0x5e, 0x5b, 0x5f, 0x5a, 0x5d};
        for (int i = 0; i < types.length; i++) {
            tapTile(grid, i);
            assertEquals(i, highlighted(grid));
            // Tiles 7 and 8 (0x5b, 0x5f) are expected without TOP; every other tile has it, and
            // the colour and speed stay unchanged.
            AppRun.assertLast(lamp, word(9, 200, 100, 50), types[i] | (i == 7 || i == 8 ? 0 : TOP));
        }
        int count = lamp.commands.size();
        // Tile 11 has no effect of its own; it only shows the more_mode toast and sends nothing.
        tapTile(grid, 11);
        assertEquals(run.activity.getString(R.string.more_mode), ShadowToast.getTextOfLatestToast());
        assertEquals(count, lamp.commands.size());

        slide(speed, 50);
        // Tile 10 (0x5d) was tapped last, so bar progress 50 becomes speed 0x74 with that type.
        AppRun.assertLast(lamp, word(0x74, 200, 100, 50), 0x5d | TOP);
        run.reconnect();
        assertEquals(0x74, run.activity.speend);
        assertEquals(0x5d, run.activity.light_Type);
        assertEquals(Color.rgb(200, 100, 50), run.activity.mColor);
    }

    @Test
    public void theSpeedBarScalesForEachKindOfEffect() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp", word(0, 10, 20, 30), 0x50);
        run.tap(R.id.main_tv_scene);
        run.tap(R.id.card_Button);
        GridView grid = grid(run, EffectFragment.class);
        SeekBar speed = (SeekBar) run.activity.findViewById(R.id.speend_seekbar);
        // Under the starting type 0x50, progress 50 is expected to give speed 127.
        slide(speed, 50);
        AppRun.assertLast(lamp, word(127, 10, 20, 30), 0x50 | TOP);

        tapTile(grid, 4);
        // Pairs of bar progress and expected speed under type 0x51: 10 gives 5, 90 gives 30, 50
        // gives 17.
        int[][] clamped = {{10, 5}, {90, 30}, {50, 17}};
        for (int[] c : clamped) {
            slide(speed, c[0]);
            AppRun.assertLast(lamp, word(c[1], 10, 20, 30), 0x51 | TOP);
        }
        tapTile(grid, 7);
        slide(speed, 1);
        // Under 0x5b the speed scale differs (1 gives 3, 50 gives 120) and the status has no TOP;
        // under 0x52, 100 gives 0xf4.
        AppRun.assertLast(lamp, word(3, 10, 20, 30), 0x5b);
        slide(speed, 50);
        AppRun.assertLast(lamp, word(120, 10, 20, 30), 0x5b);
        tapTile(grid, 0);
        slide(speed, 100);
        AppRun.assertLast(lamp, word(0xf4, 10, 20, 30), 0x52 | TOP);
    }

    @Test
    public void anEffectFirstClearsWhiteAndYellow() {
        AppRun run = new AppRun();
        // The starting status 0x203004 has white 0x20 and yellow 0x30 above type 4.
        Lamp lamp = run.connect("BL04 Lamp", word(6, 1, 2, 3), 0x20 << 16 | 0x30 << 8 | 4);
        run.tap(R.id.main_tv_scene);
        run.tap(R.id.card_Button);
        int count = lamp.commands.size();
        tapTile(grid(run, EffectFragment.class), 0);
        List<Lamp.Command> sent = lamp.commands.subList(count, lamp.commands.size());
        // An effect tap is expected to send exactly two commands: first the old type 4 with speed
        // zeroed and the white and yellow bytes cleared, then the effect itself.
        assertEquals(2, sent.size());
        assertWords(sent.get(0), word(0, 1, 2, 3), 4);
        assertWords(sent.get(1), word(6, 1, 2, 3), 0x52 | TOP);
    }

    @Test
    public void scenesWithoutALampSaySoAndSendNothing() {
        AppRun run = new AppRun();
        Lamp lamp = run.connect("BL04 Lamp");
        run.tap(R.id.main_tv_scene);
        run.disconnectInBackground();
        assertTrue(run.screen() instanceof SceneFragment);
        int count = lamp.commands.size();

        // The colour button must not open a new popup, so the last popup is noted beforehand and
        // compared afterwards.
        PopupWindow before = AppRun.popup();
        run.tap(R.id.color_Button_Image);
        assertEquals(run.activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppRun.popup());

        GridView presets = grid(run, SightFragment.class);
        tapTile(presets, 3);
        // With no lamp, tapping a preset still moves the highlight.
        assertEquals(3, highlighted(presets));
        run.tap(R.id.card_Button);
        // Clears the nolink toast from the colour button, so the next check proves the effect tap
        // raised its own.
        ShadowToast.reset();
        GridView effects = grid(run, EffectFragment.class);
        tapTile(effects, 2);
        assertEquals(run.activity.getString(R.string.nolink), ShadowToast.getTextOfLatestToast());
        assertEquals(2, highlighted(effects));
        slide((SeekBar) run.activity.findViewById(R.id.speend_seekbar), 50);
        // Neither the colour map, the tiles nor the bar sent anything after the disconnect.
        assertEquals(count, lamp.commands.size());
    }

    /** The colour word as the lamp keeps it: speed, red, blue, green from the high byte down. */
    private static int word(int speed, int r, int g, int b) {
        // For example, word(9, 200, 100, 50) is 0x09C83264.
        return speed << 24 | r << 16 | b << 8 | g;
    }

    /**
     * Compares as hex strings so a failure prints both words in hex.
     */
    private static void assertWords(Lamp.Command command, int colour, int status) {
        assertEquals(Integer.toHexString(colour), Integer.toHexString(command.arg1));
        assertEquals(Integer.toHexString(status), Integer.toHexString(command.arg2));
    }

    /**
     * Checks the pager page and that only the matching button has the chosen text colour and its
     * "_click" background.
     */
    private static void assertPage(AppRun run, int page) {
        assertEquals(page, ((ViewPager) run.activity.findViewById(R.id.scene_vPager)).getCurrentItem());
        assertStyle((Button) run.activity.findViewById(R.id.music_Button), page == 0,
                page == 0 ? R.drawable.linear_button_bg_click : R.drawable.linear_button_bg);
        assertStyle((Button) run.activity.findViewById(R.id.card_Button), page == 1,
                page == 1 ? R.drawable.annular_button_bg_click : R.drawable.annular_button_bg);
    }

    private static void assertStyle(Button button, boolean chosen, int background) {
        assertEquals(chosen ? 0xFF33B5E5 : Color.WHITE, button.getCurrentTextColor());
        // Compares the resource the background drawable was inflated from, taken from its
        // Robolectric shadow.
        assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
    }

    /**
     * Searches the activity's fragments for the first instance of the given page class and returns
     * its function grid; fails if none is attached.
     */
    private static GridView grid(AppRun run, Class<? extends Fragment> page) {
        for (Fragment fragment : run.activity.getFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return (GridView) fragment.getView().findViewById(R.id.function_gridview);
            }
        }
        throw new AssertionError(page + " not shown");
    }

    private static void tapTile(GridView grid, int position) {
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; the position also serves as the item id.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
        AppRun.idle();
    }

    /** The one tile with a background, or -1. */
    private static int highlighted(GridView grid) {
        int found = -1;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A tile counts as highlighted when its text view has any background; a second one
            // fails the test, and its drawable must be the check-click resource.
            Drawable background = grid.getChildAt(i).findViewById(R.id.function_mode_textView).getBackground();
            if (background != null) {
                assertEquals(-1, found);
                assertEquals(R.drawable.effect_buttonstyle_check_click_bg, shadowOf(background).getCreatedFromResId());
                // Converts the child index back to an adapter position.
                found = grid.getFirstVisiblePosition() + i;
            }
        }
        return found;
    }

    private static void swipe(ViewPager pager, float from, float to) {
        float y = pager.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        // One DOWN, ten MOVEs 10 ms apart, each a tenth further from "from" to "to", and an UP at
        // 110 ms, all at mid-height.
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, MotionEvent.ACTION_MOVE,
                    from + (to - from) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(start, start + 110, MotionEvent.ACTION_UP, to, y, 0));
        AppRun.idle();
    }

    /** A tap on the bar where it means this progress. */
    private static void slide(SeekBar bar, int progress) {
        // Maps progress onto the track between the paddings; with width 300 and padding 10 on each
        // side, progress 50 gives x = 10 + 280 * 0.5 = 150.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / 100f;
        AppRun.touch(bar, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f);
        AppRun.touch(bar, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f);
        AppRun.idle();
        // Fails if the touch did not land exactly on the wanted progress.
        assertEquals(progress, bar.getProgress());
    }
}
