/*
 * Shows the messages of one group, passed in the intent as a serialized GroupInfo, and offers
 * posting a message, adding a sub-group and adding members. loadMessages sends a GET through
 * ApiRequest with this activity as listener. The request is tagged getMessageList on the first
 * load and updateMessageList on pull-to-refresh or refreshMessages. onResponse parses the answer
 * and binds a new MessageAdapter on the UI thread. Add-group and join-member taps first show a
 * ConfirmDialog, whose tag comes back to onConfirm.
 */
package com.nortedor.npca.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.MessageAdapter;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.GroupFormDialog;
import com.nortedor.npca.dialogs.ConfirmDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiCallback;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.listeners.DialogResultListener;
import com.nortedor.npca.models.ActivityResult;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.utilities.ActivityResultParser;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupMessageList extends AppCompatActivity implements View.OnClickListener, DialogResultListener, ApiResponseListener, ApiCallback, CallbackProvider {
    private static final Logger logger = Logger.getLogger(GroupMessageList.class);
    protected TextView toolbarTitle;
    protected Toolbar toolbar;
    protected RecyclerView messageList;
    protected ImageView postMessageButton;
    protected SwipeRefreshLayout refreshLayout;
    protected LinearLayout createGroupLayout;
    protected LinearLayout joinMemberLayout;
    protected TextView noMessageText;
    /**
     * Overwritten by each new screen of this type in onCreate. It lets code elsewhere reach
     * refreshMessages without holding this activity.
     */
    public static ApiCallback instance;
    private MessageAdapter messageAdapter;
    /**
     * Replaced by a newly parsed list on each successful answer. It must be non-null before the
     * first answer, because onResponse clears it before parsing.
     */
    private ArrayList<Message> messages;
    /**
     * Read from the intent in onCreate. Its id goes into each request and intent here, and its
     * role decides whether posting is offered.
     */
    private GroupInfo groupInfo;
    private LoadingDialog progressDialog;

    private void loadMessages(String action) {
        // Every load, including pull-to-refresh and refreshMessages, shows the same reused
        // non-cancelable dialog.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(this);
        } else {
            progressDialog.reset();
        }

        progressDialog.setCancelable(false);
        progressDialog.show();

        String url = AppConstants.messageListUrl;

        // The user, group and company ids travel as headers. This method checks none of them, so
        // currentUser and groupInfo must already be set.
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("groupid", groupInfo.getId())
                .addHeader("companyid", AppConstants.companyId)
                .get().build();

        // The action tag comes back unchanged to onResponse and decides how the answer is shown.
        new ApiRequest().execute(request, GroupMessageList.this, action);
    }

    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlGroupMessageLayout);
        createGroupLayout = (LinearLayout) findViewById(R.id.llCreateGroup);
        joinMemberLayout = (LinearLayout) findViewById(R.id.llJoinMember);
        noMessageText = (TextView) findViewById(R.id.tvNoMessage);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ToolbarStyler.style(toolbar);

        messageList = (RecyclerView) findViewById(R.id.rv_messageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        messageList.setLayoutManager(layoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());
        postMessageButton = (ImageView) findViewById(R.id.ivPostMessage);

        postMessageButton.setOnClickListener(this);
        findViewById(R.id.rlAddGroup).setOnClickListener(this);
        findViewById(R.id.rlJoinMember).setOnClickListener(this);
    }

    @Override
    public void onResponse(final String responseString, final String action) {
        // The spinner and loader end first, whatever the body holds.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
            }
        });

        // A body containing the text 404 Not Found gets an alert instead of JSON parsing.
        if (responseString.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String errorMessage = getResources().getString(R.string.error_message404);
                    new AlertMessageDialog(GroupMessageList.this, title, errorMessage).show();
                }
            });
        } else {
            try {
                JSONObject responseData = new JSONObject(responseString);
                // A statusCode of 0 means success, and any other value shows a toast. If the field
                // is missing, getInt throws and control lands in the catch below.
                int statusCode = responseData.getInt("statusCode");

                if (statusCode == 0) {
                    if (action.equals("getMessageList")) {
                        messages.clear();
                        messages = new JsonParser().parseMessages(responseString);
                        // On the first load, an empty result hides the whole refresh layout, list
                        // and refresh gesture included, and shows the no-message text instead.
                        if (messages.size() > 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Each answer builds a new adapter rather than updating the
                                    // old one. The adapter receives the lowercased group role and
                                    // this screen's name.
                                    messageAdapter = new MessageAdapter(messages, GroupMessageList.this, groupInfo.getRole().toLowerCase(), "GroupMessageList");
                                    messageList.setAdapter(messageAdapter);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    noMessageText.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else if (action.equals("updateMessageList")) {
                        // The update path rebinds the adapter even for an empty result, then shows
                        // the no-message text for an empty result and the list otherwise.
                        messages.clear();
                        messages = new JsonParser().parseMessages(responseString);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                messageAdapter = new MessageAdapter(messages, GroupMessageList.this, groupInfo.getRole().toLowerCase(), "GroupMessageList");
                                messageList.setAdapter(messageAdapter);
                                noMessageText.setVisibility(messages.size() == 0 ? View.VISIBLE : View.GONE);
                                refreshLayout.setVisibility(messages.size() == 0 ? View.GONE : View.VISIBLE);
                            }
                        });
                    }
                } else {
                    // A non-zero statusCode, for either action, shows this toast and leaves the
                    // earlier list on screen.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupMessageList.this, "No Message Found.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                // A malformed body is only printed as a stack trace. The loader was already
                // dismissed above, so the screen simply keeps its previous state.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(final String message, String tag) {

        // Ends the spinner and loader and shows the error text, leaving the current list as it is.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
                Toast.makeText(GroupMessageList.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConfirm(String response, String action) {
        // Only a yes answer does anything, and the tag says which confirmation it answers.
        // Add-group opens the group form with this group as parent. Join-member opens member
        // joining for this group with its id, name and logo URL.
        if (response.equals("yes")) {
            if (action.equals("confirmForAddNewGroup")) {
                final GroupFormDialog groupFormDialog = new GroupFormDialog(GroupMessageList.this, GroupMessageList.this, false, new GroupInfo(), groupInfo.getId());
                groupFormDialog.setCancelable(true);
                groupFormDialog.show();
            } else if (action.equals("confirmForJoinMember")) {
                Intent intent = new Intent(GroupMessageList.this, JoinMemberAtGroupActivity.class);
                intent.putExtra("groupId", groupInfo.getId());
                intent.putExtra("groupName", groupInfo.getName());
                intent.putExtra("groupLogoUrl", groupInfo.getLogoUrl());
                startActivity(intent);
            }
        }
    }

    /**
     * Does nothing on this screen. Message reloads go through refreshMessages.
     */
    @Override
    public void reloadData() {

    }

    @Override
    public void refreshMessages() {
        // Reloads through the update path, so an empty result shows the no-message text and a
        // non-empty one brings the list back.
        loadMessages("updateMessageList");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ActivityResultParser parser = new ActivityResultParser();
        // Parses the result and passes it to the handler held in GroupFormDialog's static field,
        // if one is set.
        ActivityResult r = parser.parse(requestCode, resultCode, intent, this);
        if (GroupFormDialog.resultHandler != null) {
            GroupFormDialog.resultHandler.handleResult(r);
        }
    }

    @Override
    public void onClick(View v) {
        // Posting goes straight to AddMessage with a slide-in animation. Add-group and join-member
        // first ask for confirmation.
        switch (v.getId()) {
            case R.id.ivPostMessage:
                Intent intent = new Intent(getApplicationContext(), AddMessage.class);
                intent.putExtra("groupName", groupInfo.getName());
                intent.putExtra("groupId", groupInfo.getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.rlAddGroup:
                // The prompt is a string resource followed by the group name.
                String thisMessage = getResources().getString(R.string.confirmationForAddNewGroup) + groupInfo.getName();
                final ConfirmDialog confirmDialog = new ConfirmDialog(this, "showYesButton", "confirmForAddNewGroup", "Alert!", thisMessage, this);
                confirmDialog.show();

                break;
            case R.id.rlJoinMember:
                String message = getResources().getString(R.string.confirmationForJoinMember) + groupInfo.getName() + " group.";
                final ConfirmDialog joinMemberDialog = new ConfirmDialog(this, "showYesButton", "confirmForJoinMember", "Alert!", message, this);
                joinMemberDialog.show();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_group_message_list);
        instance = this;

        initViews();
        new ToolbarSetup().setup(this, toolbar, logger);
        Intent intent = getIntent();

        // Without the groupInfo extra the field stays null and the role check below fails, so
        // callers must pass it.
        if (intent.hasExtra("groupInfo"))
            groupInfo = (GroupInfo) intent.getSerializableExtra("groupInfo");

        // The role is compared in lowercase. Example: Admin or InCharge shows the post button, and
        // any other role hides it.
        if(groupInfo.getRole().toLowerCase().equals("admin") || groupInfo.getRole().toLowerCase().equals("incharge")) {
            postMessageButton.setVisibility(View.VISIBLE);
        } else {
            postMessageButton.setVisibility(View.GONE);
        }

        // Created before loadMessages, because onResponse clears this list before parsing into a
        // new one.
        messages = new ArrayList<>();
        loadMessages("getMessageList");

        toolbarTitle.setText(groupInfo.getName());

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                // Pull-to-refresh uses the update path, which also restores the list view after an
                // earlier empty result.
                loadMessages("updateMessageList");
            }
        });
    }
}
