/*
 * Binds groups to rows with initials, name, description and role. A tap is routed by the
 * listener's type. When the listener is the Group screen, Group.openGroup decides what happens.
 * Otherwise the static open starts SubGroupActivity for a group with sub-groups, or
 * GroupMessageList for one without, and passes the GroupInfo. setItems replaces the list and
 * rebinds it.
 */
package com.nortedor.npca.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.activities.Group;
import com.nortedor.npca.activities.GroupMessageList;
import com.nortedor.npca.activities.SubGroupActivity;
import com.nortedor.npca.listeners.CallbackProvider;
import com.nortedor.npca.models.GroupInfo;
import com.nortedor.npca.utilities.NameInitialsHelper;

import java.util.ArrayList;

/**
 * Group rows. On the Group screen a tapped group goes to Group.openGroup, which knows the screen's
 * mode; elsewhere it opens the group's screen.
 */
public class SubGroupAdapter extends RecyclerView.Adapter<SubGroupAdapter.Holder> {
    private ArrayList<GroupInfo> items;
    private final Context context;
    /**
     * Used only to check whether the host is the Group screen. A null listener falls through to
     * open, since instanceof is false for null.
     */
    private final CallbackProvider listener;

    public SubGroupAdapter(ArrayList<GroupInfo> items, Context context, boolean addMessageMode, CallbackProvider listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    /**
     * A group with sub-groups opens SubGroupActivity, any other GroupMessageList.
     */
    public static void open(Context context, GroupInfo group) {
        // Example: a count of 3 opens SubGroupActivity, while 0 or a negative count opens
        // GroupMessageList.
        Intent intent = new Intent(context, group.getSubGroupCount() > 0 ? SubGroupActivity.class : GroupMessageList.class);
        // GroupInfo goes across as a Serializable extra under the same key that AddMessage reads.
        intent.putExtra("groupInfo", group);
        context.startActivity(intent);
    }

    /**
     * The caller owns the list; the adapter keeps the reference it is given.
     */
    public void setItems(ArrayList<GroupInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GroupInfo group = items.get(position);
        holder.initials.setText(new NameInitialsHelper().getInitials(group.getName()));
        holder.name.setText(group.getName());
        holder.description.setText(group.getDescription());
        holder.role.setText(group.getRole());
        // Each rebind sets a new listener, bound to the row's current group.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener instanceof Group) {
                    ((Group) listener).openGroup(group);
                } else {
                    open(context, group);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the four text views of a group row.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView initials, name, description, role;

        Holder(View view) {
            super(view);
            initials = (TextView) view.findViewById(R.id.tvShortGroupName);
            name = (TextView) view.findViewById(R.id.tvGroupName);
            description = (TextView) view.findViewById(R.id.tvGroupDescription);
            role = (TextView) view.findViewById(R.id.tvRole);
        }
    }
}
