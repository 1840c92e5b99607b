/*
 * Builds a dialog without a title bar from the shared message layout, fills in the title and
 * message, hides the No button and makes Yes simply dismiss.
 */
package com.nortedor.npca.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.nortedor.npca.R;

/**
 * A title, a message and an OK button; also the frame of ConfirmDialog.
 */
public class AlertMessageDialog extends Dialog {
    public AlertMessageDialog(Context context, String title, String message) {
        super(context);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message);
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        ((TextView) findViewById(R.id.tvMessage)).setText(message);
        // The layout holds both buttons, but a one-answer alert needs only Yes.
        findViewById(R.id.btnNo).setVisibility(View.GONE);
        findViewById(R.id.btnYes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
