/*
 * Opens ReaderActivity under Robolectric on a copy of a bundled test document and waits until the
 * overlay exists. The tests then drive menu actions, taps and the search service, asserting which
 * bars are open and which page the reader shows. open() keeps the controller in a field so that
 * closeReader can tear the activity down after each test. The search tests write a search.db into
 * the document folder before opening it. They then run KioskSearchIntentService by hand on the
 * intent the reader started and type queries into the search bar's text field. Time passes only
 * through idle and tap from ReaderActivityTest, or through the main looper's shadow.
 */
package com.ralvavan.dp.reader.glasspane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.ralvavan.dp.reader.ReaderActivityTest.find;
import static com.ralvavan.dp.reader.ReaderActivityTest.idle;
import static com.ralvavan.dp.reader.ReaderActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.framework.utils.widgets.directionalpager.Directional2DPager;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The overlay of the reader on the sample document: its bars and the menu items that show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port")
public class GlasspaneTest {

    /**
     * Each test gets fresh folders, which are deleted afterwards, so nothing a reader writes
     * reaches the next test.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /**
     * Stays null in a test that never opens a reader, and is reset by closeReader.
     */
    private ActivityController<ReaderActivity> _controller;

    /** A copy of a test document (the reader writes into its folder). */
    private File copyOf(String document) throws Exception {
        File copy = _tmp.newFolder("9_" + document);
        FileUtils.copyDirectory(new File(GlasspaneTest.class.getResource("/reader/" + document).toURI()), copy);
        return copy;
    }

    private ReaderActivity open() throws Exception {
        return open(copyOf("sample"));
    }

    /** Opens the document in the folder and waits for the overlay. */
    private ReaderActivity open(File folder) throws Exception {
        _controller = Robolectric.buildActivity(ReaderActivity.class, new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, folder.getPath()));
        _controller.create().start().resume().visible();
        // The overlay is built only after the document has loaded, so this polls for up to 500
        // idle steps; the assertion below names the failure if it never appears.
        for (int i = 0; i < 500 && _controller.get().getGlasspane() == null; i++) {
            idle(1);
        }
        assertNotNull("the overlay is built", _controller.get().getGlasspane());
        idle(10);
        return _controller.get();
    }

    @After
    public void closeReader() {
        // One test sets this property; clearing it here keeps it from reaching later tests in the
        // same JVM.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
        if (_controller != null)
            _controller.pause().stop().destroy();
        // theSettingsAndHelpItems... calls closeReader itself and then opens a second reader.
        // Resetting the field means @After tears down only that second controller and never
        // destroys the first one twice.
        _controller = null;
    }

    @Test
    @Config(application = StoreTestCase.TestApplication.class)
    public void theContentsItemOpensTheTableOfContentsAndTheNotesItemSwitchesToTheAnnotations() throws Exception {
        ReaderActivity reader = open();
        Glasspane glasspane = reader.getGlasspane();
        assertTrue(glasspane.getBarByFeatureID(3) instanceof TocBar);
        assertTrue(glasspane.getBarByFeatureID(6) instanceof AnnotationBar);
        // The table of contents starts closed; the menu action below opens it.
        assertFalse(glasspane.getBarByFeatureID(3).getBarState());
        ReaderView readerView = find(reader.getWindow().getDecorView(), ReaderView.class);

        // menu item type 20 of the sample: "Contents"
        reader.onMenuAction(null, 20, null);
        idle(10);
        assertTrue(glasspane.getBarByFeatureID(3).getBarState());
        // its tree: "Story" opens and closes its level, "Second page" goes to its page
        com.ralvavan.framework.utils.widgets.treelist.TreeListView toc = find(glasspane.getBarByFeatureID(3).getView(), com.ralvavan.framework.utils.widgets.treelist.TreeListView.class);
        // The top level shows two rows. Clicking row 1 expands it to three, and a second click
        // collapses it back to two.
        assertEquals(2, toc.getCount());
        toc.performItemClick(null, 1, 0);
        assertEquals(3, toc.getCount());
        toc.performItemClick(null, 1, 0);
        assertEquals(2, toc.getCount());
        // The third click expands the level again, so position 2 exists; it is the "Second page"
        // entry.
        toc.performItemClick(null, 1, 0);
        toc.performItemClick(null, 2, 0); // from the cover
        // Leaves time for the page jump before reading the current page.
        idle(100);
        assertEquals("p3", readerView.getCurrentLayoutContainer().getPageModel().getIndex());

        // type 13 lists the annotations: one panel at a time
        reader.onMenuAction(null, 13, null);
        idle(10);
        assertTrue(glasspane.getBarByFeatureID(6).getBarState());
        // Opening the annotations closes the table of contents.
        assertFalse(glasspane.getBarByFeatureID(3).getBarState());
        // The annotation bar's view must hang directly off the overlay.
        assertEquals(glasspane, glasspane.getBarByFeatureID(6).getView().getParent());
    }

    /** The search index that a document ships: page 2 of tools holds the text, on the first page of tools.pdf. */
    private static void shipIndex(File folder) {
        // Writes a search.db into the document folder before the reader opens it, with a Page
        // table and a full-text PageContent table.
        SQLiteDatabase index = SQLiteDatabase.openOrCreateDatabase(new File(folder, "search.db"), null);
        index.execSQL("CREATE TABLE Page (ArticleId INTEGER, LayoutCode TEXT, SpreadId INTEGER, PageId INTEGER, PageName TEXT, PreviewPath TEXT, PdfPath TEXT, IndexInPdf INTEGER)");
        index.execSQL("CREATE VIRTUAL TABLE PageContent USING fts4(content)");
        // The only Page row: article 0, spread 1, page 0, page name "2", and the PDF path inside
        // the folder at index 0 in that PDF; "2" is the page name the search test asserts.
        index.execSQL("INSERT INTO Page VALUES (?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{0, "V", 1, 0, "2", "tools.pdf", new File(folder, "tools.pdf").getPath(), 0});
        // Rowid 1 is given explicitly so that it equals the rowid SQLite gives the only Page row.
        index.execSQL("INSERT INTO PageContent(rowid, content) VALUES (?, ?)", new Object[]{1, "The lighthouse keeper"});
        // Closed so the file is complete before the reader and the service open it.
        index.close();
    }

    private static ListView search(EditText field, ListView results, String text) throws Exception {
        // The adapter is cleared first, so the loop waits for the adapter set for this text and
        // not one left from the previous query.
        results.setAdapter(null);
        field.setText(text);
        for (int i = 0; i < 500 && results.getAdapter() == null; i++)
            idle(1);
        return results;
    }

    @Test
    @Config(application = StoreTestCase.TestApplication.class)
    public void theSearchItemOpensTheSearchBarWhoseResultGoesToItsPage() throws Exception {
        File folder = copyOf("tools");
        shipIndex(folder);
        ReaderActivity reader = open(folder);
        // the reader asked the search service to take the document's index in
        Intent indexing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records started services; the test builds the service itself from the
        // recorded intent and runs one command.
        KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class, indexing).create().startCommand(0, 1).get();
        // Polls until the service stops itself, which ends the indexing run, for at most 500 idle
        // steps.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++)
            idle(1);

        shadowOf(reader).clickMenuItem(0); // "Search"
        idle(10);
        // Feature 4 is the bar that the "Search" item opens.
        Glasspane.GlasspaneBar bar = reader.getGlasspane().getBarByFeatureID(4);
        assertTrue(bar.getBarState());
        EditText field = find(bar.getView(), EditText.class);
        ListView results = find(bar.getView(), ListView.class);

        // "absent" gets an adapter with no rows; "lighth" then matches the word "lighthouse" of
        // the shipped text.
        assertEquals(0, search(field, results, "absent").getCount());
        assertEquals(1, search(field, results, "lighth").getCount());
        assertEquals("2", ((SearchResult) results.getItemAtPosition(0)).getPageName());
        results.performItemClick(null, 0, 0);
        ReaderView readerView = find(reader.getWindow().getDecorView(), ReaderView.class);
        // Current page index 1 is the second page of article 0, whose model index is "p2".
        for (int i = 0; i < 500 && readerView.getCurrentPageIndex() != 1; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).runOneTask(); // a task at a time: the highlight is due 2 s after the jump
        }
        assertEquals("p2", readerView.getCurrentLayoutContainer().getPageModel().getIndex());

        // a page turn before the highlight: it waits for the next page load
        readerView.goToPageInArticle(0, 0);
        // The two-second idle lets the delayed highlight come due while the reader shows page 0,
        // not the result's page. Going back to page 1 must then leave the activity running and
        // showing p2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        readerView.goToPageInArticle(0, 1);
        idle(100);
        assertFalse(reader.isFinishing());
        assertEquals("p2", readerView.getCurrentLayoutContainer().getPageModel().getIndex());
    }

    @Test
    @Config(application = StoreTestCase.TestApplication.class)
    public void aDocumentThatCannotBeReadDoesNotStopTheIndexingOfTheNextOne() throws Exception {
        // A folder name of its own, so this document is indexed as a separate issue from the other
        // tests' copies.
        File folder = _tmp.newFolder("9_other"); // an issue of its own in the search index
        FileUtils.copyDirectory(new File(GlasspaneTest.class.getResource("/reader/tools").toURI()), folder);
        shipIndex(folder);
        ReaderActivity reader = open(folder);
        Intent indexing = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // a document removed before its turn came is asked first
        Intent gone = new Intent(indexing).putExtra("AndroidRalvavan.SearchRequest_AveDocumentPath", new File(_tmp.getRoot(), "9_gone").getPath());
        // A ResultReceiver built with a null handler runs onReceiveResult on whatever thread sends
        // the result, so the list must tolerate writes off the test thread.
        final List<Integer> results = new CopyOnWriteArrayList<Integer>();
        // The receiver is added after "gone" was copied from this intent, so only the real
        // document's request reports back.
        indexing.putExtra("AndroidRalvavan.SearchRequest_ResultReceiver", new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                results.add(resultCode);
            }
        });
        // Both commands go to one service instance, ids 1 and 2, with the missing folder first;
        // the test passes only if the second is still indexed.
        ServiceController<KioskSearchIntentService> service = Robolectric.buildService(KioskSearchIntentService.class, gone).create().startCommand(0, 1)
                .withIntent(indexing).startCommand(0, 2);
        // Result code 1 is what the assertion below takes as "indexed".
        for (int i = 0; i < 500 && !results.contains(1); i++)
            idle(1);
        service.destroy();
        assertTrue("the next document is indexed", results.contains(1));

        shadowOf(reader).clickMenuItem(0); // "Search"
        idle(10);
        Glasspane.GlasspaneBar bar = reader.getGlasspane().getBarByFeatureID(4);
        // The reader's search bar finds the shipped text, so the second request's index was
        // stored.
        assertEquals(1, search(find(bar.getView(), EditText.class), find(bar.getView(), ListView.class), "lighth").getCount());
    }

    @Test
    public void theSideToolbarShowsItsElement() throws Exception {
        ReaderActivity reader = open(copyOf("tools"));
        // The bar for feature 20 exists before the overlay is shown; the toggle and 50 idle steps
        // bring it on screen.
        Glasspane.GlasspaneBar bar = reader.getGlasspane().getBarByFeatureID(20);
        assertNotNull(bar);
        reader.getGlasspane().toggleVisibilityWithAnimation();
        idle(50);
        LayoutElement<?> element = find(bar.getView(), LayoutElement.class);
        assertEquals("side-text", element.getLayoutElementDescription().getID());
        assertTrue(element.isShown());
        // A child is taken as the text's web view, per the message.
        assertTrue("the text's web view", element.getChildCount() > 0);
    }

    @Test
    public void theSettingsAndHelpItemsOpenTheirPanelsAndAChangedSettingIsKept() throws Exception {
        File folder = copyOf("tools");
        ReaderActivity reader = open(folder);
        shadowOf(reader).clickMenuItem(2); // "Help"
        idle(10);
        // "Help" opens the bar of feature 100, and "Settings" opens that of feature 101 while
        // closing Help.
        assertTrue(reader.getGlasspane().getBarByFeatureID(100).getBarState());

        shadowOf(reader).clickMenuItem(1); // "Settings"
        idle(10);
        SettingsBar settings = (SettingsBar) reader.getGlasspane().getBarByFeatureID(101);
        assertTrue(settings.getBarState());
        assertFalse(reader.getGlasspane().getBarByFeatureID(100).getBarState());
        // _maxZoom is a field reached from this package; the reader must keep its value across
        // being destroyed.
        settings._maxZoom.setProgress(150);
        closeReader();

        // Reopens the same folder rather than a fresh copy, so whatever the first reader saved for
        // this document is found again.
        settings = (SettingsBar) open(folder).getGlasspane().getBarByFeatureID(101);
        assertEquals(150, settings._maxZoom.getProgress());
    }

    @Test
    @Config(application = StoreTestCase.TestApplication.class)
    public void aTapShowsTheThumbnailsOfTheArticlesAndATappedThumbnailOpensItsPage() throws Exception {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true"); // as on a device: Fresco then fetches the thumbnails
        ReaderActivity reader = open();
        View window = reader.getWindow().getDecorView();
        // A tap at the window's centre (fractions of its size) opens the bar of feature 2.
        tap(window, 0.5f, 0.5f);
        Glasspane.GlasspaneBar bar = reader.getGlasspane().getBarByFeatureID(2);
        assertTrue(bar.getBarState());
        Directional2DPager pager = find(bar.getView(), Directional2DPager.class);
        assertEquals("a column an article", 2, pager.getChildCount());
        View cover = pager.getChildAt(0);
        // The expected scroll puts the column's centre at the pager's centre. A column from 400 to
        // 520 in a 360-wide pager gives (400 + 520 - 360) / 2 = 280, and 280 + 180 = 460 is the
        // column's centre.
        assertEquals("centred on the current article", (cover.getLeft() + cover.getRight() - pager.getWidth()) / 2, pager.getScrollX());
        ViewGroup story = (ViewGroup) pager.getChildAt(1);
        assertEquals("a row a page", 2, story.getChildCount());
        SimpleDraweeView thumbnail = (SimpleDraweeView) ((ViewGroup) story.getChildAt(0)).getChildAt(0);
        // Fresco decodes off the main thread, so this polls up to 500 idle steps for the image.
        for (int i = 0; i < 500 && !thumbnail.getHierarchy().hasImage(); i++)
            idle(1);
        assertTrue("the thumbnail is decoded", thumbnail.getHierarchy().hasImage());

        int[] at = new int[2];
        thumbnail.getLocationInWindow(at);
        // tap takes fractions of the window, so the thumbnail's centre in window pixels is divided
        // by the window's width and height.
        tap(window, (at[0] + thumbnail.getWidth() / 2f) / window.getWidth(), (at[1] + thumbnail.getHeight() / 2f) / window.getHeight());
        idle(10);
        ReaderView readerView = find(window, ReaderView.class);
        assertEquals(1, readerView.getCurrentArticleIndex());
        assertEquals(0, readerView.getCurrentPageIndex());
        assertEquals("the browser follows", (story.getLeft() + story.getRight() - pager.getWidth()) / 2, pager.getScrollX());

        assertEquals(0, story.getScrollY());
        readerView.goToPageInArticle(1, 1); // as a swipe to the next page ends
        idle(100);
        // Reaching the article's last page scrolls the column until its last row's bottom meets
        // the column's bottom, so the scroll equals bottom minus height.
        assertEquals("down to the last page", story.getChildAt(1).getBottom() - story.getHeight(), story.getScrollY());
    }
}
