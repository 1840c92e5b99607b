package com.nortedor.npca.listeners;

/**
 * Receives the answer of an ApiRequest, off the UI thread, with the tag the request was sent with.
 */
public interface ApiResponseListener {
    void onResponse(String response, String tag);

    void onError(String message, String tag);
}
