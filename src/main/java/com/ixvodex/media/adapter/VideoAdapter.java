/*
 * Binds each VideoItem to a row, formats its duration from milliseconds, and loads a thumbnail
 * from its data through Glide. The holder, an inner class, reads the owning adapter's context,
 * isPlayer and listener. It sets the icon and light-theme text colour once and reports taps by
 * position only.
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

import com.bumptech.glide.Glide;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of videos: thumbnail, name and duration, with a play mark in the player list and a convert
 * mark in the converter picker. The list is the caller's own and is read live.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoHolder> {
    private final Context context;
    private final ArrayList<VideoItem> list;
    private final VideoAdapterListener videoAdapterListener;
    private final boolean isPlayer;

    public VideoAdapter(Context context, ArrayList<VideoItem> list, VideoAdapterListener videoAdapterListener, boolean isPlayer) {
        this.context = context;
        this.list = list;
        this.videoAdapterListener = videoAdapterListener;
        this.isPlayer = isPlayer;
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, int position) {
        VideoItem item = list.get(position);
        holder.tvName.setText(item.getDisplayName());
        // Integer division drops the milliseconds, so 125999 ms shows as 2:05.
        long seconds = item.getDuration() / 1000;
        // Under an hour, the short pattern uses explicit argument indexes to skip the hours value,
        // so 125 s prints as 2:05. From an hour up all three parts show, so 3725 s prints as
        // 1:02:05. Minutes take the remainder mod 60 so they never repeat the hours.
        holder.tvDuration.setText(String.format(Locale.US, seconds >= 3600 ? "%d:%02d:%02d" : "%2$d:%3$02d",
                seconds / 3600, seconds / 60 % 60, seconds % 60));
        // getData is handed to Glide as the load source, and the video thumb icon shows while the
        // image loads.
        Glide.with(context).load(item.getData()).placeholder(R.drawable.video_ic_thumb).into(holder.ivThumb);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class VideoHolder extends RecyclerView.ViewHolder {
        private final ImageView ivThumb;
        private final TextView tvName, tvDuration;

        VideoHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.item_video_ivThumb);
            tvName = itemView.findViewById(R.id.item_video_tvName);
            tvDuration = itemView.findViewById(R.id.item_video_tvDuration);
            ImageView ivIcon = itemView.findViewById(R.id.item_video_ivIcon);
            ivIcon.setImageResource(isPlayer ? R.drawable.video_ic_item_play : R.drawable.video_ic_item_convert);
            // The application must be App for this cast to hold.
            App application = (App) context.getApplicationContext();
            if (!application.isDarkTheme()) {
                tvName.setTextColor(application.getColorDark());
                tvDuration.setTextColor(application.getColorDark());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the position is reported, and the caller looks it up in its own list.
                    // The guard skips rows whose position is NO_POSITION.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        videoAdapterListener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
