/*
 * Builds a grid of folder_item_grid cells from Pair<String, Int> entries, one per entry. Each
 * holder gets this adapter and is bound with its pair plus the type given at construction.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R

import java.util.ArrayList

import kotlin.Pair

class ListAudioFolderAdapter(
    val recyclerView: RecyclerView, val context: Context,
    val listData: List<Pair<String, Int>>, val type: Int
) :
    RecyclerView.Adapter<ListAudioFolderHolder>() {
    /**
     * Kept here for holders, which receive this adapter in their constructor.
     */
    val onItemClickListener = ArrayList<(View, Pair<String, Int>) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFolderHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.folder_item_grid, viewGroup, false)
        return ListAudioFolderHolder(context, view, this)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFolderHolder, position: Int) {
        // Every cell gets the same type value from the constructor.
        viewHolder.bind(listData[position], type)
    }

    override fun getItemCount(): Int {
        return listData.size
    }

}
