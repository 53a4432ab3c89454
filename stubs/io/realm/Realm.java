/*
 * Stand-in for Realm Java (io.realm:realm-android-library), the app's local database. The served library cannot
 * run on a desktop JVM: it needs its Gradle bytecode transformer and Android-only native libraries. This keeps
 * the objects in memory, one store per configuration name, for as long as the process lives, with the members
 * the app calls:
 * - a managed object is the stored instance itself (Realm hands out live proxies); queries compare fields read
 *   by reflection; findAll gives a snapshot;
 * - a transaction that throws is cancelled: every stored object gets its fields and lists back;
 * - at commit, unmanaged objects that a stored object links to or lists are stored too, updating the stored
 *   object with the same primary key (as RealmList.add and link setters do in Realm);
 * - executeTransactionAsync runs the transaction at once, under the one lock, and posts its success or error
 *   callback to the calling thread's Looper (run at once on a thread without one).
 */
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Realm {
    /** Guards every store: transactions, queries and deletes run one at a time. */
    static final Object LOCK = new Object();

    private static RealmConfiguration defaultConfiguration;

    private final Store store;

    private Realm(RealmConfiguration configuration) {
        store = Store.named(configuration.getRealmFileName());
    }

    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(defaultConfiguration);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (LOCK) {
            Runnable cancel = store.snapshot();
            try {
                transaction.execute(this);
                store.adopt();
            } catch (Throwable e) {
                cancel.run();
                throw e;
            }
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
        Runnable callback;
        try {
            executeTransaction(transaction);
            callback = onSuccess == null ? null : onSuccess::onSuccess;
        } catch (Throwable e) {
            callback = onError == null ? null : () -> onError.onError(e);
        }
        if (callback == null) return;
        if (Looper.myLooper() != null) new Handler(Looper.myLooper()).post(callback);
        else callback.run();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz, Object primaryKeyValue) {
        synchronized (LOCK) {
            return store.create(clazz, primaryKeyValue);
        }
    }

    public <E extends RealmObject> E createObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, false);
    }

    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        return fromJson(clazz, json, true);
    }

    private <E extends RealmObject> E fromJson(Class<E> clazz, JSONObject json, boolean update) {
        if (json == null) return null;
        synchronized (LOCK) {
            try {
                return store.fromJson(clazz, json, update);
            } catch (JSONException e) {
                throw new IllegalArgumentException("Could not map JSON", e);
            }
        }
    }

    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (LOCK) {
            return store.manage(object, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        synchronized (LOCK) {
            return Store.detach(realmObject, new IdentityHashMap<>());
        }
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> realmObjects) {
        synchronized (LOCK) {
            IdentityHashMap<Object, Object> done = new IdentityHashMap<>();
            List<E> copies = new ArrayList<>();
            for (E o : realmObjects) copies.add(Store.detach(o, done));
            return copies;
        }
    }

    public void deleteAll() {
        synchronized (LOCK) {
            store.clear();
        }
    }
}
