/*
 * Parses the bundled sample document with AVEDocumentController and builds a browse bar from its
 * description. It checks the bar's class, height and gravity, the one-view-per-article strip, the
 * article a tapped view reports and the highlight that isAtArticle sets. The listener is a dynamic
 * proxy, so only calls to goToArticle are recorded, and only their first argument.
 */
package com.ralvavan.dp.reader.gui.browsebar.spreadbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.framework.utils.view.Pixels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The browse bar of the document's layout: one thumbnail a article, a tap goes to it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpreadBarTest {

    private final Context _context = RuntimeEnvironment.getApplication();

    /**
     * Parses asynchronously and polls the main looper up to 500 times, 10 ms apart. It returns the
     * document whatever the listener's flag says, or null if the listener never ran.
     */
    private AVEDocument sample() throws Exception {
        String path = new File(SpreadBarTest.class.getResource("/reader/sample/sample.proj").toURI()).getParent();
        // A one-slot array, so that the anonymous listener can hand the document back to this
        // method.
        final AVEDocument[] result = new AVEDocument[1];
        AVEDocumentController controller = new AVEDocumentController(_context, path);
        controller.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
            @Override
            public void onAVEDocumentParsed(boolean successful, AVEDocument document) {
                result[0] = document;
            }
        });
        controller.parseDocumentAsync();
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /** A browse bar listener that records the articles it is sent to. */
    private static BrowseBar.BrowseBarListener recorder(final List<Object> articles) {
        // The proxy implements the whole listener interface; every call returns null, and calls
        // other than goToArticle are dropped.
        return (BrowseBar.BrowseBarListener) Proxy.newProxyInstance(BrowseBar.class.getClassLoader(),
                new Class<?>[]{BrowseBar.BrowseBarListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Matches by method name alone, so any overload named goToArticle is
                        // recorded the same way.
                        if (method.getName().equals("goToArticle")) {
                            articles.add(args[0]);
                        }
                        return null;
                    }
                });
    }

    @Test
    public void barOfTheLayoutGoesToTheTappedArticle() throws Exception {
        AVEDocument doc = sample();
        // With false as the last argument the strip runs in article order; the second test passes
        // true and gets the reverse.
        BrowseBar bar = BrowseBar.createBrowseBarFromDescription(_context, doc, false);
        assertTrue(bar instanceof SpreadBar);
        // height of the sample's description (60 dp); no position given: bottom
        assertEquals(Pixels.convertDipsToPixels(60), bar.createLayoutParams().height);
        assertEquals(Gravity.BOTTOM, bar.createLayoutParams().gravity);

        SpreadBar spreadBar = (SpreadBar) bar;
        // Two views, one for each article of the sample; tapping the second reports article 1.
        assertEquals(2, spreadBar._strip.getChildCount());
        List<Object> articles = new ArrayList<Object>();
        bar.setBrowseBarListener(recorder(articles));
        spreadBar._strip.getChildAt(1).performClick();
        assertEquals("[1]", articles.toString());

        // Marking article 1 leaves view 0 transparent and gives view 1 a coloured background.
        spreadBar.isAtArticle(1);
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) spreadBar._strip.getChildAt(0).getBackground()).getColor());
        assertTrue(((ColorDrawable) spreadBar._strip.getChildAt(1).getBackground()).getColor() != Color.TRANSPARENT);
    }

    @Test
    public void rightToLeftStripStartsWithTheLastArticle() throws Exception {
        AVEDocument doc = sample();
        SpreadBar bar = (SpreadBar) BrowseBar.createBrowseBarFromDescription(_context, doc, true);
        List<Object> articles = new ArrayList<Object>();
        bar.setBrowseBarListener(recorder(articles));

        // With true, view 0 is the last article, index 1.
        bar._strip.getChildAt(0).performClick();
        assertEquals("[1]", articles.toString());
    }
}
