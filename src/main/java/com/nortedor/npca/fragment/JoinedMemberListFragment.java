/*
 * Shows the members of one group in a pull-to-refresh list, fetched from the server by the
 * signed-in user's id and the group id. onCreateView builds an empty list and starts the first
 * load through requestMembers, and a swipe or onRetry calls that same method. Replies reach
 * onResponse and failures reach onError; both move view work onto the UI thread and stop the
 * loader and refresh spinner. onResponse then rebuilds the adapter from the parsed members, shows
 * the empty view, a 404 alert or the server's description. getCallback hands this fragment out as
 * the MemberUpdateListener that forwards member updates to the adapter.
 */
package com.nortedor.npca.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;
import com.nortedor.npca.R;
import com.nortedor.npca.adapters.GroupMemberAdapter;
import com.nortedor.npca.dialogs.AlertMessageDialog;
import com.nortedor.npca.dialogs.LoadingDialog;
import com.nortedor.npca.listeners.ApiResponseListener;
import com.nortedor.npca.listeners.ErrorCallback;
import com.nortedor.npca.listeners.MemberUpdateListener;
import com.nortedor.npca.models.Member;
import com.nortedor.npca.network.ApiRequest;
import com.nortedor.npca.utilities.AppConstants;
import com.nortedor.npca.utilities.JsonParser;
import com.nortedor.npca.utilities.KeyboardHider;
import com.nortedor.npca.utilities.NetworkChecker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinedMemberListFragment extends Fragment implements ApiResponseListener, MemberUpdateListener, ErrorCallback {
    /**
     * Both are read from the arguments. groupId is sent with every request, and when it is null or
     * empty no request is sent. groupName is only stored.
     */
    String groupId, groupName;
    protected RecyclerView memberList;
    /**
     * Backs the adapter made in onCreateView. A successful load replaces it with a freshly parsed
     * list and a new adapter, so this reference changes after each load.
     */
    ArrayList<Member> members;
    protected TextView emptyView;
    GroupMemberAdapter memberAdapter;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * Static and set to the newest instance in onCreateView, so it can be read without holding a
     * fragment reference; it still points here after the view is destroyed.
     */
    public static ErrorCallback activeCallback;

    /**
     * Progress dialog
     */
    private LoadingDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout params from the XML root are not applied against
        // container.
        View view = inflater.inflate(R.layout.fragment_join_member_list_layout, null);
        // This mode applies to the whole activity window, so the keyboard neither resizes nor pans
        // it, and it is not restored when the fragment goes away.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        emptyView = (TextView) view.findViewById(R.id.tvNoMember);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srlJoinedMemberLayout);
        memberList = (RecyclerView) view.findViewById(R.id.rvJoinedMemberList);
        members = new ArrayList<>();
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The RecyclerView gets an adapter over the empty list at once, before any data arrives.
        memberAdapter = new GroupMemberAdapter(members, getActivity());
        memberList.setAdapter(memberAdapter);
        // Without arguments groupId stays null, so requestMembers shows the empty view and sends
        // nothing.
        if (getArguments() != null) {
            groupId = getArguments().getString("groupId");
            groupName = getArguments().getString("groupName");
        }
        // Set before the first request, so an error raised by that request already has a
        // registered callback.
        activeCallback = this;
        requestMembers("getGroupMemberList");

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The "updateGroupMemberList" tag skips the blocking loader, since the spinner
                // already shows progress.
                refreshLayout.setRefreshing(true);
                requestMembers("updateGroupMemberList");
            }
        });
        // A touch on the outer layout hides the soft keyboard.
        KeyboardHider hider = new KeyboardHider();
        hider.hideKeyboardOnTouch(view.findViewById(R.id.llOuterLayout), getActivity());
        return view;
    }

    /**
     * Only "getGroupMemberList" shows the blocking loader. With no connection, only an alert
     * appears and the refresh indicator stops. With no user id or group id, the empty view replaces
     * the list and no request is sent.
     */
    private void requestMembers(String method) {
        // Connectivity is checked before the ids, so offline users get the alert even when the ids
        // are missing.
        NetworkChecker checker = new NetworkChecker(getContext());
        if (checker.isConnected()) {
            if (AppConstants.currentUser != null && AppConstants.currentUser.getUserId().length() > 0 && groupId != null && groupId.length() > 0) {
                if (method.equals("getGroupMemberList")) {
                    // One dialog is made per fragment and reused; a reused one is reset before it
                    // is shown again.
                    if (progressDialog == null) {
                        if (getActivity() != null) {
                            progressDialog = new LoadingDialog(getActivity());
                        }
                    } else {
                        progressDialog.reset();
                    }
                    // Non-cancelable, so it ends only through dismissLoading in onResponse or
                    // onError.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                }
                // A GET request, with the user and group ids sent as headers and not in the URL.
                String memberUrl = AppConstants.groupMemberListUrl;
                Request memberRequest = new Request.Builder().url(memberUrl)
                        .header("User-Agent", "OkHttp Headers.java")
                        .addHeader("userid", AppConstants.currentUser.getUserId())
                        .addHeader("groupid", groupId)
                        .get().build();
                ApiRequest apiRequest = new ApiRequest();
                // Responses are always tagged as the initial load so a pull-to-refresh also ends the refresh state
                apiRequest.execute(memberRequest, this, "getGroupMemberList");
            } else {
                // No request is sent, so the swipe layout and its list are hidden in favor of the
                // empty view.
                emptyView.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);

            }
        } else {
            // The spinner is stopped here because no reply will come to stop it.
            refreshLayout.setRefreshing(false);
            String message = getResources().getString(R.string.noInternetConnectionMessage);
            AlertMessageDialog dialog = new AlertMessageDialog(getActivity(), "Alert!", message);
            dialog.show();
        }
    }


    /**
     * View changes are posted with runOnUiThread so this can run on the request's thread. The
     * loader and refresh indicator are stopped before the body is read, so they end on every
     * outcome, including unparsable bodies. An answer that comes after the screen has closed is
     * dropped.
     */
    @Override
    public void onResponse(String response, final String method) {
        // A reply after the fragment is detached would have no activity to post to, so it is
        // dropped.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (method.equals("getGroupMemberList")) {
                    refreshLayout.setRefreshing(false);
                }
                if (progressDialog != null)
                    progressDialog.dismissLoading();
            }
        });
        // A body with "404 Not Found" or "<html>" is taken as an HTML error page, not JSON, and
        // only the 404 alert is shown.
        if (response.contains("404 Not Found") || response.contains("<html>")) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String title = getResources().getString(R.string.title404);
                    String message = getResources().getString(R.string.error_message404);
                    AlertMessageDialog dialog = new AlertMessageDialog(getActivity(), title, message);
                    dialog.show();
                }
            });
        } else {
            try {
                JSONObject rootObject = new JSONObject(response);
                // A statusCode of 0 means success; any other value shows the server's description
                // as a toast. A missing statusCode or description throws JSONException, which is
                // only printed.
                int statusCode = rootObject.getInt("statusCode");
                if (statusCode == 0) {
                    // Every request from requestMembers carries this tag, so this branch handles
                    // both the first load and a refresh.
                    if (method.equals("getGroupMemberList")) {
                        // The shown list is emptied on the UI thread, where its adapter is told.
                        final ArrayList<Member> shown = members;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The old list is captured in shown because members is reassigned
                                // just below, and the clear must hit the list the current adapter
                                // holds.
                                shown.clear();
                                memberAdapter.notifyDataSetChanged();
                            }
                        });
                        JsonParser parser = new JsonParser();
                        // Parsing runs on the calling thread, not on the UI thread.
                        members = parser.parseGroupMembers(response);
                        // For example, two parsed members show the list with a new adapter; zero
                        // members show the empty view.
                        if (members.size() > 0) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setVisibility(View.GONE);
                                    refreshLayout.setVisibility(View.VISIBLE);
                                    // A new adapter is needed because members is now a different
                                    // list object from the one the old adapter holds.
                                    memberAdapter = new GroupMemberAdapter(members, getActivity());
                                    memberList.setAdapter(memberAdapter);
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    emptyView.setVisibility(View.VISIBLE);
                                    refreshLayout.setVisibility(View.GONE);
                                }
                            });
                        }
                    }
                } else {
                    final String description = rootObject.getString("description");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), description, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMemberAdapterUpdate(String userId) {
      // Delegates to whichever adapter is current, which after a load is the one built in
      // onResponse.
      memberAdapter.updateMember(userId);
    }

    @Override
    public void onError(final String message, String tag) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every indicator is reset here whatever the tag, so both the first load and a
                // refresh end on failure.
                refreshLayout.setRefreshing(false);
                if (progressDialog != null)
                    progressDialog.dismissLoading();
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Returns this fragment typed as MemberUpdateListener, so callers see only
     * onMemberAdapterUpdate.
     */
    public MemberUpdateListener getCallback() {
        return this;
    }

    @Override
    public void onRetry() {
        // A retry always makes the full blocking load, never the silent refresh.
        requestMembers("getGroupMemberList");
    }
}
