/*
 * Shows converted audio files as rows of display name and readable size, and hands the tapped
 * AudioData to ListAudioConvertedAdapterListener. Typeface and light-theme text colour are set
 * once per holder in onCreateViewHolder, while onBindViewHolder only fills in the text. Recycled
 * rows therefore keep their styling without it being set again on every bind.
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
import com.ixvodex.media.file.FileUtility;
import com.ixvodex.media.media.AudioData;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

/**
 * The converted audio files: name and size; a tap plays the file.
 */
public class ListAudioConvertedAdapter extends RecyclerView.Adapter<ListAudioConvertedAdapter.Holder> {
    private final ArrayList<AudioData> list;
    private final ListAudioConvertedAdapterListener listener;
    private final BaseApplication baseApplication;

    /**
     * The application context is cast to BaseApplication, so the app's Application class must
     * extend it or this constructor throws ClassCastException.
     */
    public ListAudioConvertedAdapter(Context context, ArrayList<AudioData> list, ListAudioConvertedAdapterListener listener) {
        this.list = list;
        this.listener = listener;
        this.baseApplication = (BaseApplication) context.getApplicationContext();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_converted, parent, false));
        holder.tvName.setTypeface(baseApplication.baseTypeface.getRegular());
        holder.tvSize.setTypeface(baseApplication.baseTypeface.getRegular());
        if (!baseApplication.isDarkTheme()) {
            holder.tvName.setTextColor(baseApplication.getColorDark());
            holder.tvSize.setTextColor(baseApplication.getColorDark());
        }
        // The item is read at the holder's adapter position when the tap happens, not at a
        // position captured here. This keeps the tap on the right item after rows move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(list.get(holder.getAdapterPosition()));
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        AudioData audioData = list.get(position);
        holder.tvName.setText(audioData.getDisplayName());
        // The byte count from getSize is turned into display text by FileUtility before it is
        // shown.
        holder.tvSize.setText(FileUtility.INSTANCE.convertFileSize(audioData.getSize()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvSize;

        Holder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.item_audio_converted_tvName);
            tvSize = itemView.findViewById(R.id.item_audio_converted_tvSize);
        }
    }
}
