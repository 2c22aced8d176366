package com.ralvavan.dp.reader.engine.navigation;

/**
 * Level of a pager: articles, or pages inside an article.
 */
public enum PagerType {
    PagerArticle, PagerPage
}
