/*
 * Extracts the audio track of a video passed in the launching intent into an mp3 file under the
 * public Music/AudioConverted folder, then registers that file. onCreate sets up the preview
 * player and the check button. The check button opens a name dialog, and its OK button starts the
 * background task. The task writes the file, inserts a MediaStore row, reads that row back into an
 * AudioData and appends it to the shared DataHolderNew.listMusicByFolder map under the folder
 * path. On completion the task shows a success dialog that ends the activity, or a failure toast.
 */
package com.ixvodex.media.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.audioconverter.AudioExtractor;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.view.VideoViewConverter;
import com.ixvodex.media.view.VideoViewExtListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VideoConverter extends BaseActivity {
    private App application;
    private VideoViewConverter vvConverter;
    private ProgressBar pb;
    private VideoItem videoItem;
    /**
     * Set true in onStart and false in onStop; the task's onPostExecute reads it so the success
     * dialog only appears while the activity is started.
     */
    private boolean isRunning = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_converter);
        application = (App) baseApplication;

        // getExtras() must be non-null here or this line throws; a missing "videoItem" extra
        // closes the screen before any view is looked up.
        videoItem = (VideoItem) getIntent().getExtras().get("videoItem");
        if (videoItem == null) {
            onBackPressed();
            return;
        }

        pb = findViewById(R.id.activity_video_converter_pb);

        ImageView ivBack = findViewById(R.id.activity_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView ivCheck = findViewById(R.id.activity_video_converter_actionbar_ivCheck);
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setTitle("Output Audio File Name");

                final EditText input = new EditText(baseActivity);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                try {
                    // The default name is the text before the first dot, so "clip.v2.mp4" gives
                    // "clip"; a name such as "..." splits into an empty array and a null name
                    // throws, and both fall back to a timestamp name.
                    input.setText(videoItem.getDisplayName().split("\\.")[0]);
                } catch (Exception e) {
                    input.setText("audio_" + System.currentTimeMillis());
                }
                builder.setView(input);

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The typed text becomes strings[0] in doInBackground; it is not checked
                        // for being empty or for path characters.
                        new asyncConvert(VideoConverter.this).execute(input.getText().toString());
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        vvConverter = findViewById(R.id.activity_video_converter_vvConverter);

        vvConverter.getLayoutParams().width = baseApplication.widthPixels;
        // Keeps a 16:9 box at full screen width, using integer division: a width of 1080 gives
        // 9*1080/16 = 607.
        vvConverter.getLayoutParams().height = 9 * baseApplication.widthPixels / 16;

        vvConverter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vvConverter.showController(true);
            }
        });

        vvConverter.setVideoViewExtListener(new VideoViewExtListener() {
            @Override
            public void onReady() {
                // The item is only handed to the player once it reports ready; the other three
                // callbacks are deliberately empty.
                vvConverter.setVideoItem(videoItem);
            }

            @Override
            public void onClickCollapse() {

            }

            @Override
            public void onClickClose() {

            }

            @Override
            public void onClickFullScreen() {

            }
        });

        TextView tvTitle = findViewById(R.id.activity_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());

        // The default icons and title colour suit the dark theme, so only the light theme needs
        // swapping.
        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivCheck.setImageResource(R.drawable.ic_check_white_48dp_dark);
            tvTitle.setTextColor(application.getColorDark());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isRunning = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isRunning = false;
    }

    /**
     * The dialog cannot be cancelled, so the OK button is the only way to dismiss it, and
     * dismissing it finishes the passed activity; this is why the OK handler is empty.
     */
    private void showDialog(final VideoConverter activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.baseActivity);
        builder.setTitle("Successful Conversion");

        builder.setMessage("1. The audio file is saved in the /Music/AudioConverted folder\n" +
                "2. All converted files can be found at " + this.getString(R.string.video_converted_title) + " in Home Menu");

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.finish();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * A non-static inner class, so it uses the enclosing activity's pb, videoItem, isRunning and
     * content resolver directly; the weak reference is only consulted in onPostExecute.
     */
    class asyncConvert extends AsyncTask<String, Void, Boolean> {
        private WeakReference<VideoConverter> weakReference;

        public asyncConvert(VideoConverter activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the work starts; mkdirs simply returns false when the
            // folder already exists, so repeat runs are harmless.
            new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                    + "/AudioConverted/").mkdirs();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // On a name clash, "song" becomes "song_" followed by the current milliseconds.
                // Changing strings[0] in place makes the output path, DISPLAY_NAME and TITLE below
                // all use the suffixed name.
                if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                        + "/AudioConverted/" + strings[0] + ".mp3").exists()) {
                    strings[0] += "_" + System.currentTimeMillis();
                }

                // Any exception from extraction skips the MediaStore steps and ends in the catch
                // below, returning false.
                AudioExtractor.genVideoUsingMuxer(videoItem.getData(),
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                + "/AudioConverted/" + strings[0] + ".mp3", -1, -1, true, false);

                ContentValues values = new ContentValues();
                values.put(MediaStore.Audio.Media.DATA,
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath()
                                + "/AudioConverted/" + strings[0] + ".mp3");
                values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, strings[0] + ".mp3");
                values.put(MediaStore.Audio.Media.TITLE, strings[0]);
                values.put(MediaStore.Audio.AudioColumns.DURATION, videoItem.getDuration());
                values.put(MediaStore.Audio.AudioColumns.ALBUM, videoItem.getAlbum());
                values.put(MediaStore.Audio.AudioColumns.ARTIST, videoItem.getArtist());
                // Registers the already-written file using the video's duration, album and artist.
                // If the insert or the query below throws, the catch reports failure even though
                // the mp3 file is already on disk.
                Uri newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                String[] proj = {MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                        MediaStore.Audio.AudioColumns.SIZE,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.TITLE};
                // Querying the new row's own Uri yields at most that one row, so the sort order
                // has no effect.
                Cursor audioCursor = getContentResolver().query(newUri, proj, null, null,
                        MediaStore.Audio.Media.DISPLAY_NAME + " ASC");
                if (audioCursor != null) {
                    if (audioCursor.moveToFirst()) {
                        AudioData audioData = new AudioData();
                        // The indexes follow the order of proj; TITLE at index 8 is requested but
                        // not read.
                        audioData.setId(audioCursor.getLong(0));
                        audioData.setData(audioCursor.getString(1));
                        audioData.setDateAdd(audioCursor.getLong(2));
                        audioData.setDisplayName(audioCursor.getString(3));
                        audioData.setSize(audioCursor.getInt(4));
                        audioData.setDuration(audioCursor.getInt(5));
                        audioData.setAlbumId(audioCursor.getLong(6));
                        audioData.setArtistId(audioCursor.getLong(7));

                        // The map key is the folder path without a trailing slash, unlike the file
                        // paths built above; the first converted file creates the list, and later
                        // ones append to it.
                        ArrayList<AudioData> listAddNew = DataHolderNew.listMusicByFolder
                                .get(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).
                                        getAbsolutePath() + "/AudioConverted");
                        if (listAddNew != null) {
                            listAddNew.add(audioData);
                        } else {
                            listAddNew = new ArrayList<>();
                            listAddNew.add(audioData);
                            DataHolderNew.listMusicByFolder.put(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).
                                    getAbsolutePath() + "/AudioConverted", listAddNew);
                        }
                    }
                    // The cursor is closed whether or not a row was found. The task still returns
                    // true when the cursor is null or empty, so the shared list is simply left
                    // unchanged.
                    audioCursor.close();
                }
                return true;
            } catch (Exception e) {
                Log.e("error convert video to audio: " + e.getMessage());
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            // The activity may have been collected while the task ran; in that case nothing is
            // shown and the progress bar is left as it is.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            VideoConverter activity = weakReference.get();
            if (activity == null) {
                return;
            }

            if (success) {
                // If the activity has stopped, the success dialog is skipped and the activity
                // stays open, whereas the failure toast is shown regardless.
                if (isRunning) {
                    activity.showDialog(activity);
                }
            } else {
                Toast.makeText(activity, "Conversion Failed", Toast.LENGTH_SHORT).show();
            }

            // Hidden on both the success and the failure path, after the dialog or toast.
            activity.pb.setVisibility(View.GONE);
        }
    }
}
