package io.realm;

/**
 * Stand-in for Realm Java (see Realm): the base of the models. An object read from a Realm is
 * managed (it is the stored object); one built with new, or copied out with copyFromRealm, is not.
 */
public abstract class RealmObject {

    transient boolean managed;

    public final boolean isManaged() {
        return managed;
    }

    public final boolean isValid() {
        return !managed || Realm.store.contains(this);
    }

    public final void deleteFromRealm() {
        Realm.store.delete(this);
    }
}
