/*
 * Shows the given bookmarked messages in a dialog through MessageAdapter, marked as listed by
 * MainActivity. The adapter's context is wrapped so that starting MessagePreview first dismisses
 * the dialog; the Close button also dismisses it.
 */
package com.nortedor.npca.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;

import com.nortedor.npca.R;
import com.nortedor.npca.adapters.MessageAdapter;
import com.nortedor.npca.models.Message;

import java.util.ArrayList;

/**
 * Lists the user's bookmarked messages; one opens in MessagePreview.
 */
public class BookmarkDialog extends Dialog {
    public BookmarkDialog(Context context, ArrayList<Message> bookmarks, String userRole) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bookmarks);
        RecyclerView list = (RecyclerView) findViewById(R.id.rvBookmarks);
        list.setLayoutManager(new LinearLayoutManager(context));
        // A message opened from here may change, so the list closes rather than go stale.
        list.setAdapter(new MessageAdapter(bookmarks, new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                // Only startActivity is overridden; every other call goes to the wrapped context.
                dismiss();
                super.startActivity(intent);
            }
        }, userRole, "MainActivity"));
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
