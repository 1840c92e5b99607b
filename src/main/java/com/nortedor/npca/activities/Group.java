/*
 * Lists the company's groups and lets the user either open a group's own screen or, in member-list
 * or add-message mode, walk down through sub-groups to pick one. Two fetches go through ApiRequest
 * with this activity as listener: the top-level list, tagged getGroupList, and one group's
 * children, tagged getSubGroupList. onResponse refills the shared groupList that the adapter
 * shows. groupIdHistory and groupNameHistory record the path walked: openGroup pushes onto them,
 * navigateBack pops them, and a getGroupList answer resets them. onCreate creates both histories
 * and the loading dialog before the first request, and onResponse, reloadData and navigateBack
 * depend on that.
 */
package com.nortedor.npca.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.SubGroupAdapter;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.ConfirmDialog;
import com.nortedor.npca.dialogs.GroupFormDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.listeners.DialogResultListener;
import com.nortedor.npca.models.ActivityResult;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.utilities.ActivityResultParser;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.Logger;
import com.nortedor.npca.utilities.NetworkChecker;
import com.nortedor.npca.utilities.ToolbarSetup;
import com.nortedor.npca.utilities.ToolbarStyler;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Serves as click handler, as dialog listener (onConfirm), as API listener (onResponse, onError)
 * and as CallbackProvider, whose reloadData reloads the level now shown.
 */
public class Group extends AppCompatActivity implements View.OnClickListener, DialogResultListener,ApiResponseListener, CallbackProvider {
    protected TextView toolbarTitle;
    protected Toolbar toolbar;
    protected RecyclerView groupListView;
    protected SwipeRefreshLayout refreshLayout;
    protected LinearLayout createGroupLayout;
    /**
     * Set from the create-group flag in responses parsed in plain mode. Once it is true,
     * onResponse shows the create-group row, and nothing here hides it again.
     */
    private boolean showCreateGroup;
    /**
     * Built over groupList itself, so refilling that list in onResponse is what the adapter shows.
     */
    SubGroupAdapter adapter;
    ArrayList<GroupInfo> groupList = new ArrayList<>();
    LoadingDialog progressDialog;
    /**
     * onCreate sets at most one of these two flags from the intent. With both false (plain mode),
     * tapping a group opens its own screen.
     */
    boolean memberListMode;
    boolean addMessageMode;
    Logger logger = Logger.getLogger(Group.class);
    private TextView headerDetails;

    // ids and names of the opened groups, innermost last
    private LinkedList<String> groupIdHistory;
    /**
     * Holds one name for each non-root id. After a top-level answer, the id list begins with an
     * empty-string root entry that has no name. Example: for the path root, A, B the ids are ["",
     * A, B] and the names are [A, B].
     */
    private LinkedList<String> groupNameHistory;

    /**
     * Builds the confirmation text for one action tag and shows a ConfirmDialog that hands the
     * same tag back to onConfirm. An unknown tag returns without a dialog. For the member and
     * message tags the text depends on how many groups are listed: one group is named, several ask
     * the user to pick, and an empty list leaves the text empty.
     */
    private void confirmAction(String type) {
        String message = "";
        switch (type) {
            case "confirmForAddNewGroup":
                // An empty name history means the root level, so the app name stands as the
                // parent.
                if (groupNameHistory.size() == 0)
                    message = "Are you sure add new group under company " + getResources().getString(R.string.app_name) + ".";
                else
                    message = getResources().getString(R.string.confirmationForAddNewGroup) + groupNameHistory.getLast();
                break;
            case "confirmForAddNewMember":
                if (groupList.size() == 1) {
                    message = "Are you sure add new member for " + groupList.get(0).getName() + " group.";
                } else if (groupList.size() > 1) {
                    message = "Are you sure add new member. Press Yes and select group.";
                }
                break;
            case "confirmForAddNewMessage":
                if (groupList.size() == 1) {
                    message="Are you sure post new message at " + groupList.get(0).getName() + " group.";
                } else if (groupList.size() > 1) {
                    message = "Are you sure post new message. Press Yes and select group.";
                }
                break;
            default:
                return;
        }
        showConfirmDialog(message, type);
    }

    /**
     * Fetches one group's children. Its getSubGroupList answer refills the list but leaves the
     * path histories untouched.
     */
    private void loadSubGroups(String selectedGroupId) {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            // A request is sent only when both a user id and a company id are present. Otherwise
            // no request goes out and no callback arrives, so the loader and spinner end below.
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId() != null && AppConstants.currentUser.getUserId().length() > 0 && AppConstants.companyId.length() > 0) {
                String url = AppConstants.subGroupListUrl;
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .addHeader("groupid", selectedGroupId)
                        .get().build();

                new ApiRequest().execute(request, Group.this, "getSubGroupList");
                // Returning here keeps the spinner and loader running until onResponse or onError
                // ends them.
                return;
            }
        } else {
            String msg = getResources().getString(R.string.noInternetConnectionMessage);
            new AlertMessageDialog(Group.this, "Alert!", msg).show();
        }
        refreshLayout.setRefreshing(false);
        if (progressDialog != null) progressDialog.dismissLoading();
    }

    /**
     * The action string comes back unchanged to onConfirm, which branches on it.
     */
    private void showConfirmDialog(String thisMessage, String action) {
        new ConfirmDialog(this, "showYesButton", action, "Alert!", thisMessage, this).show();
    }

    private void showAddGroupDialog() {
        // The new group's parent is the innermost opened group. At the root this is the
        // empty-string entry.
        final GroupFormDialog groupFormDialog = new GroupFormDialog(this, this, false, new GroupInfo(), groupIdHistory.getLast());
        groupFormDialog.setCancelable(true);
        groupFormDialog.show();
    }

    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlGroupLayout);
        createGroupLayout = (LinearLayout) findViewById(R.id.llCreateGroup);
        headerDetails = (TextView) findViewById(R.id.tvGroupHeaderDetails);
        headerDetails.setVisibility(View.GONE);

        createGroupLayout.setOnClickListener(this);
        findViewById(R.id.ivBack).setOnClickListener(this);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        ToolbarStyler.style(toolbar);

        groupListView = (RecyclerView) findViewById(R.id.rv_groupList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        groupListView.setLayoutManager(layoutManager);
        groupListView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Reuses one LoadingDialog across loads, resetting it instead of building a new one. The user
     * cannot cancel it, so it stays until a response, an error or a skipped request dismisses it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) progressDialog = new LoadingDialog(this);
        else progressDialog.reset();
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Fetches the top-level groups. Its getGroupList answer also resets the path to the root.
     */
    private void loadGroupList() {
        NetworkChecker networkChecker = new NetworkChecker(this);
        if (networkChecker.isConnected()) {
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId() != null && AppConstants.currentUser.getUserId().length() > 0 && AppConstants.companyId.length() > 0) {
                String url = AppConstants.groupListUrl;
                Request request = new Request.Builder()
                        .url(url)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .get().build();

                new ApiRequest().execute(request, Group.this, "getGroupList");
                return;
            }
        } else {
            String msg = getResources().getString(R.string.noInternetConnectionMessage);
            new AlertMessageDialog(this, "Alert!", msg).show();
        }
        // No request went out, so no answer ends the loader or the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
        if (progressDialog != null) progressDialog.dismissLoading();
    }

    /**
     * Pops one level of the path and reloads the level above. Example: ids ["", A, B] with names
     * [NameA, NameB] become ["", A] and [NameA]. Two ids remain, so the breadcrumb is rebuilt as
     * NameA and A's sub-groups load. A second back leaves only the root entry, so the names are
     * cleared, the header is hidden and the top list is fetched. With one id or none, the default
     * back behaviour runs.
     */
    private void navigateBack() {
        if (groupIdHistory.size() > 1) {
            groupIdHistory.remove(groupIdHistory.size() - 1);
            groupNameHistory.remove(groupNameHistory.size() - 1);

            if (groupIdHistory.size() == 1) {
                headerDetails.setVisibility(View.GONE);
                headerDetails.setText("");
                groupNameHistory.clear();
                loadGroupList();
            } else {
                // Rebuilds the breadcrumb by appending each remaining name after an arrow. This
                // gives the same text openGroup builds with TextUtils.join.
                for (int i = 0; i < groupNameHistory.size(); i++) {
                    if (i == 0) {
                        headerDetails.setText(groupNameHistory.getFirst());
                    } else {
                        String breadcrumb = headerDetails.getText().toString();
                        headerDetails.setText(breadcrumb + " \u27A1 " + groupNameHistory.get(i));
                    }
                }
                String groupId = groupIdHistory.getLast();
                loadSubGroups(groupId);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResponse(final String responseString, final String action)
    {
        // Parsing runs on the calling thread, and only the view changes are posted to the UI
        // thread. In the selection modes, showCreateGroup keeps whatever value it already had.
        if(!memberListMode && !addMessageMode)
            showCreateGroup = new JsonParser().canCreateGroup(responseString);

        final ArrayList<GroupInfo> groups = new JsonParser().parseGroups(responseString);
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(showCreateGroup)
                    createGroupLayout.setVisibility(View.VISIBLE);

                refreshLayout.setRefreshing(false);
                groupList.clear();
                if (addMessageMode)
                {
                    // In add-message mode, only groups where the user's role is admin or incharge,
                    // in any letter case, are offered. Example: roles Admin, member, InCharge keep
                    // the first and third groups.
                    for (int i=0; i< groups.size(); i++)
                    {
                        String role = groups.get(i).getRole().toLowerCase();
                        if (role.equals("admin") || role.equals("incharge"))
                            groupList.add(groups.get(i));
                    }
                }
                else
                    groupList.addAll(groups);

                // There is no null check here. The dialog exists because onCreate shows it before
                // the first request.
                progressDialog.dismissLoading();
                adapter.setItems(groupList);

                // Only the top-level response resets the history, to a single empty-string id
                // entry that marks the root. reloadData and navigateBack test for that entry.
                if(action.equals("getGroupList")) {
                    groupIdHistory.clear();
                    groupIdHistory.add("");
                    groupNameHistory.clear();
                    headerDetails.setVisibility(View.GONE);
                    headerDetails.setText("");
                }
            }
        });
    }

    @Override
    public void onError(final String message, String tag) {
        // Ends the spinner and loader and shows the error text. The list and the path histories
        // stay as they were.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (progressDialog != null) {
                    progressDialog.dismissLoading();
                }
                Toast.makeText(Group.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onConfirm(String response, String action) {
        // Only the add-group confirmation has a follow-up here. Other tags and any answer other
        // than yes do nothing.
        if (response.equals("yes")) {
            if(action.equals("confirmForAddNewGroup"))
                showAddGroupDialog();
        }
    }

    @Override
    public void reloadData() {

        showProgressDialog();

        // The root's empty-string entry refetches the top list, and any other id refetches that
        // group's children.
        if (groupIdHistory.getLast().equals(""))
            loadGroupList();
        else
            loadSubGroups(groupIdHistory.getLast());
    }

    /**
     * A tapped group. In plain mode its screen opens. When a group is being chosen for a message
     * or for its members, a group with sub-groups opens them here, one level down the path, and
     * any other group is the choice.
     */
    public void openGroup(GroupInfo group) {
        if (!memberListMode && !addMessageMode) {
            SubGroupAdapter.open(this, group);
        } else if (group.getSubGroupCount() > 0) {
            // The id and the name are pushed together, so the name list stays one shorter than the
            // id list. navigateBack relies on that.
            groupIdHistory.add(group.getId());
            groupNameHistory.add(group.getName());
            headerDetails.setText(TextUtils.join(" \u27A1 ", groupNameHistory));
            headerDetails.setVisibility(View.VISIBLE);
            showProgressDialog();
            loadSubGroups(group.getId());
        } else {
            // A group without sub-groups is the user's choice. Member-list mode opens member
            // joining and add-message mode opens message posting, each given the group's id, name
            // and logo URL.
            Intent intent = new Intent(this, memberListMode ? JoinMemberAtGroupActivity.class : AddMessage.class);
            intent.putExtra("groupId", group.getId());
            intent.putExtra("groupName", group.getName());
            intent.putExtra("groupLogoUrl", group.getLogoUrl());
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Parses the result and passes it to the handler held in GroupFormDialog's static field,
        // if one is set.
        super.onActivityResult(requestCode, resultCode, intent);
        ActivityResultParser parser = new ActivityResultParser();
        ActivityResult r = parser.parse(requestCode, resultCode, intent, this);
        if (GroupFormDialog.resultHandler != null) {
            GroupFormDialog.resultHandler.handleResult(r);
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key walks up the path in the same way as the toolbar back icon, and
        // leaves the screen only from the root.
        navigateBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                navigateBack();
                break;
            case R.id.llCreateGroup:
                confirmAction("confirmForAddNewGroup");
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        initViews();
        // Created after the views and before loadGroupList, because reloadData, navigateBack and
        // onResponse all read them.
        this.groupIdHistory = new LinkedList<>();
        this.groupNameHistory = new LinkedList<>();
        new ToolbarSetup().setup(this, toolbar, logger);

        if(getIntent().hasExtra("isComingToAddMessage") || getIntent().hasExtra("isOpenForMemberList"))
        {
            // When both extras are present, only the member-list flag is read, so the two modes
            // cannot both be on.
            if(getIntent().hasExtra("isOpenForMemberList")) {
                memberListMode = getIntent().getBooleanExtra("isOpenForMemberList", false);
            }
            else {
                addMessageMode = getIntent().getBooleanExtra("isComingToAddMessage", false);
            }
            if(addMessageMode || memberListMode) {
                toolbarTitle.setText(getResources().getString(R.string.selectDevice));
            }
        }

        adapter = new SubGroupAdapter(groupList, this, addMessageMode, this);
        groupListView.setAdapter(adapter);

        showProgressDialog();
        loadGroupList();

        // Pull-to-refresh always fetches the top level, whatever level is shown, so its answer
        // resets the path to the root.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadGroupList();
            }
        });
    }
}
