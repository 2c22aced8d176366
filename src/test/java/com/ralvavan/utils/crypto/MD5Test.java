package com.ralvavan.utils.crypto;

import static org.junit.Assert.assertEquals;

import com.ralvavan.utils.EncodeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    @Test
    public void knownVectorsInLowerCaseHex() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getHashString(""));
        assertEquals("9e107d9d372bb6826bd81d3542a419d6",
                MD5.getHashString("The quick brown fox jumps over the lazy dog"));
        // password hashing of the account screens goes through the same digest
        assertEquals("5f4dcc3b5aa765d61d8327deb882cf99", EncodeUtils.md5("password"));
    }
}
