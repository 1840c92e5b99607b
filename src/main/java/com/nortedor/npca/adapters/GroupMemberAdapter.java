/*
 * Binds a fixed list of members to rows showing name, number and role, and highlights at most one
 * member, chosen by user id. updateMember stores that id and rebinds every row, so the old
 * highlight is cleared and the new one drawn.
 */
package com.nortedor.npca.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.models.Member;

import java.util.ArrayList;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.Holder> {
    private final ArrayList<Member> items;
    private final Context context;
    /**
     * Null until updateMember runs, so no row is highlighted at first.
     */
    private String markedUserId;

    public GroupMemberAdapter(ArrayList<Member> items, Context context) {
        this.items = items;
        this.context = context;
    }

    /**
     * Marks the member with this user id, such as one that was asked to join again.
     */
    public void updateMember(String userId) {
        markedUserId = userId;
        // The marked row may be anywhere in the list, so the whole list is rebound.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Member member = items.get(position);
        holder.name.setText(member.getName());
        holder.number.setText(member.getMobileNumber());
        holder.role.setText(member.getRole());
        // Every bind sets the colour, with 0 meaning transparent, because a recycled row would
        // otherwise keep an old highlight.
        holder.itemView.setBackgroundColor(member.getUserId().equals(markedUserId)
                ? ContextCompat.getColor(context, R.color.colorAccent) : 0);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the three text views so that binding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, number, role;

        Holder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.tvMemberName);
            number = (TextView) view.findViewById(R.id.tvMemberNumber);
            role = (TextView) view.findViewById(R.id.tvMemberRole);
        }
    }
}
