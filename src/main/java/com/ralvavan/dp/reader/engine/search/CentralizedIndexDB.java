/*
 * Keeps one shared SQLite search index for all issues, opened through
 * KioskSearchDatabaseOpenHelper behind a process-wide singleton. The Indexed table records each
 * issue and whether its index is complete; Page holds page names and previews, Text holds page
 * locations, and TextContent holds full-text content under the same rowid as its Text row. Issues
 * arrive either in bulk, by attaching a per-issue index file in copyIndexIssue, or page by page
 * through the centralize methods, each inside its own transaction. Callers pair openDatabase with
 * closeDatabase around use, and getIssueSearchResults runs full-text MATCH queries and turns rows
 * into SearchResult objects.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.AVEDocument;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class CentralizedIndexDB
{

    private static CentralizedIndexDB _instance = null;

    private SQLiteDatabase _database;

    private KioskSearchDatabaseOpenHelper _kioskSearchSQLite;

    /**
     * Counts callers holding the database open; only the 0 to 1 and 1 to 0 transitions touch the
     * connection.
     */
    private AtomicInteger _openCounter = new AtomicInteger();

    private CentralizedIndexDB(Context context, String path)
    {
        _kioskSearchSQLite = new KioskSearchDatabaseOpenHelper(context);
    }

    /**
     * The first call fixes the instance; the arguments of later calls are ignored.
     */
    public static synchronized CentralizedIndexDB getInstance(Context context, String path)
    {
        if (_instance == null)
        {
            _instance = new CentralizedIndexDB(context, path);
        }
        return _instance;
    }

    public synchronized void openDatabase()
    {
        // The first opener obtains the writable connection; later openers share it.
        if (_openCounter.incrementAndGet() == 1)
        {
            _database = _kioskSearchSQLite.getWritableDatabase();
        }
    }

    public synchronized void closeDatabase()
    {
        // Closes only when the count returns to zero, so each openDatabase needs exactly one
        // closeDatabase.
        if (_openCounter.decrementAndGet() == 0)
        {
            _database.close();
        }
    }

    public synchronized void copyIndexIssue(String indexDBPath, String extractedIssueName)
    {
        String issueId;
        // The issue id is the second underscore-separated token, so "abc_123_x" gives "123"; a
        // name without an underscore is used whole.
        String[] issueIdAndSource = extractedIssueName.split("_");
        if (issueIdAndSource.length >= 2)
        {
            issueId = issueIdAndSource[1];
        }
        else
        {
            issueId = extractedIssueName;
        }
        Cursor cursor = issueCursor(issueId);
        // True only when Indexed has no row for the id, so an issue already listed is never copied
        // again, whatever its IndexComplete value.
        boolean issueMissing = cursor.getCount() <= 1 && !cursor.moveToFirst();
        cursor.close();
        if (issueMissing)
        {
            // Attach the issue index database
            _database.execSQL("attach Database ? as issueDB", new String[] { indexDBPath });
            // SQLite does not allow ATTACH inside a transaction, so the attach comes first; the
            // transaction then makes the whole copy, including the new Indexed row, all or
            // nothing.
            _database.beginTransaction();
            try
            {
                initIndexedIssue(issueId);
                boolean pageNameFieldExists = true;

                // Column names come from a one-row query; issue files without a PageName column
                // use ID as the page name below.
                Cursor pageNameCur = _database.rawQuery("SELECT * FROM IssueDB.Page LIMIT 0,1", null);
                if (pageNameCur.getColumnIndex("PageName") < 0)
                {
                    pageNameFieldExists = false;
                }
                pageNameCur.close();

                // current row count of Text, used as rowid offset for TextContent
                Cursor cur = _database.rawQuery("SELECT * FROM Text", null);
                // If Text holds 50 rows, the page with rowid 3 gets TextContent rowid 53; this
                // relies on the Text rows inserted below getting consecutive rowids after the
                // existing ones, in Page rowid order.
                int textRowId = cur.getCount();
                cur.close();
                // Fill Page table with issue Page table
                if (pageNameFieldExists)
                {
                    // Path is built as ArticleId/LayoutCode/SpreadId/PageId, the shape
                    // processIssueCursor splits back into indices.
                    _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?"
                            + ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PageName, PreviewPath FROM issueDB.Page",
                            new Object[] { issueId });
                }
                else
                {
                    _database.execSQL("INSERT INTO Page(IssueId, Path, PageName, PreviewPath) SELECT ?"
                            + ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ID, PreviewPath FROM issueDB.Page",
                            new Object[] { issueId });
                }

                // Fill Text table with issue Page table
                _database.execSQL("INSERT INTO Text(IssueId, Path, PdfPath, IndexInPdf, RootPath, RootIssueId) SELECT ?"
                        + ", ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, PdfPath, IndexInPdf, ArticleId || '/' || LayoutCode || '/' || SpreadId || '/' || PageId, ?"
                        + " FROM issueDB.Page", new Object[] { issueId, issueId });

                // Fill TextContent table with PageContent, shifting rowids by the previous Text row count

                _database.execSQL("INSERT INTO TextContent(rowid, content) SELECT (" + textRowId
                        + " + Page.rowid), content FROM issueDB.PageContent JOIN issueDB.Page "
                        + "ON Page.rowid=PageContent.rowid");

                // Marked complete inside the same transaction, so a failed copy leaves no Indexed
                // row at all.
                updateIndexedIssueIsComplete(issueId, 1);

                _database.setTransactionSuccessful();
            }
            catch (Exception ex)

            {
                // The failure is only printed; without setTransactionSuccessful the transaction
                // rolls back.
                ex.printStackTrace();
            }
            finally
            {
                _database.endTransaction();
                // Runs after endTransaction because SQLite refuses to detach a database while a
                // transaction is open, and runs whether or not the copy succeeded.
                _database.execSQL("detach Database issueDB");
            }
        }
    }

    public synchronized void centralizeIssuePageAndText(String issueId, String path, String pdfPath, int pdfPageIndex, String previewPath, String pageName,
            String rootPath, String text)
    {
        // Null or empty ids are ignored. The text rows are written only if the issue has an
        // Indexed row, existing or just created, and page and text commit together.
        if (TextUtils.isEmpty(issueId))
        {
            return;
        }
        _database.beginTransaction();
        try
        {
            if (centralizePage(issueId, path, previewPath, pageName) > -1)
            {
                centralizeEnrichment(issueId, path, pdfPath, pdfPageIndex, rootPath, text);
            }

            _database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            _database.endTransaction();
        }
    }

    public void centralizeIssuePage(String issueId, String path, String previewPath, String pageName)
    {
        if (TextUtils.isEmpty(issueId))
        {
            return;
        }
        _database.beginTransaction();
        try
        {
            // Creates the Indexed row on demand, like centralizeIssuePageAndText, but writes no
            // Text row.
            centralizePage(issueId, path, previewPath, pageName);

            _database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            _database.endTransaction();
        }
    }

    public void centralizeIssueEnrichment(String issueId, String path, String pdfPath, int pdfPageIndex, String rootPath, String text)
    {
        if (TextUtils.isEmpty(issueId))
        {
            return;
        }
        _database.beginTransaction();
        try
        {
            Cursor cursor = issueCursor(issueId);
            boolean issueIndexed = cursor.moveToFirst();
            cursor.close();
            // Unlike the page methods, an unknown issue is not added here, and the enrichment is
            // dropped.
            if (issueIndexed)
            {
                centralizeEnrichment(issueId, path, pdfPath, pdfPageIndex, rootPath, text);
            }
            _database.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            _database.endTransaction();
        }
    }

    private long centralizePage(String issueId, String path, String previewPath, String pageName)
    {
        Cursor cursor = issueCursor(issueId);
        long indexRowId;
        // Column 0 of issueCursor is the Indexed rowid; insert returns -1 on failure, in which
        // case no Page row is written and -1 is returned.
        if (!cursor.moveToFirst())
        {
            // Issue not present in Indexed table
            indexRowId = initIndexedIssue(issueId);
        }
        else
        {
            indexRowId = cursor.getInt(0);
        }
        cursor.close();
        if (indexRowId > -1)
        {
            // Add the page to the Page table
            ContentValues valuesPage = new ContentValues();
            valuesPage.put("IssueId", issueId);
            valuesPage.put("Path", path);
            valuesPage.put("PageName", pageName);
            valuesPage.put("PreviewPath", previewPath);
            _database.insert("Page", null, valuesPage);
        }
        return indexRowId;
    }

    private void centralizeEnrichment(String issueId, String path, String pdfPath, int pdfPageIndex, String rootPath, String text)
    {
        ContentValues valuesText = new ContentValues();
        valuesText.put("IssueId", issueId);
        valuesText.put("Path", path);
        valuesText.put("PdfPath", pdfPath);
        valuesText.put("IndexInPdf", pdfPageIndex);
        valuesText.put("RootPath", rootPath);
        // A page stored here is its own root, so RootIssueId equals IssueId.
        valuesText.put("RootIssueId", issueId);
        long rowId = _database.insert("Text", null, valuesText);

        ContentValues valuesTextContent = new ContentValues();
        // TextContent shares the Text rowid, which is how the search query joins the two tables.
        valuesTextContent.put("rowid", rowId);
        valuesTextContent.put("Content", text);
        _database.insert("TextContent", null, valuesTextContent);
    }

    public synchronized List<SearchResult> getIssueSearchResults(String searchedId, String searchedText, List<SearchResult> searchResultsFound,
            AVEDocument aveDocument)
    {
        // The returned list follows SearchResult's natural ordering rather than the SQL order, and
        // drops results that compare equal.
        Set<SearchResult> allSearchResults = new TreeSet<SearchResult>();
        Cursor indexCursor = issueCursor(searchedId);
        // Search runs only for issues with an Indexed row; IndexComplete is not checked.
        boolean issueIndexed = indexCursor != null && indexCursor.moveToFirst() && indexCursor.getInt(0) > -1;
        if (indexCursor != null)
        {
            indexCursor.close();
        }
        if (issueIndexed)
        {
            // Issue present in Indexed table

            Cursor issuesCursor;
            // Bound in order: the issue id and searchedText followed by a star for the inner
            // query, then searchedText between stars for the outer MATCH.
            String[] params = new String[] { searchedId, searchedText + "*", "*" + searchedText + "*" };
            // The inner query keeps one Text row per preview path through GROUP BY, joining Page
            // by root issue and root path; the outer query returns those rows with snippet markup.
            // Sorting by path length first puts "9/..." before "10/...".
            String query = "SELECT Text.RootPath, Text.IndexInPdf, Text.PdfPath, Text2.PreviewPath, Text2.PageName, "
                    + "snippet(TextContent,'<b><font color=\"#73cdff\">','</font></b>'), Text.RootIssueId FROM Text "
                    + "JOIN TextContent ON Text.rowid=TextContent.rowid JOIN(SELECT Page.PreviewPath AS PreviewPath, Page.PageName AS PageName, "
                    + "Text.rowid AS id FROM Text JOIN Page ON Text.RootIssueId=Page.IssueId AND Text.RootPath=Page.Path "
                    + "JOIN TextContent ON Text.rowid=TextContent.rowid WHERE Text.IssueId=? AND TextContent MATCH ? "
                    + "GROUP BY Page.PreviewPath) AS Text2 ON Text.rowid=Text2.id WHERE TextContent MATCH ?"
                    + " ORDER BY length(Text.RootPath), Text.RootPath";

            issuesCursor = _database.rawQuery(query, params);
            if (issuesCursor != null)
            {
                try
                {
                    while (issuesCursor.moveToNext())
                    {
                        SearchResult searchTmp = processIssueCursor(issuesCursor, searchedText, searchResultsFound, aveDocument);
                        if (searchTmp != null)
                        {
                            allSearchResults.add(searchTmp);
                        }
                    }
                }
                finally
                {
                    issuesCursor.close();
                }
            }
        }
        return new ArrayList<SearchResult>(allSearchResults);
    }

    private SearchResult processIssueCursor(Cursor cursor, String searchedText, List<SearchResult> searchResultsFound, AVEDocument aveDocument)
    {
        SearchResult result = new SearchResult();
        String[] splitRootPath = cursor.getString(0).split("/");
        result.setSearchedText(searchedText);
        // RootPath needs four slash-separated parts with numeric article, spread and page parts; a
        // non-number throws NumberFormatException.
        result.setArticleIndex(Integer.parseInt(splitRootPath[0]));
        result.setLayout(splitRootPath[1]);
        result.setSpreadIndex(Integer.parseInt(splitRootPath[2]));
        result.setPageIndex(Integer.parseInt(splitRootPath[3]));
        result.setPdfPageIndex(cursor.getInt(1));
        result.setPdfPath(cursor.getString(2));
        // Preview paths are stored relative to the document and made absolute here.
        result.setPreviewPath(aveDocument.getDocumentPath() + File.separator + cursor.getString(3));
        result.setSnippet(cursor.getString(5));
        result.setPageName(cursor.getString(4));
        result.setDocId(cursor.getString(6));
        if (searchResultsFound != null)
        {
            // Results already in searchResultsFound, judged by SearchResult.equals, come back as
            // null and are skipped by the caller.
            if (searchResultsFound.contains(result))
            {
                result = null;
            }
        }
        return result;
    }

    public synchronized boolean databaseIsOpen()
    {
        return (_database != null && _database.isOpen());
    }

    public Cursor issueCursor(String path)
    {
        // Column order matters: centralizePage reads the rowid from column 0. The caller must
        // close the cursor.
        return _database.rawQuery("SELECT rowid, IssueId, IndexComplete FROM Indexed WHERE IssueId=?",
                new String[] { path });
    }

    public synchronized long initIndexedIssue(String path)
    {
        ContentValues indexValues = new ContentValues();
        indexValues.put("IndexComplete", 0);
        indexValues.put("IssueId", path);

        // Starts as incomplete; returns the new rowid, or -1 if the insert fails.
        return _database.insert("Indexed", null, indexValues);
    }

    public synchronized boolean deleteIndexedIssueById(String id)
    {
        // Only the Indexed row is removed; the issue's Page, Text and TextContent rows stay.
        String whereClause = "IssueId=?";
        // Only the issue with exactly this id is deleted: "12" leaves "112".
        return _database.delete("Indexed", whereClause, new String[] { id }) > 0;
    }

    public synchronized boolean updateIndexedIssueIsComplete(String id, int isComplete)
    {
        ContentValues newContent = new ContentValues();
        newContent.put("IndexComplete", isComplete);

        // True when at least one Indexed row for the id was changed.
        return _database.update("Indexed", newContent, "IssueId=?", new String[] { id }) > 0;
    }

    public List<String> getIndexedPath(String articleName)
    {
        List<String> allIndexedPath = new ArrayList<String>();
        String query = "SELECT Page.Path FROM Page WHERE Page.IssueId=?";
        String[] params = new String[] { articleName };
        Cursor pathCursor = _database.rawQuery(query, params);
        // A query with no rows gives an empty list; otherwise paths are collected in query order.
        if (pathCursor != null && pathCursor.getCount() > 0)
        {
            while (pathCursor.getCount() > 0 && pathCursor.moveToNext())
            {
                allIndexedPath.add(pathCursor.getString(0));
            }
        }
        pathCursor.close();
        return allIndexedPath;
    }

}
