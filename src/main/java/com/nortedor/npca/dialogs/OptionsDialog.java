/*
 * A ListenerHolder whose extra button starts the image picker. The screen routes the answer back
 * through handleResult, which closes the dialog and forwards the result.
 */
package com.nortedor.npca.dialogs;

import android.app.Activity;
import android.view.View;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.RefreshListener;
import com.nortedor.npca.models.ActivityResult;

/**
 * Lets the user pick a profile picture; the picked one goes to the listener.
 */
public class OptionsDialog extends ListenerHolder {
    private final RefreshListener listener;

    public OptionsDialog(Activity activity, RefreshListener listener) {
        super(activity, R.layout.dialog_options);
        this.listener = listener;
        findViewById(R.id.btnPickPicture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();
            }
        });
    }

    @Override
    public void handleResult(ActivityResult result) {
        // The result is forwarded even for a cancelled pick, whose path is null, so the listener
        // must check it.
        resultHandler = null;
        dismiss();
        listener.onResultReceived(result);
    }
}
