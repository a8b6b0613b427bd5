/*
 * Lets the user choose which songs from the full sorted library belong to one playlist, then saves
 * that choice. onCreate finds the playlist whose id arrives in the intent extras and wraps each
 * library song in an AudioDataExt, pre-checked when the playlist already holds it. The wrapped
 * list feeds the RecyclerView adapter, the select-all checkbox and the add button, which all share
 * the same checked flags. Checking a row flies its thumbnail toward the add button before the
 * count refreshes. Tapping add hands the playlist only the checked songs, sets RESULT_OK and
 * closes.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.ListAddSongAdapter;
import com.ixvodex.media.adapter.ListAddSongAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;

import java.util.ArrayList;

public class AddSongActivity extends BaseActivity {
    private App application;
    private RelativeLayout rlAll;
    private RecyclerView rcView;
    private TextView tvName;
    private TextView tvSelectAll;
    private AppCompatCheckBox cbSelectAll;
    private ListAddSongAdapter listAddSongAdapter;

    private Playlist playlist;
    /**
     * One entry per song in DataHolderNew.listMusicAllSorted, in that order; the checked flag on
     * each entry is the pending selection that the adapter, select-all and add button all read and
     * write.
     */
    private ArrayList<AudioDataExt> list = new ArrayList<>();
    /**
     * Assigned only later in onCreate, after the adapter is built; the adapter callback reads it
     * at tap time, by which point it is set.
     */
    private TextView tvAdd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_song);
        application = (App) baseApplication;
        rlAll = findViewById(R.id.activity_add_song_all);
        rcView = findViewById(R.id.activity_add_song_rcView);

        // Stays 1 when the extras bundle is absent and the lookup throws; a bundle without the key
        // yields 0 instead, the default of Bundle.getLong.
        long playlistId = 1;
        try {
            playlistId = getIntent().getExtras().getLong("playlistId");
        } catch (Exception e) {
        }

        // Linear search over every playlist; the first one whose id matches is kept.
        for(Playlist playlist : Playlist.getInstance(application.appDatabase.playlistDao(), this, false)) {
            if(playlist.getId() == playlistId) {
                this.playlist = playlist;
                break;
            }
        }

        // With no matching playlist the screen keeps the inflated layout but gets no rows, adapter
        // or click handlers.
        if(this.playlist == null) return;
        this.playlist.refresh();

        // Membership is decided by contains, so it follows AudioData equality and costs a scan of
        // the playlist for each library song.
        for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
            if(playlist.listAudioData().contains(audioData)) {
                this.list.add(new AudioDataExt(audioData, true));
            } else {
                this.list.add(new AudioDataExt(audioData, false));
            }
        }

        tvName = findViewById(R.id.activity_add_song_actionbar_tvName);
        tvSelectAll = findViewById(R.id.activity_add_song_actionbar_tvSelectAll);
        tvName.setTypeface(baseApplication.baseTypeface.getRegular());
        tvSelectAll.setTypeface(baseApplication.baseTypeface.getRegular());
        tvName.setText(playlist.getName());

        // The listener gets the row and thumbnail coordinates; only a row that has just become
        // checked is animated, while an unchecked one just recounts.
        listAddSongAdapter = new ListAddSongAdapter(baseActivity, this.list, new ListAddSongAdapterListener() {
            @Override
            public void onChange(AudioDataExt audioDataExt, float rowX, float rowY, float thumbX, float thumbY) {
                if(audioDataExt.isChecked()) {
                    // fly the song thumbnail toward the add button, then refresh the count
                    final ImageView ivIcon = new ImageView(baseActivity);
                    RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                            (int) getResources().getDimension(R.dimen.list_audio_view_library_item_thumbnail_size),
                            (int) getResources().getDimension(R.dimen.list_audio_view_library_item_thumbnail_size));
                    Glide.with(baseActivity)
                            .load(audioDataExt.getAudioData().getAlbumArt())
                            .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.ext_ic_song_circle))
                            .into(ivIcon);
                    // The icon starts where the tapped row reported, shifted by the thumbnail's
                    // position and, vertically, by a further BaseUtil.genpx(baseActivity, 56).
                    ivIcon.setX(rowX + thumbX);
                    ivIcon.setY(rowY + thumbY + BaseUtil.genpx(baseActivity, 56));
                    rlAll.addView(ivIcon, iconParams);
                    // The icon has no layout rules, so it sits at rlAll's origin and translation
                    // equals position; animating translation to tvAdd's x and y therefore ends it
                    // over the add button while fading out over 600 ms.
                    ivIcon.animate()
                            .translationX(tvAdd.getX())
                            .translationY(tvAdd.getY())
                            .alpha(0f)
                            .setDuration(600)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The temporary icon is removed and the count refreshed only
                                    // once the flight ends, so the number changes as the icon
                                    // arrives.
                                    rlAll.removeView(ivIcon);
                                    updateTvAdd();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            })
                            .start();


                } else {
                    updateTvAdd();
                }
            }
        });
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(listAddSongAdapter);

        ImageView ivBack = findViewById(R.id.activity_add_song_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvAdd = findViewById(R.id.activity_add_song_tvAdd);
        tvAdd.setTypeface(baseApplication.baseTypeface.getMedium());
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers the checked songs in library order, which is the order the playlist
                // receives them.
                ArrayList<AudioData> tmpList = new ArrayList<>();
                for (AudioDataExt audioDataExt : list) {
                    if (audioDataExt.isChecked()) {
                        tmpList.add(audioDataExt.getAudioData());
                    }
                }

                // Only checked songs are passed, so a song unchecked on this screen is absent from
                // the list the playlist gets.
                playlist.setList(tmpList);

                Toast.makeText(baseActivity, "Success", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                onBackPressed();
            }
        });

        // The first label uses the playlist's own size; every later update counts checked rows
        // instead.
        tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx", playlist.listAudioData().size()+""));

        cbSelectAll = findViewById(R.id.activity_add_song_actionbar_cb);
        cbSelectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Select-all overwrites every row's flag, so individual choices are lost either
                // way.
                for (AudioDataExt audioDataExt : list) {
                    audioDataExt.setChecked(isChecked);
                }
                listAddSongAdapter.notifyDataSetChanged();

                // The count is list.size() when all are checked, e.g. 250 library songs gives 250,
                // and 0 when all are cleared, with no need to recount.
                if(isChecked) {
                    tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx","" + list.size()));
                } else {
                    tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx","0"));
                }


            }
        });


        // Only the light theme changes the back icon and the title colors; the dark theme keeps
        // the layout's own.
        if(!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            tvName.setTextColor(baseApplication.getColorDark());
            tvSelectAll.setTextColor(baseApplication.getColorDark());
        }
    }

    /**
     * Recounts every checked entry and writes the number into the add label's placeholder, e.g. 3
     * checked of 10 songs shows 3.
     */
    private void updateTvAdd() {
        int size = 0;
        for (AudioDataExt audioDataExt : list) {
            if (audioDataExt.isChecked()) {
                size += 1;
            }
        }

        tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx","" + size));
    }
}
