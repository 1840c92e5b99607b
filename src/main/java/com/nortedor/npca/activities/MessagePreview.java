/*
 * Shows one message passed in through the launching Intent and lets the user delete it, bookmark
 * or unbookmark it, and open its details. onCreate fills the views from the Message and may start
 * a read-status request. Clicks either call the server at once or open a ConfirmDialog whose
 * answer comes back through onConfirm. Every server call goes through ApiRequest with a callback
 * key, and onResponse uses that key to pick the matching UI update and to refresh the list screen
 * named by the previousClassName extra. The messageInfo field is shared by all of these steps and
 * is updated locally after bookmark changes.
 */
package com.nortedor.npca.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.MessageAssetAdapter;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.ConfirmDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.dialogs.MessageInfoDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.DialogResultListener;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AvatarColorHelper;
import com.nortedor.npca.utilities.DateFormatter;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.NameInitialsHelper;
import com.nortedor.npca.utilities.NetworkChecker;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, dialog-result and API-response listener, so every callback
 * arrives here and is told apart by view id or callback key.
 */
public class MessagePreview extends AppCompatActivity implements View.OnClickListener, DialogResultListener, ApiResponseListener {

    protected RecyclerView assetList;
    protected ImageView profilePic, bookmarkIcon;
    protected TextView shortProfileName;
    protected TextView groupName, messageSubTitle, dateTime, toolbarTitle;
    protected TextView posterName;
    protected LinearLayout infoLayout;
    protected Toolbar toolbar;
    protected RelativeLayout deleteButton,bookmarkLayout;

    /**
     * One span makes the GridLayoutManager lay the message assets out in a single column.
     */
    int spanCount = 1;
    MessageAssetAdapter assetAdapter;
    AvatarColorHelper colorHelper;
    NameInitialsHelper initialsHelper;
    /**
     * Read from the "messageInfo" extra; later steps in onCreate dereference it unconditionally,
     * so the screen must be launched with that extra.
     */
    Message messageInfo;
    protected TextView trashIcon;
    private LoadingDialog loadingDialog;
    /**
     * previousClassName names the screen that opened this one and selects which lists are
     * refreshed after a server change; role defaults to empty, so no admin-only sections are shown
     * unless a role is passed.
     */
    private String previousClassName, role = "";
    private LinearLayout deleteLayout;
    private boolean isReadMessage;
    private Logger logger = Logger.getLogger(MessagePreview.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_preview);
        // initViews must run first because every later step in onCreate writes to the view fields
        // it fills.
        initViews();

        ToolbarSetup toolbarSetup = new ToolbarSetup();
        toolbarSetup.setup(this, toolbar, logger);

        initialsHelper = new NameInitialsHelper();
        colorHelper = new AvatarColorHelper();

        if (getIntent().hasExtra("messageInfo"))
            messageInfo = (Message) getIntent().getSerializableExtra("messageInfo");

        if (getIntent().hasExtra("role")) {
            // Lowercasing lets "Admin" and "admin" both match the checks below.
            role = getIntent().getStringExtra("role").toLowerCase();
            if (role != null)
                if (role.equals("admin") || role.equals("incharge")) {
                    infoLayout.setVisibility(View.VISIBLE);
                    deleteLayout.setVisibility(View.VISIBLE);
                }
        }

        if (getIntent().hasExtra("previousClassName"))
            previousClassName = getIntent().getStringExtra("previousClassName");

        if (getIntent().hasExtra("isReadMessage"))
            isReadMessage = getIntent().getBooleanExtra("isReadMessage", false);

        // The poster name, its initials and a color from AvatarColorHelper fill the avatar only
        // when a name is present; an empty name leaves those views untouched.
        if (messageInfo.getPosterName().length() > 0) {
            posterName.setText(messageInfo.getPosterName());
            shortProfileName.setText(initialsHelper.getInitials(messageInfo.getPosterName()));
            shortProfileName.setTextColor(getResources().getColor(colorHelper.getAvatarColor()));
        }

        messageSubTitle.setText(messageInfo.getSubTitle());
        assetList.setLayoutManager(new GridLayoutManager(this, spanCount));
        assetAdapter = new MessageAssetAdapter(messageInfo.getAssets(), this);
        assetList.setAdapter(assetAdapter);

        // A null date leaves the date text as laid out.
        if (messageInfo.getDateTime() != null) {
            DateFormatter formatter = new DateFormatter();
            dateTime.setText(formatter.format(messageInfo.getDateTime()));
        }

        groupName.setText(messageInfo.getGroupName());
        // Glide shows a half-size thumbnail first, then loads the full picture into the same view.
        Glide.with(this).load(messageInfo.getProfilePicUrl()).thumbnail(0.5f).into(profilePic);

        // only the sender may delete the message
        if (!AppConstants.currentUser.getUserId().equals(messageInfo.getSenderId())) {
            deleteButton.setVisibility(View.GONE);
            trashIcon.setVisibility(View.GONE);
        }

        // A read receipt is sent only for unread messages and only when online; offline, nothing
        // is sent and no retry is scheduled here.
        if (!messageInfo.isRead())
            if (new NetworkChecker(this).isConnected())
                markAsRead();

        // The filled icon and blue circle mark an existing bookmark; the unbookmarked look comes
        // from the layout and is restored in the "unBookmark" response.
        if(messageInfo.isBookmarked()){
            bookmarkIcon.setImageResource(R.drawable.bookmark);
            bookmarkLayout.setBackgroundResource(R.drawable.solid_blue_circle_with_white_stroke);
        }
    }

    /**
     * Sends an HTTP DELETE with the user and message ids as headers and no body; the result
     * reaches onResponse under the "deleteMessage" key, where the loading dialog is dismissed.
     */
    private void deleteMessage(String messageId) {
        showLoading();
        Request request = new Request.Builder()
                .url(AppConstants.deleteMessageUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("messageid", messageId)
                .delete()
                .build();
        new ApiRequest().execute(request, this, "deleteMessage");
    }

    /**
     * The dialog can't be dismissed by back press or an outside touch, so the user must answer;
     * the answer and callBackKey come back through onConfirm.
     */
    private void showConfirmDialog(String titleText, String message, String buttonVisibility, String callBackKey) {
        ConfirmDialog dialog = new ConfirmDialog(this, buttonVisibility, callBackKey, titleText, message, this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Posts the new bookmark state as form fields, where "" + isBookmarked gives "true" or
     * "false"; the caller passes "updateBookmark" or "unBookmark", which picks the branch in
     * onResponse.
     */
    private void updateBookmarkStatus(String messageId, boolean isBookmarked, String callBackKey) {
        showLoading();
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("messageId", messageId);
        body.add("bookmarkStatus", "" + isBookmarked);
        Request request = new Request.Builder()
                .url(AppConstants.updateBookmarkUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .post(body.build()).build();
        new ApiRequest().execute(request, this, callBackKey);
    }

    /**
     * Binds the views and wires clicks for delete, bookmark and information; those three ids are
     * the only cases onClick handles.
     */
    private void initViews() {

        toolbarTitle = findViewById(R.id.toolbar_title);
        toolbar = findViewById(R.id.toolbar);
        profilePic = findViewById(R.id.ivProfilePic);
        groupName = findViewById(R.id.tvGroupName);
        dateTime = findViewById(R.id.tvDateTime);
        shortProfileName = findViewById(R.id.tvShortProfileName);
        infoLayout = findViewById(R.id.llInfo);
        deleteButton = findViewById(R.id.rlDelete);
        trashIcon = findViewById(R.id.tvTrash);
        bookmarkIcon = findViewById(R.id.ivBookMark);
        bookmarkLayout = findViewById(R.id.rlBookMark);
        deleteLayout = findViewById(R.id.llDelete);

        setSupportActionBar(toolbar);
        // Hides the built-in title and shows an up arrow; the null check covers the case where no
        // action bar was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ToolbarStyler.style(toolbar);
        posterName = findViewById(R.id.tvPosterName);

        messageSubTitle = findViewById(R.id.tvMessageSubTitle);
        assetList = findViewById(R.id.rvMessageAsset);

        deleteButton.setOnClickListener(this);
        findViewById(R.id.rlBookMark).setOnClickListener(this);
        findViewById(R.id.rlInformation).setOnClickListener(this);

    }

    /**
     * Reuses one LoadingDialog across requests, resetting it on reuse. It is made non-cancelable,
     * so it stays up until onResponse or onError dismisses it.
     */
    private void showLoading() {
        if (loadingDialog == null)
            loadingDialog = new LoadingDialog(this);
        else loadingDialog.reset();
        loadingDialog.setCancelable(false);
        loadingDialog.show();

    }

    private void markAsRead() {
        // the request needs a body, its content is ignored
        FormEncodingBuilder body = new FormEncodingBuilder();
        body.add("fakeKey", "fakeKey");
        // Marks the message as read through a POST with the user and message id headers; no
        // loading dialog is shown, and the reply arrives under "setMessageReadStatus".
        Request request = new Request.Builder()
                .url(AppConstants.messageReadStatusUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("messageid", messageInfo.getMessageId())
                .post(body.build()).build();
        new ApiRequest().execute(request, this, "setMessageReadStatus");
    }

    /**
     * Acts only on a "yes" answer: "confirmForDeleteMsg" leads to a delete and
     * "confirmForUnBookmark" to an unbookmark request, and any other key is ignored.
     */
    @Override
    public void onConfirm(String response, String callBackKey) {
        if (response.equals("yes")) {
            if (callBackKey.equals("confirmForDeleteMsg"))
                deleteMessage(messageInfo.getMessageId());
            else if (callBackKey.equals("confirmForUnBookmark"))
                updateBookmarkStatus(messageInfo.getMessageId(), false, "unBookmark");
        }
    }

    @Override
    public void onClick(View v) {
        // Each action checks connectivity first; when offline it shows the no-internet alert and
        // sends nothing.
        switch (v.getId()) {

            case R.id.rlDelete:
                if (new NetworkChecker(this).isConnected())
                    showConfirmDialog("Alert!", getResources().getString(R.string.confirmationForDeleteMessage),
                            "showYesButton", "confirmForDeleteMsg");
                else {
                    String message = getResources().getString(R.string.noInternetConnectionMessage);
                    AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", message);
                    dialog.show();
                }
                break;

            // The details dialog also requires a connection before it opens.
            case R.id.rlInformation:
                if (new NetworkChecker(this).isConnected())
                    new MessageInfoDialog(this, messageInfo).show();
                else{
                    String message = getResources().getString(R.string.noInternetConnectionMessage);
                    AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", message);
                    dialog.show();
                }
                break;

            case R.id.rlBookMark:
                if(new NetworkChecker(this).isConnected()) {
                    // Adding a bookmark is sent straight away, but removing one needs confirmation
                    // first; messageInfo.isBookmarked() decides which path runs, and the bookmark
                    // responses keep it current.
                    if (!messageInfo.isBookmarked()) {
                        updateBookmarkStatus(messageInfo.getMessageId(), true, "updateBookmark");
                    } else {
                        String message = getResources().getString(R.string.confirmationForRemoveBookmarkMessage);
                        // This dialog is shown without the setCancelable(false) calls that
                        // showConfirmDialog applies.
                        new ConfirmDialog(this, "showYesButton", "confirmForUnBookmark", "Alert!", message,
                                this).show();
                    }
                }else{
                    String message = getResources().getString(R.string.noInternetConnectionMessage);
                    AlertMessageDialog dialog = new AlertMessageDialog(this, "Alert!", message);
                    dialog.show();
                }
                break;
        }
    }

    @Override
    public void onError(final String errorMessage, String callBackKey) {
        // runOnUiThread posts the UI work, so dialogs are touched on the main thread whichever
        // thread delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) loadingDialog.dismissLoading();
                new AlertMessageDialog(MessagePreview.this, "Error!", errorMessage).show();
            }
        });

    }

    @Override
    public void onResponse(String responseString, String callBackKey) {
        // The loading dialog is dismissed first for every outcome, including the 404 and
        // parse-error paths.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null)
                    loadingDialog.dismissLoading();
            }
        });

        // A "404 Not Found" body is matched as plain text before any JSON parsing, because such a
        // body has no statusCode or message fields.
        if (responseString.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String errorTitle = getResources().getString(R.string.title404);
                    String errorMessage = getResources().getString(R.string.error_message404);
                    AlertMessageDialog alertMessageDialog = new AlertMessageDialog(MessagePreview.this, errorTitle, errorMessage);
                    alertMessageDialog.show();
                }
            });
        } else {

            try {
                JSONObject response = new JSONObject(responseString);
                // statusCode 0 marks success; any other value shows the server's message in an
                // alert.
                int statusCode = response.getInt("statusCode");
                final String message = response.getString("message");

                if (statusCode == 0) {
                    if (callBackKey.equals("deleteMessage")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String toastMessage = getResources().getString(R.string.successFullyDeleteMessage);
                                Toast.makeText(MessagePreview.this, toastMessage, Toast.LENGTH_LONG).show();
                                // finish() closes this screen before the refresh calls.
                                // MainActivity's list is refreshed for each known
                                // previousClassName, together with the group or sub-group list the
                                // user came from; a null or unknown name refreshes nothing.
                                finish();
                                if (previousClassName != null && previousClassName.equals("MainActivity")) {
                                    MainActivity.activeListener.refreshMessages();
                                } else if (previousClassName != null && previousClassName.equals("GroupMessageList")) {
                                    GroupMessageList.instance.refreshMessages();
                                    MainActivity.activeListener.refreshMessages();
                                } else if (previousClassName != null && previousClassName.equals("SubGroupActivity")) {
                                    SubGroupActivity.current.refreshMessages();
                                    MainActivity.activeListener.refreshMessages();
                                } else return;
                            }
                        });
                    } else if (callBackKey.equals("setMessageReadStatus")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Read-status success refreshes only MainActivity and
                                // GroupMessageList callers; a SubGroupActivity caller gets no
                                // refresh here.
                                if (previousClassName != null && previousClassName.equals("MainActivity")) {
                                    MainActivity.activeListener.refreshMessages();
                                } else if (previousClassName != null && previousClassName.equals("GroupMessageList")) {
                                    GroupMessageList.instance.refreshMessages();
                                    MainActivity.activeListener.refreshMessages();
                                } else return;
                            }
                        });
                    } else if (callBackKey.equals("updateBookmark")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bookmarkIcon.setImageResource(R.drawable.bookmark);
                                bookmarkLayout.setBackgroundResource(R.drawable.solid_blue_circle_with_white_stroke);

                                if (previousClassName != null && previousClassName.equals("MainActivity")) {
                                    MainActivity.activeListener.refreshMessages();
                                } else if (previousClassName != null && previousClassName.equals("GroupMessageList")) {
                                    GroupMessageList.instance.refreshMessages();
                                    MainActivity.activeListener.refreshMessages();
                                }

                                // Setting the local flag sends the next bookmark tap down the
                                // confirm-to-remove path in onClick.
                                messageInfo.setBookmarked(true);
                                String message = "This message has been bookmark.";
                                Toast.makeText(MessagePreview.this, message, Toast.LENGTH_LONG).show();

                            }
                        });

                    } else if (callBackKey.equals("unBookmark")) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                bookmarkIcon.setImageResource(R.drawable.ic_black_bookmark);
                                bookmarkLayout.setBackgroundResource(R.drawable.gray_stroke_circle);

                                if (previousClassName != null && previousClassName.equals("MainActivity")) {
                                    MainActivity.activeListener.refreshMessages();
                                } else if (previousClassName != null && previousClassName.equals("GroupMessageList")) {
                                    GroupMessageList.instance.refreshMessages();
                                    MainActivity.activeListener.refreshMessages();
                                }

                                // Clearing the flag makes the next bookmark tap add the bookmark
                                // again without confirmation.
                                messageInfo.setBookmarked(false);
                                String message = "This message has been removed from bookmark list.";
                                Toast.makeText(MessagePreview.this, message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new AlertMessageDialog(MessagePreview.this, "Alert!", message).show();
                        }
                    });
                }
            } catch (JSONException e) {
                // A body that isn't JSON or lacks statusCode or message is only printed; the
                // loading dialog was already dismissed above, so the user sees no alert.
                e.printStackTrace();
            }
        }
    }
}
