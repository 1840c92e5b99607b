/*
 * Inflates the drawer, gives every item in ITEMS the same click handler, and shows the signed-in
 * user's name when there is one. The handler dispatches by view id to a MainActivity method. Each
 * new view stores this fragment in the static mobileNumberListener, so other code can later update
 * the shown number or hide the admin options. Both of those use root, so onCreateView must have
 * run before they are called.
 */
package com.nortedor.npca.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.activities.MainActivity;
import com.nortedor.npca.utilities.AppConstants;

/**
 * MainActivity's navigation drawer: the user's name and number, and the items that open the
 * app's other screens.
 */
public class FragmentDrawer extends Fragment implements View.OnClickListener {
    /**
     * The drawer last created, which shows the user's mobile number.
     */
    public static FragmentDrawer mobileNumberListener;
    /**
     * Every id here must exist in fragment_drawer, because onCreateView sets a listener on each
     * one without a null check. A new drawer item needs its id here and its own branch in onClick.
     */
    private static final int[] ITEMS = {R.id.tvAboutUs, R.id.tvContactUs, R.id.tvChangeMobile, R.id.tvGroups,
            R.id.tvMemberManagement, R.id.tvResourceCenter, R.id.tvStudentTracking, R.id.tvStudentAttendance,
            R.id.tvOptions, R.id.tvLogout};
    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_drawer, container, false);
        for (int item : ITEMS) root.findViewById(item).setOnClickListener(this);
        // With no signed-in user, the name keeps whatever text the layout gives it.
        if (AppConstants.currentUser != null) {
            ((TextView) root.findViewById(R.id.tvUserName)).setText(AppConstants.currentUser.getName());
        }
        mobileNumberListener = this;
        return root;
    }

    public void updateMobileNumber(String mobileNumber) {
        ((TextView) root.findViewById(R.id.tvMobileNumber)).setText(mobileNumber);
    }

    public void hideAdminOptions() {
        root.findViewById(R.id.llAdminOptions).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The cast requires the drawer to sit inside MainActivity.
        MainActivity activity = (MainActivity) getActivity();
        int id = v.getId();
        // Any id not matched by an earlier branch falls through to logout. Among ITEMS that is
        // only tvLogout, so an item added to ITEMS without its own branch would also log out.
        if (id == R.id.tvAboutUs) activity.openAboutUs("aboutUs");
        else if (id == R.id.tvContactUs) activity.openContactUs();
        else if (id == R.id.tvChangeMobile) activity.openChangeMobile();
        else if (id == R.id.tvGroups) activity.openGroupsScreen();
        else if (id == R.id.tvMemberManagement) activity.openMemberManagement();
        else if (id == R.id.tvResourceCenter) activity.openResourceCenter();
        else if (id == R.id.tvStudentTracking) activity.openStudentTracking();
        else if (id == R.id.tvStudentAttendance) activity.openStudentAttendance();
        else if (id == R.id.tvOptions) activity.showPostOptions();
        else activity.logout();
    }
}
