/*
 * Stand-in for Realm Java's io.realm.RealmObject (see Realm.java): the base class of the models. An object is
 * managed while it sits in a store.
 */
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while unmanaged. Transient, so Gson and the store's field walk skip it. */
    transient Store store;

    /** Removes this object from its store and from every list and link that refers to it. */
    public final void deleteFromRealm() {
        synchronized (Realm.LOCK) {
            if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
            store.remove(this);
        }
    }
}
