/*
 * Shows playlists in a grid with one extra cell after the last playlist. Positions past listData
 * bind null, and callbacks take Playlist? so that cell can be told apart.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.setting.model.Playlist

import java.util.ArrayList

class ListPlaylistAdapter(val context: Context, val listData: ArrayList<Playlist>) :
    RecyclerView.Adapter<ListPlaylistHolder>() {
    /**
     * Nullable because the trailing cell has no playlist.
     */
    val onItemClickListener = ArrayList<(View, Playlist?) -> Unit>()
    val onItemLongClickListener = ArrayList<(View, Playlist?) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListPlaylistHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.folder_item_grid, viewGroup, false)
        return ListPlaylistHolder(context, view, this)
    }

    override fun onBindViewHolder(viewHolder: ListPlaylistHolder, position: Int) {
        // E.g. with 3 playlists, positions 0 to 2 bind a playlist and position 3 binds null.
        if (position < listData.size)
            viewHolder.bind(listData[position])
        else
            viewHolder.bind(null)
    }

    override fun getItemCount(): Int {
        // One more than the list, so an empty list still shows the single extra cell.
        return listData.size + 1
    }
}
