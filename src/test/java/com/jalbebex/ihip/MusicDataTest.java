/*
 * Checks MusicData's time text, its sort order for mixed Latin and Chinese names, and its album
 * art loading. For art, a media store provider under "media" hands out a real PNG through openFile
 * and keeps the descriptor. The test can then see whether the descriptor was closed.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * MusicData's time, order and art.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showTimeGivesMinutesAndSecondsThenHours() {
        assertEquals("03:05", MusicData.showTime(185000));
        // 3599999 ms is 59 min 59.999 s; the fraction is dropped, not rounded up to an hour.
        assertEquals("59:59", MusicData.showTime(3599999));
        // Past an hour an hours field leads: 3725000 ms is 1 h 2 min 5 s.
        assertEquals("01:02:05", MusicData.showTime(3725000));
    }

    @Test
    public void tracksSortByThePinyinOfTheirNames() {
        List<MusicData> tracks = new ArrayList<MusicData>();
        for (String name : new String[] {"张三", "Zoo", "李 四", "apple", "阿姨"}) {
            MusicData track = new MusicData();
            track.setMusicName(name);
            tracks.add(track);
        }
        // The expected order puts "apple" first and "Zoo" last, with the Chinese names between
        // them by their pinyin letters.
        Collections.sort(tracks);
        List<String> names = new ArrayList<String>();
        for (MusicData track : tracks) {
            names.add(track.getMusicName());
        }
        assertEquals(Arrays.asList("apple", "阿姨", "李 四", "张三", "Zoo"), names);
    }

    @Test
    public void trackWithoutAlbumArtGetsTheDefaultArt() {
        Context context = RuntimeEnvironment.getApplication();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoded as RGB_565 so the expected bitmap can match getArtwork's result; Bitmap.sameAs
        // compares the config as well as the pixels.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap expected = BitmapFactory.decodeResource(context.getResources(), R.drawable.log_musics, options);
        // With the last argument true, an album with no art and an album of -1 both give the
        // default art; with false the result is null.
        assertTrue(expected.sameAs(MusicData.getArtwork(context, 5, 7, true)));
        assertTrue(expected.sameAs(MusicData.getArtwork(context, 5, -1, true)));
        assertNull(MusicData.getArtwork(context, 5, 7, false));
    }

    @Test
    public void aSongsOwnArtFileIsClosedOnceRead() throws Exception {
        MediaStore store = Robolectric.setupContentProvider(MediaStore.class, "media");
        store.art = folder.newFile("art.png");
        FileOutputStream out = new FileOutputStream(store.art);
        // A 20 by 20 PNG, so a width of 20 proves the song's own art was decoded, not the default.
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap art = MusicData.getArtwork(RuntimeEnvironment.getApplication(), 5, -1, true);
        assertEquals(20, art.getWidth());
        // An invalid descriptor shows that getArtwork closed the file after reading it.
        assertFalse(store.descriptor.getFileDescriptor().valid());
    }

    /**
     * Serves the art file for every openFile call and keeps the descriptor so the test can check
     * it afterwards.
     */
    public static class MediaStore extends PhoneMusicTest.MediaStore {
        File art;
        ParcelFileDescriptor descriptor;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            descriptor = ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
            return descriptor;
        }
    }
}
