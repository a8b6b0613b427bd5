/*
 * Shows an AudioData in a list row with its display name and size. Clicks on the row or any of its
 * child views go to every callback in the section's onItemClickListener, along with the clicked
 * view and the bound item.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.media.AudioData

class ListAudioFileItemHolder(val context: Context, v: View, val section: ListAudioFileSection) :
    RecyclerView.ViewHolder(v) {
    lateinit var value: AudioData
    val v = v
    /**
     * Reads value when clicked, so bind must run before the first click or the lateinit access
     * throws.
     */
    val listener: (View) -> Unit = { view ->
        for (callBack in section.onItemClickListener){
            callBack(view, value)
        }
    }
    init {
        initListener()
    }
    fun bind(value: AudioData){

        this.value = value

        v.findViewById<TextView>(R.id.fileName).text = this.value.getDisplayName().toString()
        // Size appears as the raw number from getSize, unformatted.
        v.findViewById<TextView>(R.id.fileSize).text = this.value.getSize().toString()
    }
    /**
     * One listener covers the root and six children, so every tappable part reports the same item.
     */
    fun initListener(){
        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileName).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener(listener)
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileType).setOnClickListener(listener)
    }
}
