/*
 * A value object for one search hit. It records where the hit sits in the reader (article, spread
 * and page indexes), how to show it (page name, preview path, snippet) and where its text came
 * from (document id, PDF path and page). Fields are package-private, so code in this package such
 * as SearchItemView reads them directly. Equality and hashing use only the query text, article
 * index and document id, while sorting orders by article and then by page name.
 */
package com.ralvavan.dp.reader.engine.search;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.ArrayList;
import java.util.List;

public class SearchResult implements Comparable<SearchResult> {

    int spreadIndex;
    int pageIndex;
    int articleIndex;

    String searchedText;

    String pageName;
    String previewPath;
    String pdfPath;

    String layout;

    String docId;
    int pdfPageIndex;

    String snippet;
    List<Object> offsets = new ArrayList<Object>();

    /**
     * Created lazily by getLocation and reused by later calls.
     */
    private ReaderLocation _readerLocation;

    public String getSearchedText() {
        return searchedText;
    }

    public void setSearchedText(String searchedText) {
        this.searchedText = searchedText;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public int getArticleIndex() {
        return articleIndex;
    }

    public void setArticleIndex(int articleIndex) {
        this.articleIndex = articleIndex;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getSpreadIndex() {
        return spreadIndex;
    }

    public void setSpreadIndex(int spreadIndex) {
        this.spreadIndex = spreadIndex;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public int getPdfPageIndex() {
        return pdfPageIndex;
    }

    public void setPdfPageIndex(int pdfPageIndex) {
        this.pdfPageIndex = pdfPageIndex;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * The first call builds a PagePositionLocation from the three indexes. Later calls rewrite
     * that same object through its "article/spread/page" string form: article 2, spread 5, page 1
     * gives "2/5/1". A caller holding an earlier result therefore sees it change. Section handling
     * is switched off on both paths.
     */
    public ReaderLocation getLocation() {
        if (_readerLocation == null) {
            _readerLocation = new PagePositionLocation(articleIndex, spreadIndex, pageIndex);
            ((PagePositionLocation) _readerLocation).isSectionEnabled(false);
        } else {
            _readerLocation.setLocation(String.format("%d/%d/%d", articleIndex, spreadIndex, pageIndex));
            ((PagePositionLocation) _readerLocation).isSectionEnabled(false);
        }

        return _readerLocation;
    }

    @Override
    public boolean equals(Object object) {
        boolean sameSame = false;

        if (object instanceof SearchResult)
        {
            if(object != null) {
                // Page fields are not compared, so two hits for the same query in the same article
                // of the same document are equal even when they are on different pages.
                sameSame = searchedText.equals(((SearchResult) object).getSearchedText()) && articleIndex == ((SearchResult) object).getArticleIndex() &&
                        docId.equals(((SearchResult) object).getDocId());
            }
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal results hash alike; null strings
        // contribute 0.
        int result = searchedText != null ? searchedText.hashCode() : 0;
        result = 31 * result + articleIndex;
        result = 31 * result + (docId != null ? docId.hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(SearchResult searchResult) {
        if (getArticleIndex() != searchResult.getArticleIndex()) {
            return getArticleIndex() < searchResult.getArticleIndex() ? -1 : 1;
        }
        if (getPageName().length() != searchResult.getPageName().length()) {
            return getPageName().length() < searchResult.getPageName().length() ? -1 : 1;
        }
        return getPageName().compareTo(searchResult.getPageName());
    }
}
