/*
 * Shows the user's message feed from a server, with pull-to-refresh, a navigation drawer and extra
 * features that depend on the user's role. Every network call goes through ApiRequest with a
 * keyword string, and the answer comes back to onResponse or onError with that same keyword, which
 * decides how it is handled. onCreate starts four flows: the message list, the group list (which
 * sets userRole, isManager and isAdmin), the company preference (which sets refreshTime and starts
 * the refresh timer), and the mobile-number prompt. UI changes made from the callbacks go through
 * runOnUiThread. onPause stops the refresh timer and onPostResume restarts it.
 */
package com.nortedor.npca.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.MessageAdapter;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.BookmarkDialog;
import com.nortedor.npca.dialogs.ListenerHolder;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.dialogs.MobileNumberDialog;
import com.nortedor.npca.dialogs.OptionsDialog;
import com.nortedor.npca.listeners.ApiCallback;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.RefreshListener;
import com.nortedor.npca.models.ActivityResult;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.fragment.FragmentDrawer;
import com.nortedor.npca.utilities.ActivityResultParser;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.AppController;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.NetworkChecker;
import com.nortedor.npca.utilities.RefreshScheduler;
import com.nortedor.npca.utilities.ToolbarStyler;
import com.nortedor.npca.utilities.UserInfoLoader;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, ApiResponseListener, ApiCallback, RefreshListener {
    /**
     * Set to the newest instance in onCreate and never cleared here, so other classes can reach
     * the current activity as an ApiCallback.
     */
    public static ApiCallback activeListener;
    ActionBarDrawerToggle drawerToggle;
    protected RecyclerView messageList;
    /**
     * The list object the adapter was built with; refreshMessageList clears and refills it in
     * place rather than replacing it.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Replaced by the parsed result on each message answer; messages takes copies of its elements
     * through addAll.
     */
    ArrayList<Message> fetchedMessages = new ArrayList<>();
    ArrayList<Message> bookmarks = new ArrayList<>();
    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected DrawerLayout drawerLayout;
    MessageAdapter messageAdapter;
    LoadingDialog loadingDialog;
    /**
     * isManager is set for "admin" or "incharge" and isAdmin only for "admin"; handleGroupList
     * sets them and nothing here resets them to false.
     */
    boolean isManager, isAdmin;
    protected ImageView postMessageIcon;
    AppController appController;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Null until the group-list answer arrives, so the adapter is built with null and gets the
     * real role later through setUserRole.
     */
    private String userRole;
    /**
     * Is either 0 or 1; the runnable posted in onBackPressed resets it to 0 after 1500 ms.
     */
    private int backPressCount = 0;
    /**
     * Requested with request code 1, which onRequestPermissionsResult matches.
     */
    private String[] contactsPermission = new String[]{Manifest.permission.READ_CONTACTS};
    private RefreshScheduler refreshTimer;
    /**
     * Zero means no auto-refresh; it is filled from the company preference's "refreshTime" field.
     */
    private int refreshTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activeListener = this;
        // Must run before the adapter is attached, because initViews is what assigns messageList.
        initViews();

        messageAdapter = new MessageAdapter(messages, this, userRole, "MainActivity");
        messageList.setAdapter(messageAdapter);

        // A stored non-empty number goes straight to the drawer; otherwise a non-cancelable dialog
        // forces entry, and onMobileNumberEntered takes the number.
        if (AppConstants.currentUser.getMobileNumber() != null && AppConstants.currentUser.getMobileNumber().length() > 0) {
            FragmentDrawer.mobileNumberListener.updateMobileNumber(AppConstants.currentUser.getMobileNumber());
        } else {
            MobileNumberDialog mobileNumberDialog = new MobileNumberDialog(this, this);
            mobileNumberDialog.setCancelable(false);
            mobileNumberDialog.show();
        }

        // The dialog is dismissed by onResponse or onError, or by requestMessages when it sends
        // nothing.
        showLoadingDialog();
        requestMessages("getMessageList");

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stops with the answer, or at once when the device is offline and
                // only the alert shows.
                refreshLayout.setRefreshing(true);
                requestMessages("updateMessageList");
            }
        });

        // Its answer decides the role, the post icon and whether admin options stay in the drawer.
        fetchGroupList();

        // Created here but started only once the preference answer supplies a positive
        // refreshTime.
        refreshTimer = new RefreshScheduler();
        fetchCompanyPreference(AppConstants.companyId);
    }

    /**
     * Reuses a single dialog, resetting it on later calls instead of stacking new ones; it is
     * non-cancelable so only an answer or requestMessages can close it.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        } else {
            loadingDialog.reset();
        }
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * Called from onResponse outside runOnUiThread, so the start is posted to the UI thread; a
     * refreshTime of 0 or below starts nothing.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new RefreshScheduler();
        }

        if (refreshTime > 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshTimer.start(MainActivity.this, refreshTime);
                }
            });
        }
    }

    /**
     * If permission is missing, the result arrives in onRequestPermissionsResult, which calls
     * loadUserInfo only on a grant; otherwise contacts load at once.
     */
    private void checkContactsPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(MainActivity.this, contactsPermission, 1);
        } else {
           loadUserInfo();
        }
    }

    /**
     * Loads on a background thread and stores the result in AppConstants.contactInfo; if loading
     * throws, the trace is printed and contactInfo keeps its old value.
     */
    private void loadUserInfo() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppConstants.contactInfo = new UserInfoLoader().load(MainActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * true sends isOpenForMemberList=true; false sends isComingToAddMessage=false instead. Both
     * pass the current user under "userInfo".
     */
    private void openGroup(boolean isOpenForMemberList) {
        Intent i = new Intent(getApplicationContext(), Group.class);

        if (isOpenForMemberList) {
            i.putExtra("isOpenForMemberList", true);
        } else {
            i.putExtra("isComingToAddMessage", false);
        }

        i.putExtra("userInfo", AppConstants.currentUser);
        startActivity(i);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * GET request keyed by the company id header; onResponse reads refreshTime from its answer
     * under "getCompanyPreference".
     */
    private void fetchCompanyPreference(String companyid) {
        Request request = new Request.Builder()
                .url(AppConstants.companyPreferenceUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .header("companyid", companyid)
                .get()
                .build();

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.execute(request, this, "getCompanyPreference");
    }

    /**
     * keyword is "getMessageList" for a load that replaces the list only when the count changes,
     * or "updateMessageList" for one that always replaces it. Once a request goes out the method
     * returns, leaving the loader and spinner to the callbacks; offline or without a user id it
     * falls through and stops them itself.
     */
    private void requestMessages(String keyword) {
        if (new NetworkChecker(this).isConnected()) {
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId().length() > 0) {
                Request request = new Request.Builder()
                        .url(AppConstants.messageListUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .get()
                        .build();


                ApiRequest apiRequest = new ApiRequest();
                apiRequest.execute(request, this, keyword);
                return;
            }
        } else {
            String msg = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog alertMessageDialog = new AlertMessageDialog(this, "Alert!", msg);
            alertMessageDialog.show();
        }
        // No request went out, so no answer ends the loader or the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
        if (loadingDialog != null) loadingDialog.dismissLoading();
    }

    /**
     * With "incharge", isManager becomes true and isAdmin stays false, so the post icon shows and
     * admin options are hidden; "admin" sets both; any other role hides the icon and admin
     * options.
     */
    private void handleGroupList(final String response) {
        JsonParser jsonParser = new JsonParser();
        userRole = jsonParser.parseUserRole(response);

        if (userRole.equals("admin") || userRole.equals("incharge")) {
            isManager = true;
            if (userRole.equals("admin")) {
                isAdmin = true;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                messageAdapter.setUserRole(userRole);

                if (isManager) {
                    JsonParser jsonParser = new JsonParser();
                    // Only managers are checked for contact sync, so only they are asked for the
                    // contacts permission.
                    if(jsonParser.isContactSyncRequired(response)) {
                        checkContactsPermission();
                    }

                    postMessageIcon.setVisibility(View.VISIBLE);
                } else {
                    postMessageIcon.setVisibility(View.GONE);
                }

                // Takes the first fragment from the manager as the drawer and casts it, so the
                // drawer fragment has to be first in that list.
                if (!isAdmin) {
                    ((FragmentDrawer) getSupportFragmentManager().getFragments().get(0)).hideAdminOptions();
                }
            }
        });
    }

    /**
     * The fetched list is reversed before display, flipping the server's order.
     * "updateMessageList" always replaces the shown list. The initial load replaces it only if the
     * new list is non-empty and its size differs: with 5 shown and 5 fetched nothing changes even
     * if the content differs, and with 0 fetched the current list stays.
     */
    private void refreshMessageList(String keyword) {
        if (keyword.equals("updateMessageList")) {
            // The reverse runs on the calling thread before the runnable copies the list, so the
            // UI thread sees the list already reversed.
            Collections.reverse(fetchedMessages);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messages.clear();
                    messages.addAll(fetchedMessages);
                    messageAdapter.setItems(messages);
                }
            });
        } else {
            if (fetchedMessages.size() > 0) {
                if (!(fetchedMessages.size() == (messages.size()))) {
                    Collections.reverse(fetchedMessages);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messages.clear();
                            messages.addAll(fetchedMessages);
                            messageAdapter.setItems(messages);
                        }
                    });
                }
            }
        }
    }

    private void fetchGroupList() {
        Request request = new Request.Builder()
                .url(AppConstants.groupListUrl)
                .header("User-Agent", "OkHttp Headers.java")
                .addHeader("userid", AppConstants.currentUser.getUserId())
                .addHeader("companyid", AppConstants.companyId)
                .get()
                .build();

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.execute(request, this, "getGroupList");
    }

    private void initViews() {
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srlMessageLayout);
        findViewById(R.id.llBookmark).setOnClickListener(this);
        findViewById(R.id.llGroups).setOnClickListener(this);

        setSupportActionBar(toolbar);
        appController = (AppController) getApplicationContext();

        // Sets the toolbar's own title view in place of the action bar title and shows the up
        // arrow, which the drawer toggle turns into the drawer icon.
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        } catch (NullPointerException e) {
            e.getMessage();
        }

        ToolbarStyler.style(toolbar);

        // Links the toolbar icon to drawer open and close; syncState after adding the listener
        // draws the icon for the drawer's current state.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Initiate RecyclerView
        messageList = (RecyclerView) findViewById(R.id.rv_messageList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        messageList.setLayoutManager(mLayoutManager);
        messageList.setItemAnimator(new DefaultItemAnimator());


        postMessageIcon = (ImageView) findViewById(R.id.ivPostMessage);
        postMessageIcon.setOnClickListener(this);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void onResultReceived(ActivityResult activityResult) {
        // Stores the returned path as the user's profile path.
        AppConstants.currentUser.setProfilePath(activityResult.getPath());
    }

    public void openAboutUs(String status) {
        closeDrawer();
        startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }


    /**
     * Unlike requestMessages, the loader is shown only when a request actually goes out, so an
     * offline tap leaves only the alert.
     */
    private void fetchBookmarks() {
        if (new NetworkChecker(this).isConnected()) {
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId().length() > 0) {
                showLoadingDialog();
                Request request = new Request.Builder()
                        .url(AppConstants.bookmarkMessagesUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("companyid", AppConstants.companyId)
                        .get()
                        .build();

                ApiRequest apiRequest = new ApiRequest();
                apiRequest.execute(request, this, "getBookMarkMessage");
            }
        } else {
            String msg = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog alertMessageDialog = new AlertMessageDialog(this, "Alert!", msg);
            alertMessageDialog.show();
        }
    }

    private void showBookmarkDialog() {
        BookmarkDialog dialog = new BookmarkDialog(this, bookmarks, userRole);
        dialog.setCancelable(true);
        dialog.show();
    }


    /**
     * The loader is dismissed for every keyword, and the spinner is stopped for the two message
     * keywords, before the body is checked. A body containing "404 Not Found" shows an alert.
     * Otherwise statusCode 0 routes by keyword, and any other code shows the server's
     * "description" as a toast. A JSON error is only printed, and a keyword with no case does
     * nothing.
     */
    @Override
    public void onResponse(final String response, final String keyword) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keyword.equals("getMessageList") || keyword.equals("updateMessageList")) {
                    refreshLayout.setRefreshing(false);
                }

                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                }
            }
        });

        if (response.contains("404 Not Found")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String msg = getResources().getString(R.string.error_message404);
                    AlertMessageDialog alertMessageDialog = new AlertMessageDialog(MainActivity.this, title, msg);
                    alertMessageDialog.show();
                }
            });
        } else {
            try {
                JSONObject jsonObject = new JSONObject(response);
                int status = jsonObject.getInt("statusCode");

                if (status == 0) {
                    switch (keyword) {
                        case "getMessageList":
                            // Clearing the old list does not empty the screen, because messages
                            // holds its own references added through addAll.
                            fetchedMessages.clear();
                            JsonParser jsonParser = new JsonParser();
                            fetchedMessages = jsonParser.parseMessages(response);
                            refreshMessageList("getMessageList");
                            break;
                        case "updateMessageList":
                            fetchedMessages.clear();
                            jsonParser = new JsonParser();
                            fetchedMessages = jsonParser.parseMessages(response);
                            refreshMessageList("updateMessageList");
                            break;
                        case "getGroupList":
                            handleGroupList(response);
                            break;
                        case "getCompanyPreference":
                            // A missing or non-numeric field throws JSONException, which is caught
                            // below, so refreshTime stays 0 and no timer starts.
                            refreshTime = jsonObject.getInt("refreshTime");
                            startRefreshTimer();
                            break;
                        case "getBookMarkMessage":
                            // An empty result shows an alert instead of an empty bookmark dialog.
                            bookmarks = new JsonParser().parseMessages(response);
                            Runnable runnable;
                            if (bookmarks.size() > 0) {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        showBookmarkDialog();
                                    }
                                };
                            } else {
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertMessageDialog(MainActivity.this, "Sorry!",
                                                "You have not set any bookmark.").show();
                                    }
                                };
                            }
                            runOnUiThread(runnable);
                    }

                } else {
                    final String description = jsonObject.getString("description");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, description, Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMobileNumberEntered(String mobileNumber) {
        // Stores the number on the current user and passes it to the drawer, as onCreate does when
        // a number already exists.
        AppConstants.currentUser.setMobileNumber(mobileNumber);
        FragmentDrawer.mobileNumberListener.updateMobileNumber(AppConstants.currentUser.getMobileNumber());
    }

    @Override
    public void onError(final String message, String keyword) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                if (loadingDialog != null) {
                    loadingDialog.dismissLoading();
                }
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

    }

    public void showPostOptions() {
        closeDrawer();
        OptionsDialog dialog = new OptionsDialog(this, this);
        dialog.show();
    }

    /**
     * Uses "updateMessageList" so the list is always replaced, unlike reloadMessages below.
     */
    @Override
    public void refreshMessages() {
        showLoadingDialog();
        requestMessages("updateMessageList");
    }

    public void openChangeMobile() {
        closeDrawer();
        startActivity(new Intent(getApplicationContext(), ChangeMobileNo.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openGroupsScreen() {
        closeDrawer();
        openGroup(false);
    }

    /**
     * isManager is false until the group-list answer arrives, so an early tap gets the refusal
     * toast.
     */
    public void openMemberManagement() {
        closeDrawer();
        if (isManager) {
            openGroup(true);
        } else {
            Toast.makeText(this, "Sorry! You can not manage members.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The parsed result is forwarded only when both path and data are non-null; ListenerHolder's
     * handler takes priority, and OptionsDialog's is used only when the first is null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityResultParser activityResultParser = new ActivityResultParser();
        ActivityResult activityResult = activityResultParser.parse(requestCode, resultCode, data, this);

        if (activityResult.getPath() != null) {
            if (activityResult.getData() != null) {
                if (ListenerHolder.resultHandler != null) {
                    ListenerHolder.resultHandler.handleResult(activityResult);
                } else if (OptionsDialog.resultHandler != null) {
                    OptionsDialog.resultHandler.handleResult(activityResult);
                }
            }
        }
    }

    /**
     * An open drawer is closed first. Otherwise two presses within 1500 ms exit: a press at 0 ms
     * shows the toast, a second at 1000 ms finishes, and one at 2000 ms finds the counter reset
     * and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeDrawer();
        } else {
            if (backPressCount == 0) {
                backPressCount++;
                Toast.makeText(this, "Press BACK again to EXIT", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, 1500);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPostMessage:
                Intent i = new Intent(getApplicationContext(), Group.class);
                i.putExtra("isComingToAddMessage", true);
                startActivity(i);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.llBookmark:
                fetchBookmarks();
                break;
            case R.id.llGroups:
                openGroup(false);
                break;
        }
    }

    /**
     * Stops the auto-refresh while the screen is not in front.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (refreshTimer != null) {
            refreshTimer.stop();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Before the preference answer refreshTime is 0, so a resume at that point starts nothing
        // and startRefreshTimer starts it later.
        if (refreshTimer != null && refreshTime > 0) {
            refreshTimer.start(MainActivity.this, refreshTime);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the contacts request from checkContactsPermission; a denial or an empty result
        // does nothing.
        if (requestCode == 1) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadUserInfo();
                }
            }
        }
    }

    public void openResourceCenter() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, ResourceCenterActivity.class));
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Clears the session, opens Login and finishes this activity so Back cannot return to the
     * feed.
     */
    public void logout() {
        closeDrawer();
        appController.clearSession();
        startActivity(new Intent(getApplicationContext(), Login.class));
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public void openContactUs() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
    }

    public void openStudentTracking() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, StudentTrackingActivity.class));
    }

    public void openStudentAttendance() {
        closeDrawer();
        startActivity(new Intent(MainActivity.this, StudentAttendanceActivity.class));
    }

    /**
     * Uses "getMessageList", so the shown list changes only when the fetched count differs from
     * the current one.
     */
    @Override
    public void reloadMessages() {
        showLoadingDialog();
        requestMessages("getMessageList");
    }
}
