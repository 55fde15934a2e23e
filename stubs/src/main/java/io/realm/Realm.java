/*
 * Realm's write lock is not kept here, so transactions on different instances can overlap.
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Realm Java 2.x-4.x (the served Realm is 10.x, with Android-only native code and
 * another API), with the members the app calls. All instances share one in-memory store; writes
 * go inside a transaction, and after each commit the change listeners are told on the threads
 * that registered them.
 */
public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final Store store = new Store();

    /** A listener with the thread (looper) it is told on and what it is told about. */
    static final class Registration {
        final Object owner;
        final RealmChangeListener<Object> listener;
        final Handler handler;

        @SuppressWarnings("unchecked")
        Registration(Object owner, RealmChangeListener<?> listener) {
            this.owner = owner;
            this.listener = (RealmChangeListener<Object>) listener;
            // A thread without a looper gets its listener called on the main thread, whereas Realm
            // throws when a listener is added on such a thread.
            this.handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        }
    }

    static final List<Registration> registrations = new CopyOnWriteArrayList<>();

    private boolean closed;
    private boolean inTransaction;

    public static void init(Context context) {
    }

    public static Realm getDefaultInstance() {
        // A fresh instance on every call, where Realm hands out a reference-counted instance per
        // thread.
        return new Realm();
    }

    public void close() {
        closed = true;
        removeAllChangeListeners();
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        inTransaction = false;
        store.version++;
        for (final Registration registration : registrations) {
            registration.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (registrations.contains(registration)) {
                        registration.listener.onChange(registration.owner);
                    }
                }
            });
        }
    }

    public void cancelTransaction() {
        // Writes already made stay in the store, whereas Realm rolls them back.
        inTransaction = false;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    void checkWrite() {
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    public void insertOrUpdate(RealmObject object) {
        checkWrite();
        store.upsert(object);
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        checkWrite();
        for (RealmObject object : objects) {
            store.upsert(object);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        return (E) store.upsert(object);
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        return Store.copy(object);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(Store.copy(object));
        }
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        checkWrite();
        store.deleteAll(clazz);
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    public void addChangeListener(RealmChangeListener<Realm> listener) {
        registrations.add(new Registration(this, listener));
    }

    public void removeChangeListener(RealmChangeListener<Realm> listener) {
        removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        for (Registration registration : registrations) {
            if (registration.owner == this || registration.owner instanceof RealmResults && ((RealmResults<?>) registration.owner).realm == this) {
                registrations.remove(registration);
            }
        }
    }

    static void removeListener(Object owner, RealmChangeListener<?> listener) {
        for (Registration registration : registrations) {
            if (registration.owner == owner && (listener == null || registration.listener == listener)) {
                registrations.remove(registration);
            }
        }
    }
}
