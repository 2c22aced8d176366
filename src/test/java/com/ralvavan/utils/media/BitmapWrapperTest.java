package com.ralvavan.utils.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BitmapWrapperTest {

    private final Bitmap[] _valid = new Bitmap[1];
    private final Throwable[] _invalid = new Throwable[1];

    private final BitmapWrapper.BitmapWrapperListener _listener = new BitmapWrapper.BitmapWrapperListener() {
        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            _valid[0] = bitmap;
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable error) {
            _invalid[0] = error;
        }
    };

    private void waitForAnswer() throws InterruptedException {
        for (int i = 0; i < 100 && _valid[0] == null && _invalid[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loadsTheFileScaledToTheMaxSizeAndReportsAMissingOne() throws Exception {
        File file = File.createTempFile("image", ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        BitmapWrapper wrapper = new BitmapWrapper(RuntimeEnvironment.getApplication(), file.getAbsolutePath(), _listener).setMaxSize(128);
        wrapper.preload();
        wrapper.load();
        waitForAnswer();
        assertNotNull(_valid[0]);
        assertEquals(128, _valid[0].getWidth());
        assertEquals(64, _valid[0].getHeight());
        assertTrue(wrapper.loaded());
        wrapper.unload();
        assertFalse(wrapper.loaded());

        _valid[0] = null;
        new BitmapWrapper(RuntimeEnvironment.getApplication(), file.getAbsolutePath() + ".none", _listener).load();
        waitForAnswer();
        assertNotNull(_invalid[0]);
    }
}
