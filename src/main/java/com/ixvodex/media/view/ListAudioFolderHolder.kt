/*
 * Fills a grid tile from a name/count pair and a type. The type chooses how the name is shown and
 * which icon is used. A click on the tile passes the bound pair to each of the adapter's item
 * listeners. When dark theme is off, both texts get the app's dark colour.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huyanh.base.BaseApplication
import com.musicland.musicplayer.equalizer.bassbooster.R

import java.io.File

import kotlin.Pair

/**
 * A grid tile of a folder (type 1, the pair holds its path), an artist (type 2) or an album, with
 * its song count.
 */
class ListAudioFolderHolder(val context: Context, val v: View, val adapter: ListAudioFolderAdapter) :
    RecyclerView.ViewHolder(v) {
    /**
     * Set by bind and read by the click listener, so the click always reports the pair last bound
     * to this recycled view.
     */
    lateinit var item: Pair<String, Int>

    init {
        v.setOnClickListener { view ->
            adapter.onItemClickListener.forEach { it.invoke(view, item) }
        }
    }

    fun bind(item: Pair<String, Int>, type: Int) {
        this.item = item
        val tvName = v.findViewById<TextView>(R.id.folder_item_grid_tvName)
        val tvCount = v.findViewById<TextView>(R.id.folder_item_grid_tvCount)
        // For folders only the last path segment is shown: "/sdcard/Music/Rock" gives "Rock".
        tvName.text = if (type == 1) File(item.first).name else item.first
        // The count is formatted into the lists_song_count string resource for every type, artists
        // and albums too.
        tvCount.text = context.getString(R.string.lists_song_count, item.second)
        v.findViewById<ImageView>(R.id.folder_item_grid_iv).setImageResource(
            when (type) {
                1 -> R.drawable.lists_ic_folder
                2 -> R.drawable.lists_ic_artist
                else -> R.drawable.ext_ic_song
            }
        )
        val app = context.applicationContext as BaseApplication
        if (!app.isDarkTheme) {
            tvName.setTextColor(app.getColorDark())
            tvCount.setTextColor(app.getColorDark())
        }
    }
}
