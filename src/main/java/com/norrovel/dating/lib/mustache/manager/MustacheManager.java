/*
 * Exposes a single shared Gender helper through the singleton. Its checks compare a gender code
 * string to the "1", "2" and "3" constants.
 */
package com.norrovel.dating.lib.mustache.manager;

/**
 * The app's fixed values. Genders are carried as digits: "1" a man, "2" a woman, "3" a couple.
 */
public class MustacheManager {

    public static class Gender {
        public static final String MALE = "1";
        public static final String FEMALE = "2";
        public static final String COUPLE = "3";

        /**
         * Calling equals on the constant makes a null or unknown code return false instead of
         * throwing.
         */
        public boolean isMale(String gender) {
            return MALE.equals(gender);
        }

        public boolean isFemale(String gender) {
            return FEMALE.equals(gender);
        }

        public boolean isCouple(String gender) {
            return COUPLE.equals(gender);
        }
    }

    private static final MustacheManager instance = new MustacheManager();
    private final Gender gender = new Gender();

    public static MustacheManager getInstance() {
        return instance;
    }

    public Gender getGender() {
        return gender;
    }
}
