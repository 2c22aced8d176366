/*
 * Product record created with a fixed ID and then filled through setters: published, unpublished
 * and last-update dates kept as strings, an age rating, a percent, five prices told apart by a
 * letter suffix, and a published flag. Numeric fields stay 0 until set.
 */
package com.ralvavan.avecomics.dal.database.model;

public class AFDBProduct {


    private String _productID;
    private String _publishedDate;
    private String _unpublishedDate;
    private String _lastUpdateDate;

    private int _ageRating;
    private float _percent;
    private float _priceG;
    private float _priceU;
    private float _priceJ;
    private float _pricePt;
    private float _priceE;
    /**
     * A boxed Boolean, so it is null rather than false until setPublish is called, and setPublish
     * may store null.
     */
    private Boolean _isPublished;

    public AFDBProduct(String id) {
        _productID = id;
    }

    /**
     * Stores into _publishedDate; callers must use this method name as spelled.
     */
    public void setPublisedDate(String publisedDate) {
        _publishedDate = publisedDate;
    }

    public void setUnpublishedDate(String unpublishedDate) {
        _unpublishedDate = unpublishedDate;
    }

    public void setLastUpdateDate(String lastUpdateDate) {
        _lastUpdateDate = lastUpdateDate;
    }

    public void setPercent(float percent) {
        _percent = percent;
    }

    public void setPriceE(float priceE) {
        _priceE = priceE;
    }
    public void setPriceG(float priceG) {
        _priceG = priceG;
    }
    public void setPriceJ(float priceJ) {
        _priceJ = priceJ;
    }
    public void setPriceU(float priceU) {
        _priceU = priceU;
    }
    public void setPricePt(float pricePt) {
        _pricePt = pricePt;
    }

    /**
     * Accepts null, which leaves the published state unknown rather than false.
     */
    public void setPublish(Boolean publish) {
        _isPublished = publish;
    }

    public void setAgeRating(int ageRating) {
        _ageRating = ageRating;
    }

}
