package com.fenlenia.lsplat.lsbtvapp.utils;

/**
 * Text checks and conversions of the account and device screens.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * A password may hold only visible ASCII characters (no spaces) and must have at least one
     * letter and one digit. The length is checked by the screens.
     */
    public static boolean checkPsw(String password) {
        if (password == null || password.isEmpty()) {
            return false;
        }
        boolean hasLetter = false;
        boolean hasDigit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 0x21 || c > 0x7E) {
                return false;
            }
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                hasLetter = true;
            } else if (c >= '0' && c <= '9') {
                hasDigit = true;
            }
        }
        return hasLetter && hasDigit;
    }

    /**
     * The value of a string of binary digits, such as one row of a detection grid: "101" gives
     * 5. An empty string, or one with another character, gives 0.
     */
    public static long BinToTen1(String binary) {
        if (binary == null || binary.isEmpty() || binary.length() > 63) {
            return 0;
        }
        long value = 0;
        for (int i = 0; i < binary.length(); i++) {
            char c = binary.charAt(i);
            if (c != '0' && c != '1') {
                return 0;
            }
            value = (value << 1) | (c - '0');
        }
        return value;
    }
}
