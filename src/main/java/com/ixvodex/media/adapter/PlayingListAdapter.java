/*
 * Binds a song of the playing queue: its display name, its artist as the subtitle, the item's
 * check state, and its album art. Glide loads the album art and shows the song icon as a
 * placeholder while it loads. Rows, clicks, drag and the playing mark come from
 * PlayingListBaseAdapter.
 */
package com.ixvodex.media.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

public class PlayingListAdapter extends PlayingListBaseAdapter<AudioDataExt> {

    public PlayingListAdapter(Context context, ArrayList<AudioDataExt> list, PlayingListAdapterListener listener) {
        super(context, list, listener);
    }

    @Override
    protected void bindItem(Holder holder, AudioDataExt item) {
        AudioData audioData = item.getAudioData();
        holder.tvName.setText(audioData.getDisplayName());
        holder.tvSub.setText(audioData.getArtist());
        holder.cbCheck.setChecked(item.isChecked());
        Glide.with(context)
                .load(audioData.getAlbumArt())
                .apply(new RequestOptions().placeholder(R.drawable.ext_ic_song))
                .into(holder.ivThumb);
    }
}
