/*
 * Pins two StringUtils helpers. checkPsw must accept mixes of letters and digits, with printable
 * symbols allowed. It must reject letters only, digits only, a space, a non-ASCII letter, empty
 * and null. BinToTen1 reads binary digits as a long and gives 0 for empty or non-binary text.
 */
package com.fenlenia.lsplat.lsbtvapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void passwordNeedsLettersAndDigitsOfVisibleAscii() {
        assertTrue(StringUtils.checkPsw("abc12345"));
        assertTrue(StringUtils.checkPsw("A1!#_x"));
        assertFalse(StringUtils.checkPsw("abcdefgh"));
        assertFalse(StringUtils.checkPsw("12345678"));
        assertFalse(StringUtils.checkPsw("abc 12345"));
        assertFalse(StringUtils.checkPsw("abc1234é"));
        assertFalse(StringUtils.checkPsw(""));
        assertFalse(StringUtils.checkPsw(null));
    }

    @Test
    public void gridRowBitsBecomeItsValue() {
        assertEquals(5L, StringUtils.BinToTen1("101"));
        // Twenty-two ones give 2^22 - 1 = 4194303.
        assertEquals(4194303L, StringUtils.BinToTen1("1111111111111111111111"));
        assertEquals(0L, StringUtils.BinToTen1("0000"));
        // One non-binary digit makes the whole result 0, not the value of the digits before it.
        assertEquals(0L, StringUtils.BinToTen1("102"));
        assertEquals(0L, StringUtils.BinToTen1(""));
    }
}
