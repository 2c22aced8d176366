package com.ralvavan.utils;

import android.util.Patterns;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.Normalizer;
import java.util.Locale;

/**
 * Text helpers: search folding, mail check and number display.
 */
public class StringUtils {

    /**
     * Removes accents and splits ligatures, so that "Égérie Œuvre" gives "Egerie OEuvre". Spaces,
     * apostrophes and case are kept. The same function folds stored titles and searched text, so
     * the two match.
     */
    public static String specCharRemoveFromShortString(String text) {
        if (text == null)
            return null;
        String decomposed = Normalizer.normalize(text, Normalizer.Form.NFD);
        String result = decomposed.replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
        return result.replace("Œ", "OE").replace("œ", "oe").replace("Æ", "AE").replace("æ", "ae")
                .replace("ß", "ss");
    }

    public static boolean hasMailAddressFormat(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    /**
     * A price with two decimals in the user's locale, e.g. 1.5 gives "1.50" (or "1,50").
     */
    public static String format2digit(float value) {
        return String.format(Locale.getDefault(), "%.2f", value);
    }

    /**
     * At most three significant digits without trailing zeros: 250.4 gives "250", 2.5 gives "2.5".
     */
    public static String format3digitMax(float value) {
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(3));
        return rounded.stripTrailingZeros().toPlainString();
    }
}
