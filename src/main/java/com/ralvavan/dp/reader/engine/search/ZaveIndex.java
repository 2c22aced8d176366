/*
 * Builds and queries the full-text search index of one issue inside a shared centralized database.
 * The constructor derives the issue name, cache folder and issue id from the document path and
 * takes the CentralizedIndexDB instance for that folder. open then opens it and notes any search
 * database shipped with the document. indexIssue copies that shipped database, or, when the issue
 * has no row or a 0 in its third column, extracts text itself: from background PDF pages for PDF
 * documents, or from pages and PDF enrichments for MAG documents. search stores the last query in
 * a static field shared by all instances.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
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
import com.ralvavan.dp.reader.model.Spread;
import com.ralvavan.dp.reader.model.SpreadHelper;
import com.ralvavan.dp.reader.model.layoutelements.LEBackgroundPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.dp.reader.model.layoutelements.LESubLayoutDescription;

import java.util.List;

public class ZaveIndex {

    private Context _context;
    private AVEDocument _aveDocument;
    private String _cacheFolder;
    private String _extractedIssueName;
    private CentralizedIndexDB _centralizedIndexDB;
    private String _issueId;
    private String _existingDatabasePath;
    /**
     * Static, so getSearchedText returns the last query made through any instance.
     */
    private static String _searchedText;

    public ZaveIndex(Context context, AVEDocument aveDocument) {
        _aveDocument = aveDocument;
        _context = context;

        initPathAndName();
        _centralizedIndexDB = CentralizedIndexDB.getInstance(context, _cacheFolder);
    }

    /**
     * Sets only the document; paths, issue id and database stay null.
     */
    public ZaveIndex(AVEDocument aveDocument) {
        _aveDocument = aveDocument;
    }

    /**
     * Does nothing for a null document; _existingDatabasePath is set only when the document
     * reports its own Zave search database.
     */
    public void open() {
        if (_aveDocument != null) {
            _centralizedIndexDB.openDatabase();
            if (_aveDocument.hasZaveSearchIndexDB()) {
                _existingDatabasePath = _aveDocument.getSearchDBPath();
            }
        }
    }

    public void close() {
        _centralizedIndexDB.closeDatabase();
    }

    /**
     * True when a shipped database is waiting to be copied, or when the central database shows the
     * issue as not yet indexed.
     */
    public boolean mustBeIndexed() {
        if (_aveDocument != null) {
            if (!TextUtils.isEmpty(_existingDatabasePath)) {
                return true;
            } else {
                Cursor indexCursor = _centralizedIndexDB.issueCursor(_issueId);
                // True if the issue has no row, or if its row holds 0 in column 2; for a non-zero
                // value the second moveToFirst succeeds, so the test is false.
                if (indexCursor.moveToFirst() && indexCursor.getInt(2) == 0 || !indexCursor.moveToFirst()) {
                    indexCursor.close();
                    return true;
                }
                indexCursor.close();
            }
        }

        return false;
    }

    /**
     * Covers documents with their own search database and every PDF or MAG document; it checks
     * hasSearchIndexDB, not the hasZaveSearchIndexDB used by open.
     */
    public boolean haveToCentralizedDoc() {
        Constants.AVEDocumentType docType = _aveDocument.getDocumentType();
        return _aveDocument.hasSearchIndexDB() || docType.equals(Constants.AVEDocumentType.AVEDocumentTypePdf) || docType.equals(Constants.AVEDocumentType.AVEDocumentTypeMag);
    }

    /**
     * Makes the same decision as mustBeIndexed and acts on it: a shipped database path wins and is
     * copied under the issue id. Otherwise an unindexed issue is built according to its document
     * type, and types other than PDF and MAG are left untouched.
     */
    public void indexIssue() {
        if (_aveDocument != null) {
            if (!TextUtils.isEmpty(_existingDatabasePath)) {
                _centralizedIndexDB.copyIndexIssue(_existingDatabasePath, _issueId);
            } else {
                Cursor indexCursor = _centralizedIndexDB.issueCursor(_issueId);
                if (indexCursor.moveToFirst() && indexCursor.getInt(2) == 0 || !indexCursor.moveToFirst()) {
                    indexCursor.close();
                    if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypePdf)) {
                        createIndexPDF();
                    } else if (_aveDocument.getDocumentType().equals(Constants.AVEDocumentType.AVEDocumentTypeMag)) {
                        createIndexMAG();
                    }
                } else {
                    indexCursor.close();
                }
            }
        }
    }

    /**
     * Example: "/cache/issues/42_1001" gives the issue name "42_1001", the cache folder
     * "/cache/issues" and the issue id "1001" (the second part split on "_"). A name without "_"
     * is used whole as the id.
     */
    public void initPathAndName() {
        String aveDocPath = _aveDocument.getDocumentPath();
        String[] path_tmp = aveDocPath.split("/");

        _extractedIssueName = path_tmp[path_tmp.length - 1];
        _cacheFolder = aveDocPath.replace("/" + _extractedIssueName, "");

        String[] issueIdAndSource = _extractedIssueName.split("_");
        if (issueIdAndSource.length >= 2) {
            _issueId = issueIdAndSource[1];
        } else {
            _issueId = _extractedIssueName;
        }
    }

    private void createIndexPDF() {

        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long start = SystemClock.currentThreadTimeMillis();

                // Loaded once before the loops, so a rerun skips paths already stored and adds
                // only the missing ones.
                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);
                for (Article article : _aveDocument.getArticles()) {
                    for (Layout layout : article.getLayouts()) {
                        for (Page page : layout.getPages()) {
                            // i counts every background element of the spread, PDF or not. It is
                            // the position in the path and the index into the preview list.
                            int i = 0;
                            if (page instanceof Spread) {
                                for (LayoutElementDescription leDescription : page.getBackgroundElements()) {
                                    if (leDescription instanceof LEBackgroundPDFDescription && page instanceof Spread) {

                                        String layoutCode = "B";
                                        int articleId = page.getArticleIndex();
                                        int spreadId = page.getIndexInArticle();
                                        int pageId = i;
                                        // PDF documents always use code B; other documents use V
                                        // or H from the orientation and keep B for any other
                                        // orientation.
                                        if (_aveDocument.getDocumentType() == Constants.AVEDocumentType.AVEDocumentTypePdf) {
                                            layoutCode = "B";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                            layoutCode = "V";
                                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                            layoutCode = "H";
                                        }

                                        // Example: article 0, vertical layout, spread 3 and second
                                        // background element give "0/V/3/1"; the same string is
                                        // stored as the spread path.
                                        String path = articleId + "/" + layoutCode + "/" + spreadId + "/" + pageId;
                                        String spreadPath = path;
                                        if (!allIndexedPath.contains(path)) {
                                            String pageName = SpreadHelper.getPageCaptionForDisplay(page, i);
                                            String pdfPath = ((LEBackgroundPDFDescription) leDescription).getFileSource().getAbsoluteFilePath();
                                            // The shared PdfContainerNewLib instance is pointed at
                                            // this element's file before each read, and the page
                                            // index comes from the element, not from i.
                                            PdfContainerNewLib.getInstance().open(pdfPath);

                                            int indexInPdf = ((LEBackgroundPDFDescription) leDescription).getPageIndex();
                                            String text = PdfContainerNewLib.getInstance().getText(indexInPdf);

                                            // Pages with no extractable text are not stored.
                                            if (!TextUtils.isEmpty(text)) {

                                                String previewPath = page.getThumbnailFilePath();

                                                // The thumbnail is treated as a ";"-separated list;
                                                // the i-th entry is used when it exists, otherwise
                                                // the whole string is kept.
                                                if (!TextUtils.isEmpty(previewPath) && previewPath.contains(";")) {
                                                    String[] paths = previewPath.split(";");
                                                    if (i < paths.length) {
                                                        previewPath = paths[i];
                                                    }
                                                }
                                                if (previewPath != null) {
                                                    // The document path prefix is removed so the stored
                                                    // preview path is relative to the document.
                                                    previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");
                                                }

                                                _centralizedIndexDB.centralizeIssuePageAndText(_issueId, path, pdfPath, indexInPdf, previewPath, pageName, spreadPath, text);
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                }

                // currentThreadTimeMillis is this thread's CPU time, not wall-clock time.
                Log.e("SearchDebug", ">>> Time to create index PDF " + (SystemClock.currentThreadTimeMillis() - start));
            }

        } catch (Exception ex) {
            // Any exception ends indexing of the remaining pages and is only printed.
            ex.printStackTrace();
        }
    }

    /**
     * Indexes every page of every layout, not only spreads, and stores each page record even
     * without text. Text comes only from the PDF enrichments found by indexEnrichmentText. Paths
     * use the same "article/code/spread/position" form as PDF indexing, with the position counted
     * per layout.
     */
    public void createIndexMAG() {

        try {
            if (_centralizedIndexDB.databaseIsOpen()) {
                long start = SystemClock.currentThreadTimeMillis();

                List<String> allIndexedPath = _centralizedIndexDB.getIndexedPath(_issueId);

                // A running page number across all articles and layouts, starting at 1, used as
                // the name when a page has no caption.
                int numPage = 1;

                for (Article article : _aveDocument.getArticles()) {


                    for (Layout layout : article.getLayouts()) {

                        if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {

                        } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                        }

                        int i = 0;
                        for (Page page : layout.getPages()) {

                            String layoutCode = "B";
                            int articleId = page.getArticleIndex();
                            int spreadId = page.getIndexInArticle();
                            int pageId = i;

                            if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_VERTICAL) {
                                layoutCode = "V";
                            } else if (layout.getLayoutDescription().getOrientation() == LayoutDescription.LAYOUT_ORIENTATION_HORIZONTAL) {
                                layoutCode = "H";
                            }

                            String path = articleId + "/" + layoutCode + "/" + spreadId + "/" + pageId;
                            String spreadPath = path;
                            if (!allIndexedPath.contains(path)) {
                                String pageName = SpreadHelper.getPageCaptionForDisplay(page, i);
                                if (TextUtils.isEmpty(pageName)) {
                                    pageName = Integer.toString(numPage);
                                }

                                String previewPath = page.getPreviewFilePath();
                                if (previewPath != null) {
                                    previewPath = previewPath.replace(_aveDocument.getDocumentPath(), "");
                                }
                                _centralizedIndexDB.centralizeIssuePage(_issueId, path, previewPath, pageName);

                                int enrichmentNum = 0;
                                indexEnrichmentText(page, enrichmentNum, spreadPath, spreadPath, allIndexedPath);
                            }
                            i++;
                            numPage++;
                        }
                    }
                }

                Log.e("SearchDebug", ">>> Time to create index MAG " + (SystemClock.currentThreadTimeMillis() - start));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Recursively stores text from PDF elements on a page and on the pages of nested sub-layouts.
     * PDF text goes under currentPath + "/#n", and n advances only when text was stored. Each
     * sub-layout page gets the path pageRootPath + "/#n/N/i/0" and is walked with n already
     * advanced. Because n is passed by value, numbers used inside a sub-page do not carry back.
     * Example: the first sub-page of "0/V/2/0" is "0/V/2/0/#0/N/0/0", and a PDF on it is stored as
     * ".../#1". Every entry keeps pageRootPath as its spread path.
     */
    public void indexEnrichmentText(Page page, int enrichmentNum, String pageRootPath, String currentPath, List<String> allIndexedPath) {
        for (LayoutElementDescription leDesc : page.getLayoutElements()) {

            if (leDesc instanceof LEPDFDescription) {
                String path = currentPath + "/#" + enrichmentNum;
                String spreadPath = pageRootPath;
                String pdfPath = ((LEPDFDescription) leDesc).getFileSource().getAbsoluteFilePath();
                PdfContainerNewLib.getInstance().open(pdfPath);
                int indexInPdf = ((LEPDFDescription) leDesc).getPageIndex();
                String text = PdfContainerNewLib.getInstance().getText(indexInPdf);
                if (!TextUtils.isEmpty(text)) {
                    _centralizedIndexDB.centralizeIssueEnrichment(_issueId, path, pdfPath, indexInPdf, spreadPath, text);
                    enrichmentNum++;
                }
            } else if (leDesc instanceof LESubLayoutDescription) {
                int i = 0;
                for (Page subPage : ((LESubLayoutDescription) leDesc).getPages()) {
                    String layoutCode = "N";
                    String path = pageRootPath + "/#" + enrichmentNum + "/" + layoutCode + "/" + i + "/" + 0;
                    enrichmentNum++;
                    i++;
                    indexEnrichmentText(subPage, enrichmentNum, pageRootPath, path, allIndexedPath);

                }
            }
        }
    }

    /**
     * Synchronized, so searches on one instance run one at a time. It returns null, not an empty
     * list, when the database is closed.
     */
    public synchronized List<SearchResult> search(String searchedText, List<SearchResult> searchResultsFound) {
        if (_centralizedIndexDB.databaseIsOpen()) {
            _searchedText = searchedText;
            return _centralizedIndexDB.getIssueSearchResults(_issueId, searchedText, searchResultsFound, _aveDocument);
        } else {
            return null;
        }
    }

    /**
     * Writes 1 for the issue through updateIndexedIssueIsComplete; it is skipped silently when the
     * database is closed.
     */
    public void setIndexIssueCompleted() {
        if (_centralizedIndexDB.databaseIsOpen()) {
            _centralizedIndexDB.updateIndexedIssueIsComplete(_issueId, 1);
        }
    }

    public static String getSearchedText() {
        return _searchedText;
    }

    /**
     * Resets to an empty string, not null, so getSearchedText then returns "".
     */
    public static void release() {
        _searchedText = "";
    }

}
