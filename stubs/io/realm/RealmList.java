/*
 * Stand-in for Realm Java's io.realm.RealmList (see Realm.java): a plain list; unmanaged objects in the list of a
 * managed object are stored when the transaction commits, as RealmList.add stores them in Realm.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> {
    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }

    /** Deletes the managed objects of this list from their store and empties the list. */
    public boolean deleteAllFromRealm() {
        synchronized (Realm.LOCK) {
            boolean deleted = !isEmpty();
            for (Object o : new ArrayList<>(this)) {
                if (o instanceof RealmObject && ((RealmObject) o).store != null) ((RealmObject) o).deleteFromRealm();
            }
            clear();
            return deleted;
        }
    }
}
