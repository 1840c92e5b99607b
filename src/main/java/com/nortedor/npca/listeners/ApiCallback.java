package com.nortedor.npca.listeners;

/**
 * A screen whose message list can be reloaded from elsewhere.
 */
public interface ApiCallback {
    void refreshMessages();
}
