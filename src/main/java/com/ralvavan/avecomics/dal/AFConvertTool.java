/*
 * Builds a new player-side comic from a database comic so the player can show it. The database
 * comic is read only and never changed.
 */
package com.ralvavan.avecomics.dal;

import android.content.Context;

import com.ralvavan.avecomics.dal.database.model.AFDBComic;
import com.ralvavan.playeranime.AFAvePlayerComic;

public class AFConvertTool {
    /**
     * Copies plain values first, then references to related records, then the cover path. Each
     * call returns a separate AFAvePlayerComic.
     */
    public static AFAvePlayerComic toPlayerComic(Context context, AFDBComic comic){
        AFAvePlayerComic playerComic = new AFAvePlayerComic();

        playerComic.setCollectionTrack(comic.getCollectionTrack());
        playerComic.setComicId(comic.getComicID());
        playerComic.setComicTrack(comic.getComicTrack());
        playerComic.setNbPages(comic.getNbrPages());
        playerComic.setPercent(comic.getPercent());
        playerComic.setRating(comic.getRating());
        playerComic.setSummary(comic.getSummary());
        playerComic.setTitle(comic.getTitle());

        // The preview ID and the cover path are resolved with the Context. The price is turned
        // into text with String.valueOf, and zaveLength is read directly from the comic's public
        // field.
        playerComic.previewAveID = comic.getPreviewAveID(context);
        playerComic.localizedPrice = String.valueOf(comic.getLocalizedPrice());
        playerComic.publisherName = comic.getPublisherName();
        playerComic.zaveLength = comic.zaveLength;

        // All artists are joined into one string with ", " between them; two artists A and B
        // become "A, B".
        playerComic.setArtists(comic.getAllArtists(", "));
        // Related entities such as categories, collection, keywords, language and products are
        // passed by ID, not as objects.
        playerComic.setCategories(comic.getCategoriesID());
        playerComic.setCollection(comic.getCollectionID());
        playerComic.setFollowComic(comic.getFollowComicID());
        playerComic.setKeywords(comic.getKeywordsID());
        playerComic.setLanguage(comic.getLanguageID());
        playerComic.setPreviousComic(comic.getPreviousComicID());
        playerComic.setProducts(comic.getProductsID());
        // The main product ID is set separately from the full products list.
        playerComic.setMainProductId(comic.getProductID());
        playerComic.setPublisher(comic.getPublisherID());
        playerComic.setBoughtCurrentAccount(comic.isBoughtCurrentAccount());


        //Get the default cover of the comic.
        String coverUrl = comic.getCoverDefaultPath(context);
        playerComic.set_imagePath(coverUrl);
        return playerComic;
    }
}
