package com.ralvavan.framework.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ralvavan.framework.utils.view.Pixels;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AFrameworkTest {

    @Rule
    public TemporaryFolder _folder = new TemporaryFolder();

    @Test
    @Config(qualifiers = "xhdpi")
    public void initGivesPixelsTheDisplayDensity() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric leaves the native library folder unset, which Fresco's loader opens
        app.getApplicationInfo().nativeLibraryDir = _folder.getRoot().getAbsolutePath();

        AFramework.init(app, com.ralvavan.glLibrary.BuildConfig.class);

        // xhdpi: 2 px per dp
        assertEquals(20, Pixels.convertDipsToPixels(10));
        assertEquals(15, Pixels.convertPixelsToDips(30));
        assertTrue(Fresco.hasBeenInitialized());
    }
}
