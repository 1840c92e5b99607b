/*
 * Binds messages to rows showing the poster's initials and name, a subtitle, the group name, a
 * formatted time and a bookmark mark; unread posters appear in bold. A tap on a row opens
 * MessagePreview with the message, the role when one is set, the listing screen's name and the
 * read flag. setItems swaps the list and rebinds; setUserRole changes the role that later taps
 * pass on.
 */
package com.nortedor.npca.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortedor.npca.R;
import com.nortedor.npca.activities.MessagePreview;
import com.nortedor.npca.models.Message;
import com.nortedor.npca.utilities.DateFormatter;
import com.nortedor.npca.utilities.NameInitialsHelper;

import java.util.ArrayList;

/**
 * Message rows; a tapped one opens MessagePreview, told the user's role and which screen listed it.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.Holder> {
    private ArrayList<Message> items;
    private final Context context;
    /**
     * Null when the listing screen has no role, in which case the extra is left out.
     */
    private String userRole;
    private final String previousClassName;

    public MessageAdapter(ArrayList<Message> items, Context context, String userRole, String previousClassName) {
        this.items = items;
        this.context = context;
        this.userRole = userRole;
        this.previousClassName = previousClassName;
    }

    public void setItems(ArrayList<Message> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setUserRole(String userRole) {
        // No rebind is needed, because the click listeners read this field when tapped, not when
        // bound.
        this.userRole = userRole;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Message message = items.get(position);
        holder.initials.setText(new NameInitialsHelper().getInitials(message.getPosterName()));
        holder.posterName.setText(message.getPosterName());
        // The typeface is set both ways, since a recycled row may still be bold from an unread
        // message.
        holder.posterName.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        holder.subTitle.setText(message.getSubTitle());
        holder.groupName.setText(message.getGroupName());
        holder.dateTime.setText(new DateFormatter().format(message.getDateTime()));
        // GONE rather than INVISIBLE, so the space is freed when the message is not bookmarked.
        holder.bookmark.setVisibility(message.isBookmarked() ? View.VISIBLE : View.GONE);
        // A fresh listener on each bind captures this row's message and replaces the recycled
        // view's old one.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MessagePreview.class);
                intent.putExtra("messageInfo", message);
                if (userRole != null) intent.putExtra("role", userRole);
                intent.putExtra("previousClassName", previousClassName);
                // The read state as of the last bind goes along with the message.
                intent.putExtra("isReadMessage", message.isRead());
                // context may be a wrapper that intercepts this call, as BookmarkDialog does to
                // close itself.
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView initials, posterName, subTitle, groupName, dateTime;
        final View bookmark;

        Holder(View view) {
            super(view);
            initials = (TextView) view.findViewById(R.id.tvShortProfileName);
            posterName = (TextView) view.findViewById(R.id.tvPosterName);
            subTitle = (TextView) view.findViewById(R.id.tvMessageSubTitle);
            groupName = (TextView) view.findViewById(R.id.tvGroupName);
            dateTime = (TextView) view.findViewById(R.id.tvDateTime);
            bookmark = view.findViewById(R.id.ivBookMark);
        }
    }
}
