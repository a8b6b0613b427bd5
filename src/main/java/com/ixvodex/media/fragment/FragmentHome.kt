package com.ixvodex.media.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.huyanh.base.util.EventBusEvent
import com.huyanh.base.util.Log
import com.ixvodex.media.activity.AddSongActivity
import com.ixvodex.media.activity.AddVideoToPlaylist
import com.ixvodex.media.activity.MainActivityNew
import com.ixvodex.media.activity.MainActivityNewListener
import com.ixvodex.media.activity.PlayerActivity
import com.ixvodex.media.activity.RequestDrawPermission
import com.ixvodex.media.adapter.YoutubeAddVideoAdapter
import com.ixvodex.media.adapter.YoutubeAddVideoAdapterListener
import com.ixvodex.media.app.App
import com.ixvodex.media.media.AudioData
import com.ixvodex.media.models.ItemYoutubeExt
import com.ixvodex.media.models.ResultYoutubeV3
import com.ixvodex.media.service.MediaPlaybackService
import com.ixvodex.media.service.OverlayServiceYoutube
import com.ixvodex.media.setting.DataHolderNew
import com.ixvodex.media.setting.model.Favorite
import com.ixvodex.media.setting.model.Playlist
import com.ixvodex.media.view.ListAudioFileAdapter2
import com.ixvodex.media.view.ListAudioFileSection
import com.ixvodex.media.view.ListAudioFolderAdapter
import com.ixvodex.media.view.ListPlaylistAdapter
import com.musicland.musicplayer.equalizer.bassbooster.R

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen inside MainActivityNew: tabs of all songs, playlists, liked songs and albums, a
 * child page for one playlist or the equalizer, and a now-playing bar.
 */
class FragmentHome : BaseFragment(), MainActivityNewListener {
    private var tab = 0
    private var pagePlaylist: Playlist? = null

    private val app get() = requireActivity().application as App

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateNowPlaying()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as MainActivityNew).onDataLoaded.add(this)
    }

    override fun onDetach() {
        (activity as MainActivityNew).onDataLoaded.remove(this)
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.fragment_home_page).background =
            requireActivity().window.decorView.background?.constantState?.newDrawable()
        view.findViewById<View>(R.id.fragment_home_ivMenu).setOnClickListener {
            (activity as MainActivityNew).openDrawerLayoutMenu()
        }
        view.findViewById<View>(R.id.fragment_home_ivEq).setOnClickListener {
            childFragmentManager.beginTransaction().replace(R.id.fragment_home_child, EQConfigFragment.newInstance()).commit()
            view.findViewById<View>(R.id.fragment_home_child).visibility = View.VISIBLE
        }
        val tabs = view.findViewById<ViewGroup>(R.id.fragment_home_tabs)
        for (i in 0 until tabs.childCount) {
            tabs.getChildAt(i).setOnClickListener {
                tab = i
                showTab()
            }
        }
        view.findViewById<View>(R.id.fragment_home_page_ivBack).setOnClickListener { onBackPressedExt() }
        view.findViewById<View>(R.id.fragment_home_page_tvAdd).setOnClickListener {
            val p = pagePlaylist!!
            val target = if (p.youtubePlaylist) AddVideoToPlaylist::class.java else AddSongActivity::class.java
            startActivityForResult(Intent(activity, target).putExtra("playlistId", p.id), 1)
        }
        view.findViewById<View>(R.id.fragment_home_nowPlaying).setOnClickListener {
            startActivity(Intent(activity, PlayerActivity::class.java))
        }
        view.findViewById<View>(R.id.fragment_home_ivPlayPause).setOnClickListener {
            try {
                if (mService!!.isPlaying) mService!!.pause() else mService!!.play()
            } catch (e: Exception) {
                Log.e("error play pause home: " + e.message)
            }
        }
        if (!app.isDarkTheme) {
            for (id in intArrayOf(R.id.fragment_home_tvTitle, R.id.fragment_home_page_tvTitle, R.id.fragment_home_page_tvAdd)) {
                view.findViewById<TextView>(id).setTextColor(app.getColorDark())
            }
        }
        val filter = IntentFilter()
        for (action in arrayOf(MediaPlaybackService.PLAY_ACTION, MediaPlaybackService.PAUSE_ACTION, MediaPlaybackService.NEXT_ACTION,
                MediaPlaybackService.PREVIOUS_ACTION, MediaPlaybackService.NEW_PLAY_ACTION)) {
            filter.addAction(action)
        }
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(receiver, filter)
        showTab()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(receiver)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        updateNowPlaying()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            openPlaylist(pagePlaylist!!)
        }
    }

    override fun onDataLoaded() {
        if (view != null) showTab()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: EventBusEvent) {
        if (event.action == "action_gen_new_data" && view != null) showTab()
    }

    /**
     * Closes the open child page; false when none is open or the view is not there yet.
     */
    fun onBackPressedExt(): Boolean {
        val v = view ?: return false
        for (id in intArrayOf(R.id.fragment_home_child, R.id.fragment_home_page)) {
            val page = v.findViewById<View>(id)
            if (page.visibility == View.VISIBLE) {
                page.visibility = View.GONE
                // The grid's counts follow what was added or removed on the page
                if (id == R.id.fragment_home_page) showTab()
                childFragmentManager.findFragmentById(R.id.fragment_home_child)?.let {
                    childFragmentManager.beginTransaction().remove(it).commit()
                }
                return true
            }
        }
        return false
    }

    private fun showTab() {
        val v = requireView()
        val tabs = v.findViewById<ViewGroup>(R.id.fragment_home_tabs)
        for (i in 0 until tabs.childCount) {
            (tabs.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(requireContext(),
                    if (i == tab) R.color.bottom_bar_text_color_selected else R.color.bottom_bar_text_color))
        }
        val rcView = v.findViewById<RecyclerView>(R.id.fragment_home_rcView)
        val context = requireActivity()
        when (tab) {
            0 -> {
                // The song rows cast their context to MainActivityNew for the add-to-playlist dialog
                val adapter = SectionedRecyclerViewAdapter()
                DataHolderNew.listMusicAllSorted.groupBy { header(it) }.forEach { (header, songs) ->
                    val section = ListAudioFileSection(context, adapter, ArrayList(songs), header)
                    section.onItemClickListener.add { _, song -> play(DataHolderNew.listMusicAllSorted, song, 4L, "") }
                    adapter.addSection(section)
                }
                rcView.layoutManager = LinearLayoutManager(context)
                rcView.adapter = adapter
            }
            1 -> {
                val adapter = ListPlaylistAdapter(context, Playlist.getInstance(app.appDatabase.playlistDao(), context))
                adapter.onItemClickListener.add { _, p -> if (p == null) createPlaylist() else openPlaylist(p) }
                adapter.onItemLongClickListener.add { _, p -> if (p != null && !p.favorite) deletePlaylist(p) }
                rcView.layoutManager = GridLayoutManager(context, 2)
                rcView.adapter = adapter
            }
            2 -> {
                val adapter = ListAudioFileAdapter2(context, Favorite.likedTracks, "\$\$\$")
                adapter.onItemClickListener.add { view, song ->
                    if (view.id == R.id.btnFileOption) {
                        Favorite.unlike(context, song)
                        showTab()
                    } else {
                        play(Favorite.likedTracks, song, 0L, "\$\$\$")
                    }
                }
                rcView.layoutManager = LinearLayoutManager(context)
                rcView.adapter = adapter
            }
            else -> {
                val albums = DataHolderNew.listMusicByAlbum.keys.sorted().map { Pair(it, DataHolderNew.listMusicByAlbum[it]!!.size) }
                val adapter = ListAudioFolderAdapter(rcView, context, albums, 3)
                adapter.onItemClickListener.add { _, item ->
                    val songs = DataHolderNew.listMusicByAlbum[item.first]!!
                    play(songs, songs[0], 3L, item.first)
                }
                rcView.layoutManager = GridLayoutManager(context, 2)
                rcView.adapter = adapter
            }
        }
    }

    private fun header(song: AudioData): String {
        val c = song.displayName.firstOrNull()?.uppercaseChar() ?: '#'
        return if (c.isLetter()) c.toString() else "#"
    }

    /**
     * Plays the list from the song and saves what MainActivityNew needs to rebuild the queue.
     */
    private fun play(list: List<AudioData>, song: AudioData, folderType: Long, folderName: String) {
        try {
            mService!!.open(LongArray(list.size) { list[it].id }, list.indexOf(song))
            setting!!.setCurrentFolderType(folderType)
            setting!!.setCurrentFolderName(folderName)
            setting!!.setCurrentSong(song.id)
        } catch (e: Exception) {
            Log.e("error play home: " + e.message)
        }
    }

    private fun createPlaylist() {
        val context = requireActivity()
        val et = EditText(context)
        val create = { youtube: Boolean ->
            if (TextUtils.isEmpty(et.text.toString())) {
                Toast.makeText(context, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show()
            } else {
                val playlist = Playlist()
                playlist.setName(et.text.toString())
                playlist.setYoutubePlaylist(youtube)
                playlist.id = app.appDatabase.playlistDao().insert(playlist)
                playlist.playlistDao = app.appDatabase.playlistDao()
                Playlist.getInstance(playlist.playlistDao, context).add(playlist)
                showTab()
            }
        }
        AlertDialog.Builder(context).setTitle(R.string.home_new_playlist).setView(et)
            .setPositiveButton(R.string.home_playlist_songs) { _, _ -> create(false) }
            .setNeutralButton(R.string.home_playlist_youtube) { _, _ -> create(true) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun deletePlaylist(playlist: Playlist) {
        AlertDialog.Builder(requireActivity()).setTitle(playlist.name).setMessage(R.string.home_playlist_delete)
            .setPositiveButton(R.string.ok) { _, _ ->
                app.appDatabase.playlistDao().delete(playlist)
                Playlist.getInstance(app.appDatabase.playlistDao(), activity).remove(playlist)
                showTab()
            }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }

    private fun openPlaylist(playlist: Playlist) {
        val v = requireView()
        val context = requireActivity()
        pagePlaylist = playlist
        v.findViewById<TextView>(R.id.fragment_home_page_tvTitle).text = playlist.name
        val rcView = v.findViewById<RecyclerView>(R.id.fragment_home_page_rcView)
        rcView.layoutManager = LinearLayoutManager(context)
        if (playlist.youtubePlaylist) {
            val videos = ArrayList(playlist.getAllYoutubeItems(context))
            val listener = object : YoutubeAddVideoAdapterListener {
                override fun onClick(position: Int) {
                    playYoutube(videos, position)
                }

                override fun onClick(position: Int, x: Float, y: Float, width: Float, height: Float) {
                    playYoutube(videos, position)
                }
            }
            rcView.adapter = YoutubeAddVideoAdapter(context, ArrayList(videos.map { ItemYoutubeExt(it, false) }), listener)
        } else {
            val adapter = ListAudioFileAdapter2(context, playlist.listAudioData(), playlist.id.toString())
            adapter.onItemClickListener.add { view, song ->
                if (view.id == R.id.btnFileOption) {
                    playlist.remove(song.id)
                    openPlaylist(playlist)
                } else {
                    play(playlist.listAudioData(), song, 0L, playlist.id.toString())
                }
            }
            rcView.adapter = adapter
        }
        v.findViewById<View>(R.id.fragment_home_page).visibility = View.VISIBLE
    }

    private fun playYoutube(videos: ArrayList<ResultYoutubeV3.Search>, position: Int) {
        val context = requireActivity()
        if (!Settings.canDrawOverlays(context)) {
            startActivity(Intent(context, RequestDrawPermission::class.java))
            return
        }
        app.setupYoutubeList(videos, position)
        context.startService(Intent(context, OverlayServiceYoutube::class.java))
    }

    private fun updateNowPlaying() {
        val v = view ?: return
        try {
            val song = DataHolderNew.listMusicById[mService!!.audioId]
            v.findViewById<TextView>(R.id.fragment_home_tvSong).text = song?.displayName ?: ""
            v.findViewById<ImageView>(R.id.fragment_home_ivPlayPause).setImageResource(
                if (mService!!.isPlaying) R.drawable.ext_ic_media_pause else R.drawable.ext_ic_media_play)
        } catch (e: Exception) {
            Log.e("error now playing home: " + e.message)
        }
    }
}
