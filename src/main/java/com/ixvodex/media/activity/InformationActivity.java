/*
 * Shows the details of one audio track and lets the user delete or play it. The track is looked up
 * by the intent's "id" extra in DataHolderNew's by-id map, and the screen closes at once when no
 * entry matches. Deleting removes the MediaStore row, the file on disk and the in-memory entry,
 * posts an EventBus event and closes the screen. Playing queues every track of the sorted library
 * in the bound service, starting at this one. It then saves the choice in Setting so
 * MainActivityNew can restore the same queue later.
 */
package com.ixvodex.media.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.file.FileUtility;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class InformationActivity extends BaseActivity {

    private TextViewExt tvTitle;
    private ImageView ivIcon;
    private TextViewExt tvName;
    private TextViewExt tvSize;
    private TextViewExt tvDuration;
    private TextViewExt tvArtist;
    private TextViewExt tvDateAdded;
    private TextViewExt tvPath;
    private TextViewExt tvCodec;

    /**
     * Cast once from baseApplication so the play listener can reach appDatabase for the Setting
     * row.
     */
    private App application;
    /**
     * Assigned once in onCreate; the delete and play listeners read it later, after it is known to
     * be non-null.
     */
    private AudioData audioData = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) baseApplication;
        setContentView(R.layout.activity_information);

        tvTitle = findViewById(R.id.activity_information_actionbar_tvTitle);

        ivIcon = findViewById(R.id.acitivity_information_ivIcon);
        tvName = findViewById(R.id.acitivity_information_name_tvDes);
        tvSize = findViewById(R.id.acitivity_information_size_tvDes);
        tvDuration = findViewById(R.id.acitivity_information_duration_tvDes);
        tvArtist = findViewById(R.id.acitivity_information_artist_tvDes);
        tvDateAdded = findViewById(R.id.acitivity_information_date_tvDes);
        tvPath = findViewById(R.id.acitivity_information_path_tvDes);
        tvCodec = findViewById(R.id.acitivity_information_codec_tvDes);

        findViewById(R.id.activity_information_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The launching intent must carry extras, or getExtras() returns null and this call
        // throws; an extras bundle without "id" yields 0 from getLong.
        long audioID = this.getIntent().getExtras().getLong("id");
        this.audioData = DataHolderNew.getListMusicById().get(audioID);

        // Returning right after finish() keeps the view-filling code below from dereferencing a
        // missing track.
        if (this.audioData == null) {
            this.finish();
            return;
        }

        tvTitle.setText(this.audioData.getDisplayName());

        findViewById(R.id.activity_information_actionbar_ivDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get the Alert Dialog Builder object
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity);

                // Set the title, message and the action buttons for the dialog box
                alertDialogBuilder.setTitle(baseActivity.getString(R.string.delete_dialog_confirm_title));
                alertDialogBuilder.setMessage(baseActivity.getString(R.string.delete_dialog_confirm_msg));
                // The empty handler is enough, because an AlertDialog button dismisses the dialog
                // after its listener runs.
                alertDialogBuilder.setNegativeButton("No",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alertDialogBuilder.setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Appends the track id to the external audio URI, e.g. id 42 gives
                                // that URI ending in /42, which addresses the single MediaStore
                                // row.
                                Uri contentUri = ContentUris.withAppendedId(
                                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioData.getId());
                                baseActivity.getContentResolver().delete(contentUri, null, null);

                                // The canonical path is tried first, then the path as stored if
                                // the file is still there; any exception is swallowed so the
                                // in-memory removal, toast and finish below still run.
                                try {
                                    File file = new File(audioData.getData());
                                    if (file.exists()) {
                                        file.getCanonicalFile().delete();
                                    }

                                    if (file.exists()) {
                                        file.delete();
                                    }
                                } catch (Exception ignored) {
                                }

                                // The track leaves DataHolderNew before the event is posted, so
                                // whatever rebuilds on "action_gen_new_data" no longer sees it.
                                DataHolderNew.delete(audioData);
                                Toast.makeText(baseActivity, InformationActivity.this.getString(R.string.information_activity_delete_success), Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().post(new EventBusEvent("action_gen_new_data"));

                                // Closes the screen, since the track it describes no longer
                                // exists.
                                finish();
                            }
                        });
                // Back and outside touches cannot dismiss the dialog; the user must choose Yes or
                // No.
                alertDialogBuilder.setCancelable(false);

                // Create and show the alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        // Album art loads asynchronously and shows the song drawable as a placeholder while
        // loading.
        Glide.with(baseActivity)
                .load(this.audioData.getAlbumArt())
                .apply(RequestOptions.placeholderOf(R.drawable.ext_ic_song))
                .into(ivIcon);
        tvName.setText(this.audioData.getDisplayName());
        tvSize.setText(FileUtility.INSTANCE.convertFileSize(this.audioData.getSize()));
        // getDuration() is in milliseconds and is divided to whole seconds before formatting, e.g.
        // 215400 becomes 215.
        tvDuration.setText(BaseUtil.convertTimeToString2(this.audioData.getDuration() / 1000));
        tvArtist.setText(this.audioData.getArtist());

        //  convert time
        final long ONE_SECONDS_IN_MS = 1000;
        // getDateAdd() holds seconds, and BaseUtil.getTime takes milliseconds, e.g. 90 becomes
        // 90000.
        long dateAddedMs = this.audioData.getDateAdd() * ONE_SECONDS_IN_MS;
        tvDateAdded.setText(BaseUtil.getTime(dateAddedMs, "yyyy-MM-dd HH:mm:ss"));

        tvPath.setText(this.audioData.getData());
        tvCodec.setText(this.audioData.getCodec());

        findViewById(R.id.acitivity_information_ivPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // With no bound service the tap does nothing.
                    IMediaPlaybackService mService = MusicUtils.INSTANCE.getSService();
                    if (mService != null) {
                        // The id array mirrors the sorted list one to one, so indexOf on the same
                        // list gives the matching queue position; indexOf returns -1 when the
                        // track is absent.
                        long ids[] = new long[DataHolderNew.getListMusicAllSorted().size()];
                        int position = DataHolderNew.getListMusicAllSorted().indexOf(audioData);

                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = DataHolderNew.getListMusicAllSorted().get(i).getId();
                        }

                        mService.open(ids, position);

                        // Storing folder type 4 and this song lets MainActivityNew rebuild the
                        // all-tracks queue when it reconnects to a service that has no current
                        // track.
                        Setting setting = Setting.getInstance(application.appDatabase.settingDao());
                        // 4 = all tracks
                        setting.setCurrentFolderType(4L);
                        setting.setCurrentSong(audioData.getId());
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }
}
