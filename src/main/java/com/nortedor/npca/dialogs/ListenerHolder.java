package com.nortedor.npca.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.nortedor.npca.R;
import com.nortedor.npca.models.ActivityResult;

/**
 * A dialog with a cancel button that asks for a picture and waits for it: the screen hands the
 * picker's answer to resultHandler in its onActivityResult.
 */
public abstract class ListenerHolder extends Dialog {
    public static ListenerHolder resultHandler;
    protected final Activity activity;

    public ListenerHolder(Activity activity, int layout) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void pickPicture() {
        resultHandler = this;
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
    }

    public abstract void handleResult(ActivityResult result);
}
