/*
 * A title-less waiting dialog whose text can be set back to the default, and which can be closed
 * without first checking whether it is showing.
 */
package com.nortedor.npca.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.nortedor.npca.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
    }

    /**
     * Puts the waiting text back before the dialog is shown again.
     */
    public void reset() {
        ((TextView) findViewById(R.id.tvLoading)).setText(R.string.pleaseWait);
    }

    public void dismissLoading() {
        // The isShowing guard lets callers dismiss it from any path, even when it was never shown
        // or is already closed.
        if (isShowing()) dismiss();
    }
}
