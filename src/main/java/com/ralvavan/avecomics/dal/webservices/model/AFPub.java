/*
 * Value object for an address, product id and language id, compared and hashed on all three
 * fields, with a separator-joined string form that the single-string constructor parses back.
 */
package com.ralvavan.avecomics.dal.webservices.model;

public class AFPub {

    private final String STRING_SEP = "<StringSep>";


    public AFPub() {
        adresse_ = "";
        productId_ = "";
        languageID_ = "";
    }

    public AFPub(String representation) {
        // Needs three pieces or an ArrayIndexOutOfBoundsException follows; split drops trailing
        // empty pieces, so "a<StringSep>p<StringSep>" (empty language id) gives two pieces and
        // throws.
        String[] data = representation.split(STRING_SEP);
        adresse_ = data[0];
        productId_ = data[1];
        languageID_ = data[2];
    }

    public AFPub(String adr, String product, String language) {
        adresse_ = "";
        productId_ = "";
        languageID_ = "";
        adresse_ = adr;
        productId_ = product;
        setLanguageID(language);
    }

    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj != null && this.getClass().equals(obj.getClass())) {

            AFPub ad;
            ad = (AFPub) obj;

            // Unlike hashCode, this needs every field of both objects to be non-null, since
            // contentEquals is called on them.
            result = ad.adresse_.contentEquals(adresse_);
            result &= ad.productId_.contentEquals(productId_);
            result &= ad.languageID_.contentEquals(languageID_);

        }
        return (result);
    }

    @Override
    public int hashCode() {
        int h = adresse_ == null ? 0 : adresse_.hashCode();
        h = 31 * h + (productId_ == null ? 0 : productId_.hashCode());
        h = 31 * h + (languageID_ == null ? 0 : languageID_.hashCode());
        return h;
    }

    private String adresse_ = "";
    private String productId_ = "";

    public String getAdresse() {
        return adresse_;
    }

    public void setAdresse(String pAdresse_) {
        adresse_ = pAdresse_;
    }

    public String getProduct_id() {
        return productId_;
    }

    public void setProduct_id(String pProductId_) {
        productId_ = pProductId_;
    }

    public void setLanguageID(String pLanguageID) {
        languageID_ = pLanguageID;
    }

    public String getLanguageID() {
        return languageID_;
    }

    private String languageID_ = "";

    @Override
    public String toString() {

        // Parses back through the String constructor only when no field contains the separator and
        // the language id is not empty.
        String res = adresse_ + STRING_SEP + productId_ + STRING_SEP + languageID_;

        return res;
    }

}
