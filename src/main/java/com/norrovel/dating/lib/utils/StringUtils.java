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

    public static boolean emailFormat(String email) {
        return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** Letters, digits and underscores. */
    public static boolean usernameFormat(String username) {
        return username.matches("\\w+");
    }

    /** 6 to 30 characters, none of them blank. */
    public static boolean passwordFormat(String password) {
        return password.matches("\\S{6,30}");
    }

    /** The number, or 0 for a text that is none. */
    public static int toInt(String str) {
        try {
            return Integer.parseInt(str.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
