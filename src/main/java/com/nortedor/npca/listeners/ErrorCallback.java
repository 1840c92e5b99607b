/*
 * A single hook that the implementer runs when a retry is asked for.
 */
package com.nortedor.npca.listeners;

public interface ErrorCallback {
    void onRetry();
}
