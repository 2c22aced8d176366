package com.ralvavan.xml.zave;

/**
 * The article that image and text shots belong to (their parent).
 */
public class AFAveArticle {
}
