/*
 * Builds a SQLite search index of one document inside the document's own folder. createIndex opens
 * the database if needed and clears the Page table inside a single transaction. It then walks
 * articles, their layouts and their pages, and indexPage gathers each page's text from its first
 * PDF background and its text elements. Each page with text gets a Page row plus a PageContent row
 * that shares its row id. The database is closed at the end of createIndex, so a later call opens
 * it again.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.layoutelements.pdf.tile.PdfContainerNewLib;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.LayoutDescription;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LETextDescription;

import java.io.File;

/**
 * Search index of one document, written in the document folder as ".search.db" with the layout
 * of a shipped "search.db" (one Page row per page, its text in PageContent), so that the
 * centralized index can copy it.
 */
public class ZaveIndexDB {

    public static final String DB_NAME = ".search.db";

    private final Context _context;
    private final AVEDocument _document;
    private SQLiteDatabase _database;

    public ZaveIndexDB(Context context, AVEDocument document) {
        _context = context;
        _document = document;
    }

    public void open() {
        // The index file lives directly in the document folder under DB_NAME.
        String path = _document.getDocumentPath() + File.separator + DB_NAME;
        _database = new SearchDatabaseOpenHelper(_context, path).getWritableDatabase();
    }

    /**
     * Indexes the text of every page (the text elements, and the page of its PDF background), then
     * closes the database.
     */
    public void createIndex() {
        // createIndex always closes the database and clears the field, so each run reopens it
        // here.
        if (_database == null)
            open();
        // All writes go in one transaction. A RuntimeException skips setTransactionSuccessful, so
        // endTransaction rolls back the whole run, the delete included, and the previous rows
        // stay.
        _database.beginTransaction();
        try {
            // Removes the Page rows of an earlier run so that reindexing does not duplicate pages.
            _database.delete("Page", null, null);
            for (Article article : _document.getArticles()) {
                for (Layout layout : article.getLayouts()) {
                    String layoutCode = layoutCode(layout.getLayoutDescription());
                    for (Page page : layout.getPages()) {
                        indexPage(page, layoutCode);
                    }
                }
            }
            _database.setTransactionSuccessful();
        } catch (RuntimeException e) {
            Log.e("ZaveIndexDB", "Cannot index " + _document.getDocumentPath(), e);
        } finally {
            // The transaction must end before the database is closed; both steps run even after a
            // failure.
            _database.endTransaction();
            _database.close();
            _database = null;
        }
    }

    private String layoutCode(LayoutDescription description) {
        // A PDF document is always coded B whatever its orientation; other documents get V or H
        // from the layout orientation and B otherwise.
        if (_document.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf)
            return "B";
        if (description.getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL)
            return "V";
        if (description.getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL)
            return "H";
        return "B";
    }

    private void indexPage(Page page, String layoutCode) {
        StringBuilder text = new StringBuilder();
        String pdfPath = null;
        int indexInPdf = -1;
        for (LayoutElementDescription description : page.getBackgroundElements()) {
            // Only the first PDF background of the page is read; the null check on pdfPath skips
            // any further one.
            if (description instanceof LEBackgroundPDFDescription && pdfPath == null) {
                LEBackgroundPDFDescription pdf = (LEBackgroundPDFDescription) description;
                pdfPath = pdf.getFileSource().getAbsoluteFilePath();
                indexInPdf = pdf.getPageIndex();
                // The document is opened in the shared PDF container before the text of the page
                // at indexInPdf is read from it.
                PdfContainerNewLib.getInstance().open(pdfPath);
                String pdfText = PdfContainerNewLib.getInstance().getText(indexInPdf);
                if (!TextUtils.isEmpty(pdfText))
                    text.append(pdfText).append('\n');
            }
        }
        for (LayoutElementDescription description : page.getLayoutElements()) {
            if (description instanceof LETextDescription) {
                String content = ((LETextDescription) description).getContentText();
                if (!TextUtils.isEmpty(content))
                    text.append(content).append('\n');
            }
        }
        // A page with neither PDF text nor text elements gets no row at all.
        if (text.length() == 0)
            return;
        ContentValues values = new ContentValues();
        values.put("ID", page.getIndex());
        values.put("ArticleId", page.getArticleIndex());
        values.put("LayoutCode", layoutCode);
        // SpreadId takes the page's index in its article, while PageId is fixed at 0 and PageName
        // is the caption of that first page.
        values.put("SpreadId", page.getIndexInArticle());
        values.put("PageId", 0);
        values.put("PageName", SpreadHelper.getPageCaptionForDisplay(page, 0));
        values.put("PreviewPath", relative(page.getThumbnailFilePath()));
        values.put("PdfPath", pdfPath);
        values.put("IndexInPdf", indexInPdf);
        // insert returns -1 on failure, in which case no text row is written. Otherwise the
        // PageContent row reuses the Page row id, which links the text to its page.
        long rowId = _database.insert("Page", null, values);
        if (rowId > -1) {
            ContentValues content = new ContentValues();
            content.put("rowid", rowId);
            content.put("content", text.toString());
            _database.insert("PageContent", null, content);
        }
    }

    /**
     * The first preview of the page, relative to the document folder.
     */
    private String relative(String previewPaths) {
        if (TextUtils.isEmpty(previewPaths))
            return null;
        // Only the first of the semicolon-separated previews is kept. For example,
        // "root/thumbs/p1.jpg;root/thumbs/p2.jpg" becomes "thumbs/p1.jpg" when root is the
        // document folder. A path outside the folder is returned unchanged.
        String path = previewPaths.split(";")[0];
        String root = _document.getDocumentPath() + File.separator;
        return path.startsWith(root) ? path.substring(root.length()) : path;
    }
}
