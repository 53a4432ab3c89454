/*
 * Stand-in for com.google.firebase.perf.network.FirebasePerfUrlConnection of com.google.firebase:firebase-perf
 * (not served here). The library wraps the connection to time it; the stand-in hands it back unchanged.
 */
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
