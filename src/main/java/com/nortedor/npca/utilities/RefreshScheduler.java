/*
 * Runs a repeating task on the main thread's Handler. start replaces any schedule that is running,
 * and stop cancels it.
 */
package com.nortedor.npca.utilities;

import android.os.Handler;
import android.os.Looper;

import com.nortedor.npca.listeners.RefreshListener;

/**
 * Reloads a screen's messages every given number of seconds until stopped.
 */
public class RefreshScheduler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;

    public void start(final RefreshListener listener, final int seconds) {
        // Cancelling first means a second start never leaves two loops posting.
        stop();
        task = new Runnable() {
            @Override
            public void run() {
                listener.reloadMessages();
                // The task posts itself again after each reload. With seconds = 30, each run is
                // followed by a 30000 ms wait.
                handler.postDelayed(this, seconds * 1000L);
            }
        };
        handler.postDelayed(task, seconds * 1000L);
    }

    public void stop() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }
}
