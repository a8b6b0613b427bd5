/*
 * Shows the playback service's queue as a list the user can reorder and edit, and saves it as a
 * new playlist. Queue ids are looked up in the sorted library to build currentList, and
 * currentList is kept in the same order as the service queue. Because of that, a queue position
 * from the service can be used directly as a row index, and a row index can be sent back as a
 * queue position. Row taps, drags, checked-row deletion, transport buttons and the shuffle and
 * repeat buttons all go through the service. Local broadcasts, received between onStart and
 * onStop, update the play icon and the highlighted row when playback changes elsewhere.
 */
package com.ixvodex.media.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.PlayingListAdapter;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.AudioDataExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;

import java.util.ArrayList;

public class PlayingListActicity extends BaseActivity {

    private RecyclerView rcView;
    private ImageView ivPlay,ivNext,ivPrev, ivMenuLeft,ivShuffle,ivRepeat;
    private TextView tvTitle, tvDelete;
    private TextViewExt tvPlaylist;
    private PlayingListAdapter playingListAdapter;
    private ItemTouchHelper itemTouchHelper;
    private Setting setting;

    private App application;
    /**
     * Taken once in onCreate from MusicUtils; every handler that calls it does so inside a try
     * block, so a failed or unbound call is logged or ignored rather than thrown.
     */
    private IMediaPlaybackService mService = null;
    /**
     * These constants are compared with the stored setting's shuffle and repeat modes, and the
     * same values are passed to the service's setShuffleMode and setRepeatMode.
     */
    private final int SHUFFLE_NONE = 0;
    private final int SHUFFLE_NORMAL = 1;
    private final int SHUFFLE_AUTO = 2;
    private final int REPEAT_NONE = 0;
    private final int REPEAT_CURRENT = 1;
    private final int REPEAT_ALL = 2;
    /**
     * Holds one row per resolved queue id, in queue order; the handlers below change it and then
     * tell the adapter to redraw.
     */
    private ArrayList<AudioDataExt> currentList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) baseApplication;
        // If loading the setting fails, setting stays null; the block that sets the shuffle and
        // repeat icons is then skipped, and those buttons get no click handlers.
        try {
            setting = Setting.getInstance(application.appDatabase.settingDao());
        } catch (Exception e) {
            Log.e("error get setting: " + e.getMessage());
        }
        setContentView(R.layout.activity_playing_list);

        tvTitle = findViewById(R.id.activity_playing_list_actionbar_tvTitle);

        tvTitle.setTypeface(baseApplication.baseTypeface.getMedium());
        rcView = findViewById(R.id.activity_playing_list_rcView);
        ivPlay = findViewById(R.id.activity_playing_list_controller_ivPlay);
        ivNext = findViewById(R.id.activity_playing_list_controller_ivNext);
        ivPrev = findViewById(R.id.activity_playing_list_controller_ivPrev);
        ivMenuLeft = findViewById(R.id.activity_playing_list_actionbar_ivMenuLeft);
        tvDelete = findViewById(R.id.activity_playing_list_actionbar_tvDelete);
        tvPlaylist = findViewById(R.id.activity_playing_list_actionbar_tvPlaylist);
        ivShuffle = findViewById(R.id.activity_playing_list_controller_ivShuffle);
        ivRepeat = findViewById(R.id.activity_playing_list_controller_ivRepeat);

        // This is the left button's behaviour in normal mode; selection mode replaces it, and
        // resetActionbar puts it back.
        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlayingListActicity.this.onBackPressed();
            }
        });

        // If no service is available here, the queue block below is skipped and the list stays
        // empty.
        mService = MusicUtils.INSTANCE.getSService();

        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setHasFixedSize(true);

        playingListAdapter = new PlayingListAdapter(baseActivity, currentList, new PlayingListAdapterListener() {
            @Override
            public void onClick(int position) {
                try {
                    // This works only because rows line up with queue positions: row 3 is sent to
                    // the service as queue position 3.
                    mService.setQueuePosition(position);
                    playingListAdapter.setCurrentPosition(position);
                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error set new currentPosition: " + e.getMessage());
                }
            }

            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // itemTouchHelper is assigned further down in onCreate, after the adapter is
                // built, so drags can start only once onCreate has finished.
                itemTouchHelper.startDrag(viewHolder);
            }

            @Override
            public void onClickSelect(int position) {
                currentList.get(position).setChecked(!currentList.get(position).isChecked());
                playingListAdapter.notifyDataSetChanged();

                // switch the action bar into selection mode while any item is checked
                boolean isSelectMode = false;
                // One checked row is enough to enter selection mode, so the loop stops at the
                // first one it finds; the handlers are installed again on every tap made while any
                // row is checked.
                for (AudioDataExt audioDataExt : currentList) {
                    if (audioDataExt.isChecked()) {

                        if (baseApplication.isDarkTheme()) {
                            ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                        } else {
                            ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                        }
                        // In selection mode the left button checks every row and stays in
                        // selection mode.
                        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (AudioDataExt row : currentList) {
                                    row.setChecked(true);
                                }
                                playingListAdapter.notifyDataSetChanged();
                            }
                        });
                        tvTitle.setText(getString(R.string.playing_list_unchecked));
                        // The title button clears every check and leaves selection mode.
                        tvTitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                for (AudioDataExt row : currentList) {
                                    row.setChecked(false);
                                }
                                playingListAdapter.notifyDataSetChanged();
                                resetActionbar();
                            }
                        });
                        tvDelete.setVisibility(View.VISIBLE);
                        tvPlaylist.setVisibility(View.GONE);


                        isSelectMode = true;
                        break;
                    }
                }
                // If the tap cleared the last checked row, the action bar returns to normal mode.
                if (!isSelectMode) resetActionbar();
            }
        });
        // Stays 0 when there is no service or reading the queue fails, so the first row is
        // highlighted and the list opens at the top.
        int currentPosition = 0;
        try {
            if (mService != null && mService.getQueue() != null) {
                // Each queue id is matched against the sorted library, and the first matching
                // entry is taken. Ids with no library entry are left out.
                for (long queuedId : mService.getQueue()) {
                    // Each queue id scans the library from the start, so the cost grows with queue
                    // length times library size.
                    for (AudioData audioData : DataHolderNew.listMusicAllSorted) {
                        if (audioData.getId() == queuedId) {
                            // Rows start unchecked, so the screen opens in normal mode.
                            currentList.add(new AudioDataExt(audioData, false));
                            break;
                        }
                    }
                }
                // Songs deleted from the library since they were queued leave the service's queue
                // too, so that queue positions and rows line up for taps, moves and deletes.
                if (currentList.size() < mService.getQueue().length) {
                    // For example, with queue [7, 9, 5] where id 9 has no library entry, the rows
                    // hold [7, 5]. If 5 is playing, [7, 5] is sent with position 1.
                    enqueueRows(mService.getAudioId());
                }
                // This is read after the possible re-enqueue, so it is taken from the queue that
                // the rows now mirror.
                currentPosition = mService.getQueuePosition();
                // This sets only the first icon; later play and pause changes arrive through
                // onPlayerResume and onPlayerPause.
                if (mService.isPlaying()) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            }
        } catch (Exception e) {
            Log.e("error gen current list audioData: " + e.getMessage());
        }
        // The title shows the row count, so it must run after currentList is filled.
        genTitle();
        playingListAdapter.setCurrentPosition(currentPosition);
        rcView.setAdapter(playingListAdapter);
        // Scrolls so the playing row is visible when the screen opens.
        rcView.scrollToPosition(currentPosition);

        ItemTouchHelper.Callback callback = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
            @Override
            public void onMove(int from,int to) {
               try {
                   // The service queue is moved first, then the playing index is read back from
                   // it. A move across the playing row shifts its index; for example, moving row 0
                   // to 3 shifts the row at 2 to 1.
                   mService.moveQueueItem(from,to);
                   playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                   playingListAdapter.onItemMove(from,to);
               } catch (Exception e) {
                   Log.e("error move item: " + e.getMessage());
               }
            }

            @Override
            public void onDelete(int i) {

            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The service's queue position is used directly as an index into currentList,
                    // which onCreate keeps holding exactly one entry per queue id, in queue order.
                    // The id is read before any removal because the indices shift once checked
                    // rows are dropped.
                    long currentId = currentList.get(mService.getQueuePosition()).getAudioData().getId();
                    // The i-- makes the loop look again at the element that moved into slot i. For
                    // [a, b, c, d] with b and c checked: b is removed at 1, i goes back, then c is
                    // found at 1 and removed, leaving [a, d].
                    for (int i = 0; i < currentList.size(); i++) {
                        if (currentList.get(i).isChecked()) {
                            currentList.remove(i);
                            i--;
                        }
                    }
                    if (currentList.size() > 0) {
                        // The playing track's new index goes to both the service and the adapter.
                        playingListAdapter.setCurrentPosition(enqueueRows(currentId));
                    } else {
                        // everything was removed: keep only the current track in the queue
                        long[] newQueue = new long[1];
                        newQueue[0] = currentId;
                        mService.enqueueNoAction(newQueue, 0);
                    }
                    // The rows may have changed both when rows were removed and when the current
                    // position changed, so the whole list is redrawn.
                    playingListAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("error delete playinglist " + e.getMessage());
                }
                // This runs even when the delete threw, so selection mode always ends; through
                // genTitle it also updates the row count in the title.
                resetActionbar();
            }
        });

        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(rcView);

        // Only the service state is toggled here; the icon and the adapter's playing flag change
        // when the service's play or pause broadcast arrives.
        ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (mService != null) {
                        if (mService.isPlaying()) {
                            mService.pause();
                        } else {
                            mService.play();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });



        ivNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The highlighted row moves when onPlayerNext receives the service's next
                    // broadcast, not here.
                    mService.next();
                } catch (Exception e) {
                }

            }
        });


        ivPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    mService.prev();
                } catch (Exception e) {
                }


            }
        });

        // Both icons are set from the stored setting. Any value outside the listed modes leaves
        // the layout's default icon.
        if (setting != null) {
            switch (setting.shuffleMode) {
                case SHUFFLE_NONE:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                    break;
                case SHUFFLE_NORMAL:
                case SHUFFLE_AUTO:
                    ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                    break;
            }

            ivShuffle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Shuffle only toggles between NONE and NORMAL, and AUTO goes back to NONE.
                    // The icon and stored setting change before the service call, so a failed
                    // call, or no bound service, leaves them showing the new mode.
                    switch (setting.shuffleMode) {
                        case SHUFFLE_NONE:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                            setting.setShuffleMode(SHUFFLE_NORMAL);
                            try {
                                mService.setShuffleMode(SHUFFLE_NORMAL);
                            } catch (Exception e) {
                            }
                            break;
                        case SHUFFLE_NORMAL:
                        case SHUFFLE_AUTO:
                            ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                            setting.setShuffleMode(SHUFFLE_NONE);
                            try {
                                mService.setShuffleMode(SHUFFLE_NONE);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
            switch (setting.repeatMode) {
                case REPEAT_NONE:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                    break;
                case REPEAT_CURRENT:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                    break;
                case REPEAT_ALL:
                    ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                    break;
            }
            ivRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeat cycles NONE to CURRENT to ALL and back to NONE. As with shuffle, the
                    // icon and stored setting change before the service call.
                    switch (setting.repeatMode) {
                        case REPEAT_NONE:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                            setting.setRepeatMode(REPEAT_CURRENT);
                            try {
                                mService.setRepeatMode(REPEAT_CURRENT);
                            } catch (Exception e) {
                            }
                            break;
                        case REPEAT_CURRENT:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                            setting.setRepeatMode(REPEAT_ALL);
                            try {
                                mService.setRepeatMode(REPEAT_ALL);
                            } catch (Exception e) {
                            }
                            break;
                        case REPEAT_ALL:
                            ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                            setting.setRepeatMode(REPEAT_NONE);
                            try {
                                mService.setRepeatMode(REPEAT_NONE);
                            } catch (Exception e) {
                            }
                            break;
                    }
                }
            });
        }

        // The light theme recolours the action bar's text to the dark colour; the dark theme keeps
        // the layout's own colours.
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
            tvTitle.setTextColor(baseApplication.getColorDark());
            tvDelete.setTextColor(baseApplication.getColorDark());
            tvPlaylist.setTextColor(baseApplication.getColorDark());
        }

        tvPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                // The dialog cannot be cancelled by tapping outside it or pressing back, so it
                // closes only through Cancel or a Done with a non-empty name.
                builder.setCancelable(false);
                View dialogView = getLayoutInflater().inflate(R.layout.view_dialog_add, null);
                builder.setView(dialogView);
                final EditText et = dialogView.findViewById(R.id.view_dialog_add_et);
                final TextView tvCancel = dialogView.findViewById(R.id.view_dialog_add_pop_tvCancel);
                final TextView tvDone = dialogView.findViewById(R.id.view_dialog_add_pop_tvDone);
                TextView tvDialogTitle = dialogView.findViewById(R.id.view_dialog_add_pop_tvTitle);

                tvDialogTitle.setText("");
                tvDone.setText(getString(R.string.done));


                final AlertDialog alertDialog;
                alertDialog = builder.create();
                alertDialog.show();
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        alertDialog.dismiss();
                    }
                });
                tvDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty name, a toast is shown and the dialog stays open so the
                        // user can type one.
                        if (TextUtils.isEmpty(et.getText().toString())) {
                            Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                        } else {
                            Playlist playlist = new Playlist();
                            playlist.setName(et.getText().toString());
                            playlist.setYoutubePlaylist(false);
                            // The playlist's id comes from the database insert and is set before
                            // the playlist is registered and the tracks are appended.
                            playlist.id = application.appDatabase.playlistDao().insert(playlist);
                            playlist.playlistDao=application.appDatabase.playlistDao();
                            // The playlist is added to the list held by Playlist.getInstance so
                            // that other screens using that instance can see it.
                            Playlist.getInstance(playlist.playlistDao,  baseActivity).add(playlist);

                            // Ids are copied in the order shown, so drags are kept; rows that are
                            // checked are included as well.
                            long[] idList=new long[currentList.size()];
                            for (int j = 0; j < idList.length; j++) {
                                idList[j] = currentList.get(j).getAudioData().getId();
                            }
                            playlist.append(idList);

                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            alertDialog.dismiss();
                            // The name is read again after dismiss; the EditText still holds the
                            // text typed.
                            Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_created_playlist) + " " + et.getText().toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // The field gets focus and the keyboard is forced open so the user can type at
                // once; both buttons hide the keyboard before they dismiss the dialog.
                et.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

    }

    /**
     * Returns the action bar to normal mode: close icon, back on tap, count title, Delete hidden
     * and Playlist shown. It must run whenever no row is left checked.
     */
    private void resetActionbar() {
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        }
        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The count is rebuilt here because a delete may have changed the number of rows.
        genTitle();

        tvDelete.setVisibility(View.GONE);
        tvPlaylist.setVisibility(View.VISIBLE);
    }

    /**
     * The receivers are created with the activity and registered in onStart. Each one only changes
     * the play icon and the adapter's playing flag, then redraws the list.
     */
    private BroadcastReceiver onPlayerResume = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null)
                ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(true);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };
    private BroadcastReceiver onPlayerPause = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ivPlay != null)
                ivPlay.setImageResource(R.drawable.ext_ic_media_play);
            if (playingListAdapter != null) {
                playingListAdapter.setPlaying(false);
                playingListAdapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * Hands the rows' ids to the service as its queue, at the row holding currentId, and returns
     * that row. For example, a track at 4 is at 2 once rows 1 and 2 are removed. When currentId
     * is gone too, the first row takes its place.
     */
    private int enqueueRows(long currentId) throws RemoteException {
        // Ids are sent in row order. If an id appears more than once, the last matching row wins;
        // with no rows at all, an empty queue is sent at position 0.
        long[] newQueue = new long[currentList.size()];
        int position = 0;
        for (int i = 0; i < currentList.size(); i++) {
            newQueue[i] = currentList.get(i).getAudioData().getId();
            if (newQueue[i] == currentId) {
                position = i;
            }
        }
        mService.enqueueNoAction(newQueue, position);
        return position;
    }

    /**
     * The position is read back from the service, not counted up, so it also matches the service's
     * choice when shuffle or repeat decides the next track.
     */
    private BroadcastReceiver onPlayerNext = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    private BroadcastReceiver onPlayerPrev = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                playingListAdapter.setCurrentPosition(mService.getQueuePosition());
                playingListAdapter.notifyDataSetChanged();
            } catch (Exception e) {
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so broadcasts reach this screen only while
        // it is visible; onCreate's own reading of the service state covers the time before the
        // first broadcast.
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(
                onPlayerResume, new IntentFilter(MediaPlaybackService.Companion.getPLAY_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(
                onPlayerPause, new IntentFilter(MediaPlaybackService.Companion.getPAUSE_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(
                onPlayerNext, new IntentFilter(MediaPlaybackService.Companion.getNEXT_ACTION()));
        LocalBroadcastManager.getInstance(baseActivity).registerReceiver(
                onPlayerPrev, new IntentFilter(MediaPlaybackService.Companion.getPREVIOUS_ACTION()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unregistering is wrapped so that a failure here cannot break the activity's stop.
        try {
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerResume);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPause);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerNext);
            LocalBroadcastManager.getInstance(baseActivity).unregisterReceiver(onPlayerPrev);
        } catch (Exception ignored) {
        }
    }


    /**
     * Fills the "xxxxxx" placeholder in the title string with the row count; with 12 rows, "12"
     * takes the placeholder's place.
     */
    private void genTitle() {

        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", currentList.size() + ""));

    }
}
