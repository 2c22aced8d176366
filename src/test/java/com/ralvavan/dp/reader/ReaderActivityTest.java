/*
 * Tests the reader activity on a phone-sized screen, each time against a fresh copy of the sample
 * document in a temporary folder. Each test builds the activity through reader(), waits for its
 * ReaderView with open(), then drives pages, swipes, taps, the clipping tool and its share bar,
 * guided reading, the document hash check, old bookmark data and notes. Much of the reader's work
 * is posted to the main looper or runs off it. So the helpers open, idle, animate, press and
 * annotations alternate short real sleeps with runs of the looper, until a condition holds or a
 * count runs out. _controller keeps the last reader built, so closeReader can end it after each
 * test. _readerView is set by clippingTool for the image-size checks.
 */
package com.ralvavan.dp.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ralvavan.avecomics.dal.StoreTestCase;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.clipping.ClippingToolActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.OnPageVisibleListener;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.readingmotion.ReadingMotionNavigator;
import com.ralvavan.utils.crypto.CryptoUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.share.AFTwitterActivity;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout;
import com.ralvavan.utils.share.clipping.ClippingMenuBarLayout.DefaultButtonType;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Opening the sample document in the reader and moving through its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w360dp-h640dp-port")
public class ReaderActivityTest {

    /**
     * Each test gets a new folder that is removed after it, so a reader's writes never carry over
     * to the next test.
     */
    @Rule
    public TemporaryFolder _tmp = new TemporaryFolder();

    /** The reader writes into the document folder, so it opens a copy of the sample. */
    private String sampleCopy() throws Exception {
        // The sample is located through its project file on the test classpath. Its parent folder
        // is the whole document.
        File sample = new File(ReaderActivityTest.class.getResource("/reader/sample/sample.proj").toURI()).getParentFile();
        File copy = _tmp.newFolder("9_1234_sample");
        // Every file of the sample folder, subfolders included, is copied, and the returned path
        // is what the reader is given to open.
        FileUtils.copyDirectory(sample, copy);
        return copy.getPath();
    }

    private ReaderView open(ActivityController<ReaderActivity> controller) throws Exception {
        // visible() attaches the decor view, so layout runs and the reader's views get sizes.
        controller.create().start().resume().visible();
        ReaderView readerView = null;
        // The reader view appears only once the document is loaded. The loop waits up to 500
        // rounds of a 10 ms sleep plus a looper idle, about five seconds, searching the decor view
        // each round.
        for (int i = 0; i < 500 && readerView == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            readerView = find(controller.get().getWindow().getDecorView(), ReaderView.class);
        }
        assertNotNull("the document opens", readerView);
        // One more idle runs the work posted by the view's first layout.
        shadowOf(Looper.getMainLooper()).idle();
        return readerView;
    }

    /**
     * A depth-first search. It returns the view itself if it matches, otherwise the first match
     * found among its children in child order, or null when nothing matches.
     */
    public static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    /**
     * The last controller built by reader(Intent). Building another replaces it, so only the
     * newest reader is ended by closeReader.
     */
    private ActivityController<ReaderActivity> _controller;

    private ActivityController<ReaderActivity> reader() throws Exception {
        // The default intent names only the path of a fresh sample copy, with no hash.
        return reader(new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, sampleCopy()));
    }

    private ActivityController<ReaderActivity> reader(Intent intent) {
        _controller = Robolectric.buildActivity(ReaderActivity.class, intent);
        return _controller;
    }

    /** The reader's singletons live as long as its activity. */
    @After
    public void closeReader() {
        // A test may have ended its reader already (the hash test calls closeReader itself).
        // Destroying it twice is skipped by the isDestroyed check.
        if (_controller != null && !_controller.get().isDestroyed())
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
        // The reference of the first page is checked as a string, "0/0/0", the same form used
        // later to find bookmarks and notes.
        assertEquals("0/0/0", readerView.getCurrentPageReference());
    }

    @Test
    public void goesToAPageOfAnotherArticleAndTellsItIsVisible() throws Exception {
        ReaderView readerView = open(reader());
        final List<String> visible = new ArrayList<String>();
        // The listener is registered on the dispatcher singleton and records each visible page as
        // "section/spread". After the move it must include "1/1".
        DispatchListenersManager.getInstance().addListener(OnPageVisibleListener.class, new OnPageVisibleListener() {
            @Override
            public void onPageVisible(PagePositionLocation location, AVEDocument document) {
                visible.add(location.getNumSection() + "/" + location.getNumSpread());
            }
        });

        // The move is followed by 100 rounds of a 5 ms sleep and a looper idle before the indexes
        // are read.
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

    @Test
    public void anOrientationUnlockAfterALockGivesTheDocumentsOrientationBack() throws Exception {
        ReaderView readerView = open(reader());
        // The orientation the reader chose for the document is kept, so the unlock can be checked
        // to restore it rather than some fixed value.
        int documentOrientation = _controller.get().getRequestedOrientation();
        readerView.onOrientationLocked();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, _controller.get().getRequestedOrientation());
        readerView.onOrientationUnlocked();
        assertEquals(documentOrientation, _controller.get().getRequestedOrientation());
    }

    /**
     * Each round sleeps 5 ms of real time and then runs what the main looper has queued. For
     * example, idle(100) gives about half a second.
     */
    public static void idle(int times) throws Exception {
        for (int i = 0; i < times; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aSwipeToTheLeftShowsTheNextArticleAndASwipeBackTheFirst() throws Exception {
        ReaderView readerView = open(reader());
        // Touches go to the event well. It must already have a width, because swipe places its
        // points as fractions of it.
        View well = readerView.getEventWellLayout();
        assertTrue(well.getWidth() > 0);

        // Dragging from 0.8 to 0.1 of the width moves left. The first swipe goes from the only
        // page of article 0 to "p2" in article 1, and the second to page 1 of that article. The
        // two swipes right that follow go back to article 0.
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
        // Every event uses this time as its gesture start, so all of them belong to one gesture.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        float x0 = view.getWidth() * from;
        float x1 = view.getWidth() * to;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
        // There are five moves 10 ms apart, each i/5 of the way. For a width of 360 from 0.8 to
        // 0.1, x0 = 288 and x1 = 36, and the moves fall at 237.6, 187.2, 136.8, 86.4 and 36. The
        // up comes 60 ms after the down.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Set by clippingTool, so assertFramedImage can compare image sizes with the reader's size.
     */
    private ReaderView _readerView;

    /** The reader's clipping tool, opened on the page shown as the reader starts it. */
    private ClippingToolActivity clippingTool() throws Exception {
        _readerView = open(reader());
        // The reader starts the tool for a result. The test takes that intent from the reader's
        // shadow and builds the tool from it itself.
        _readerView.startClippingActivity();
        Intent intent = shadowOf(_controller.get()).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ClippingToolActivity.class, intent).setup().get();
    }

    /** Taps a button of the tool's share bar and waits for the bar to give the button back. */
    private static void press(Activity tool, DefaultButtonType type) throws Exception {
        ClippingMenuBarLayout bar = find(tool.getWindow().getDecorView(), ClippingMenuBarLayout.class);
        View button = null;
        // Buttons are told apart by the tag stored under SHAREVIEW_TAG_KEY, which holds the button
        // type's name. When several match, the last one wins.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (type.name().equals(bar.getChildAt(i).getTag(ClippingMenuBarLayout.SHAREVIEW_TAG_KEY)))
                button = bar.getChildAt(i);
        }
        assertTrue(type + " shown", button.isShown());
        button.performClick();
        // After the click the loop waits up to 500 single idles, about 2.5 s of sleep, for the
        // button to be enabled again. One more idle then runs what the action posted last.
        for (int i = 0; i < 500 && !button.isEnabled(); i++)
            idle(1);
        idle(1);
    }

    /** The framed image: the tool's first frame is the middle half of the reader each way. */
    private void assertFramedImage(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        assertNotNull(path, image);
        // Integer halves of the reader's size. For example, a reader 360 wide gives an image 180
        // wide, and an odd size rounds down.
        assertEquals(_readerView.getWidth() / 2, image.getWidth());
        assertEquals(_readerView.getHeight() / 2, image.getHeight());
    }

    private void assertFramedImage(Intent share) {
        // The shared image is read back through the file path of the stream Uri carried by the
        // share intent.
        assertFramedImage(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void clippingToolSavesTheFramedImageThroughTheShareBar() throws Exception {
        ClippingToolActivity tool = clippingTool();
        press(tool, DefaultButtonType.TYPE_SAVE_FILE);

        assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
        // The save goes to the app's external pictures folder, which must hold exactly one file
        // after a single press.
        File[] saved = tool.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertFramedImage(saved[0].getPath());
    }

    @Test
    public void clippingToolMailsAndSharesTheFramedImage() throws Exception {
        ClippingToolActivity tool = clippingTool();
        press(tool, DefaultButtonType.TYPE_SHARE_MAIL);
        // The started intent carries the mail intent as its EXTRA_INTENT, and that inner intent
        // holds the type, subject and image stream.
        Intent mail = shadowOf(tool).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Clipping", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFramedImage(mail);

        press(tool, DefaultButtonType.TYPE_SHARE_ALL);
        // getNextStartedActivity hands out started intents in order and removes them. The mail
        // intent was already taken, so this is the one started by the second press.
        Intent chooser = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent all = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, all.getAction());
        assertEquals("image/*", all.getType());
        assertFramedImage(all);
    }

    @Test
    public void clippingToolTwitterSignInClosesWithoutTheAppKeys() throws Exception {
        ClippingToolActivity tool = clippingTool();
        press(tool, DefaultButtonType.TYPE_SHARE_TWITTER);
        Intent twitter = shadowOf(tool).getNextStartedActivity();
        assertEquals(AFTwitterActivity.class.getName(), twitter.getComponent().getClassName());
        // Built from the intent and only created, the sign-in screen is already finishing. The
        // tool that started it must stay open.
        assertTrue(Robolectric.buildActivity(AFTwitterActivity.class, twitter).create().get().isFinishing());
        assertFalse("the tool stays", tool.isFinishing());
    }

    @Test
    public void clippingToolFacebookShareGoesToTheChooserWithoutTheFacebookApp() throws Exception {
        ClippingToolActivity tool = clippingTool();
        press(tool, DefaultButtonType.TYPE_SHARE_FACEBOOK);
        Intent chooser = shadowOf(tool).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // With no Facebook app present, the press starts a chooser, and its inner intent must
        // carry the same framed image.
        assertFramedImage((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT));
    }

    /** A tap: down and up at fractions of the view's size, then the double-tap wait. */
    public static void tap(View view, float x, float y) {
        // The down and up come 50 ms apart. Then 500 ms of looper time pass, so the tap is settled
        // as a single tap before anything else is checked.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Runs in landscape with the store test application. Page 0 of article 1 is the page "s2",
     * which carries scenes.
     */
    @Test
    @Config(application = StoreTestCase.TestApplication.class, qualifiers = "w640dp-h360dp-land")
    public void withReadingMotionsATapOutsideASceneShowsTheToolbar() throws Exception {
        ReaderView readerView = open(reader());
        readerView.goToPageInArticle(1, 0, false);
        idle(100);
        assertEquals("s2", readerView.getCurrentLayoutContainer().getPageModel().getIndex());

        // A tap near the lower right corner, at 0.9 of each side, must make the glasspane and its
        // bar with feature ID 1 visible.
        tap(readerView.getEventWellLayout(), 0.9f, 0.9f);
        idle(10);
        assertEquals(View.VISIBLE, _controller.get().getGlasspane().getVisibility());
        assertEquals(View.VISIBLE, _controller.get().getGlasspane().getBarByFeatureID(1).getView().getVisibility());
    }

    /** Lets the reader's animations, timed on the wall clock, run to their end. */
    private static void animate() throws Exception {
        // There are 60 rounds, each a 10 ms real sleep and then 20 ms of looper time. That adds up
        // to about 0.6 s of wall clock and 1.2 s of looper clock.
        for (int i = 0; i < 60; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The button of a guided-reading bar that bears the text. */
    private View button(int feature, int text) {
        // Every child of the bar is taken as a Button. The first whose text equals the resolved
        // string resource is returned.
        android.view.ViewGroup bar = (android.view.ViewGroup) _controller.get().getGlasspane().getBarByFeatureID(feature).getView();
        for (int i = 0; ; i++)
            if (((android.widget.Button) bar.getChildAt(i)).getText().toString().equals(bar.getContext().getString(text)))
                return bar.getChildAt(i);
    }

    @Test
    @Config(application = StoreTestCase.TestApplication.class, qualifiers = "w640dp-h360dp-land")
    public void theGuidedNavigationBarGoesToTheNextReadingMotionAndBack() throws Exception {
        ReaderView readerView = open(reader());
        readerView.goToPageInArticle(1, 0, false);
        idle(100);
        tap(readerView.getEventWellLayout(), 0.7f, 0.25f); // on scene sc2, read by the second motion
        button(10, R.string.afdpreader_rm_next).performClick(); // the detector bar the tap showed starts guided reading
        animate();
        ReadingMotionNavigator navigator = readerView.getReadingMotionNavigator();
        // The scene of the current motion's first reading zone shows where guided reading stands:
        // sc2 after the start, sc1 after previous, sc2 again after next.
        assertEquals("sc2", navigator.getCurrentReadingMotion().getReadingZones().get(0).getSceneID());
        // Starting guided reading must show the bar with feature ID 11, whose buttons drive the
        // rest of the test.
        assertTrue(button(11, R.string.afdpreader_rm_previous).isShown());

        button(11, R.string.afdpreader_rm_previous).performClick();
        animate();
        assertEquals("sc1", navigator.getCurrentReadingMotion().getReadingZones().get(0).getSceneID());
        button(11, R.string.afdpreader_rm_next).performClick();
        animate();
        assertEquals("sc2", navigator.getCurrentReadingMotion().getReadingZones().get(0).getSceneID());

        // The scale before zooming is kept, and it must grow after zoom in. Close must then stop
        // the navigator.
        double scale = readerView.getCurrentLayoutContainer().getScale();
        button(11, R.string.afdpreader_rm_zoom_in).performClick();
        animate();
        assertTrue(readerView.getCurrentLayoutContainer().getScale() > scale);
        button(11, R.string.afdpreader_rm_close).performClick();
        assertFalse(navigator.isRunning());
    }

    /** The hash the host hands: of the package, the issue and the document's files (as the publisher computes it). */
    private static String hashOf(String folder) throws Exception {
        // Every file under the folder is listed, in any subfolder and with any extension. Sorting
        // by path makes the hash independent of the order of the listing.
        List<File> files = new ArrayList<File>(FileUtils.listFiles(new File(folder), null, true));
        Collections.sort(files);
        StringBuilder hashes = new StringBuilder();
        for (File f : files)
            hashes.append(CryptoUtils.md5(FileUtils.readFileToByteArray(f)));
        // The MD5 texts of all files are joined and hashed, then the package name and "1234" are
        // put in front and the whole is hashed once more.
        return MD5.getHashString(RuntimeEnvironment.getApplication().getPackageName() + "1234" + MD5.getHashString(hashes.toString()));
    }

    @Test
    public void aWrongHashRefusesTheDocumentAndAGoodOneOpensIt() throws Exception {
        String folder = sampleCopy();
        String good = hashOf(folder);
        // Only the first character is changed: '0' becomes "1" and anything else becomes "0". The
        // wrong hash therefore always differs, for example "a3f..." becomes "03f...".
        ReaderActivity refused = reader(new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, folder)
                .putExtra(ReaderActivity.EXTRA_DOCUMENT_HASH, (good.charAt(0) == '0' ? "1" : "0") + good.substring(1))).create().start().resume().visible().get();
        // The refused reader must finish within 500 idles without ever building a ReaderView.
        for (int i = 0; i < 500 && !refused.isFinishing(); i++)
            idle(1);
        assertTrue(refused.isFinishing());
        assertEquals(null, find(refused.getWindow().getDecorView(), ReaderView.class));
        // Ends the refused reader now, so the reader built next becomes _controller and is the one
        // closed after the test.
        closeReader();

        // The same folder with the right hash must open, and open asserts that a ReaderView
        // appears.
        open(reader(new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, folder).putExtra(ReaderActivity.EXTRA_DOCUMENT_HASH, good)));
    }

    private static AnnotationsManager annotations(ReaderView readerView) throws Exception {
        AnnotationsManager annotations = readerView.getAVEDocument().getAnnotationsManager();
        // Waits up to 500 single idles for the manager to finish initializing before the test
        // reads or saves annotations.
        for (int i = 0; i < 500 && !annotations.isInitialized(); i++)
            idle(1);
        return annotations;
    }

    @Test
    public void anOldBookmarksDatabaseIsMigratedAtStart() throws Exception {
        // Creates a database in the older layout under the name the reader looks for at start. Its
        // three tables hold one issue, one bookmark at article 1, page 1, and one note at article
        // 0, page 0 with no date, all for issue "1234".
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("AFbookmarks.db", 0, null);
        old.execSQL("CREATE TABLE BookmarkIssue (IssueId TEXT PRIMARY KEY)");
        old.execSQL("CREATE TABLE Bookmark (articleId INTEGER, pageId INTEGER, articleName TEXT, pageName TEXT, title TEXT, issueId TEXT)");
        old.execSQL("CREATE TABLE BookmarkNote (articleId INTEGER, pageId INTEGER, articleName TEXT, pageName TEXT, title TEXT, issueId TEXT, text TEXT, date TEXT)");
        old.execSQL("INSERT INTO BookmarkIssue VALUES (?)", new Object[]{"1234"});
        old.execSQL("INSERT INTO Bookmark VALUES (?, ?, ?, ?, ?, ?)", new Object[]{1, 1, "", "", "Second page", "1234"});
        old.execSQL("INSERT INTO BookmarkNote VALUES (?, ?, ?, ?, ?, ?, ?, NULL)", new Object[]{0, 0, "", "", "", "1234", "On the cover"});
        old.close();

        AnnotationsManager annotations = annotations(open(reader()));
        // After the reader starts, the old records are reached through the manager by page
        // reference, and the old database file no longer exists.
        assertEquals("Second page", annotations.getBookmark("1/1/0").getTitle());
        assertEquals("On the cover", annotations.getNotes("0/0/0").get(0).getNote());
        assertFalse(RuntimeEnvironment.getApplication().getDatabasePath("AFbookmarks.db").exists());
    }

    @Test
    public void twoNotesSelectedWithALongPressAreDeletedTogether() throws Exception {
        ReaderView readerView = open(reader());
        AnnotationsManager annotations = annotations(readerView);
        // Two notes on the same page. 500 ms of looper time then let the saves finish before the
        // notes screen reads them.
        annotations.save(annotations.createNote("0/0/0", "a", "first", null));
        annotations.save(annotations.createNote("0/0/0", "b", "second", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        _controller.get().findViewById(R.id.button_show_notes).performClick();
        // The notes screen is built from the intent that the reader's notes button started.
        NotesActivity notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(_controller.get()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = (ListView) notes.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());

        View first = list.getChildAt(0);
        long down = SystemClock.uptimeMillis();
        // The centre of the first row, in the list's coordinates, since the row's top is added to
        // half its height.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The touch is held for 1000 ms of looper time before the up, to pass the long-press
        // timeout. The long press selects the first row, and an item click then adds the second,
        // so two rows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y, 0));
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(2, list.getCheckedItemCount());
        // The delete action is looked up from the window's decor view, where the selection's
        // action bar sits, and not through the activity's content.
        notes.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        idle(10);
        assertTrue(annotations.getNotes("0/0/0").isEmpty());
    }

    @Test
    public void aNewNoteIsCancelledAfterTheDeviceTurns() throws Exception {
        annotations(open(reader()));
        _controller.get().findViewById(R.id.button_create_note).performClick();
        // A new note screen is set up from the intent of the create-note button. recreate then
        // takes it through destruction and a new creation, as a configuration change does, and
        // cancel from the menu must still finish it.
        ActivityController<NotesActivity> notes = Robolectric.buildActivity(NotesActivity.class, shadowOf(_controller.get()).getNextStartedActivity()).setup();
        idle(10);
        notes.recreate(); // as the device turns
        idle(10);
        shadowOf(notes.get()).clickMenuItem(R.id.action_cancel);
        assertTrue(notes.get().isFinishing());
    }

    @Test
    public void aPageAsWideAsTheReaderIsLaidOutAtItsSize() throws Exception {
        File proj = new File(sampleCopy(), "sample.proj");
        // Rewrites the copy's project file so page p1 is 360 wide instead of 96, as wide as the
        // reader on this screen, while its height stays 128.
        FileUtils.writeStringToFile(proj, FileUtils.readFileToString(proj, "UTF-8").replace("id=\"p1\" name=\"1\" pageIndex=\"0\" size=\"96,128\"", "id=\"p1\" name=\"1\" pageIndex=\"0\" size=\"360,128\""), "UTF-8");
        ReaderView readerView = open(reader(new Intent().putExtra(ReaderActivity.EXTRA_DOCUMENT_PATH, proj.getParent())));
        assertEquals(360, readerView.getWidth());
        // The parent of the "p1-title" element is taken as the page view. It must be laid out at
        // 360 by 128, the page's own size.
        View page = (View) readerView.getCurrentLayoutContainer().getChildrenCollection().get("p1-title").getParent();
        assertEquals(360, page.getWidth());
        assertEquals(128, page.getHeight());
    }
}
