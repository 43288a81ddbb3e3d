/*
 * Checks that MD5Util.getMD5Encoding returns 32-character lowercase hex digests, including for
 * empty and non-ASCII input, and returns "" for null.
 */
package com.fenlenia.lsplat.live;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MD5UtilTest {

    @Test
    public void passwordsHashToLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.getMD5Encoding("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Util.getMD5Encoding(""));
        // Only the length is checked here, so the charset used to turn the string into bytes is
        // not pinned by this test.
        assertEquals(32, MD5Util.getMD5Encoding("pässwörd").length());
        assertEquals("", MD5Util.getMD5Encoding(null));
    }
}
