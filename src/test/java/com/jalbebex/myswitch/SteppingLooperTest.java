/*
 * Checks that a SteppingLooper, handed to a BaseSpringSystem, moves a spring only when step is
 * called, and that stepping ends once the spring rests.
 */
package com.jalbebex.myswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;

import org.junit.Test;

/**
 * A SteppingLooper drives a Rebound spring system by hand.
 */
public class SteppingLooperTest {

    @Test
    public void steppingBringsASpringToRest() {
        SteppingLooper looper = new SteppingLooper();
        BaseSpringSystem system = new BaseSpringSystem(looper);
        assertFalse(looper.step(16));
        Spring spring = system.createSpring().setCurrentValue(0);

        spring.setEndValue(1);
        int steps = 0;
        while (!looper.step(16)) {
            // Caps the loop at 1000 steps, so a spring that never rests fails the test instead of
            // hanging it.
            assertTrue("spring never settles", ++steps < 1000);
        }
        assertTrue(steps > 1);
        assertTrue(spring.isAtRest());
        assertEquals(1, spring.getCurrentValue(), 1e-9);
    }
}
