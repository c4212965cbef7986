/*
 * Input check for user-chosen names.
 */
package com.galvorix.ptt.util;

public final class StringUtil {

    /** A nickname: 1 to 12 letters, digits, underscores or CJK characters. */
    public static boolean isValidAccount(String account) {
        // matches requires the whole string to fit. So "ab c" fails on the space, a 13-character
        // name fails on length, and null returns false.
        return account != null && account.matches("[A-Za-z0-9_\\u4e00-\\u9fa5]{1,12}");
    }
}
