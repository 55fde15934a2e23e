/*
 * Keeps each privacy flag as a boolean in the private preferences file "privacy", one key per
 * flag. Every saver and getter goes through the two private helpers, so the file name and the
 * default live in one place.
 */
package com.norrovel.dating.lib.sharedpreference;

import android.content.Context;

/**
 * The privacy flags kept on the device, as the server last told them.
 */
public class LockSharedpreferences {

    /**
     * apply() writes to disk in the background but updates the in-memory copy at once, so a getter
     * called right after already sees the new value.
     */
    private static void save(Context context, String key, boolean value) {
        context.getSharedPreferences("privacy", Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    /**
     * A flag that was never saved reads as false, the same as a flag switched off.
     */
    private static boolean get(Context context, String key) {
        return context.getSharedPreferences("privacy", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void saveHideLiving(Context context, boolean value) {
        save(context, "hide_living", value);
    }

    public static boolean getHideLiving(Context context) {
        return get(context, "hide_living");
    }

    public static void saveShowtofavoriteonly(Context context, boolean value) {
        save(context, "show_to_favorite_only", value);
    }

    /**
     * CustomAlertDialogUtil.openProfile reads this flag to choose which privacy setting it turns
     * off on the server.
     */
    public static boolean getShowtofavoriteonly(Context context) {
        return get(context, "show_to_favorite_only");
    }

    public static void saveHideToAll(Context context, boolean value) {
        save(context, "hide_to_all", value);
    }

    public static boolean getHideToAll(Context context) {
        return get(context, "hide_to_all");
    }

    public static void savePremiumAndFavorites(Context context, boolean value) {
        save(context, "premium_and_favorites", value);
    }

    public static void saveMyCountryOnly(Context context, boolean value) {
        save(context, "my_country_only", value);
    }

    public static void saveHideMyCity(Context context, boolean value) {
        save(context, "hide_my_city", value);
    }

    public static void saveHideonlinestatus(Context context, boolean value) {
        save(context, "hide_online_status", value);
    }

    public static void saveBrowsinganonymously(Context context, boolean value) {
        save(context, "browsing_anonymously", value);
    }
}
