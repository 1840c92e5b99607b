/*
 * Turns the two buttons of AlertMessageDialog's layout into a yes/no pair. Each button closes the
 * dialog and reports its answer to the DialogResultListener, together with the action string given
 * here, so one listener can tell several confirmations apart.
 */
package com.nortedor.npca.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.DialogResultListener;

/**
 * Asks a question and answers the listener "yes" or "no" with the action it was opened for. The
 * yes button shows only for buttonVisibility "showYesButton".
 */
public class ConfirmDialog extends AlertMessageDialog {
    public ConfirmDialog(Context context, String buttonVisibility, final String action, String title, String message,
                         final DialogResultListener listener) {
        super(context, title, message);
        Button yes = (Button) findViewById(R.id.btnYes);
        Button no = (Button) findViewById(R.id.btnNo);
        yes.setText(R.string.yes);
        // Any other buttonVisibility value, null included, hides yes and leaves only no. Calling
        // equals on the literal means a null value needs no check.
        yes.setVisibility("showYesButton".equals(buttonVisibility) ? View.VISIBLE : View.GONE);
        no.setVisibility(View.VISIBLE);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, so anything the listener opens
                // is not covered by it.
                dismiss();
                listener.onConfirm("yes", action);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm("no", action);
            }
        });
    }
}
