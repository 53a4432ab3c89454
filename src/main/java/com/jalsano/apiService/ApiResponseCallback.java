package com.jalsano.apiService;

/**
 * The reply of one request, delivered on the main thread: the body (empty when the server sent none) with its
 * HTTP status, or the exception that stopped the request. Declared in Java so that implementers may take the
 * arguments as nullable or not; every client's ResponseCallback extends it.
 */
public interface ApiResponseCallback {
    void onSuccess(String response, int statusCode);

    void onFailure(Exception e);
}
