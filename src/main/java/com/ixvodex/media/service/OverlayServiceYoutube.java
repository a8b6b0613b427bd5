/*
 * Runs a floating video player as a window drawn over other apps, together with a trash drop
 * target and a battery drop target, and keeps a foreground notification with previous, play/pause,
 * next and close buttons. onCreate builds the three overlay windows, posts the first notification
 * and registers the receivers; onStartCommand then loads the App's current item into the player
 * and stores a History row. Notification buttons send broadcasts back to broadcastReceiver, player
 * state changes redraw the notification through onStateChange, and touch events drag the player
 * window, where a drop on the trash stops the service and a drop on the battery target opens
 * FakeLockScreen. The static overlayServiceYoutube reference is set in onCreate and cleared again
 * by stopService and onDestroy. stopService cancels the notification, leaves the foreground state
 * and calls stopSelf, and onDestroy then removes the windows and unregisters the receivers.
 */
package com.ixvodex.media.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.activity.FakeLockScreen;
import com.ixvodex.media.activity.MainActivityNew;
import com.ixvodex.media.app.App;
import com.ixvodex.media.floating.TrashView;
import com.ixvodex.media.floating.TrashViewListener;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.History;
import com.ixvodex.media.view.BatteryFloatingView;
import com.ixvodex.media.view.YoutubePlayerViewExt;
import com.ixvodex.media.view.YoutubePlayerViewExtListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.view.View.SYSTEM_UI_FLAG_FULLSCREEN;
import static android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
import static android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
import static android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE;
import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.PLAYING;
import static com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState.UNKNOWN;

/**
 * Implements YoutubePlayerViewExtListener so the player view can call back into onTouch,
 * onStateChange, enterFullscreen and exitFullscreen on this service.
 */
public class OverlayServiceYoutube extends Service implements YoutubePlayerViewExtListener {

    /**
     * Reference to the running instance, non-null only from onCreate until stopService or
     * onDestroy clears it.
     */
    public static OverlayServiceYoutube overlayServiceYoutube;

    /**
     * Added as an overlay window in onCreate, so its getLayoutParams are
     * WindowManager.LayoutParams; the drag and fullscreen code casts them to that type and
     * rewrites them.
     */
    public YoutubePlayerViewExt youtubePlayerViewExt;
    private App application;
    /**
     * An intent with this action given to onStartCommand stops the service instead of loading a
     * video.
     */
    public static final String ACTION_STOP_SERVICE = "stop_service";
    /**
     * These four actions serve both as the broadcast actions of the notification button
     * PendingIntents and as the filter of broadcastReceiver, so each pair must use the same
     * string.
     */
    private final String NEXT_ACTION = "com.android.music.musicservicecommand.youtubenext";
    private final String PREV_ACTION = "com.android.music.musicservicecommand.youtubeprev";
    private final String PLAY_PAUSE_ACTION = "com.android.music.musicservicecommand.youtubeplaypause";
    private final String CLOSE_ACTION = "com.android.music.musicservicecommand.youtubeclose";
    private BatteryFloatingView batteryFloatingView;
    /**
     * Handles notification button broadcasts and screen on/off; it is registered in onCreate and
     * unregistered and nulled in onDestroy.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A broadcast without an action makes the switch throw a NullPointerException,
                // which the catch below absorbs.
                switch (intent.getAction()) {
                    case NEXT_ACTION:
                        if (youtubePlayerViewExt != null)
                            youtubePlayerViewExt.next();
                        break;
                    case PREV_ACTION:
                        if (youtubePlayerViewExt != null)
                            youtubePlayerViewExt.prev();
                        break;
                    case PLAY_PAUSE_ACTION:
                        if (youtubePlayerViewExt != null) {
                            // Toggle: a PLAYING state pauses, and any other tracker state,
                            // including UNKNOWN, starts playback.
                            if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PLAYING)
                                youtubePlayerViewExt.pause();
                            else
                                youtubePlayerViewExt.play();
                        }
                        break;
                    case CLOSE_ACTION:
                        // Close from the notification takes the full teardown path, the same one
                        // used by a trash drop.
                        stopService();
                        break;
                    case Intent.ACTION_SCREEN_ON:
                        Log.v("ACTION_SCREEN_ON");
                        break;
                    case Intent.ACTION_SCREEN_OFF:
                        Log.v("ACTION_SCREEN_OFF");
                        // offScreen acts only while the player is playing, so turning the screen
                        // off during a pause does nothing.
                        offScreen();
                        break;
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Any local broadcast of MediaPlaybackService's play or new-play action stops this service, so
     * the overlay closes whenever the in-app music player starts.
     */
    private final BroadcastReceiver musicStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopService();
        }
    };
    private WindowManager windowManager;
    /**
     * originalXPos and originalYPos hold the player's screen position at ACTION_DOWN, and onTouch
     * measures the drag distance from them.
     */
    private int originalXPos;
    private int originalYPos;
    /**
     * offsetX and offsetY are the window origin minus the touch point at ACTION_DOWN, so adding a
     * later raw touch point gives the new window origin.
     */
    private float offsetX;
    private float offsetY;
    private TrashView trashView;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate() {
        super.onCreate();
        overlayServiceYoutube = this;
        Log.v("onCreate overlayServiceYoutube");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        application = (App) getApplication();
        application.youtubeLast = true;

        youtubePlayerViewExt = new YoutubePlayerViewExt(getApplicationContext());
        // Sends the player view's touch, state and fullscreen callbacks to this service.
        youtubePlayerViewExt.setOnInterceptTouchEvent(this);
        WindowManager.LayoutParams params;
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // The window width is 60 percent of the shorter screen side and the height is set for
        // 16:9. For example, a 1080x2340 screen gives 1080*60/100 = 648 wide and 648*9/16 = 364
        // high, because integer division truncates.
        int widthPercent = 60;
        int stageWidth;
        if (metrics.widthPixels < metrics.heightPixels) {
            stageWidth = metrics.widthPixels * widthPercent / 100;
        } else {
            stageWidth = metrics.heightPixels * widthPercent / 100;
        }
        int stageHeight = stageWidth * 9 / 16;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, while
        // older versions use TYPE_PHONE. FLAG_NOT_FOCUSABLE sends key input to the app underneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    stageWidth,
                    stageHeight,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            params = new WindowManager.LayoutParams(
                    stageWidth,
                    stageHeight,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // TOP|LEFT gravity makes params.x and params.y absolute offsets from the top-left corner,
        // which the drag arithmetic in onTouch relies on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        windowManager.addView(youtubePlayerViewExt, params);

        trashView = new TrashView(getApplicationContext());
        // The white icon is the idle state; onTouch swaps in the red icon while the player is over
        // the trash.
        trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
        trashView.setTrashViewListener(new TrashViewListener() {
            @Override
            public void onUpdateActionTrashIcon() {
                if (trashView != null) {
                    // Redraws the trash icon at a 1.2 scale.
                    trashView.updateActionTrashIcon(1.2f);
                }
            }

            @Override
            public void onTrashAnimationStarted(int animationDesired) {
            }

            @Override
            public void onTrashAnimationEnd(int trashViewAnimation) {
            }
        });
        // TrashView supplies its own window layout params.
        windowManager.addView(trashView, trashView.getWindowLayoutParams());
        WindowManager.LayoutParams paramsBattery;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            paramsBattery = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        } else {
            paramsBattery = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSPARENT);
        }
        // The battery target spans the screen width at the top and stays GONE until a drag moves
        // at least 24 pixels.
        paramsBattery.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        paramsBattery.x = 0;
        paramsBattery.y = 0;
        batteryFloatingView = new BatteryFloatingView(getApplicationContext());
        batteryFloatingView.setLayoutParams(paramsBattery);
        windowManager.addView(batteryFloatingView, batteryFloatingView.getLayoutParams());
        batteryFloatingView.setVisibility(View.GONE);

        // Posts the notification and enters the foreground state from onCreate, showing the play
        // icon because no state is known yet.
        updateNotification(UNKNOWN);
        // The same receiver is registered with two filters;
        // LocalBroadcastManager.unregisterReceiver in onDestroy removes both registrations.
        LocalBroadcastManager.getInstance(this).registerReceiver(musicStartReceiver, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(this).registerReceiver(musicStartReceiver, new IntentFilter(MediaPlaybackService.Companion.getNEW_PLAY_ACTION()));
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NEXT_ACTION);
        intentFilter.addAction(PREV_ACTION);
        intentFilter.addAction(PLAY_PAUSE_ACTION);
        intentFilter.addAction(CLOSE_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered at runtime like this one.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Runs only while the player is PLAYING. It sounds the default notification tone, pauses the
     * video and opens FakeLockScreen with offScreenDialog set to true.
     */
    private void offScreen() {
        if (youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PLAYING) {
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                // If no ringtone is available, the null result throws inside this try; that
                // failure is only logged, and the pause and the activity launch still run.
                r.play();
            } catch (Exception e) {
                Log.e("error play notification ringtone: " + e.getMessage());
            }
            youtubePlayerViewExt.pause();
            Intent intent = new Intent(this, FakeLockScreen.class);
            intent.putExtra("offScreenDialog", true);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * All button intents share request code 0 but carry different actions, and PendingIntent
     * compares actions, so each button gets its own broadcast PendingIntent.
     */
    private PendingIntent getPendingSelfIntent(String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getBroadcast(this, 0, intent, 0);
    }

    @Override
    public void onStateChange(PlayerConstants.PlayerState state) {
        // Each player state change rebuilds and reposts the whole notification so the play/pause
        // icon follows the state.
        updateNotification(state);
    }

    /**
     * Set by enterFullscreen and read back by exitFullscreen; the width and height hold 0 until
     * enterFullscreen has run once.
     */
    private int normalX = 0;
    private int normalY = 0;
    private int normalHeight;
    private int normalWidth;

    @Override
    public void enterFullscreen() {
        try {
            // Saves the floating window's position and size before they are replaced with
            // full-screen values.
            WindowManager.LayoutParams normalParams = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            normalX = normalParams.x;
            normalY = normalParams.y;
            normalWidth = normalParams.width;
            normalHeight = normalParams.height;
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
            } else {
                params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
            }
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;
            // Requests landscape for this window while it is fullscreen; exitFullscreen sets
            // portrait again.
            params.screenOrientation = SCREEN_ORIENTATION_LANDSCAPE;
            // Hides the status and navigation bars with sticky immersive mode so they come back
            // only briefly after a swipe.
            youtubePlayerViewExt.setSystemUiVisibility(
                    SYSTEM_UI_FLAG_LOW_PROFILE
                            | SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | SYSTEM_UI_FLAG_FULLSCREEN
                            | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            windowManager.updateViewLayout(youtubePlayerViewExt, params);
            // The seek bar, current time and duration are shown only in fullscreen, and
            // exitFullscreen hides them again.
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showSeekBar(true);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showCurrentTime(true);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showDuration(true);
        } catch (Exception e) {
        }
    }

    @Override
    public void exitFullscreen() {
        try {
            WindowManager.LayoutParams params;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
            } else {
                params = new WindowManager.LayoutParams(
                        normalWidth,
                        normalHeight,
                        WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSPARENT
                );
            }
            params.gravity = Gravity.TOP | Gravity.LEFT;
            // Puts the window back where it was dragged before fullscreen, using the values
            // enterFullscreen saved.
            params.x = normalX;
            params.y = normalY;
            params.screenOrientation = SCREEN_ORIENTATION_PORTRAIT;
            windowManager.updateViewLayout(youtubePlayerViewExt, params);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showSeekBar(false);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showCurrentTime(false);
            youtubePlayerViewExt.getYouTubePlayerView().getPlayerUiController().showDuration(false);
        } catch (Exception e) {
        }
    }

    public void updateNotification(final PlayerConstants.PlayerState state) {
        // Builds a compact view and an expanded view with the same button wiring, used as the
        // custom content view and the custom big content view.
        RemoteViews simpleContentView = new RemoteViews(getPackageName(), R.layout.statusbar_normal);
        simpleContentView.setOnClickPendingIntent(R.id.notification_btnNext, getPendingSelfIntent(NEXT_ACTION));
        simpleContentView.setOnClickPendingIntent(R.id.notification_btnPrev, getPendingSelfIntent(PREV_ACTION));
        // The middle button shows pause while playing and play in every other state.
        if (state == PlayerConstants.PlayerState.PLAYING)
            simpleContentView.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_pause_white_48dp);
        else
            simpleContentView.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_play_arrow_white_48dp);
        simpleContentView.setOnClickPendingIntent(R.id.notification_btnPause, getPendingSelfIntent(PLAY_PAUSE_ACTION));
        simpleContentView.setOnClickPendingIntent(R.id.status_bar_ivClose, getPendingSelfIntent(CLOSE_ACTION));

        RemoteViews views = new RemoteViews(getPackageName(), R.layout.statusbar);
        views.setOnClickPendingIntent(R.id.notification_btnNext, getPendingSelfIntent(NEXT_ACTION));
        views.setOnClickPendingIntent(R.id.notification_btnPrev, getPendingSelfIntent(PREV_ACTION));
        views.setOnClickPendingIntent(R.id.status_bar_ivClose, getPendingSelfIntent(CLOSE_ACTION));
        if (state == PlayerConstants.PlayerState.PLAYING)
            views.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_pause_white_48dp);
        else
            views.setImageViewResource(R.id.notification_btnPause, R.drawable.ic_play_arrow_white_48dp);
        views.setOnClickPendingIntent(R.id.notification_btnPause, getPendingSelfIntent(PLAY_PAUSE_ACTION));
        // Without a current item, the title, subtitle and image keep whatever the layouts define.
        ResultYoutubeV3.Search item = application.getCurrentYoutubeItem();
        if (item != null) {
            views.setTextViewText(R.id.trackname, item.getName());
            simpleContentView.setTextViewText(R.id.trackname, item.getName());
            views.setTextViewText(R.id.artistalbum, item.getTime());
            simpleContentView.setTextViewText(R.id.artistalbum, item.getTime());
            // Glide loads the thumbnail asynchronously and writes the bitmap, or ext_ic_song on
            // failure, into the two RemoteViews objects built above.
            Glide.with(this)
                    .asBitmap()
                    .load(item.getThumbnail())
                    .apply(RequestOptions.placeholderOf(R.drawable.ext_ic_song))
                    .into(new SimpleTarget<Bitmap>() {
                              @Override
                              public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                  views.setImageViewBitmap(androidx.room.R.id.icon, resource);
                                  simpleContentView.setImageViewBitmap(androidx.room.R.id.icon, resource);
                              }

                              @Override
                              public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                  super.onLoadFailed(errorDrawable);
                                  views.setImageViewResource(androidx.room.R.id.icon, R.drawable.ext_ic_song);
                                  simpleContentView.setImageViewResource(androidx.room.R.id.icon, R.drawable.ext_ic_song);
                              }
                          }
                    );
        }

        // The app name string serves as both the channel id and the channel name; the sound is set
        // to null on the builder and on the channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, getString(R.string.app_name))
                .setSound(null)
                .setCustomContentView(simpleContentView)
                .setCustomBigContentView(views)
                .setSmallIcon(R.drawable.ext_ic_song).setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MainActivityNew.class), 0));
        // Channels exist only on O and later; creating a channel that already exists keeps its
        // importance and sound, so repeating this on every update does not reset them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            notificationChannel.setShowBadge(false);
            notificationChannel.setDescription(channelName);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
        }
        Notification mNotification = mBuilder.build();
        // Assigning flags replaces whatever build() set and marks the notification as ongoing.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        mNotification.when = System.currentTimeMillis();
        // Uses id 1 on every call, so each update replaces the previous notification; stopService
        // cancels the same id.
        startForeground(1, mNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start intent except ACTION_STOP_SERVICE, including a null intent on restart, loads
        // the App's current item.
        if (intent == null || intent.getAction() == null || !intent.getAction().equals(ACTION_STOP_SERVICE)) {
            try {
                if (youtubePlayerViewExt != null)
                    youtubePlayerViewExt.getYouTubePlayerWhenReady(new YouTubePlayerCallback() {
                        @Override
                        public void onYouTubePlayer(@NotNull YouTubePlayer youTubePlayer) {
                            if (application.getCurrentYoutubeItem() != null) {
                                youTubePlayer.loadVideo(application.getCurrentYoutubeItem().getVideo_id(), 0);
                                application.appDatabase.historyDao().insert(new History(application.getCurrentYoutubeItem().getVideo_id(), 1, System.currentTimeMillis(), new Gson().toJson(application.getCurrentYoutubeItem()), ""));
                            }
                        }
                    });
            } catch (Exception e) {
            }
        } else {
            stopService();
        }
        // The default Service implementation returns START_STICKY, which lets the system restart
        // the service with a null intent; the null check above covers that case.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Clears the static reference, cancels notification 1, leaves the foreground state and calls
     * stopSelf, which leads to onDestroy. It then posts action_stop_youtube_player on the default
     * EventBus for any subscribers.
     */
    public void stopService() {
        Log.d("stop OverlayService Youtube");
        overlayServiceYoutube = null;
        NotificationManager mNotificationManager = (NotificationManager) getApplication().getSystemService(NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.cancel(1);
        stopForeground(true);
        stopSelf();
        EventBus.getDefault().post(new EventBusEvent("action_stop_youtube_player"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        overlayServiceYoutube = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(musicStartReceiver);
        // Gets the WindowManager here if it was not set, so the window removal below still works.
        if (windowManager == null) {
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        }
        // Each overlay window is removed only if it exists and is then nulled, so a view is never
        // removed twice.
        if (youtubePlayerViewExt != null) {
            windowManager.removeView(youtubePlayerViewExt);
            youtubePlayerViewExt.release();
            youtubePlayerViewExt = null;
        }
        if (trashView != null) {
            windowManager.removeView(trashView);
            trashView = null;
        }
        if (batteryFloatingView != null) {
            windowManager.removeView(batteryFloatingView);
            batteryFloatingView = null;
        }
        try {
            if (broadcastReceiver != null) {
                unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onTouch(MotionEvent event) {
        try {
            // Dragging is off in fullscreen, and the trash view gets no touch updates while
            // fullscreen.
            if (youtubePlayerViewExt.isFullScreen()) return;
            // Records the offset between the window origin and the finger. For example, a window
            // at (100, 200) touched at (150, 230) gives an offset of (-50, -30), so a move to
            // (400, 500) puts the window at (350, 470).
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float xStart = event.getRawX();
                float yStart = event.getRawY();
                int[] location = new int[2];
                youtubePlayerViewExt.getLocationOnScreen(location);
                originalXPos = location[0];
                originalYPos = location[1];
                offsetX = originalXPos - xStart;
                offsetY = originalYPos - yStart;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
                int newX = (int) (offsetX + rawX);
                int newY = (int) (offsetY + rawY);
                // Movements of less than one pixel on both axes from the start position are
                // ignored, and the window stays where it is.
                if (Math.abs(newX - originalXPos) < 1 && Math.abs(newY - originalYPos) < 1) {
                    return;
                }
                params.x = newX;
                params.y = newY;
                windowManager.updateViewLayout(youtubePlayerViewExt, params);
                // While the window overlaps the trash area, the trash icon turns red and enlarged;
                // otherwise it goes back to white and normal size.
                if (isCollision()) {
                    trashView.setScaleTrashIcon(true);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circle_outline_red_48dp);
                } else {
                    trashView.setScaleTrashIcon(false);
                    trashView.setActionTrashIconImage(R.drawable.ic_remove_circile_outline_white_48dp);
                }
                // The battery target appears only after a drag of at least 24 pixels on one axis,
                // and its background switches to the selected drawable while the window overlaps
                // it.
                if (Math.abs(newX - originalXPos) >= 24 || Math.abs(newY - originalYPos) >= 24) {
                    if (batteryFloatingView != null) {
                        batteryFloatingView.setVisibility(View.VISIBLE);
                        if (isCollisionBattery())
                            batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating_select);
                        else
                            batteryFloatingView.rlAll.setBackgroundResource(R.drawable.background_battery_save_floating);
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                trashView.setScaleTrashIcon(false);
                float rawX = event.getRawX();
                float rawY = event.getRawY();
                int newX = (int) (offsetX + rawX);
                int newY = (int) (offsetY + rawY);
                // Releasing after a drag of at least 24 pixels over the battery target opens
                // FakeLockScreen with offScreenDialog set to false, and does not pause playback.
                if (Math.abs(newX - originalXPos) >= 24 || Math.abs(newY - originalYPos) >= 24) {
                    if (isCollisionBattery()) {
                        Intent intent = new Intent(this, FakeLockScreen.class);
                        intent.putExtra("offScreenDialog", false);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
                if (batteryFloatingView != null)
                    batteryFloatingView.setVisibility(View.GONE);
                // A drop on the trash stops the service and returns early, so the trash view gets
                // no final touch update.
                if (isCollision()) {
                    stopService();
                    return;
                }
            }
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            // Passes the top centre of the player window, not the finger position, to the trash
            // view.
            trashView.onTouchFloatingView(event, params.x + params.width / 2.0f, params.y);
        } catch (Exception e) {
            Log.e("error onTouch service Youtube: " + e.getMessage());
        }
    }

    /**
     * Checks only the vertical axis: it is true when the window's bottom edge reaches or passes
     * the top Y of the trash icon root view, and false on any exception.
     */
    private boolean isCollision() {
        try {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            return params.y + params.height >= trashView.getmTrashIconRootView().getY();
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Checks only the vertical axis: it is true when the window's top edge is at or above the
     * bottom of the battery icon, and it logs any exception and returns false.
     */
    private boolean isCollisionBattery() {
        try {
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) youtubePlayerViewExt.getLayoutParams();
            return params.y <= batteryFloatingView.ivBattery.getY() + batteryFloatingView.ivBattery.getHeight();
        } catch (Exception e) {
            Log.e("error isCollisionBattery: " + e.getMessage());
        }
        return false;
    }
}
