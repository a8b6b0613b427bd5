/*
 * Binds a YouTube search result in the playing queue: its name, its time as the subtitle, the
 * item's check state, and its thumbnail. Glide loads the thumbnail and shows the song icon as a
 * placeholder. All other row behaviour comes from PlayingListBaseAdapter.
 */
package com.ixvodex.media.adapter;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.util.ArrayList;

public class PlayingListYoutubeAdapter extends PlayingListBaseAdapter<ItemYoutubeExt> {

    public PlayingListYoutubeAdapter(Context context, ArrayList<ItemYoutubeExt> list, PlayingListAdapterListener listener) {
        super(context, list, listener);
    }

    @Override
    protected void bindItem(Holder holder, ItemYoutubeExt item) {
        ResultYoutubeV3.Search search = item.getItem();
        holder.tvName.setText(search.getName());
        holder.tvSub.setText(search.getTime());
        holder.cbCheck.setChecked(item.isChecked());
        Glide.with(context)
                .load(search.getThumbnail())
                .apply(new RequestOptions().placeholder(R.drawable.ext_ic_song))
                .into(holder.ivThumb);
    }
}
