/*
 * Stand-in for Realm Java's io.realm.RealmResults (see Realm.java): the objects a query found, as a snapshot
 * (Realm's results are live).
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {
    RealmResults(List<E> found) {
        super(found);
    }
}
