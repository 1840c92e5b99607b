package com.nortedor.npca.listeners;

/**
 * A screen whose group list can be reloaded, for instance after a group was saved.
 */
public interface CallbackProvider {
    void reloadData();
}
