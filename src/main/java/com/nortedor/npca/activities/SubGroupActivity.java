/*
 * Opens a group from the intent's GroupInfo and shows its header. It sets up a sub group tab and a
 * message tab, then fills them through ApiRequest calls whose answers return to onResponse and
 * onError by purpose string. groupInfo is the shared state that almost every method reads, so
 * initViews must set it before the pager is built and any request is sent. Admin menu actions go
 * through ConfirmDialog, and onConfirm dispatches them by purpose to an add or edit form, a delete
 * request, or the member screen. Loading starts in onCreate, which records this instance in
 * current and then calls initViews.
 */
package com.nortedor.npca.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.TabPagerAdapter;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.ConfirmDialog;
import com.nortedor.npca.dialogs.GroupFormDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.fragment.SubGroupListFragment;
import com.nortedor.npca.fragment.SubGroupMessageFragment;
import com.nortedor.npca.listeners.ApiCallback;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.listeners.DialogResultListener;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AvatarColorHelper;
import com.nortedor.npca.utilities.DateFormatter;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.NameInitialsHelper;
import com.nortedor.npca.utilities.NetworkChecker;
import com.nortedor.npca.utilities.PopupMenuHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one group's header and a two-tab pager of sub groups and messages. Every request reports
 * back through onResponse or onError, tagged with a purpose string.
 */
public class SubGroupActivity extends AppCompatActivity implements View.OnClickListener, DialogResultListener,
        ApiResponseListener, ApiCallback, CallbackProvider, Serializable {

    /**
     * Built in setupViewPager with the sub group list first and messages second, and the tabs
     * follow that order.
     */
    private TabPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * onResponse reaches into these two fragments' adapters directly, so they must exist before
     * any response arrives. setupViewPager creates them before initViews sends a request.
     */
    private SubGroupListFragment subGroupsFragment;
    private SubGroupMessageFragment messagesFragment;

    /**
     * Static field that onCreate sets to the most recently created instance of this activity.
     */
    public static ApiCallback current;

    private GroupInfo groupInfo;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created on the first showProgress and reused after that. onResponse calls dismissLoading on
     * it without a null check, which relies on showProgress having run before each request.
     */
    private LoadingDialog progressDialog;

    /**
     * Each item only opens a confirmation for the Admin role. The purpose string given to
     * ConfirmDialog must match a branch in onConfirm, or a "yes" does nothing.
     */
    private void showPopupMenu(final Activity activity, View view) {
        PopupMenuHelper menuHelper = new PopupMenuHelper(activity, view);
        MenuInflater menuInflater = menuHelper.getMenuInflater();
        menuInflater.inflate(R.menu.sub_group_popup_menu, menuHelper.getMenu());
        menuHelper.setOnMenuItemClickListener(new PopupMenuHelper.MenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String confirmMessage;
                Resources resources = getResources();

                switch (item.getItemId()) {
                    case R.id.edit_group:
                        if (groupInfo.getRole().equals("Admin")) {
                            confirmMessage = activity.getResources().getString(R.string.confirmationForEditGroup);
                            // The purpose "confirmForEditGroup" leads onConfirm to
                            // showEditGroupDialog.
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "showYesButton", "confirmForEditGroup", "Alert!", confirmMessage, SubGroupActivity.this);
                            confirmDialog.show();
                        }
                        break;
                    case R.id.delete_group:
                        if (groupInfo.getRole().equals("Admin")) {
                            confirmMessage = activity.getResources().getString(R.string.confirmationForDeleteGroup);
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "showYesButton", "confirmForDeleteGroup", "Alert!", confirmMessage, SubGroupActivity.this);
                            confirmDialog.show();
                        }
                        break;
                    case R.id.add_group:
                        if (groupInfo.getRole().equals("Admin")) {
                            // The group name is appended to the string resource with a full stop.
                            // For a group named Science the message ends in "Science.".
                            confirmMessage = resources.getString(R.string.confirmationForAddNewGroup) + groupInfo.getName() + ".";
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "showYesButton", "confirmForAddGroup", "Alert!", confirmMessage, SubGroupActivity.this);
                            confirmDialog.show();
                        }
                        break;
                    case R.id.member:
                        if (groupInfo.getRole().equals("Admin")) {
                            confirmMessage = resources.getString(R.string.confirmationForJoinMember) + groupInfo.getName() + " group.";
                            ConfirmDialog confirmDialog = new ConfirmDialog(activity, "showYesButton", "confirmForJoinMember", "Alert!", confirmMessage, SubGroupActivity.this);
                            confirmDialog.show();
                        }
                        break;
                    default:
                        break;
                }
                // Returns true for every item, including the default case, so each click counts as
                // handled.
                return true;
            }
        });
        menuHelper.show();
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

        subGroupsFragment = new SubGroupListFragment();
        pagerAdapter.addFragment(subGroupsFragment, "Sub Groups");

        messagesFragment = new SubGroupMessageFragment();
        Bundle bundle = new Bundle();
        // The message fragment gets groupInfo as a Serializable argument. That is why initViews
        // reads the intent before it calls this method.
        bundle.putSerializable("groupInfo", groupInfo);
        messagesFragment.setArguments(bundle);
        pagerAdapter.addFragment(messagesFragment, "Messages");

        // With two pages, a limit of one keeps the page beside the current one, so both fragments
        // stay attached to the pager.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Without a network this only shows an alert. With a network but no user id or company id, it
     * sends no request. Either way the loader and the spinner end here, as no answer will.
     */
    private void loadSubGroupList(String groupId) {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            // The request needs a current user with a non-empty user id and a non-empty companyId.
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId() != null
                    && AppConstants.currentUser.getUserId().length() > 0
                    && AppConstants.companyId.length() > 0) {

                // The loader goes up before sending, and the handler for "getSubGroupList" in
                // onResponse or onError takes it down.
                showProgress();

                // Sub group list request for the given group.
                String url = AppConstants.subGroupListUrl;
                // The GET request carries the user, company and group ids as headers, not as query
                // parameters.
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .addHeader("groupid",groupId)
                        .get()
                        .build();
                ApiRequest asyncRequest = new ApiRequest();
                asyncRequest.execute(request, this, "getSubGroupList");
                // Returning here skips the cleanup below, so the loader stays up until an answer
                // arrives.
                return;
            }
        } else {
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog messageDialog = new AlertMessageDialog(this, "Alert!", message);
            messageDialog.show();
        }
        refreshLayout.setRefreshing(false);
        if (progressDialog != null) progressDialog.dismissLoading();
    }

    private void showError(final String message) {
        // Every UI change runs on the main thread, so any caller can pass a message in regardless
        // of thread. It stops the spinner and the loader before showing the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
                AlertMessageDialog alertMessageDialog = new AlertMessageDialog(SubGroupActivity.this, "Error!", message);
                alertMessageDialog.show();
            }
        });
    }

    private void requestDeleteGroup(String groupId) {
        // Sends no network check first. The DELETE carries only the user and group id headers, and
        // "deleteGroup" ends in finish on success.
        showProgress();

        Request httpRequest = new Request.Builder()
                .url(AppConstants.deleteGroupUrl)
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("groupid", groupId)
                .delete()
                .build();
        ApiRequest asyncRequest = new ApiRequest();
        asyncRequest.execute(httpRequest, this, "deleteGroup");
    }

    /**
     * The purpose is passed through unchanged to onResponse. Here only "getGroupMessageList"
     * is used.
     */
    private void requestGroupData(String requestPurpose) {
        showProgress();

        // The group details endpoint serves the message list here. The purpose string alone
        // decides that onResponse parses the result as messages.
        String url = AppConstants.groupDetailsUrl;
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("groupid", groupInfo.getId())
                .addHeader("companyid", AppConstants.companyId)
                .get()
                .build();
        ApiRequest asyncRequest = new ApiRequest();
        asyncRequest.execute(request, this, requestPurpose);
    }

    private void showHeader() {
        // With a null or empty name none of the three text views is set, so each keeps the text
        // the layout gave it.
        if (groupInfo.getName() != null && groupInfo.getName().length() > 0) {
            TextView groupNameTextView = (TextView) findViewById(R.id.tvGroupName);
            groupNameTextView.setText(groupInfo.getName());

            TextView descriptionTextView = (TextView) findViewById(R.id.tvGroupDescription);
            descriptionTextView.setText(groupInfo.getDescription());

            TextView shortNameTextView = (TextView) findViewById(R.id.tvShortGroupName);
            // The initials come from the name and the text colour from AvatarColorHelper, and
            // neither depends on the description.
            shortNameTextView.setText(new NameInitialsHelper().getInitials(groupInfo.getName()));
            shortNameTextView.setTextColor(getResources().getColor(new AvatarColorHelper().getAvatarColor()));
        }
    }

    private void initViews() {
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlGroupLayout);
        RecyclerView rvGroupList = (RecyclerView) findViewById(R.id.rv_groupList);
        ImageView ivGroupBack = (ImageView) findViewById(R.id.ivBack);
        ivGroupBack.setOnClickListener(this);
        LinearLayout llGroupMore = (LinearLayout) findViewById(R.id.llGroupMore);
        llGroupMore.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvGroupList.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        rvGroupList.setItemAnimator(itemAnimator);

        // Falls back to an empty GroupInfo when the intent carries no "groupInfo" extra.
        groupInfo = new GroupInfo();
        if (getIntent().hasExtra("groupInfo")) {
            groupInfo = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        }

        showHeader();

        ImageView ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);
        // thumbnail(0.5f) first loads the logo at half size as a preview, then shows the full
        // image.
        Glide.with(this)
                .load(groupInfo.getLogoUrl())
                .thumbnail(0.5f)
                .into(ivGroupImage);

        // Shows text such as "Created on <formatted date> by <creator>".
        String infoText = "Created on " + new DateFormatter().format(groupInfo.getCreatedAt()) + " by " + groupInfo.getCreatedBy();
        TextView groupInfoTextView = (TextView) findViewById(R.id.tvDuration);
        groupInfoTextView.setText(infoText);

        ViewPager subGroupPager = (ViewPager) findViewById(R.id.subGroupPager);
        tabLayout = (TabLayout) findViewById(R.id.subGroupTab);
        // The pager gets its adapter before the tab layout is linked to it.
        setupViewPager(subGroupPager);
        tabLayout.setupWithViewPager(subGroupPager);

        // The more button is shown only for the Admin role. For any other role it is GONE and
        // cannot be tapped.
        if (groupInfo.getRole().equals("Admin")) {
            llGroupMore.setVisibility(View.VISIBLE);
        } else {
            llGroupMore.setVisibility(View.GONE);
        }

        // With sub groups present, the sub group list is fetched first, and its response then asks
        // for messages if none are shown yet. Otherwise only the message list is requested.
        if (groupInfo.getSubGroupCount() > 0) {
            loadSubGroupList(groupInfo.getId());
        }else {
            requestGroupData("getGroupMessageList");
        }
    }

    private void showProgress(){
        // Later calls reset the same dialog instead of making a new one. Setting it not
        // cancellable keeps the user from dismissing it while a request is open.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(SubGroupActivity.this);
        }else {
            progressDialog.reset();
        }
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void showAddGroupDialog() {
        // Add form: a blank GroupInfo under this group's id, and it can be cancelled.
        GroupFormDialog dialog = new GroupFormDialog(this, this, false, new GroupInfo(), groupInfo.getId());
        dialog.setCancelable(true);
        dialog.show();
    }

    private void showEditGroupDialog() {
        // The edit form passes true where the add form passes false. It also gets the existing
        // groupInfo and the company id, and the user cannot cancel it.
        GroupFormDialog dialog = new GroupFormDialog(this, this, true, groupInfo, groupInfo.getCompanyId());
        dialog.setCancelable(false);
        dialog.show();
    }

    private void openJoinMemberScreen() {
        // The member screen gets the group's id, name and logo URL as separate extras.
        Intent intent = new Intent(this, JoinMemberAtGroupActivity.class);
        intent.putExtra("groupId", groupInfo.getId());
        intent.putExtra("groupName", groupInfo.getName());
        intent.putExtra("groupLogoUrl", groupInfo.getLogoUrl());
        startActivity(intent);
    }

    /**
     * Only statusCode 0 changes the views. Other codes show the server's message as an error, as
     * a JSON parse failure is shown.
     */
    @Override
    public void onResponse(String response, String purpose) {
        try {
            JSONObject jsonResponse = new JSONObject(response);
            // A missing statusCode throws JSONException, which the catch below turns into an error
            // dialog.
            int status = jsonResponse.getInt("statusCode");
            if (status == 0) {
                if (purpose.equals("getSubGroupList")) {
                    // Parsing happens on the calling thread, and only the view updates go to the
                    // main thread.
                    final ArrayList<GroupInfo> subGroups = (new JsonParser()).parseGroups(response);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(false);
                            progressDialog.dismissLoading();

                            subGroupsFragment.subGroupAdapter.setItems(subGroups);
                            // setItems replaces the list. When the list is empty the empty text
                            // stays in view.
                            if (subGroups.size() > 0) {
                                subGroupsFragment.hideEmptyText();
                            }

                            // Messages are fetched only while the message list is empty. For
                            // example, once three messages are shown, a later reloadData fetches
                            // sub groups alone.
                            if (messagesFragment.messageAdapter.getItemCount() == 0) {
                                requestGroupData("getGroupMessageList");
                            }
                        }
                    });
                } else if (purpose.equals("deleteGroup")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismissLoading();
                            // A successful delete closes this screen.
                            finish();
                        }
                    });
                } else if (purpose.equals("getGroupMessageList")) {
                    final ArrayList messages = (new JsonParser()).parseMessages(response);
                    // The parsed order is reversed before display, so a parsed list a, b, c
                    // appears as c, b, a.
                    Collections.reverse(messages);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messagesFragment.messageAdapter.setItems(messages);

                            progressDialog.dismissLoading();

                            if (messages.size() > 0) {
                                messagesFragment.hideEmptyText();
                            }
                        }
                    });
                }
            } else {
                // Any non-zero status shows the server's "message" field. If that field is
                // missing, getString throws and the catch shows the exception text.
                showError(jsonResponse.getString("message"));
            }

        } catch (JSONException exception) {
            showError(exception.getMessage());
        }
    }

    @Override
    public void onError(String error, String purpose) {
        // Network failures take the same path as server errors, which stops the spinner, closes
        // the loader and shows an alert.
        showError(error);
    }

    @Override
    public void onConfirm(String response, String purpose) {
        // Any answer other than "yes" is ignored. A purpose that matches no branch is ignored too.
        if (response.equals("yes")) {
            if (purpose.equals("confirmForAddGroup")) {
                showAddGroupDialog();
            } else if (purpose.equals("confirmForEditGroup")) {
                showEditGroupDialog();
            } else if (purpose.equals("confirmForDeleteGroup")) {
                requestDeleteGroup(groupInfo.getId());
            } else if (purpose.equals("confirmForJoinMember")) {
                openJoinMemberScreen();
            }
        }
    }

    @Override
    public void reloadData() {
        // A saved edit is already in groupInfo, so the header shows it.
        showHeader();
        // loadSubGroupList calls showProgress again, and that second call only resets the same
        // dialog.
        showProgress();

        //Fetch the sub groups.
        loadSubGroupList(groupInfo.getId());
    }

    @Override
    public void refreshMessages() {
        // Messages are fetched again whatever is already shown, and the response replaces the
        // whole list.
        requestGroupData("getGroupMessageList");
    }

    public CallbackProvider getCallback() {
        // The activity acts as its own CallbackProvider.
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.llGroupMore:
                // Incharge can open the menu here, but each menu item acts only for Admin. The
                // button is visible only to Admin in the first place.
                if (groupInfo.getRole().equals("Admin") || groupInfo.getRole().equals("Incharge")) {
                    showPopupMenu(SubGroupActivity.this, v);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subgroup_layout);
        // current is set before initViews, so it already names this instance when the first
        // request goes out.
        current = this;
        initViews();
    }

}
