/*
 * Fills a playlist grid tile and forwards both click and long click, with the bound playlist or
 * null, to each of the adapter's listeners. A null playlist shows the new-playlist tile. Otherwise
 * the tile shows the name and a count of videos or songs.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huyanh.base.BaseApplication
import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.setting.model.Playlist

/**
 * A playlist tile with its song count, or, for null, the tile that creates a new playlist.
 */
class ListPlaylistHolder(val context: Context, val v: View, val adapter: ListPlaylistAdapter) :
    RecyclerView.ViewHolder(v) {
    /**
     * Null marks the create-new tile, and listeners receive that null unchanged.
     */
    var playlist: Playlist? = null

    init {
        v.setOnClickListener { view ->
            adapter.onItemClickListener.forEach { it.invoke(view, playlist) }
        }
        v.setOnLongClickListener { view ->
            adapter.onItemLongClickListener.forEach { it.invoke(view, playlist) }
            // Returning true consumes the long press, so no ordinary click follows it.
            true
        }
    }

    fun bind(p: Playlist?) {
        playlist = p
        val tvName = v.findViewById<TextView>(R.id.folder_item_grid_tvName)
        val tvCount = v.findViewById<TextView>(R.id.folder_item_grid_tvCount)
        val iv = v.findViewById<ImageView>(R.id.folder_item_grid_iv)
        if (p == null) {
            tvName.setText(R.string.lists_new_playlist)
            // The count is cleared because this view may be recycled from a playlist tile that
            // showed one.
            tvCount.text = ""
            iv.setImageResource(R.drawable.lists_ic_playlist_new)
        } else {
            tvName.text = p.name
            // YouTube playlists count their items through getAllYoutubeItems. Others count
            // listAudioData. Either count is computed again on every bind.
            tvCount.text = if (p.youtubePlaylist) context.getString(R.string.lists_video_count, p.getAllYoutubeItems(context).size)
            else context.getString(R.string.lists_song_count, p.listAudioData().size)
            iv.setImageResource(R.drawable.lists_ic_playlist)
        }
        val app = context.applicationContext as BaseApplication
        if (!app.isDarkTheme) {
            tvName.setTextColor(app.getColorDark())
            tvCount.setTextColor(app.getColorDark())
        }
    }
}
