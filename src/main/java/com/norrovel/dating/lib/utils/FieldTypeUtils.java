package com.norrovel.dating.lib.utils;

/**
 * The names the server gives its settings.
 */
public class FieldTypeUtils {

    /** The privacy settings, each named as the server takes it. */
    public enum ProfilePrivacyType {
        HideFromAll, OnlyFavoriteCanSee, OnlySameCountryCanSee, RecommendOnly, HideFromMyCity, HideOnline, LivingWith, BlockWinkMessage
    }
}
