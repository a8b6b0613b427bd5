/*
 * Lists YouTube results, each with a name, a time, a checked or unchecked image and a
 * centre-cropped thumbnail. Each holder sets its light-theme text colour once. It wires two taps
 * to the two listener overloads, and both report the position at tap time. The adapter never
 * changes an item's checked state itself; it only reads it on bind.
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
import com.bumptech.glide.request.RequestOptions;
import com.huyanh.base.BaseApplication;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

/**
 * A tap on the row reports the thumbnail's place (the caller flies a copy of it to its Add
 * label); a tap on the check mark reports only the position.
 */
public class YoutubeAddVideoAdapter extends RecyclerView.Adapter<YoutubeAddVideoAdapter.ViewHolder> {
    private Context context;
    private ArrayList<ItemYoutubeExt> list;
    private YoutubeAddVideoAdapterListener listener;

    public YoutubeAddVideoAdapter(Context context, ArrayList<ItemYoutubeExt> list, YoutubeAddVideoAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_youtube_add_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemYoutubeExt item = list.get(position);
        holder.tvName.setText(item.getItem().getName());
        holder.tvTime.setText(item.getItem().getTime());
        // The image comes only from isChecked on each bind, so it changes after the item is
        // updated and the row is notified.
        holder.ivCheck.setImageResource(item.isChecked() ? R.drawable.mgr_ic_checked : R.drawable.mgr_ic_unchecked);
        // centerCropTransform scales the thumbnail to fill the view and crops whatever overflows.
        Glide.with(context).load(item.getItem().getThumbnail()).apply(RequestOptions.centerCropTransform()).into(holder.ivThumbnail);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivThumbnail, ivCheck;
        TextView tvName, tvTime;

        ViewHolder(final View itemView) {
            super(itemView);
            ivThumbnail = itemView.findViewById(R.id.item_youtube_add_video_ivThumbnail);
            ivCheck = itemView.findViewById(R.id.item_youtube_add_video_ivCheck);
            tvName = itemView.findViewById(R.id.item_youtube_add_video_tvName);
            tvTime = itemView.findViewById(R.id.item_youtube_add_video_tvTime);
            BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
            if (!baseApplication.isDarkTheme()) {
                tvName.setTextColor(baseApplication.getColorDark());
                tvTime.setTextColor(baseApplication.getColorDark());
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // getX is relative to the parent, so the row's x plus the thumbnail's x
                        // gives the thumbnail's place inside the RecyclerView when the thumbnail
                        // sits directly in the row. For example, a row at y 240 with the thumbnail
                        // at y 8 reports y 248. Width and height are in pixels.
                        listener.onClick(getAdapterPosition(), itemView.getX() + ivThumbnail.getX(), itemView.getY() + ivThumbnail.getY(),
                                ivThumbnail.getWidth(), ivThumbnail.getHeight());
                    }
                }
            });
            ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // The check image has its own click listener, so a tap on it calls the
                        // one-argument overload and the row's handler does not run.
                        listener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
