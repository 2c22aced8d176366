package com.ralvavan.utils.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapCacheDiskTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @After
    public void tearDown() {
        BitmapCache.releaseInstance();
    }

    @Test
    public void tileSavedOnDiskIsReadBack() throws Exception {
        BitmapCache cache = BitmapCache.getInstance(RuntimeEnvironment.getApplication());
        // as the reader does: "<document>/.cache", "issueCache", 50 MB
        cache.initDiskCache(_folder.getRoot().getAbsolutePath(), "issueCache", 52428800);
        Bitmap tile = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        tile.eraseColor(Color.RED);
        // keys are free text, not only the characters a disk cache accepts
        String key = "page 3/tile:1_2@0.5";

        assertFalse(cache.containsKeyDisk(key));
        cache.putDisk(key, tile);

        assertTrue(cache.containsKeyDisk(key));
        Bitmap read = cache.getDiskCache(key);
        assertNotNull(read);
        assertEquals(8, read.getWidth());
        assertEquals(4, read.getHeight());
        assertEquals(Color.RED, read.getPixel(1, 1));
        assertNull(cache.getDiskCache("page 4/tile:1_2@0.5"));
    }
}
