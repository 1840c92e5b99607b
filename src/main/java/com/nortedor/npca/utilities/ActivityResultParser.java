package com.nortedor.npca.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nortedor.npca.models.ActivityResult;

/**
 * Turns the answer of a picker into an ActivityResult; the path is null unless a file was picked.
 */
public class ActivityResultParser {
    public ActivityResult parse(int requestCode, int resultCode, Intent data, Context context) {
        String path = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            path = data.getData().toString();
        }
        return new ActivityResult(path, data);
    }
}
