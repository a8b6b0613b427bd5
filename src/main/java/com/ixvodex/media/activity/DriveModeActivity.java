/*
 * Shows a drive-mode screen with title, artist, play/pause, previous, next, favorite and repeat
 * controls for whichever player is active. Every control and refresh first checks the static
 * YouTube overlay service and its player view. If both exist, that player is used; otherwise calls
 * go to the local playback service taken from MusicUtils in onCreate. Text and icons are refreshed
 * in onResume, by local play and pause broadcasts registered between onStart and onStop, and by
 * EventBus state events for the overlay player. A main-thread Handler, created in onPostCreate and
 * cleared in onDestroy, reposts a progress update every second.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.HomeBottomBarCenter;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.Arrays;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DriveModeActivity extends BaseActivity {
    private ImageView ivFavorite, ivRepeat;
    private TextViewExt tvTitle, tvArtist;
    private ImageView ivPrev;
    private HomeBottomBarCenter btPlay;
    private ImageView ivNext;
    private App application;
    private Setting setting;

    /**
     * Created in onPostCreate and set to null in onDestroy; updateTime checks it before reposting,
     * so nulling it ends the one-second loop.
     */
    private Handler handler;

    /**
     * Each tick pushes the current position and total duration to the play button, then
     * reschedules itself. The overlay tracker gives seconds as floats that are truncated to long,
     * so 12.7 of 215.4 becomes 12 and 215. The local service values are passed on unchanged. An
     * exception only skips this tick's update.
     */
    private Runnable updateTime = new Runnable() {
        @Override
        public void run() {
            try {
                if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                    btPlay.updateDuration(
                            (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getCurrentSecond(),
                            (long) OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getVideoDuration()
                    );
                } else if (mService != null)
                    btPlay.updateDuration(mService.position(), mService.duration());
            } catch (Exception e) {
            }
            // Reposting sits after the try block, so the loop keeps running even when a tick
            // throws, and it stops only once onDestroy has nulled the handler.
            if (handler != null)
                handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_mode);
        ivFavorite = findViewById(R.id.activity_drive_mode_ivFavorite);
        ivRepeat = findViewById(R.id.activity_drive_mode_ivRepeat);
        tvTitle = findViewById(R.id.activity_drive_mode_tvTitle);
        tvArtist = findViewById(R.id.activity_drive_mode_tvArtist);
        ivPrev = findViewById(R.id.activity_drive_mode_ivPrev);
        btPlay = findViewById(R.id.activity_drive_mode_ivPlay);
        ivNext = findViewById(R.id.activity_drive_mode_ivNext);

        // baseApplication is cast to App to reach its database and the current YouTube item used
        // by the overlay paths.
        application = (App) baseApplication;
        // This Setting gives the initial repeat mode below and is the value the repeat button
        // reads and updates on each tap.
        setting = Setting.getInstance(application.appDatabase.settingDao());

        try {
            Setting.getInstance(application.appDatabase.settingDao());
        } catch (Exception e) {
        }

        // The local service reference is read only once here. If it is null, the prev, next, play
        // and onResume paths that check it do nothing for local playback, and the handlers that
        // don't check it throw into their empty catch.
        mService = MusicUtils.INSTANCE.getSService();

        findViewById(R.id.activity_drive_mode_actionbar_ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Opens the playing list screen on top of this one; this screen stays in the back stack.
        findViewById(R.id.activity_drive_mode_actionbar_ivPlaying).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(baseActivity, PlayingListActicity.class);
                startActivity(intent);
            }
        });

        // Toggles favorite state for the current item. For the overlay player, the YouTube
        // favorite helpers on Playlist decide membership. For local audio, the favorite ids are
        // stored as one string joined by "¥¥", which is split and compared as text with the
        // current audio id. The icon and toast always match the branch taken.
        ivFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                        if (Playlist.checkYoutubeFavorite(baseActivity, item)) {
                            Playlist.removeYoutubeFavorite(baseActivity, item);

                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Playlist.addYoutubeFavorite(baseActivity, item);
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The current track is looked up by the service's audio id. A null service, or
                    // an id missing from the map, throws on the next use of music, and the catch
                    // below drops the whole tap with no icon change.
                    AudioData music = DataHolderNew.listMusicById.get(mService.getAudioId());
                    String listFavorite = application.appDatabase.playlistDao().getListFavorite();
                    if (!TextUtils.isEmpty(listFavorite)) {
                        // Ids are compared as whole tokens. For the stored string "3¥¥17", id 17
                        // matches, but id 1 does not, because split yields "3" and "17".
                        if (Arrays.asList(listFavorite.split("¥¥")).contains("" + music.getId())) {
                            // The favorites playlist is found by its localized name, and only the
                            // first match is changed. If no playlist has that name, only the toast
                            // and the icon change.
                            for (Playlist playlist : Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity)) {
                                if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                                    playlist.remove(music.getId());
                                    break;
                                }
                            }
                            Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg_remove), Toast.LENGTH_SHORT).show();
                            ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                            return;
                        }
                        for (Playlist playlist : Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity)) {
                            if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                                playlist.append(music.getId());
                                break;
                            }
                        }
                        Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                        return;
                    }

                    // An empty favorites string means nothing is marked yet, so the track is
                    // appended with no membership check.
                    for (Playlist playlist : Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity)) {
                        if (playlist.getName().equals(baseActivity.getString(R.string.playlist_name_favorite))) {
                            playlist.append(music.getId());
                            break;
                        }
                    }
                    Toast.makeText(baseActivity, baseActivity.getString(R.string.list_audio_library_popup_love_msg), Toast.LENGTH_SHORT).show();
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                } catch (Exception e) {
                }
            }
        });

        // Sets the initial icon from the stored mode. Any value other than 1 or 2 shows the
        // no-repeat icon.
        switch (setting.repeatMode) {
            case REPEAT_CURRENT:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_one);
                break;
            case REPEAT_ALL:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_all);
                break;
            default:
                ivRepeat.setImageResource(R.drawable.drive_mode_repeate_none);
                break;
        }

        ivRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each tap moves one step through the cycle none -> current -> all -> none.
                    // The service is set before the value is stored and shown, so an exception
                    // from the service leaves the stored mode and its icon unchanged.
                    switch (setting.repeatMode) {
                        case REPEAT_CURRENT:
                            mService.setRepeatMode(REPEAT_ALL);
                            setting.setRepeatMode(REPEAT_ALL);
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_all);
                            break;
                        case REPEAT_ALL:
                            mService.setRepeatMode(REPEAT_NONE);
                            setting.setRepeatMode(REPEAT_NONE);
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_none);
                            break;
                        default:
                            mService.setRepeatMode(REPEAT_CURRENT);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            ivRepeat.setImageResource(R.drawable.drive_mode_repeate_one);
                            break;
                    }
                } catch (Exception e) {
                }
            }
        });


        // The overlay player takes priority. When it exists, the return skips the local service
        // even if that service is also available.
        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                        return;
                    }

                    if (mService != null)
                        mService.prev();
                } catch (Exception e) {
                }
            }
        });

        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                        return;
                    }

                    if (mService != null)
                        mService.next();
                } catch (Exception e) {
                }
            }
        });

        // The toggle follows the player's own state rather than the button's icon, so the icon
        // does not decide whether play or pause is called.
        btPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                        // Any overlay state other than PLAYING, such as paused or buffering, leads
                        // to play().
                        if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                        } else {
                            OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                        }
                        return;
                    }

                    if (mService != null)
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else mService.play();
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                // With no current item, the overlay path returns early. The previous text and
                // icons stay, and there is no fallback to the local service.
                if (item == null) {
                    return;
                }


                if (Playlist.checkYoutubeFavorite(baseActivity, item)) {
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                } else {
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                }

                tvTitle.setText(item.getName());
                // Overlay items supply no artist here, so the artist line is cleared rather than
                // left showing a local track's artist.
                tvArtist.setText("");

                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                } else {
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                }


                // This return keeps the local-service branch from overwriting what the overlay
                // branch just showed.
                return;
            }

            if (mService != null) {
                // Uses the same id lookup and "¥¥" membership test as the favorite button, so both
                // agree on the icon.
                AudioData music = DataHolderNew.listMusicById.get(mService.getAudioId());
                String listFavorite = application.appDatabase.playlistDao().getListFavorite();
                if (!TextUtils.isEmpty(listFavorite)) {
                    if (Arrays.asList(listFavorite.split("¥¥")).contains("" + music.getId())) {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                    } else {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                    }
                } else {
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                }

                tvTitle.setText(music.getDisplayName());
                tvArtist.setText(music.getArtist());

                if (mService.isPlaying()) {
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
                } else {
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The handler is bound to the main looper so updateTime can touch views, and post runs the
        // first tick right away instead of after a second.
        handler = new Handler(Looper.getMainLooper());
        handler.post(updateTime);
    }

    /**
     * Assigned in onCreate and read by every control, receiver and the progress loop. It can be
     * null when no local service is bound.
     */
    private IMediaPlaybackService mService = null;

    /**
     * Repeat modes as stored in Setting and passed to the service: 0 is none, 1 repeats the
     * current track, and 2 repeats all.
     */
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;


    /**
     * Handles the service's play broadcast. It refreshes the favorite icon, title and artist from
     * the local service's current track and shows the pause icon. It reads only mService, so any
     * failure there is swallowed and leaves the screen unchanged.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AudioData music = DataHolderNew.listMusicById.get(mService.getAudioId());
                String listFavorite = application.appDatabase.playlistDao().getListFavorite();
                if (!TextUtils.isEmpty(listFavorite)) {
                    if (Arrays.asList(listFavorite.split("¥¥")).contains("" + music.getId())) {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_selected);
                    } else {
                        ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                    }
                } else {
                    ivFavorite.setImageResource(R.drawable.drive_mode_favorite_unselect);
                }

                tvTitle.setText(music.getDisplayName());
                tvArtist.setText(music.getArtist());

                // A play broadcast means playback has started, so the button switches to the pause
                // icon.
                if (btPlay != null)
                    btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);
            } catch (Exception e) {
            }
        }
    };

    /**
     * Handles the service's pause broadcast by switching the button back to the play icon. Text
     * and favorite state are left as they are.
     */
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (btPlay != null)
                btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
        }
    };


    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits these updates to while the
        // screen is visible. onResume covers any changes missed while it was stopped.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Unregistering is wrapped in a try so a failure here does not escape onStop.
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread through EventBus, and the base class handler is called first. Only
     * "action_youtube_player_state_change" is handled. PLAYING shows the pause icon and the
     * current YouTube item's title; any other state shows the play icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_youtube_player_state_change":
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        if (btPlay != null)
                            btPlay.updateThumbnail(R.drawable.drive_mode_ic_pause);

                        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
                        if (item == null) {
                            // Returning here skips only the title update; the pause icon has
                            // already been set above.
                            return;
                        }

                        tvTitle.setText(item.getName());
                        tvArtist.setText("");

                    } else {
                        if (btPlay != null)
                            btPlay.updateThumbnail(R.drawable.drive_mode_ic_play);
                    }
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * removeCallbacksAndMessages(null) drops pending updateTime ticks. Nulling the handler stops a
     * tick that is already running from reposting.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
