/*
 * Remembers dismissed tips as boolean flags in the private "conversation_tips" preferences. fetch
 * returns false for a key never stored, and store sets the key to true.
 */
package com.norrovel.dating.message.sharedpreference;

import android.content.Context;

/**
 * Which tips of the conversation list the user has dismissed.
 */
public class ConversationTipsPreferences {

    private static final String NAME = "conversation_tips";

    public static boolean fetch(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void store(Context context, String key) {
        // apply writes to disk in the background, and a fetch right after it already sees true.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putBoolean(key, true).apply();
    }
}
