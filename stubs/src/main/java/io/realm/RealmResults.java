package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm Java's results (see Realm): live, they read the store again after each
 * committed write; the objects they hold are the stored (managed) ones.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    final Realm realm;
    final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] orders;
    private List<E> snapshot;
    private long version = -1;

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] orders) {
        this.realm = query.realm;
        this.query = query;
        this.sortFields = sortFields;
        this.orders = orders;
    }

    private List<E> current() {
        if (snapshot == null || version != Realm.store.version) {
            version = Realm.store.version;
            snapshot = query.run(sortFields, orders);
        }
        return snapshot;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    public E first() {
        return current().get(0);
    }

    public E last() {
        return current().get(size() - 1);
    }

    public E first(E defaultValue) {
        return isEmpty() ? defaultValue : first();
    }

    public E last(E defaultValue) {
        return isEmpty() ? defaultValue : last();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this);
    }

    public RealmResults<E> sort(String field, Sort order) {
        return new RealmResults<>(query, new String[]{field}, new Sort[]{order});
    }

    public boolean isLoaded() {
        return true;
    }

    public boolean isValid() {
        return !realm.isClosed();
    }

    public boolean deleteAllFromRealm() {
        realm.checkWrite();
        for (E object : new ArrayList<>(current())) {
            Realm.store.delete(object);
        }
        // This stub always gives true, even when nothing matched. Realm gives false when there was
        // no object to delete.
        return true;
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        // Realm throws IllegalStateException when the thread has no Looper. This stub registers
        // the listener on any thread.
        Realm.registrations.add(new Realm.Registration(this, listener));
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        Realm.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        Realm.removeListener(this, null);
    }
}
