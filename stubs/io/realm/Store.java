/*
 * Part of the stand-in for Realm Java (see Realm.java): the objects of one configuration name, kept in memory,
 * one table per model class. A managed object is the stored instance itself; fields are read and written by
 * reflection.
 */
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each model class's managed objects in a plain list, so every query and primary-key lookup
 * scans it; managing, copying, JSON import and cancelled transactions all walk the same reflected
 * field lists, where Realm works on native tables.
 */
final class Store {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    private final Map<Class<?>, List<RealmObject>> tables = new LinkedHashMap<>();

    static Store named(String name) {
        return STORES.computeIfAbsent(name, n -> new Store());
    }

    List<RealmObject> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ArrayList<>());
    }

    /** The persisted fields of a model class: its own and its superclasses' up to RealmObject. */
    static List<Field> fields(Class<?> type) {
        return FIELDS.computeIfAbsent(type, t -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> c = t; c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            return fields;
        });
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> type) {
        for (Field f : fields(type)) if (f.isAnnotationPresent(PrimaryKey.class)) return f;
        return null;
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> type) {
        try {
            java.lang.reflect.Constructor<E> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an object of " + type.getName(), e);
        }
    }

    RealmObject find(Class<?> type, Object primaryKey) {
        Field key = primaryKey(type);
        for (RealmObject o : table(type)) if (Objects.equals(get(key, o), primaryKey)) return o;
        return null;
    }

    /** Stores the object; its null lists become empty lists, as a managed object's lists are never null. */
    <E extends RealmObject> E add(E object) {
        object.store = this;
        table(object.getClass()).add(object);
        fillLists(object);
        return object;
    }

    private static void fillLists(RealmObject object) {
        for (Field f : fields(object.getClass())) {
            if (f.getType() == RealmList.class && get(f, object) == null) set(f, object, new RealmList<>());
        }
    }

    <E extends RealmObject> E create(Class<E> type, Object primaryKeyValue) {
        Field key = primaryKey(type);
        if (key == null) throw new IllegalArgumentException("'" + type.getSimpleName() + "' has no primary key defined");
        if (find(type, primaryKeyValue) != null) throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
        E object = newInstance(type);
        set(key, object, primaryKeyValue);
        return add(object);
    }

    /** Removes the object and unlinks it from every stored object, as Realm does with a deleted row. */
    void remove(RealmObject object) {
        table(object.getClass()).removeIf(o -> o == object);
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject o : table) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v == object) set(f, o, null);
                    else if (v instanceof RealmList) ((RealmList<?>) v).removeIf(e -> e == object);
                }
            }
        }
        // The deleted object keeps its field values and becomes unmanaged, whereas a deleted Realm
        // object is invalid and throws when read.
        object.store = null;
    }

    /**
     * Objects cleared here stay readable as unmanaged objects with their values, whereas Realm's
     * deleteAll leaves the objects it deletes invalid.
     */
    void clear() {
        for (List<RealmObject> table : tables.values()) for (RealmObject o : table) o.store = null;
        tables.clear();
    }

    /**
     * copyToRealmOrUpdate: the stored object itself, or a stored copy of an unmanaged one (children
     * included); an object whose primary key is already stored updates that object instead.
     */
    @SuppressWarnings("unchecked")
    <E> E manage(E value, Map<Object, Object> done) {
        if (!(value instanceof RealmObject) || ((RealmObject) value).store == this) return value;
        Object copied = done.get(value);
        if (copied != null) return (E) copied;
        Class<?> type = value.getClass();
        Field key = primaryKey(type);
        // A class with no primary key gets a new stored copy here, whereas Realm's
        // copyToRealmOrUpdate throws IllegalArgumentException for such a class.
        RealmObject target = key == null ? null : find(type, get(key, value));
        boolean created = target == null;
        if (created) target = (RealmObject) newInstance(type);
        done.put(value, target);
        for (Field f : fields(type)) {
            Object v = get(f, value);
            if (v instanceof RealmList) {
                List<Object> items = new ArrayList<>();
                for (Object e : (RealmList<?>) v) items.add(manage(e, done));
                replaceList(f, target, items);
            } else {
                set(f, target, manage(v, done));
            }
        }
        if (created) add(target);
        return (E) target;
    }

    @SuppressWarnings("unchecked")
    private static void replaceList(Field f, Object target, List<Object> items) {
        RealmList<Object> list = (RealmList<Object>) get(f, target);
        if (list == null) set(f, target, list = new RealmList<>());
        list.clear();
        list.addAll(items);
    }

    /** At commit: unmanaged objects that stored objects link to or list are stored (or update by primary key). */
    @SuppressWarnings("unchecked")
    void adopt() {
        // Until this runs at commit, the stored object still holds the caller's unmanaged instance
        // and queries inside the transaction do not find it, whereas Realm stores linked objects
        // when they are assigned or added.
        Map<Object, Object> done = new IdentityHashMap<>();
        for (List<RealmObject> table : new ArrayList<>(tables.values())) {
            for (RealmObject o : new ArrayList<>(table)) {
                for (Field f : fields(o.getClass())) {
                    Object v = get(f, o);
                    if (v instanceof RealmList) {
                        RealmList<Object> list = (RealmList<Object>) v;
                        for (int i = 0; i < list.size(); i++) list.set(i, manage(list.get(i), done));
                    } else if (v instanceof RealmObject) {
                        set(f, o, manage(v, done));
                    }
                }
                fillLists(o);
            }
        }
    }

    /** copyFromRealm: an unmanaged deep copy. */
    @SuppressWarnings("unchecked")
    static <E> E detach(E value, Map<Object, Object> done) {
        // An unmanaged object is deep-copied here as well, whereas Realm's copyFromRealm throws
        // IllegalArgumentException for one.
        if (!(value instanceof RealmObject)) return value;
        Object copied = done.get(value);
        if (copied != null) return (E) copied;
        E copy = (E) newInstance(value.getClass());
        done.put(value, copy);
        for (Field f : fields(value.getClass())) {
            Object v = get(f, value);
            if (v instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object e : (RealmList<?>) v) list.add(detach(e, done));
                v = list;
            }
            set(f, copy, detach(v, done));
        }
        return copy;
    }

    /** createObjectFromJson (update false: a stored primary key fails) and createOrUpdateObjectFromJson. */
    @SuppressWarnings("unchecked")
    <E extends RealmObject> E fromJson(Class<E> type, JSONObject json, boolean update) throws JSONException {
        Field key = primaryKey(type);
        E object;
        if (key != null) {
            if (!json.has(key.getName())) {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field '" + key.getName() + "'.");
            }
            Object id = json.isNull(key.getName()) ? null : value(key.getType(), json.get(key.getName()));
            object = (E) find(type, id);
            if (object != null && !update) throw new IllegalArgumentException("Primary key value already exists: " + id);
            if (object == null) object = create(type, id);
        } else {
            object = add(newInstance(type));
        }
        for (Field f : fields(type)) {
            String name = f.getName();
            if (f == key || !json.has(name)) continue;
            Class<?> t = f.getType();
            if (json.isNull(name)) {
                if (t.isPrimitive()) throw new IllegalArgumentException("Trying to set non-nullable field '" + name + "' to null.");
                if (t == RealmList.class) replaceList(f, object, new ArrayList<>());
                else set(f, object, null);
            } else if (RealmObject.class.isAssignableFrom(t)) {
                set(f, object, fromJson((Class<E>) t, json.getJSONObject(name), update));
            } else if (t == RealmList.class) {
                Class<?> element = (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0];
                JSONArray array = json.getJSONArray(name);
                List<Object> items = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    if (RealmObject.class.isAssignableFrom(element)) items.add(fromJson((Class<E>) element, array.getJSONObject(i), update));
                    else items.add(array.isNull(i) ? null : value(element, array.get(i)));
                }
                replaceList(f, object, items);
            } else {
                set(f, object, value(t, json.get(name)));
            }
        }
        return object;
    }

    /** A JSON value as a field type, converted as org.json's typed getters convert it. */
    private static Object value(Class<?> t, Object json) throws JSONException {
        JSONObject holder = new JSONObject().put("v", json);
        if (t == String.class) return holder.getString("v");
        if (t == int.class || t == Integer.class) return holder.getInt("v");
        if (t == long.class || t == Long.class) return holder.getLong("v");
        if (t == double.class || t == Double.class) return holder.getDouble("v");
        if (t == float.class || t == Float.class) return (float) holder.getDouble("v");
        if (t == boolean.class || t == Boolean.class) return holder.getBoolean("v");
        throw new IllegalArgumentException("Unsupported field type: " + t.getName());
    }

    /** Takes the state of every stored object; the returned action puts it back (a cancelled transaction). */
    Runnable snapshot() {
        Map<Class<?>, List<RealmObject>> before = new LinkedHashMap<>();
        Map<RealmObject, Object[]> values = new IdentityHashMap<>();
        for (Map.Entry<Class<?>, List<RealmObject>> table : tables.entrySet()) {
            before.put(table.getKey(), new ArrayList<>(table.getValue()));
            for (RealmObject o : table.getValue()) {
                List<Field> fields = fields(o.getClass());
                Object[] saved = new Object[fields.size() * 2];
                for (int i = 0; i < fields.size(); i++) {
                    saved[2 * i] = get(fields.get(i), o);
                    if (saved[2 * i] instanceof RealmList) saved[2 * i + 1] = new ArrayList<>((RealmList<?>) saved[2 * i]);
                }
                values.put(o, saved);
            }
        }
        return () -> {
            clear();
            tables.putAll(before);
            values.forEach((o, saved) -> {
                o.store = this;
                List<Field> fields = fields(o.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), o, saved[2 * i]);
                    if (saved[2 * i + 1] != null) replaceList(fields.get(i), o, (List<Object>) saved[2 * i + 1]);
                }
            });
        };
    }
}
