package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for Realm Java's query (see Realm): conditions on fields (or linked fields such as
 * "imUser.imUserID") joined by AND, or() between them, beginGroup/endGroup for brackets.
 */
public class RealmQuery<E extends RealmObject> {

    interface Condition {
        boolean test(Object object);
    }

    /** A bracket: alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean test(Object object) {
            for (List<Condition> all : alternatives) {
                boolean ok = true;
                for (Condition condition : all) {
                    ok &= condition.test(object);
                }
                if (ok) {
                    return true;
                }
            }
            return false;
        }
    }

    final Realm realm;
    final Class<E> clazz;
    private final Group root = new Group();
    private final Deque<Group> open = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        open.push(root);
    }

    /** A query over the given results only. */
    RealmQuery(final RealmResults<E> results) {
        this(results.realm, results.query.clazz);
        add(new Condition() {
            @Override
            public boolean test(Object object) {
                return results.query.root.test(object);
            }
        });
    }

    private RealmQuery<E> add(Condition condition) {
        List<List<Condition>> alternatives = open.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(condition);
        return this;
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // Numbers compare by longValue here, so float and double values are cut to whole
            // numbers (1.2 matches 1.9) and an Integer matches a Long of the same value. Realm
            // compares float and double fields exactly.
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    private static long number(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : ((Number) value).longValue();
    }

    public RealmQuery<E> equalTo(final String field, final Object value) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                return same(Store.value(object, field), value);
            }
        });
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Integer value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Long value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> equalTo(String field, Boolean value) {
        return equalTo(field, (Object) value);
    }

    public RealmQuery<E> notEqualTo(final String field, final Object value) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                return !same(Store.value(object, field), value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String field, String value) {
        return notEqualTo(field, (Object) value);
    }

    public RealmQuery<E> notEqualTo(String field, Integer value) {
        return notEqualTo(field, (Object) value);
    }

    public RealmQuery<E> isNull(final String field) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                return Store.value(object, field) == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(final String field) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                return Store.value(object, field) != null;
            }
        });
    }

    public RealmQuery<E> isEmpty(final String field) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object value = Store.value(object, field);
                return value == null || value.toString().isEmpty();
            }
        });
    }

    public RealmQuery<E> isNotEmpty(final String field) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object value = Store.value(object, field);
                return value != null && !value.toString().isEmpty();
            }
        });
    }

    public RealmQuery<E> greaterThan(final String field, final Object value) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object own = Store.value(object, field);
                return own != null && number(own) > number(value);
            }
        });
    }

    public RealmQuery<E> lessThan(final String field, final Object value) {
        return add(new Condition() {
            @Override
            public boolean test(Object object) {
                Object own = Store.value(object, field);
                return own != null && number(own) < number(value);
            }
        });
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        add(group);
        open.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        open.pop();
        return this;
    }

    public RealmQuery<E> or() {
        open.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    /** The matching stored objects, in the order of the sort fields. */
    @SuppressWarnings("unchecked")
    List<E> run(final String[] sortFields, final Sort[] orders) {
        // Unlike Realm, which throws IllegalStateException when a query runs on a closed Realm or
        // on another thread than the Realm's own, this stub runs the query on any thread. It reads
        // the shared store even after the Realm is closed.
        List<E> found = new ArrayList<>();
        for (RealmObject object : Realm.store.all(clazz)) {
            if (root.test(object)) {
                found.add((E) object);
            }
        }
        if (sortFields.length > 0) {
            Collections.sort(found, new Comparator<E>() {
                @Override
                @SuppressWarnings({"rawtypes"})
                public int compare(E a, E b) {
                    for (int i = 0; i < sortFields.length; i++) {
                        Comparable x = (Comparable) Store.value(a, sortFields[i]);
                        Comparable y = (Comparable) Store.value(b, sortFields[i]);
                        int c = x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                        if (c != 0) {
                            return orders[i] == Sort.DESCENDING ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        return found;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, new String[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String field) {
        return findAllSorted(field, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String field, Sort order) {
        return new RealmResults<>(this, new String[]{field}, new Sort[]{order});
    }

    public RealmResults<E> findAllSorted(String field1, Sort order1, String field2, Sort order2) {
        return new RealmResults<>(this, new String[]{field1, field2}, new Sort[]{order1, order2});
    }

    public E findFirst() {
        List<E> found = run(new String[0], new Sort[0]);
        return found.isEmpty() ? null : found.get(0);
    }

    public long count() {
        return run(new String[0], new Sort[0]).size();
    }
}
