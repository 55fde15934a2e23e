package com.norrovel.dating.lib.utils;

/**
 * Input filters of the forms.
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * Drops the blanks: names and email addresses hold none.
     */
    public static String StringFilterNameSpace(String str) {
        return str.replaceAll("\\s", "");
    }

    /**
     * Keeps letters and digits only, as passwords hold.
     */
    public static String StringFilterNumAndChar(String str) {
        return str.replaceAll("[^a-zA-Z0-9]", "");
    }
}
