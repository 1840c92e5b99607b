/*
 * Shows the messages of the sub group given by the "groupInfo" argument, using the same layout as
 * SubGroupListFragment. The list starts empty; messageAdapter is public and hideEmptyText hides
 * the placeholder. Users whose role is Admin or Incharge get a post button that opens AddMessage
 * for this group.
 */
package com.nortedor.npca.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.activities.AddMessage;
import com.nortedor.npca.adapters.MessageAdapter;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.models.Message;

import java.util.ArrayList;

public class SubGroupMessageFragment extends Fragment {
    public MessageAdapter messageAdapter;
    private ArrayList<Message> messages;
    private TextView emptyText;
    private ImageView postButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_subgroup_layout, null);
        emptyText = (TextView) root.findViewById(R.id.tvNoMessages);
        postButton = (ImageView) root.findViewById(R.id.ivPostMessage);
        // Arguments carrying "groupInfo" are required; with no arguments this call throws
        // NullPointerException.
        final GroupInfo groupInfo = (GroupInfo) getArguments().get("groupInfo");
        RecyclerView messageList = (RecyclerView) root.findViewById(R.id.rv_groupList);
        messageList.setLayoutManager(new LinearLayoutManager(getActivity()));
        messageList.setItemAnimator(new DefaultItemAnimator());
        messages = new ArrayList<>();
        // The group role and a caller name go to the adapter along with the list.
        messageAdapter = new MessageAdapter(messages, getActivity(), groupInfo.getRole(), "SubGroupActivity");
        messageList.setAdapter(messageAdapter);
        // The match is exact and case-sensitive; for any other role the button keeps its layout
        // visibility and has no click handler.
        if (groupInfo.getRole().equals("Admin") || groupInfo.getRole().equals("Incharge")) {
            postButton.setVisibility(View.VISIBLE);
            postButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), AddMessage.class);
                    intent.putExtra("groupInfo", groupInfo);
                    // Started from the activity, so request code 1111 comes back to the activity's
                    // onActivityResult and not to this fragment's.
                    getActivity().startActivityForResult(intent, 1111);
                    // Slides the new screen in from the right.
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }

        return root;
    }

    /**
     * Valid only after onCreateView, which sets emptyText.
     */
    public void hideEmptyText(){
        emptyText.setVisibility(View.GONE);
    }
}
