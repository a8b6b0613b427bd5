/*
 * Builds an AlertDialog list whose first entry is the liked songs and whose others are the song
 * playlists in cache order; choosing one adds the song, shows a toast and closes.
 */
package com.ixvodex.media.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.musicland.musicplayer.equalizer.bassbooster.R
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist

/**
 * Picks the liked songs or a song playlist and appends the song to it.
 */
class AddToPlaylistDialog(val ctx: Context, val audioData: AudioData) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val playlists = Playlist.getInstance(null, ctx, false)
        // names[0] is the liked songs, so entry which maps to playlists[which - 1]; e.g. which 2
        // is playlists[1].
        val names = arrayOf(ctx.getString(R.string.lists_liked_songs)) + playlists.map { it.name }
        return AlertDialog.Builder(ctx)
            .setTitle(R.string.list_audio_library_popup_add_playlist)
            .setItems(names) { _, which ->
                if (which == 0) Favorite.like(ctx, audioData) else playlists[which - 1].append(audioData.id)
                // The toast names the chosen list even when the song was already in it, since like
                // and append skip duplicates.
                Toast.makeText(
                    ctx,
                    ctx.getString(R.string.list_audio_library_popup_add_playlist_msg) + " " + names[which],
                    Toast.LENGTH_SHORT
                ).show()
                dismiss()
            }
            .create()
    }
}
