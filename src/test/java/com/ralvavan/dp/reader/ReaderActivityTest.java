package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.events.DispatchListenersManager;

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
import java.util.ArrayList;
import java.util.List;

/** Opening the sample document in the reader and moving through its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port")
public class ReaderActivityTest {

    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** The reader writes into the document folder, so it opens a copy of the sample. */
    private String sampleCopy() throws Exception {
        File sample = new File(ReaderActivityTest.class.getResource("/reader/sample/sample.proj").toURI()).getParentFile();
        File copy = _tmp.newFolder("9_1234_sample");
        copy(sample, copy);
        return copy.getPath();
    }

    public static void copy(File from, File to) throws Exception {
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

    private ReaderView open(ActivityController<ReaderActivity> controller) throws Exception {
        controller.create().start().resume().visible();
        ReaderView readerView = null;
        for (int i = 0; i < 500 && readerView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            readerView = findReaderView(controller.get().getWindow().getDecorView());
        }
        assertNotNull("the document opens", readerView);
        shadowOf(Looper.getMainLooper()).idle();
        return readerView;
    }

    public static ReaderView findReaderView(View view) {
        if (view instanceof ReaderView)
            return (ReaderView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ReaderView found = findReaderView(group.getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private ActivityController<ReaderActivity> _controller;

    private ActivityController<ReaderActivity> reader() throws Exception {
        Intent intent = new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, sampleCopy());
        _controller = Robolectric.buildActivity(ReaderActivity.class, intent);
        return _controller;
    }

    /** The reader's singletons live as long as its activity. */
    @After
    public void closeReader() {
        if (_controller != null)
            _controller.pause().stop().destroy();
    }

    @Test
    public void opensTheDocumentOnItsFirstPageWithItsElements() throws Exception {
        ReaderView readerView = open(reader());

        assertEquals(0, readerView.getCurrentArticleIndex());
        assertEquals(0, readerView.getCurrentPageIndex());
        LayoutContainer container = readerView.getCurrentLayoutContainer();
        assertNotNull(container);
        assertEquals("p1", container.getPageModel().getIndex());
        assertTrue("the page's elements are loaded", container.isLELoaded());
        assertTrue(container.getChildrenCollection().containsKey("p1-title"));
        assertEquals("0/0/0", readerView.getCurrentPageReference());
    }

    @Test
    public void goesToAPageOfAnotherArticleAndTellsItIsVisible() throws Exception {
        ReaderView readerView = open(reader());
        final List<String> visible = new ArrayList<String>();
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, new OnPageVisibleListener() {
            @Override
            public void onPageVisible(PagePositionLocation location, AVEDocument document) {
                visible.add(location.getNumSection() + "/" + location.getNumSpread());
            }
        });

        readerView.goToPageInArticle(1, 1, false);
        for (int i = 0; i < 100; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(1, readerView.getCurrentArticleIndex());
        assertEquals(1, readerView.getCurrentPageIndex());
        assertEquals("p3", readerView.getCurrentLayoutContainer().getPageModel().getIndex());
        assertTrue(visible.toString(), visible.contains("1/1"));
    }

    private static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSwipeToTheLeftShowsTheNextArticleAndASwipeBackTheFirst() throws Exception {
        ReaderView readerView = open(reader());
        View well = readerView.getEventWellLayout();
        assertTrue(well.getWidth() > 0);

        swipe(well, 0.8f, 0.1f);
        idle(100);
        assertEquals(1, readerView.getCurrentArticleIndex());
        assertEquals("p2", readerView.getCurrentLayoutContainer().getPageModel().getIndex());

        swipe(well, 0.8f, 0.1f);
        idle(100);
        assertEquals("the second page of the article comes next", 1, readerView.getCurrentArticleIndex());
        assertEquals(1, readerView.getCurrentPageIndex());

        swipe(well, 0.1f, 0.8f);
        idle(100);
        swipe(well, 0.1f, 0.8f);
        idle(100);
        assertEquals(0, readerView.getCurrentArticleIndex());
    }

    /** A quick horizontal drag across the view, from and to fractions of its width. */
    private static void swipe(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x0 = view.getWidth() * from;
        float x1 = view.getWidth() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y, 0));
    }
}
