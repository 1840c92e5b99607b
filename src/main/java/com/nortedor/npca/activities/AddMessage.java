/*
 * Posts a message to one group. onCreate resolves the group id and name from the intent. onClick
 * validates the text and sends a form POST through RequestActivity.send. onAccepted closes the
 * screen and asks the message lists that are still alive to reload. groupId is set once in
 * onCreate and read in onClick for the request header.
 */
package com.nortedor.npca.activities;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nortedor.npca.R;
import com.nortedor.npca.listeners.ApiCallback;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;

import org.json.JSONObject;

/**
 * Posts a message to the group given as "groupInfo", or as "groupId" and "groupName"; the message
 * lists still open then reload.
 */
public class AddMessage extends RequestActivity implements View.OnClickListener {
    private EditText messageInput;
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarStyler.style(toolbar);
        new ToolbarSetup().setup(this, toolbar, Logger.getLogger(AddMessage.class));
        String groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        // A GroupInfo extra takes precedence over the separate id and name extras and overrides
        // both.
        if (getIntent().hasExtra("groupInfo")) {
            GroupInfo group = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
            groupName = group.getName();
            groupId = group.getId();
        }
        ((TextView) findViewById(R.id.toolbar_title)).setText(groupName);
        messageInput = (EditText) findViewById(R.id.edtMessage);
        findViewById(R.id.btnSend).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String text = messageInput.getText().toString().trim();
        // Text made only of whitespace trims to empty and is rejected with an inline error, and
        // nothing is sent.
        if (text.isEmpty()) {
            messageInput.setError(getString(R.string.enterMessage));
            return;
        }
        Request request = new Request.Builder()
                .url(AppConstants.addMessageUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("groupid", groupId)
                .addHeader("companyid", AppConstants.companyId)
                .post(new FormEncodingBuilder().add("message", text).build())
                .build();
        send(request, "addMessage");
    }

    @Override
    protected void onAccepted(JSONObject answer) {
        Toast.makeText(this, answer.optString("message"), Toast.LENGTH_LONG).show();
        // Reports success to whichever screen started this one for a result.
        setResult(RESULT_OK);
        finish();
        // Any of these three static references may be null or may point at a destroyed activity,
        // and only the live ones are refreshed. Each entry is cast to Activity so that isDestroyed
        // can be checked.
        for (ApiCallback screen : new ApiCallback[]{MainActivity.activeListener, GroupMessageList.instance, SubGroupActivity.current}) {
            if (screen != null && !((Activity) screen).isDestroyed()) screen.refreshMessages();
        }
    }
}
