/*
 * Checks that every radio URL ends with an install id kept in a file named INSTALLATION under the
 * files dir. Also checks that a tag is percent-encoded into the album list URL.
 */
package com.jalbebex.ihip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The radio URLs carry this install's id, made once and kept in the files dir.
 */
@RunWith(RobolectricTestRunner.class)
public class FMContentDataTest {

    @Test
    public void urlsCarryTheInstallIdKeptInTheFilesDir() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String second = FMContentData.getSecondStrUrl(context, 3);
        // The file exists after the first URL call, so reading it here gives the id that call
        // used.
        String id = new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath()));
        assertEquals(36, id.length());
        assertEquals("http://3rd.ximalaya.com/categories/3/tags?i_am=YOUR_APP_ID&icon_version=5&uni=" + id, second);
        // Each of these builders must append that same id as its final parameter.
        String[] others = {FMContentData.getCategoriesUrl(context), FMContentData.getThreeStrUrl(context, 3, "t"),
                FMContentData.getFourStrUrl(context, 9), FMContentData.getAnchorOneUrl(context),
                FMContentData.getAnchorSecondUrl(context, 4), FMContentData.getAnchorThreeUrl(context, 5)};
        for (String url : others) {
            assertTrue(url, url.endsWith("&uni=" + id));
        }
        // Reading the file again after seven builds must give the same id, so the id is written
        // once and then reused, not replaced.
        assertEquals(id, new String(Files.readAllBytes(new File(context.getFilesDir(), "INSTALLATION").toPath())));
    }

    @Test
    public void theAlbumListUrlAsksForItsTag() {
        String url = FMContentData.getThreeStrUrl(RuntimeEnvironment.getApplication(), 3, "新闻");
        // The tag appears as its UTF-8 bytes, percent-encoded, before the page parameter.
        assertTrue(url, url.startsWith("http://3rd.ximalaya.com/categories/3/hot_albums?i_am=YOUR_APP_ID&tag=%E6%96%B0%E9%97%BB&page=1&"));
    }
}
