package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK 4.x (see FacebookSdk): where a login's result is delivered.
 */
public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
