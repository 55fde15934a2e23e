/*
 * Hands out Realm's default instance; each caller has to close what it receives.
 */
package com.norrovel.dating.message.repository;

import io.realm.Realm;

public class RealmHelper {

    public static Realm getInstance() {
        return Realm.getDefaultInstance();
    }
}
