/*
 * Shows one tile per attachment: images get a Glide thumbnail loaded at half size first, and
 * videos get only a type label. Tapping a tile adds MultimediaPreviewFragment over the activity's
 * content view with the file type and path, on the back stack so that Back removes it.
 */
package com.nortedor.npca.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nortedor.npca.R;
import com.nortedor.npca.fragment.MultimediaPreviewFragment;
import com.nortedor.npca.models.Message;

import java.util.ArrayList;

/**
 * A message's attached files; a tapped one opens in MultimediaPreviewFragment over the screen.
 */
public class MessageAssetAdapter extends RecyclerView.Adapter<MessageAssetAdapter.Holder> {
    private final ArrayList<Message.Asset> items;
    private final FragmentActivity activity;

    public MessageAssetAdapter(ArrayList<Message.Asset> items, FragmentActivity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_asset, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Message.Asset asset = items.get(position);
        // Only the exact string "video" counts; any other type, or null, is treated as an image.
        // Calling equals on the literal keeps a null fileType from throwing.
        boolean video = "video".equals(asset.fileType);
        holder.type.setVisibility(video ? View.VISIBLE : View.GONE);
        // Glide ties this load to the activity's lifecycle.
        if (!video) Glide.with(activity).load(asset.filePath).thumbnail(0.5f).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putString("fileType", asset.fileType);
                arguments.putString("filePath", asset.filePath);
                MultimediaPreviewFragment fragment = new MultimediaPreviewFragment();
                fragment.setArguments(arguments);
                // android.R.id.content is the activity's root, so the preview sits above every
                // view. Using add rather than replace keeps the list underneath for when Back pops
                // the preview.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, fragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Caches the thumbnail and the video label.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView type;

        Holder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.ivAsset);
            type = (TextView) view.findViewById(R.id.tvAssetType);
        }
    }
}
