/*
 * Shows search suggestion strings, one TextView row each, and hands the tapped text to
 * YoutubeSearchSuggestionAdapterListener. The light-theme colour is applied once when a row is
 * created, and binds only set the text. The holder is an inner class, so its click reads the
 * adapter's current list.
 */
package com.ixvodex.media.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.BaseApplication;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

public class YoutubeSearchSuggestionAdapter extends RecyclerView.Adapter<YoutubeSearchSuggestionAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> list;
    private YoutubeSearchSuggestionAdapterListener listener;

    public YoutubeSearchSuggestionAdapter(Context context, ArrayList<String> list, YoutubeSearchSuggestionAdapterListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root view of item_youtube_suggestion must be a TextView, or this cast throws.
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.item_youtube_suggestion, parent, false);
        BaseApplication baseApplication = (BaseApplication) context.getApplicationContext();
        if (!baseApplication.isDarkTheme()) {
            tv.setTextColor(baseApplication.getColorDark());
        }
        return new ViewHolder(tv);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tv.setText(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        ViewHolder(TextView itemView) {
            super(itemView);
            tv = itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard skips taps on rows being removed, where the position is
                    // NO_POSITION and list.get would throw.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onClick(list.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}
