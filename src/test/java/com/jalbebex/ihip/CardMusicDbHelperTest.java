/*
 * Checks that CardMusicDbHelper stores a card's track list and reads it back. A second setMusic
 * call replaces the first list instead of adding to it, entries come back in order with their
 * index, name and artist, apostrophes survive the round trip, and a null artist stays null.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.actions.ibluz.manager.BluzManagerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * The card's list kept in the database.
 */
@RunWith(RobolectricTestRunner.class)
public class CardMusicDbHelperTest {

    @Test
    public void cardListIsStoredAndReadBackReplacingTheOldOne() {
        CardMusicDbHelper helper = new CardMusicDbHelper(RuntimeEnvironment.getApplication());
        // The helper is passed both as the receiver and as the argument each method takes.
        helper.setMusic(Arrays.asList(entry(1, "Old", "Nobody")), helper);
        // Apostrophes in the name and artist test that quoted text is stored as given.
        helper.setMusic(Arrays.asList(entry(4, "Rock 'n' Roll", "O'Neil"), entry(9, "Second", null)), helper);
        List<BluzManagerData.PListEntry> back = helper.getAllMusic(helper);
        assertEquals(2, back.size());
        assertEquals(4, back.get(0).index);
        assertEquals("Rock 'n' Roll", back.get(0).name);
        assertEquals("O'Neil", back.get(0).artist);
        assertEquals(9, back.get(1).index);
        assertEquals("Second", back.get(1).name);
        assertNull(back.get(1).artist);
    }

    private static BluzManagerData.PListEntry entry(int index, String name, String artist) {
        BluzManagerData.PListEntry entry = new BluzManagerData.PListEntry();
        entry.index = index;
        entry.name = name;
        entry.artist = artist;
        return entry;
    }
}
