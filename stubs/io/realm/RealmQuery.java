/*
 * Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java): conditions on the objects of one class,
 * read from their fields by reflection.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Every equalTo condition must hold; each find call walks the class's whole stored list under
 * Realm.LOCK, where Realm queries its native table.
 */
public class RealmQuery<E extends RealmObject> {
    private final Store store;
    private final Class<E> type;
    private final List<Field> fields = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Store store, Class<E> type) {
        this.store = store;
        this.type = type;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        fields.add(Store.field(type, fieldName));
        values.add(value);
        return this;
    }

    public E findFirst() {
        List<E> found = find();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(find());
    }

    private List<E> find() {
        synchronized (Realm.LOCK) {
            List<E> found = new ArrayList<>();
            for (RealmObject o : store.table(type)) {
                boolean match = true;
                for (int i = 0; i < fields.size() && match; i++) match = Objects.equals(Store.get(fields.get(i), o), values.get(i));
                if (match) found.add(type.cast(o));
            }
            return found;
        }
    }
}
