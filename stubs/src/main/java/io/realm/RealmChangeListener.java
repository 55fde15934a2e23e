package io.realm;

/**
 * Stand-in for Realm Java (see Realm): told, on the thread that registered it, after each
 * committed write.
 */
public interface RealmChangeListener<T> {
    void onChange(T element);
}
