/*
 * Lists groups of songs, each an ItemHome234 holding a name and its own song list, as rows with an
 * icon, name, count and a more button. The type passed at construction picks both the icon and how
 * the name is shown. Type 1 gives the folder icon and trims the name to its last path segment; any
 * other value gives the artist icon and the name as it is. Row taps and more-button taps go to the
 * two listener methods with the item at the holder's position when tapped.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.BaseApplication;
import com.ixvodex.media.entity.ItemHome234;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Folders (type 1, shown by their last path segment) or artists (type 2) with their song counts.
 * The list is the caller's own: it edits it and notifies.
 */
public class ListAudioView234Adapter extends RecyclerView.Adapter<ListAudioView234Adapter.Holder> {
    private final Context context;
    private final ArrayList<ItemHome234> list;
    private final int type;
    private final ListAudioView234AdapterListener listener;
    private final BaseApplication baseApplication;

    public ListAudioView234Adapter(Context context, ArrayList<ItemHome234> list, int type, ListAudioView234AdapterListener listener) {
        this.context = context;
        this.list = list;
        this.type = type;
        this.listener = listener;
        this.baseApplication = (BaseApplication) context.getApplicationContext();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_view234, parent, false));
        // The icon depends only on type, which is final, so it is set once when the holder is
        // created instead of on every bind.
        holder.ivIcon.setImageResource(type == 1 ? R.drawable.lists_ic_folder : R.drawable.lists_ic_artist);
        holder.tvName.setTypeface(baseApplication.baseTypeface.getRegular());
        holder.tvCount.setTypeface(baseApplication.baseTypeface.getRegular());
        if (!baseApplication.isDarkTheme()) {
            holder.tvName.setTextColor(baseApplication.getColorDark());
            holder.tvCount.setTextColor(baseApplication.getColorDark());
        }
        // Both click handlers look up the item at tap time, so they stay correct after the caller
        // edits its list and notifies.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(list.get(holder.getAdapterPosition()));
            }
        });
        holder.ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickMore(list.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ItemHome234 item = list.get(position);
        // For type 1 the name is a path, so "/storage/emulated/0/Music" shows as "Music"; for
        // other types the name is shown unchanged.
        holder.tvName.setText(type == 1 ? new File(item.getName()).getName() : item.getName());
        // The count is the size of the item's own song list, formatted through the
        // lists_song_count string resource.
        holder.tvCount.setText(context.getString(R.string.lists_song_count, item.getList().size()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvName;
        final TextView tvCount;
        final ImageView ivMore;

        Holder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.item_audio_view234_ivIcon);
            tvName = itemView.findViewById(R.id.item_audio_view234_tvName);
            tvCount = itemView.findViewById(R.id.item_audio_view234_tvCount);
            ivMore = itemView.findViewById(R.id.item_audio_view234_ivMore);
        }
    }
}
