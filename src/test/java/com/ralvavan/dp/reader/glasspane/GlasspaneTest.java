package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvavan.dp.reader.ReaderActivity;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** The overlay of the reader on the sample document: its bars and the menu items that show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port")
public class GlasspaneTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    private ActivityController<ReaderActivity> _controller;

    private static void copy(File from, File to) throws Exception {
        for (File f : from.listFiles()) {
            File target = new File(to, f.getName());
            if (f.isDirectory()) {
                target.mkdir();
                copy(f, target);
            } else {
                InputStream in = new FileInputStream(f);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0)
                    out.write(buffer, 0, n);
                in.close();
                out.close();
            }
        }
    }

    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens a copy of the sample (the reader writes into its folder) and waits for the overlay. */
    private ReaderActivity open() throws Exception {
        File sample = new File(GlasspaneTest.class.getResource("/reader/sample/sample.proj").toURI()).getParentFile();
        File copy = _tmp.newFolder("9_1234_sample");
        copy(sample, copy);
        _controller = Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, copy.getPath()));
        _controller.create().start().resume().visible();
        for (int i = 0; i < 500 && _controller.get().getGlasspane() == null; i++) {
            idle(1);
        }
        assertNotNull("the overlay is built", _controller.get().getGlasspane());
        idle(10);
        return _controller.get();
    }

    @After
    public void closeReader() {
        if (_controller != null)
            _controller.pause().stop().destroy();
    }

    @Test
    public void theContentsItemOpensTheTableOfContentsAndTheNotesItemSwitchesToTheAnnotations() throws Exception {
        ReaderActivity reader = open();
        Glasspane glasspane = reader.getGlasspane();
        assertTrue(glasspane.getBarByFeatureID(3) instanceof TocBar);
        assertTrue(glasspane.getBarByFeatureID(6) instanceof AnnotationBar);
        assertFalse(glasspane.getBarByFeatureID(3).getBarState());

        // menu item type 20 of the sample: "Contents"
        reader.onMenuAction(null, 20, null);
        idle(10);
        assertTrue(glasspane.getBarByFeatureID(3).getBarState());

        // type 13 lists the annotations: one panel at a time
        reader.onMenuAction(null, 13, null);
        idle(10);
        assertTrue(glasspane.getBarByFeatureID(6).getBarState());
        assertFalse(glasspane.getBarByFeatureID(3).getBarState());
        assertEquals(glasspane, glasspane.getBarByFeatureID(6).getView().getParent());
    }
}
