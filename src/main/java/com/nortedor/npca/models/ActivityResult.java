package com.nortedor.npca.models;

import android.content.Intent;

/**
 * A picked file: its path and the intent it came back in.
 */
public class ActivityResult {
    private final String path;
    private final Intent data;

    public ActivityResult(String path, Intent data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public Intent getData() {
        return data;
    }
}
