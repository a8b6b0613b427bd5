/*
 * Binds one AudioData row in a RecyclerView list. bind fills in the name, the artist, the size
 * with the extension and the album art, styled for a light or dark theme. Clicks on the row and
 * its child views all go to one listener, which passes the bound item to every callback in the
 * section's onItemClickListener. The init block wires these listeners when the holder is built.
 * Each later bind replaces the option button's listener so that it opens the add-to-playlist
 * dialog.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.huyanh.base.BaseApplication
import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.activity.MainActivityNew
import com.ixvodex.media.file.FileUtility
import com.ixvodex.media.media.AudioData

import java.io.File

class ListAudioFileItemHolderAll(val context: Context, val v: View, val section: ListAudioFileSection) :
    RecyclerView.ViewHolder(v) {

    /**
     * Set by bind and read by the click listener, so a click before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var value: AudioData

    val listener = { view: View ->
        section.onItemClickListener.forEach {
            it.invoke(view, value)
        }
    }

    fun bind(value: AudioData) {
        val app: BaseApplication = context.applicationContext as BaseApplication
        this.value = value
        v.findViewById<TextView>(R.id.fileName).text =
            if (value.displayName != "") value.displayName else File(value.data).name
        v.findViewById<TextView>(R.id.fileSize).text = value.artist
        // For "/music/a.mp3" this shows the converted size followed by "/MP3".
        v.findViewById<TextView>(R.id.fileType).text =
            FileUtility.convertFileSize(value.size) + "/" + File(value.data).extension.toUpperCase()

        if (app.isDarkTheme) {
            Glide.with(context)
                .load(value.albumArt)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ext_ic_song)
                )
                .into(v.findViewById<ImageView>(R.id.audioImage))
        } else {
            // Only the light theme sets the dark placeholder, the text colors and the option icon;
            // the dark branch leaves those views as they are.
            Glide.with(context)
                .load(value.albumArt)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ext_ic_song_dark)
                )
                .into(v.findViewById<ImageView>(R.id.audioImage))

            v.findViewById<TextView>(R.id.fileName).setTextColor(app.getColorDark())
            v.findViewById<TextView>(R.id.fileSize).setTextColor(app.getColorDark())
            v.findViewById<TextView>(R.id.fileType).setTextColor(app.getColorDark())
            v.findViewById<ImageView>(R.id.btnFileOption)
                .setImageResource(R.drawable.ext_ic_more_preset_dark)
        }

        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener {
            val addToPlaylistDialog = AddToPlaylistDialog(context, value)
            // The cast requires the holder's context to be MainActivityNew, and any other context
            // throws ClassCastException.
            addToPlaylistDialog.show((context as MainActivityNew).supportFragmentManager, "")
        }
    }

    init {
        initListener()
    }

    fun initListener() {
        v.setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileName).setOnClickListener(listener)
        v.findViewById<ImageView>(R.id.audioImage).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileSize).setOnClickListener(listener)
        v.findViewById<ConstraintLayout>(R.id.linearLayoutMusicFile).setOnClickListener(listener)
        // After the first bind, the dialog listener set in bind replaces this one.
        v.findViewById<ImageView>(R.id.btnFileOption).setOnClickListener(listener)
        v.findViewById<TextView>(R.id.fileType).setOnClickListener(listener)
    }
}
