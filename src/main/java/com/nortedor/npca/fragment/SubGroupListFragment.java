/*
 * Hosts the sub group list inside SubGroupActivity, passing the activity's CallbackProvider on to
 * the adapter. The list starts empty and is never filled here. subGroupAdapter is public and
 * hideEmptyText hides the "No Sub Groups" placeholder.
 */
package com.nortedor.npca.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.activities.SubGroupActivity;
import com.nortedor.npca.adapters.SubGroupAdapter;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.models.GroupInfo;

import java.util.ArrayList;

public class SubGroupListFragment extends Fragment {
    public SubGroupAdapter subGroupAdapter;
    private ArrayList<GroupInfo> subGroups;
    private TextView emptyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subgroup_layout, null);
        // The cast requires a SubGroupActivity host; any other activity throws ClassCastException
        // here.
        SubGroupActivity activity = (SubGroupActivity) getActivity();
        CallbackProvider listener = activity.getCallback();
        emptyText = (TextView) root.findViewById(R.id.tvNoMessages);
        // The layout is shared with SubGroupMessageFragment, so the placeholder text is replaced
        // here.
        emptyText.setText("No Sub Groups");
        RecyclerView groupListView = (RecyclerView) root.findViewById(R.id.rv_groupList);
        groupListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        groupListView.setItemAnimator(new DefaultItemAnimator());
        subGroups = new ArrayList<>();
        subGroupAdapter = new SubGroupAdapter(subGroups, getActivity(), false, listener);
        groupListView.setAdapter(subGroupAdapter);
        return root;
    }


    /**
     * Valid only after onCreateView; before that, emptyText is null.
     */
    public void hideEmptyText(){
        emptyText.setVisibility(View.GONE);
    }
}
