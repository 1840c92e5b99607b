/*
 * A title-less dialog with one input. It passes the trimmed, non-empty number to the
 * RefreshListener and closes, while an empty entry only marks the field with an error.
 */
package com.nortedor.npca.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.RefreshListener;

/**
 * Asks a user who has no mobile number for one.
 */
public class MobileNumberDialog extends Dialog {
    public MobileNumberDialog(Context context, final RefreshListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_mobile_number);
        final EditText input = (EditText) findViewById(R.id.edtMobileNo);
        findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only trimming is done and the format is not checked, so any text that is not
                // blank is passed on.
                String number = input.getText().toString().trim();
                if (number.isEmpty()) {
                    input.setError(getContext().getString(R.string.enterMobileNumber));
                } else {
                    // Dismissed before the callback, so the listener runs with the dialog already
                    // closed.
                    dismiss();
                    listener.onMobileNumberEntered(number);
                }
            }
        });
    }
}
