/*
 * Shows every song of the given list with a check box, and flips the item's checked flag in place
 * on a tap, so the caller's list itself holds the selection. Fonts and the dark-text colour are
 * set once per holder in onCreateViewHolder, since they do not vary by row; onBindViewHolder fills
 * only the per-song content. After each toggle the listener gets the item together with the row's
 * and the thumbnail's positions.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huyanh.base.BaseApplication;
import com.ixvodex.media.entity.AudioDataExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

/**
 * All songs with a check mark each; a tap toggles the song in or out of the playlist being edited.
 */
public class ListAddSongAdapter extends RecyclerView.Adapter<ListAddSongAdapter.Holder> {
    private final Context context;
    /**
     * The caller's own list, whose items' checked flags this adapter flips.
     */
    private final ArrayList<AudioDataExt> list;
    private final ListAddSongAdapterListener listener;
    private final BaseApplication baseApplication;

    public ListAddSongAdapter(Context context, ArrayList<AudioDataExt> list, ListAddSongAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        this.baseApplication = (BaseApplication) context.getApplicationContext();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent so its layout params apply; attachToRoot is false because
        // RecyclerView adds the view itself.
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_song, parent, false));
        holder.tvName.setTypeface(baseApplication.baseTypeface.getRegular());
        holder.tvArtist.setTypeface(baseApplication.baseTypeface.getRegular());
        if (!baseApplication.isDarkTheme()) {
            holder.tvName.setTextColor(baseApplication.getColorDark());
            holder.tvArtist.setTextColor(baseApplication.getColorDark());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time rather than captured, because a recycled holder shows a
                // different row.
                int position = holder.getAdapterPosition();
                AudioDataExt item = list.get(position);
                item.setChecked(!item.isChecked());
                // Rebinds only this row, so its check box matches the flipped flag.
                notifyItemChanged(position);
                // getX/getY are relative to each view's parent: the row within the RecyclerView
                // and the thumbnail within the row.
                listener.onChange(item, holder.itemView.getX(), holder.itemView.getY(), holder.ivThumb.getX(), holder.ivThumb.getY());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AudioDataExt item = list.get(position);
        holder.tvName.setText(item.getAudioData().getDisplayName());
        holder.tvArtist.setText(item.getAudioData().getArtist());
        // Set from the item on every bind so a recycled row doesn't keep another song's check
        // state.
        holder.cbCheck.setChecked(item.isChecked());
        // The placeholder shows while the art loads, and stays when there is no art to load.
        Glide.with(context)
                .load(item.getAudioData().getAlbumArt())
                .apply(new RequestOptions().placeholder(R.drawable.ext_ic_song))
                .into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvName;
        final TextView tvArtist;
        final CheckBox cbCheck;

        Holder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.item_add_song_ivThumb);
            tvName = itemView.findViewById(R.id.item_add_song_tvName);
            tvArtist = itemView.findViewById(R.id.item_add_song_tvArtist);
            cbCheck = itemView.findViewById(R.id.item_add_song_cbCheck);
        }
    }
}
