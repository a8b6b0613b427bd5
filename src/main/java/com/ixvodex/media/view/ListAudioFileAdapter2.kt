package com.ixvodex.media.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.media.AudioData

import java.util.ArrayList

/**
 * The songs of one playlist (folder is its id) or of the liked songs (folder "$$$"). listData is
 * read live, so the caller notifies after changing it.
 */
class ListAudioFileAdapter2(val context: Context, val listData: List<AudioData>, val folder: String) :
    RecyclerView.Adapter<ListAudioFileHolder2>() {
    val onItemClickListener = ArrayList<(View, AudioData) -> Unit>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ListAudioFileHolder2 {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.music_item, viewGroup, false)
        return ListAudioFileHolder2(context, view, this, folder)
    }

    override fun onBindViewHolder(viewHolder: ListAudioFileHolder2, position: Int) {
        viewHolder.bind(listData[position])
    }

    override fun getItemCount(): Int {
        return listData.size
    }
}
