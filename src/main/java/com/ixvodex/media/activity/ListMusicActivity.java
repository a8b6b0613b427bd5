/*
 * Lists the songs of one group, taken from DataHolderNew's folder or artist map, and plays from
 * them. onCreate reads the group and closes at once if it is missing; otherwise it sets up the
 * title, the back button and the rows. A tap either opens the song's information page, or sends
 * all row IDs with the tapped index to the playback service and saves the group and song in
 * Setting. The rows live in one list that refill rebuilds on "action_gen_new_data", so the adapter
 * and the next play queue see the current group.
 */
package com.ixvodex.media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.ListAudioFileAdapter2;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.io.File;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The songs of one folder (extra "type" 1) or artist (type 2), the group named by extra "name".
 */
public class ListMusicActivity extends BaseActivity {
    /**
     * 1 for a folder, 2 for an artist; 1 is assumed when the extra is absent.
     */
    private int type;
    private String name;
    /**
     * Owned here and handed to the adapter, so refill's in-place changes reach the adapter; it
     * must never be reassigned.
     */
    private final ArrayList<AudioData> list = new ArrayList<>();
    private ListAudioFileAdapter2 adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_music);

        type = getIntent().getIntExtra("type", 1);
        name = getIntent().getStringExtra("name");
        // The group may have gone with a library reload since the caller listed it
        if (!refill()) {
            finish();
            return;
        }

        TextView tvTitle = findViewById(R.id.activity_list_music_tvTitle);
        ImageView ivBack = findViewById(R.id.activity_list_music_ivBack);
        // Folder groups are keyed by path, so only the last segment shows, e.g.
        // "/storage/Music/Rock" becomes "Rock".
        tvTitle.setText(type == 1 ? new File(name).getName() : name);
        // Light themes need dark text; dark themes keep the layout's own colours.
        if (!baseApplication.isDarkTheme()) {
            tvTitle.setTextColor(baseApplication.getColorDark());
            ivBack.setColorFilter(baseApplication.getColorDark());
        }
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        RecyclerView rcView = findViewById(R.id.activity_list_music_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        adapter = new ListAudioFileAdapter2(baseActivity, list, name);
        adapter.getOnItemClickListener().add(new Function2<View, AudioData, Unit>() {
            @Override
            public Unit invoke(View view, AudioData audioData) {
                // The row's option button opens the song's information page, any other tap plays
                if (view.getId() == R.id.btnFileOption) {
                    Intent intent = new Intent(baseActivity, InformationActivity.class);
                    intent.putExtra("id", audioData.getId());
                    startActivity(intent);
                    return Unit.INSTANCE;
                }
                // The whole group becomes the queue: a 5-song list tapped on its third row gives 5
                // IDs and start index 2.
                long[] ids = new long[list.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = list.get(i).getId();
                }
                // Any failure reaching the service is logged and the tap ignored, and the Setting
                // writes below are skipped with it.
                try {
                    MusicUtils.INSTANCE.getSService().open(ids, list.indexOf(audioData));
                    Setting setting = Setting.getInstance(((App) baseApplication).appDatabase.settingDao());
                    setting.setCurrentFolderType(type);
                    setting.setCurrentFolderName(name);
                    setting.setCurrentSong(audioData.getId());
                } catch (Exception e) {
                    Log.e("play list music: " + e.getMessage());
                }
                return Unit.INSTANCE;
            }
        });
        rcView.setAdapter(adapter);
    }

    /** Fills the rows from the group's current songs; false when the group is gone. */
    private boolean refill() {
        // The maps are read afresh on each call, so a reload that replaced them is seen.
        ArrayList<AudioData> group = type == 2 ? DataHolderNew.getListMusicByArtist().get(name) : DataHolderNew.getListMusicByFolder().get(name);
        if (group == null) return false;
        list.clear();
        list.addAll(group);
        return true;
    }

    /**
     * A delete or reload elsewhere rebuilds the group's rows; the screen closes once the group is
     * gone.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        // adapter stays null when onCreate finished early, so events arriving then are ignored.
        if ("action_gen_new_data".equals(event.getAction()) && adapter != null) {
            if (refill()) adapter.notifyDataSetChanged();
            else finish();
        }
    }
}
