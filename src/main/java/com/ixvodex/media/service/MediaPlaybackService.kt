/*
 * Turns binder calls, notification buttons and the sleep timer into player actions on one queue of
 * song ids. open and enqueueNoAction replace the queue, and load prepares the song at pos. start
 * plays that song, and changed broadcasts the action and rebuilds the notification. When a track
 * ends, the player's completion callback picks what comes next through nextPosition. In shuffle,
 * history serves prev and visited tracks the current round, and both are renumbered when items
 * move.
 */
package com.ixvodex.media.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.huyanh.base.util.Log
import com.ixvodex.media.FFmpegMediaPlayer
import com.ixvodex.media.activity.PlayerActivity
import com.ixvodex.media.app.App
import com.ixvodex.media.setting.DataHolderNew
import com.ixvodex.media.setting.model.Setting
import com.musicland.musicplayer.equalizer.bassbooster.R
import java.io.File
import java.util.Random

/**
 * Holds the local-music queue and plays it through FFmpegMediaPlayer. Every change is sent as a
 * local broadcast. The binder runs in-process on the caller's thread, so each call takes [lock].
 *
 * Besides binding, it takes startService intents: the notification's buttons, and the sleep timer
 * (action "sleep_timer" with the int extra "minutes"; 0 cancels it).
 */
class MediaPlaybackService : Service() {

    /**
     * The public names are the broadcasts that listeners receive. The private actions arrive as
     * start intents from the notification buttons and the sleep timer.
     */
    companion object {
        val PLAY_ACTION = "com.ixvodex.media.service.PLAY"
        val PAUSE_ACTION = "com.ixvodex.media.service.PAUSE"
        val NEXT_ACTION = "com.ixvodex.media.service.NEXT"
        val PREVIOUS_ACTION = "com.ixvodex.media.service.PREVIOUS"
        val NEW_PLAY_ACTION = "com.ixvodex.media.service.NEW_PLAY"

        private const val TOGGLE_PAUSE = "toggle_pause"
        private const val NEXT = "next"
        private const val PREV = "prev"
        private const val SLEEP_TIMER = "sleep_timer"
        // OverlayServiceYoutube's notification is 1
        private const val NOTIFICATION_ID = 2

        /**
         * Only these values are named. nextPosition treats any shuffle mode except 0 as shuffling,
         * and any repeat mode other than 0 or 1 as repeating the whole queue.
         */
        private const val SHUFFLE_NONE = 0
        private const val SHUFFLE_AUTO = 2
        private const val REPEAT_NONE = 0
        private const val REPEAT_CURRENT = 1
    }

    private val lock = Any()
    /**
     * Main-looper handler, so the sleep timer's pause runs on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val random = Random()
    private lateinit var player: FFmpegMediaPlayer
    // the queue
    private var ids = LongArray(0)
    /**
     * -1 exactly when ids is empty; otherwise a valid index into ids.
     */
    private var pos = -1
    // the player holds the song at pos, prepared
    private var loaded = false
    private var shuffleMode = SHUFFLE_NONE
    private var repeatMode = REPEAT_NONE
    // positions in the order they were played, for prev in shuffle
    private val history = ArrayList<Int>()
    // positions played in the current shuffle round
    private val visited = HashSet<Int>()

    /**
     * Pauses through the binder, so it takes the lock like every other caller. It leaves the
     * service and the queue in place.
     */
    private val sleepTimer = Runnable { binder.pause() }

    private val noisyReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs when audio output is about to become noisy, as when headphones are unplugged.
            // Whether playback pauses depends on the user's setting.
            if (setting().pausePauseWhenHeadsetPlugOut) binder.pause()
        }
    }

    private val binder = object : IMediaPlaybackService.Stub() {
        // Replaces the queue and plays the song at the clamped position. An empty list sets pos to
        // -1 and loads nothing.
        override fun open(list: LongArray, position: Int) = synchronized(lock) {
            setQueue(list, position)
            if (pos >= 0) load(true)
        }

        // Swaps in a new queue and keeps playing when the id at the new position matches the
        // current one. Example: with id 7 playing, the queue [3,7,9] at position 1 keeps playing,
        // while position 2 loads id 9 without starting it.
        override fun enqueueNoAction(list: LongArray, position: Int) = synchronized(lock) {
            val id = currentId()
            setQueue(list, position)
            if (pos >= 0 && ids[pos] != id) load(false)
        }

        // Returns a copy, so callers can't change the queue in place.
        override fun getQueue() = synchronized(lock) { ids.copyOf() }

        override fun getQueuePosition() = synchronized(lock) { pos }

        // Out-of-range indexes are ignored. A valid jump joins the shuffle history and the current
        // round, then plays.
        override fun setQueuePosition(index: Int) = synchronized(lock) {
            if (index in ids.indices) {
                pos = index
                history.add(index)
                visited.add(index)
                load(true)
            }
        }

        // moved maps an old position to its new one after the item at from moves to to. Example:
        // from 1 to 3 turns [a,b,c,d] into [a,c,d,b]; old position 1 becomes 3, 2 becomes 1, 3
        // becomes 2, and 0 stays. pos, history and visited are remapped the same way so they keep
        // pointing at the same songs. The player isn't touched.
        override fun moveQueueItem(from: Int, to: Int): Unit = synchronized(lock) {
            val moved = { i: Int ->
                when {
                    i == from -> to
                    from < to && i in from + 1..to -> i - 1
                    from > to && i in to until from -> i + 1
                    else -> i
                }
            }
            val list = ids.toMutableList()
            list.add(to, list.removeAt(from))
            ids = list.toLongArray()
            pos = moved(pos)
            for (i in history.indices) history[i] = moved(history[i])
            val played = visited.map(moved)
            visited.clear()
            visited.addAll(played)
        }

        override fun isPlaying() = synchronized(lock) { player.isPlaying }

        override fun play() = synchronized(lock) {
            // Does nothing until a song has been prepared, so play on an empty queue or after a
            // failed load does nothing.
            if (loaded && !player.isPlaying) start()
        }

        override fun pause() = synchronized(lock) {
            if (player.isPlaying) {
                player.pause()
                changed(PAUSE_ACTION)
            }
        }

        override fun next() = synchronized(lock) {
            // On a user's next, nextPosition returns -1 at the end of the queue when nothing
            // repeats, and also at the end of a shuffle round when neither repeat nor auto shuffle
            // is on. In those cases nothing happens.
            val i = nextPosition(true)
            if (i >= 0) go(i, true)
        }

        override fun prev() = synchronized(lock) {
            val i = prevPosition()
            if (i >= 0) go(i, false)
        }

        override fun duration() = synchronized(lock) { if (loaded) player.duration.toLong() else -1L }

        override fun position() = synchronized(lock) { if (loaded) player.currentPosition.toLong() else -1L }

        override fun seek(posMs: Long) = synchronized(lock) {
            if (!loaded) return@synchronized -1L
            // The position is narrowed to Int. The value returned is the requested position, not
            // the one the player reports.
            player.seekTo(posMs.toInt())
            posMs
        }

        override fun getAudioId() = synchronized(lock) { currentId() }

        // A mode change starts a new round holding only the current position, so prev can't step
        // back past this point.
        override fun setShuffleMode(shuffleMode: Int) = synchronized(lock) {
            if (shuffleMode != this@MediaPlaybackService.shuffleMode) {
                this@MediaPlaybackService.shuffleMode = shuffleMode
                restartRound()
            }
        }

        override fun setRepeatMode(repeatMode: Int) = synchronized(lock) {
            this@MediaPlaybackService.repeatMode = repeatMode
        }

        override fun getLyric(): String = synchronized(lock) {
            // Looks for a .lrc file with the same base name in the song's folder, so /music/a.mp3
            // leads to /music/a.lrc, and reads it as UTF-8. Returns empty text when the song is
            // unknown or has no such file.
            val path = DataHolderNew.listMusicById[currentId()]?.data ?: return@synchronized ""
            val lrc = File(path).let { File(it.parentFile, it.nameWithoutExtension + ".lrc") }
            if (lrc.isFile) lrc.readText() else ""
        }

        override fun updateEQ(eq60: Double, eq150: Double, eq400: Double, eq1k: Double, eq3k: Double, eq8k: Double, eq16k: Double) =
            synchronized(lock) { player.setEq(doubleArrayOf(eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k)) }

        // A fixed-band equalizer has no corner frequency to move, so only the gains reach the player.
        override fun updateBass(hz: Double, gain: Double) = synchronized(lock) { player.setBass(gain) }

        override fun updateTreble(hz: Double, gain: Double) = synchronized(lock) { player.setTreble(gain) }

        // The arguments arrive as right, left, and the player takes them as left, right.
        override fun updateLeftRight(right: Double, left: Double) = synchronized(lock) { player.setLeftRight(left, right) }
    }

    override fun onCreate() {
        super.onCreate()
        player = FFmpegMediaPlayer()
        // Completion runs under the same lock as the binder calls, because it changes pos and may
        // load the next song.
        player.setOnCompletionListener { synchronized(lock) { onTrackEnd() } }
        // Registered here and unregistered in onDestroy, so the receiver lasts for the service's
        // whole life.
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // These go through the binder methods, which take the lock themselves.
            TOGGLE_PAUSE -> if (binder.isPlaying) binder.pause() else binder.play()
            NEXT -> binder.next()
            PREV -> binder.prev()
            SLEEP_TIMER -> {
                // Any earlier timer is dropped first, so each choice replaces the last one, and 0
                // or a missing extra only cancels. Example: 45 posts the pause after 45 × 60 000 =
                // 2 700 000 ms.
                handler.removeCallbacks(sleepTimer)
                val minutes = intent.getIntExtra("minutes", 0)
                if (minutes > 0) handler.postDelayed(sleepTimer, minutes * 60_000L)
            }
        }
        // After killing the service, the system won't restart it with a null intent.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacks(sleepTimer)
        unregisterReceiver(noisyReceiver)
        // Released under the lock, so no binder call or completion callback can use the player
        // while it is being released.
        synchronized(lock) { player.release() }
        super.onDestroy()
    }

    private fun setting() = Setting.getInstance((application as App).appDatabase.settingDao())

    private fun currentId() = if (pos >= 0) ids[pos] else -1L

    private fun setQueue(list: LongArray, position: Int) {
        ids = list.copyOf()
        // Example: in a 5-song queue, position 7 becomes 4 and position -3 becomes 0.
        pos = if (ids.isEmpty()) -1 else position.coerceIn(0, ids.size - 1)
        restartRound()
    }

    /**
     * A round starts with only the current position marked as played, so shuffle won't pick that
     * song again until the round ends.
     */
    private fun restartRound() {
        history.clear()
        visited.clear()
        if (pos >= 0) {
            history.add(pos)
            visited.add(pos)
        }
    }

    // The position after the current one, or -1 when the queue (a shuffle round) is over and nothing
    // repeats. The user's next treats "repeat current" as "repeat all"; a track's end replays it.
    // Auto shuffle starts a new round whatever the repeat mode.
    private fun nextPosition(user: Boolean): Int {
        if (ids.isEmpty()) return -1
        // With repeat current, a track's end returns the same position. onTrackEnd then reloads
        // the song instead of calling go, so history doesn't grow.
        if (!user && repeatMode == REPEAT_CURRENT) return pos
        val wrap = repeatMode != REPEAT_NONE
        if (shuffleMode == SHUFFLE_NONE) {
            return if (pos + 1 < ids.size) pos + 1 else if (wrap) 0 else -1
        }
        // These are the positions not yet played in this round. When a new round starts it draws
        // from every position except the current one, so no song plays twice in a row unless the
        // queue holds a single song. Example: queue of 3, pos 1, all visited gives a new round
        // drawn from [0, 2].
        var left = ids.indices.filter { it !in visited }
        if (left.isEmpty()) {
            if (!wrap && shuffleMode != SHUFFLE_AUTO) return -1
            visited.clear()
            left = ids.indices.filter { it != pos }.ifEmpty { listOf(pos) }
        }
        return left[random.nextInt(left.size)]
    }

    // In shuffle, prev goes back through the played positions.
    private fun prevPosition(): Int = when {
        // The last history entry is the current position, so the entry before it is the previous
        // song; go then removes the last entry.
        shuffleMode != SHUFFLE_NONE -> if (history.size > 1) history[history.size - 2] else -1
        pos > 0 -> pos - 1
        // Without shuffle, prev from the first song wraps to the last only when a repeat mode is
        // on.
        repeatMode != REPEAT_NONE && ids.isNotEmpty() -> ids.size - 1
        else -> -1
    }

    // A move to another song plays it: the lock screen and drive mode show a new title on PLAY_ACTION.
    private fun go(index: Int, forward: Boolean) {
        // Going back pops the current entry and going forward pushes the new one, so history works
        // as a stack.
        if (!forward && history.size > 1) history.removeAt(history.size - 1) else history.add(index)
        visited.add(index)
        pos = index
        load(true)
        // When the load succeeds, this direction broadcast follows load's NEW_PLAY_ACTION and
        // start's PLAY_ACTION.
        changed(if (forward) NEXT_ACTION else PREVIOUS_ACTION)
    }

    private fun onTrackEnd() {
        val i = nextPosition(false)
        when {
            // Nothing follows, and the player stopped by itself, so listeners get PAUSE_ACTION and
            // the notification is rebuilt.
            i < 0 -> changed(PAUSE_ACTION)
            i == pos -> load(true)
            else -> go(i, true)
        }
    }

    // Loads queue[pos] into the player, and starts it when play is set.
    private fun load(play: Boolean) {
        // Read before reset stops playback. It decides whether listeners need a PAUSE when the new
        // song isn't started.
        val wasPlaying = player.isPlaying
        loaded = false
        player.reset()
        // An unknown id gives null here, so data!! throws inside the try and the song is logged
        // and left unloaded.
        val data = DataHolderNew.listMusicById[ids[pos]]
        (application as App).currentData = data
        // The song is recorded as current even if preparing it fails below.
        setting().setCurrentSong(ids[pos])
        try {
            player.setDataSource(data!!.data)
            player.prepare()
            loaded = true
        } catch (e: Exception) {
            Log.e("error open ${ids[pos]}: ${e.message}")
        }
        if (play && loaded) {
            // NEW_PLAY_ACTION goes out before start, which then sends PLAY_ACTION.
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(NEW_PLAY_ACTION))
            start()
        } else if (wasPlaying) {
            changed(PAUSE_ACTION)
        }
    }

    private fun start() {
        (application as App).youtubeLast = false
        player.start()
        changed(PLAY_ACTION)
    }

    private fun changed(action: String) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent(action))
        updateNotification()
    }

    private fun updateNotification() {
        // No notification is posted while the current song is unknown or no song is current.
        val data = DataHolderNew.listMusicById[currentId()] ?: return
        val playing = player.isPlaying
        val channel = getString(R.string.app_name)
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists changes nothing beyond its name, so this runs
            // on every update.
            manager.createNotificationChannel(NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(this, channel)
            .setSmallIcon(R.drawable.ext_ic_song)
            .setContentTitle(data.displayName)
            .setContentText(data.artist)
            .setContentIntent(PendingIntent.getActivity(this, 0, Intent(this, PlayerActivity::class.java), 0))
            .addAction(android.R.drawable.ic_media_previous, getString(R.string.play_previous), command(PREV))
            .addAction(
                if (playing) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play,
                getString(if (playing) R.string.play_pause else R.string.play_play), command(TOGGLE_PAUSE)
            )
            .addAction(android.R.drawable.ic_media_next, getString(R.string.play_next), command(NEXT))
            .setOngoing(playing)
            .build()
        // While playing, the service runs in the foreground so it keeps going. When paused it
        // leaves the foreground but keeps the notification (false) and posts it again with the
        // play button.
        if (playing) {
            startForeground(NOTIFICATION_ID, notification)
        } else {
            @Suppress("DEPRECATION")
            stopForeground(false)
            manager.notify(NOTIFICATION_ID, notification)
        }
    }

    /**
     * All three buttons use request code 0. Their intents differ by action, so each button still
     * gets its own PendingIntent.
     */
    private fun command(action: String) =
        PendingIntent.getService(this, 0, Intent(this, MediaPlaybackService::class.java).setAction(action), 0)
}
