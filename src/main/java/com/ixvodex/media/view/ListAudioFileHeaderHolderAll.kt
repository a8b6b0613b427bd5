/*
 * Shows a section header string and sends clicks on the whole row, with that string, to each of
 * the section's header listeners. The dark text colour is set only when the app is not in dark
 * theme.
 */
package com.ixvodex.media.view

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.huyanh.base.BaseApplication
import com.musicland.musicplayer.equalizer.bassbooster.R

class ListAudioFileHeaderHolderAll(val context: Context, val v: View, val section: ListAudioFileSection) :
    RecyclerView.ViewHolder(v) {
    /**
     * lateinit, so bind must run before the row can be clicked.
     */
    lateinit var header: String

    init {
        v.setOnClickListener { view ->
            section.onHeaderClickListener.forEach { it.invoke(view, header) }
        }
    }

    fun bind(header: String) {
        this.header = header
        val tv = v.findViewById<TextView>(R.id.folder_by_name_header_tv)
        tv.text = header
        val app = context.applicationContext as BaseApplication
        if (!app.isDarkTheme) tv.setTextColor(app.getColorDark())
    }
}
