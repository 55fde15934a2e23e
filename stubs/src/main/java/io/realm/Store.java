package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm Java's storage (see Realm): the objects of every model, in memory, one
 * table a class, keyed by the primary key when the model has one. A linked object is stored in
 * its own table and the link points at the stored one.
 */
final class Store {

    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    /** Counts the committed writes, so live results know when to read again. */
    volatile long version;

    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private LinkedHashMap<Object, RealmObject> table(Class<?> clazz) {
        LinkedHashMap<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    synchronized List<RealmObject> all(Class<?> clazz) {
        return new ArrayList<>(table(clazz).values());
    }

    synchronized boolean contains(RealmObject object) {
        return table(object.getClass()).containsValue(object);
    }

    /** Stores the object's values (and its linked objects') and returns the stored object. */
    synchronized RealmObject upsert(RealmObject source) {
        try {
            Class<?> clazz = source.getClass();
            Field pk = primaryKey(clazz);
            LinkedHashMap<Object, RealmObject> table = table(clazz);
            Object key = pk == null ? null : pk.get(source);
            if (pk != null && key == null) {
                throw new IllegalArgumentException("no primary key in " + clazz.getSimpleName());
            }
            RealmObject target = source.managed && table.containsValue(source) ? source : key == null ? null : table.get(key);
            if (target == null) {
                target = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                target.managed = true;
                table.put(key == null ? new Object() : key, target);
            }
            for (Field field : fields(clazz)) {
                Object value = field.get(source);
                field.set(target, value instanceof RealmObject ? upsert((RealmObject) value) : value);
            }
            return target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized void delete(RealmObject object) {
        table(object.getClass()).values().remove(object);
        version++;
    }

    synchronized void deleteAll(Class<?> clazz) {
        table(clazz).clear();
        version++;
    }

    /** A copy of the object that is not stored, with copies of its linked objects. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source) {
        try {
            Object copy = source.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(source.getClass())) {
                Object value = field.get(source);
                field.set(copy, value instanceof RealmObject ? copy(value) : value);
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value of a field, or of a linked object's field for a path such as "imUser.imUserID". */
    static Object value(Object object, String path) {
        try {
            Object value = object;
            for (String name : path.split("\\.")) {
                if (value == null) {
                    return null;
                }
                Field field = null;
                for (Field f : fields(value.getClass())) {
                    if (f.getName().equals(name)) {
                        field = f;
                    }
                }
                if (field == null) {
                    throw new IllegalArgumentException("no field " + path + " in " + object.getClass().getSimpleName());
                }
                value = field.get(value);
            }
            return value;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
