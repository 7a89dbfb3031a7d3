/*
 * Checks that two widgets, newColorPicker and CustomSeekBar, report touches through their
 * listeners. Each widget is measured, laid out and drawn at a fixed size, then gets two
 * ACTION_DOWN events: one inside the area it reacts to, which must give exactly one report with
 * the expected value, and one outside, which must give none.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.jalbebex.widget.CustomSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The widgets no screen uses report a touch through their listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorWidgetTouchTest {

    @Test
    public void newColorPickerAndCustomSeekBarReportTouches() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Object> reported = new ArrayList<Object>();

        newColorPicker picker = new newColorPicker(context);
        picker.setOnRoundnessWheelColorChangerListener(new newColorPicker.RoundnessWheelColorChangerListener() {
            @Override
            public void onWheelColorChange(int wheelcolor) {
                reported.add(wheelcolor);
            }
        });
        // Measuring, laying out and drawing first gives the widget its size, from which its touch
        // geometry follows.
        show(picker, 400, 400);
        // Radius 180 around (200, 200): 90 px right of the centre is hue 180, saturation 0.5.
        touch(picker, 290, 200);
        // 195 px right of the centre lies outside the 180 px radius, so no second colour is
        // reported.
        touch(picker, 395, 200);
        assertEquals(1, reported.size());
        assertEquals(Color.HSVToColor(new float[] {180f, 0.5f, 1f}), reported.get(0));

        reported.clear();
        CustomSeekBar bar = new CustomSeekBar(context);
        bar.setOnSeekBarChangerListener(new CustomSeekBar.SeekBarChangerListener() {
            @Override
            public void onSeekBarChange(float value) {
                reported.add(value);
            }
        });
        show(bar, 1000, 100);
        // The bar runs from x = 100 to 900.
        touch(bar, 700, 40);
        // x = 50 lies left of the bar's start at 100, so nothing is reported.
        touch(bar, 50, 40);
        assertEquals(1, reported.size());
        // (700 - 100) / 800 = 0.75 of the bar's length.
        assertEquals(0.75f, (Float) reported.get(0), 1e-6f);
    }

    private static void show(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        view.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    private static void touch(View view, float x, float y) {
        // Only a down event is sent, so each widget has to report on the down event itself,
        // without a move or up.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(down);
        down.recycle();
    }
}
