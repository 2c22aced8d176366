package com.ralvavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void searchFoldingDropsAccentsAndKeepsSpacesAndApostrophes() {
        // stored titles and searched text are folded alike, then lower-cased by the callers
        assertEquals("Ecoute l'ete a Noel", StringUtils.specCharRemoveFromShortString("Écoute l'été à Noël"));
        assertEquals("coeur", StringUtils.specCharRemoveFromShortString("cœur"));
    }

    @Test
    public void mailFormat() {
        assertTrue(StringUtils.hasMailAddressFormat("reader@example.com"));
        assertFalse(StringUtils.hasMailAddressFormat("reader"));
        assertFalse(StringUtils.hasMailAddressFormat("reader@"));
        assertFalse(StringUtils.hasMailAddressFormat(""));
    }
}
