/*
 * Checks the search index database under Robolectric by indexing three pages under two issue ids,
 * "1234" and "11234". A prefix query on one issue finds its matching page, with the matched word
 * highlighted in the snippet. Deleting that issue then removes its paths and results, while the
 * other issue still answers.
 */
package com.ralvavan.dp.reader.engine.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.ralvavan.dp.reader.model.AVEDocument;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The search index built from the shipped schema script: text put in, found by prefix, removed with its issue. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CentralizedIndexDBTest {

    private final Context _context = RuntimeEnvironment.getApplication();
    private CentralizedIndexDB _db;

    /**
     * Runs after every test, even one whose assertions failed, so the instance is closed before
     * the next test asks for it again.
     */
    @After
    public void close() {
        // _db stays null when getInstance throws before the assignment.
        if (_db != null)
            _db.closeDatabase();
    }

    @Test
    public void findsIndexedTextByPrefixAndForgetsADeletedIssue() {
        _db = CentralizedIndexDB.getInstance(_context, "unused");
        _db.openDatabase();
        _db.centralizeIssuePageAndText("1234", "1/V/2/0", null, -1, "pages/p3_thumb.png", "3", "1/V/2/0", "The lighthouse keeper wakes up");
        _db.centralizeIssuePageAndText("1234", "0/V/0/0", null, -1, "pages/p1_thumb.png", "1", "0/V/0/0", "Cover of the issue");
        // "11234" ends with the digits of "1234", so the last assertion shows that deleting "1234"
        // does not reach an id that merely contains it.
        _db.centralizeIssuePageAndText("11234", "0/V/0/0", null, -1, "pages/p1_thumb.png", "1", "0/V/0/0", "Cover of the issue");

        // "lighth" matches only the first page's text; the cover rows hold no word starting with
        // it.
        List<SearchResult> results = _db.getIssueSearchResults("1234", "lighth", null, new AVEDocument());
        assertEquals(1, results.size());
        assertEquals(1, results.get(0).getArticleIndex());
        assertEquals("3", results.get(0).getPageName());
        assertTrue(results.get(0).snippet, results.get(0).snippet.contains("<b><font color=\"#73cdff\">lighthouse</font></b>"));

        // The delete must report true and leave both the indexed paths and the query results of
        // "1234" empty.
        assertTrue(_db.deleteIndexedIssueById("1234"));
        assertEquals(0, _db.getIndexedPath("1234").size());
        assertEquals(0, _db.getIssueSearchResults("1234", "lighth", null, new AVEDocument()).size());
        assertEquals(1, _db.getIssueSearchResults("11234", "cover", null, new AVEDocument()).size());
    }
}
