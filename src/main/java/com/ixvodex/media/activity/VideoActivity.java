/*
 * Lists the device's videos and plays the chosen one in an inline player sized to the screen
 * width. On creation it stops any running overlay service instance, then start() queries
 * MediaStore on a background thread and posts the rows to the UI thread. There, the list shared
 * through App is refilled, the adapter is refreshed and playback resumes at position and
 * currentDuration. Those two fields are the resume point, and they are changed only by a result
 * from VideoFullScreen. A list tap plays from zero, collapse hands playback to OverlayService, and
 * the full-screen button opens VideoFullScreen for a result.
 */
package com.ixvodex.media.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.VideoAdapter;
import com.ixvodex.media.adapter.VideoAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.service.OverlayService;
import com.ixvodex.media.view.VideoViewExt;
import com.ixvodex.media.view.VideoViewExtListener;

import java.util.ArrayList;

public class VideoActivity extends BaseActivity {

    private App application;
    private VideoViewExt vvExt;
    /**
     * Request code sent with the full-screen launch and matched again in onActivityResult.
     */
    private final int REQUEST_CODE_FULL_SCREEN = 2216;
    private VideoAdapter videoAdapter;
    private ProgressBar pb;
    private TextView tvNoData;
    /**
     * Resume point: an index into the shared list and the offset handed to vvExt.play. Both start
     * at 0 and are replaced only by a full-screen result.
     */
    private int position = 0, currentDuration = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake during playback and hides the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        application = (App) baseApplication;

        vvExt = findViewById(R.id.activity_video_vvExt);
        // The player fills the width and takes a 16:9 height, e.g. 1080 px wide gives 9 * 1080 /
        // 16 = 607 px, with integer division dropping the half.
        vvExt.getLayoutParams().width = baseApplication.widthPixels;
        vvExt.getLayoutParams().height = 9 * baseApplication.widthPixels / 16;

        pb = findViewById(R.id.activity_video_pb);

        tvNoData = findViewById(R.id.activity_video_tvNoData);
        // Only the light theme needs the no-data label recoloured.
        if (!application.isDarkTheme()) {
            tvNoData.setTextColor(application.getColorDark());
        }

        // The adapter shows the same list object that start() clears and refills, so a refresh
        // only needs notifyDataSetChanged. A tapped row always starts from offset 0.
        videoAdapter = new VideoAdapter(baseActivity, application.getList(),
                new VideoAdapterListener() {
                    @Override
                    public void onClick(int pos) {
                        vvExt.play(pos, 0);
                    }
                }, true);
        RecyclerView rcView = findViewById(R.id.activity_video_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(videoAdapter);

        vvExt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vvExt.showController(true);
            }
        });

        vvExt.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onReady() {
                // Before the query has filled the list, the index check fails and nothing plays.
                // The load callback in start() then makes the same attempt.
                if (application.getList().size() > position) {
                    vvExt.play(position, currentDuration);
                }
            }

            @Override
            public void onClickCollapse() {
                // The screen is left only when openOverlay reports success. When it opens the
                // permission screen instead, the activity stays.
                if (openOverlay()) {
                    onBackPressed();
                }
            }

            @Override
            public void onClickClose() {

            }

            @Override
            public void onClickFullScreen() {
                // No full-screen launch when the player's index is past the end of the list.
                if (application.getList().size() <= vvExt.getPosition()) {
                    return;
                }
                Intent i = new Intent(baseActivity, VideoFullScreen.class);
                // VideoFullScreen reads these two keys to pick where playback starts.
                i.putExtra("position", vvExt.getPosition());
                i.putExtra("current", vvExt.getCurrentDuration());
                startActivityForResult(i, REQUEST_CODE_FULL_SCREEN);
            }
        });

        // Stops the overlay service instance if one is running, so playback continues here rather
        // than in the overlay.
        if (OverlayService.overlayService != null) {
            OverlayService.overlayService.stopService();
        }

        start();
    }

    @SuppressLint("Recycle")
    private void start() {
        // The MediaStore query runs off the UI thread after a 400 ms pause. Any interruption of
        // the pause is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(400);
                } catch (Exception ignored) {
                }
                // The order of this projection fixes the column indices read below: 0 id, 1 path,
                // 2 album, 3 artist, 4 display name, 5 duration, 6 size.
                String[] proj = {MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE};
                // A null selection returns every external video, sorted by display name in
                // ascending order.
                Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                        MediaStore.Video.Media.DISPLAY_NAME + " ASC");
                final ArrayList<VideoItem> items = new ArrayList<>();
                if (videoCursor != null) {
                    if (videoCursor.moveToFirst()) {
                        do {
                            items.add(new VideoItem(
                                    videoCursor.getLong(0),
                                    videoCursor.getString(1),
                                    videoCursor.getString(2),
                                    videoCursor.getString(3),
                                    videoCursor.getString(4),
                                    videoCursor.getLong(5),
                                    videoCursor.getLong(6)));
                        } while (videoCursor.moveToNext());
                    }
                    videoCursor.close();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list, which the adapter shows, is replaced on the UI thread and
                        // only when a cursor came back. A null cursor leaves the earlier contents in
                        // place.
                        if (videoCursor != null) {
                            application.getList().clear();
                            application.getList().addAll(items);
                        }
                        // The shared list is replaced even when the activity is already destroyed.
                        // Only the view updates below are skipped.
                        if (isDestroyed()){
                            return;
                        }
                        if (application.getList().size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                        pb.setVisibility(View.GONE);

                        videoAdapter.notifyDataSetChanged();

                        // Resumes at the saved point once rows exist, so the first load plays
                        // index 0 from its start.
                        if (application.getList().size() > position) {
                            vvExt.play(position, currentDuration);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with extras changes the resume point. Playback restarts there if the
        // index still fits the list.
        if (requestCode == REQUEST_CODE_FULL_SCREEN) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    position = data.getExtras().getInt("position");
                    currentDuration = data.getExtras().getInt("current");
                    if (application.getList().size() > position) {
                        vvExt.play(position, currentDuration);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (vvExt != null) {
            vvExt.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and then nulling vvExt makes onPause, openOverlay and the callbacks skip the
        // player afterwards.
        if (vvExt != null) {
            vvExt.release();
            vvExt = null;
        }
    }

    /**
     * Returns true when vvExt is already gone or the service was started with the current index
     * and offset. On Android M and above, a missing overlay permission opens RequestDrawPermission
     * and returns false.
     */
    private boolean openOverlay() {
        if (vvExt == null) {
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android M Or Over
            if (!Settings.canDrawOverlays(baseActivity)) {
                startActivity(new Intent(baseActivity, RequestDrawPermission.class));
                return false;
            }
        }
        Log.d("start service overlay");
        Intent i = new Intent(baseActivity, OverlayService.class);
        i.putExtra("position", vvExt.getPosition());
        i.putExtra("current", vvExt.getCurrentDuration());
        startService(i);
        return true;
    }
}
