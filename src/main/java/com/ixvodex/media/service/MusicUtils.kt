/*
 * Binds callers to MediaPlaybackService and formats playback times. bindToService wraps the
 * caller's ServiceConnection so that the shared sService field holds the bound interface before
 * the caller is told. The returned token is what unbindFromService needs to undo that binding.
 */
package com.ixvodex.media.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

object MusicUtils {
    /**
     * Holds the interface from the latest connection. It is null before any binding completes and
     * again after a disconnect, and it is shared by every caller, so one disconnect clears it for
     * all of them.
     */
    var sService: IMediaPlaybackService? = null

    class ServiceToken(val context: Context, val connection: ServiceConnection)

    /** Starts MediaPlaybackService and binds to it; null when it can't be bound. */
    fun bindToService(context: Context, callback: ServiceConnection): ServiceToken? {
        val intent = Intent(context, MediaPlaybackService::class.java)
        /**
         * Starting the service before binding keeps it running after the last unbind, because a
         * started service runs until it is stopped.
         */
        context.startService(intent)
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                sService = IMediaPlaybackService.Stub.asInterface(service)
                callback.onServiceConnected(name, service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                sService = null
                callback.onServiceDisconnected(name)
            }
        }
        /**
         * A false result from bindService gives null. unbindFromService accepts that null and does
         * nothing.
         */
        return if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) ServiceToken(context, connection) else null
    }

    fun unbindFromService(token: ServiceToken?) {
        token?.context?.unbindService(token.connection)
    }

    /**
     * With the total equal to secs, a span of 3600 s or more shows hours: 3725 gives 1:02:05 and
     * 125 gives 2:05.
     */
    fun makeTimeString(context: Context, secs: Long): String = makeTimeString(context, secs, secs)

    /** m:ss, or h:mm:ss when the total reaches an hour. */
    fun makeTimeString(context: Context, secs: Long, totalSecs: Long): String =
        if (totalSecs >= 3600) String.format("%d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60)
        else String.format("%d:%02d", secs / 60, secs % 60)
}
