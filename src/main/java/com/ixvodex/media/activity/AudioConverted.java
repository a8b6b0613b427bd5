/*
 * Lists the songs that DataHolderNew holds for the AudioConverted folder under the public Music
 * directory, and plays that folder when a song is tapped. The list is read once in onCreate.
 * Tapping queues every song in the folder, starting at the tapped one, and records the folder in
 * Setting.
 */
package com.ixvodex.media.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.ListAudioConvertedAdapter;
import com.ixvodex.media.adapter.ListAudioConvertedAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;

import java.util.ArrayList;

public class AudioConverted extends BaseActivity {

    private App application;

    private TextView tvNoData;

    /**
     * The folder's songs as held by DataHolderNew. Null when the map has no entry for the path.
     */
    private ArrayList<AudioData> listAudio;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_converted);
        application = (App) baseApplication;

        TextView tvTitle = findViewById(R.id.activity_audio_converted_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());
        tvNoData = findViewById(R.id.activity_audio_converted_tvNoData);

        ImageView ivBack = findViewById(R.id.activity_audio_converted_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The key is the absolute path of the public Music directory plus "/AudioConverted". This
        // is the only read, so later changes to the map are not shown until the activity is
        // recreated.
        listAudio = DataHolderNew.listMusicByFolder.get(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted");

        ListAudioConvertedAdapter listAudioConvertedAdapter;

        // With no songs, only tvNoData is shown. No adapter is created and the RecyclerView is
        // left unset.
        if (listAudio == null || listAudio.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            listAudioConvertedAdapter = new ListAudioConvertedAdapter(baseActivity, listAudio, new ListAudioConvertedAdapterListener() {
                @Override
                public void onClick(AudioData item) {
                    // The queue is the whole folder in list order. indexOf gives the start
                    // position, so tapping the third of five songs starts at index 2.
                    long[] ids = new long[listAudio.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = listAudio.get(i).getId();
                    }
                    try {
                        MusicUtils.INSTANCE.getSService().open(ids, listAudio.indexOf(item));
                        Setting setting = Setting.getInstance(application.appDatabase.settingDao());
                        // Records the source as folder type 1 under the same path used for the
                        // lookup, plus the tapped song's id.
                        setting.setCurrentFolderType(1);
                        setting.setCurrentFolderName(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted");
                        setting.setCurrentSong(item.getId());
                    } catch (Exception e) {
                    }
                }
            });
            RecyclerView rcView = findViewById(R.id.activity_audio_converted_rcView);
            rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
            rcView.setAdapter(listAudioConvertedAdapter);
        }

        // On the light theme the back icon and the text switch to dark variants. The dark theme
        // keeps the layout's defaults.
        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            tvTitle.setTextColor(application.getColorDark());
            tvNoData.setTextColor(application.getColorDark());
        }
    }
}
