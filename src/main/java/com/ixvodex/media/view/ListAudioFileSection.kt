/*
 * Supplies one header and a run of AudioData rows to a SectionedRecyclerViewAdapter, using
 * folder_by_name_header and music_item as layouts. Each holder it creates gets this section, which
 * is how row taps reach onItemClickListener.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.media.AudioData

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

import java.util.ArrayList

class ListAudioFileSection(
    val context: Context,
    adapter: SectionedRecyclerViewAdapter,
    val listData: ArrayList<AudioData>,
    val headerData: String
) :
    StatelessSection(
        R.layout.folder_by_name_header,
        R.layout.music_item
    ) {

    /**
     * Filled by callers and invoked by each row holder's listener with the tapped row's AudioData.
     */
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()
    val onHeaderClickListener = ArrayList<(View, String) -> Unit>()

    /**
     * Row count is the list size; an empty list gives no rows.
     */
    override fun getContentItemsTotal(): Int {
        return listData.size
    }

    override fun getItemViewHolder(view: View): ListAudioFileItemHolderAll {
        return ListAudioFileItemHolderAll(context, view, this)
    }

    override fun getHeaderViewHolder(view: View): ListAudioFileHeaderHolderAll {
        return ListAudioFileHeaderHolderAll(context, view, this)
    }


    /**
     * Position is the index within this section's rows and goes straight into listData.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ListAudioFileItemHolderAll
        itemHolder.bind(listData[position])
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as ListAudioFileHeaderHolderAll
        headerHolder.bind(headerData)
    }
}
