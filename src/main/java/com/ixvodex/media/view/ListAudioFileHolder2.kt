package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.utils.getImageBitmap
import com.ixvodex.media.utils.setImageViewDrawable

import java.io.File

class ListAudioFileHolder2(val context: Context, v: View, val adapter: ListAudioFileAdapter2, val folder: String) :
    RecyclerView.ViewHolder(v) {
    lateinit var value: AudioData
    val v = v
    val listener: (View) -> Unit = { view ->
        for (callBack in adapter.onItemClickListener){
            callBack(view, value)
        }
    }
    init {
        initListener()
    }
    fun bind(value: AudioData){
        this.value = value
        v.findViewById<TextView>(R.id.fileName).text = if (this.value.getDisplayName()!="") this.value.getDisplayName() else File(this.value.getData()).name
        v.findViewById<TextView>(R.id.fileSize).text = FileUtility.convertFileSize(this.value.getSize())
        v.findViewById<TextView>(R.id.fileType).text = File(this.value.getData()).extension.uppercase()
        // the "$$$" folder shows a star instead of a delete button
        if (folder== "\$\$\$")
            v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_star)
        else v.findViewById<ImageView>(R.id.btnFileOption).setImageResource(R.drawable.ic_delete)
        if (this.value.albumArt!="null"){
            v.findViewById<ImageView>(R.id.audioImage).setImageBitmap(getImageBitmap(this.context, this.value.albumArt!!))
        }else {
            when(File(this.value.getData()).extension.uppercase()
            ){
                "AAC" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_aac_orange)
                "MP3" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_mp3_orange)
                "MP4" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_mp4_orange)
                "WAV" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_wav_orange)
                "WMA" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_wma_orange)
                "FLAC" -> v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_flac_orange)
                else -> {v.findViewById<ImageView>(R.id.audioImage).setImageViewDrawable(R.drawable.ic_music_file_orange)}
            }
        }
    }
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
