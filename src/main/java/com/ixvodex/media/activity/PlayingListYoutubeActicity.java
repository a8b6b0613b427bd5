/*
 * Shows the YouTube queue held by App as a reorderable, selectable list, with play, next,
 * previous, shuffle and repeat controls that drive the player owned by OverlayServiceYoutube. In
 * onCreate each search result is wrapped into currentList, and the adapter renders that list.
 * Taps, drags and the delete action write back into App's list and current index, which App and
 * the service share. Player state changes arrive through EventBus in onMessageEvent, which
 * refreshes the play icon and the highlighted row. The playlist button saves the rows as a new
 * stored Playlist.
 */
package com.ixvodex.media.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.PlayingListAdapterListener;
import com.ixvodex.media.adapter.PlayingListYoutubeAdapter;
import com.ixvodex.media.app.App;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.service.OverlayServiceYoutube;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.PlaylingListItemTouchHelper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Setup only runs while the overlay service and its player view exist; otherwise the activity
 * backs out before any list or control is wired.
 */
public class PlayingListYoutubeActicity extends BaseActivity {
    private RecyclerView rcView;
    private TextView tvTitle, tvDelete;
    private ImageView ivMenuLeft, ivPlay, ivNext, ivPrev, ivShuffle, ivRepeat;
    private TextViewExt tvPlaylist;
    private App application;
    private PlayingListYoutubeAdapter playingListAdapter;
    private ItemTouchHelper itemTouchHelper;
    private Setting setting;
    /**
     * These values are matched against Setting.shuffleMode and Setting.repeatMode. SHUFFLE_NORMAL
     * and SHUFFLE_AUTO share one icon and behave the same here.
     */
    private final int SHUFFLE_NONE = 0, SHUFFLE_NORMAL = 1, SHUFFLE_AUTO = 2;
    private final int REPEAT_NONE = 0, REPEAT_CURRENT = 1, REPEAT_ALL = 2;
    /**
     * Wrappers that add a checked flag to each queued search result. The list is filled once in
     * onCreate from App's list. Selection and delete work on it directly.
     */
    private ArrayList<ItemYoutubeExt> currentList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) getApplication();
        // If the setting lookup throws, setting stays null and the shuffle and repeat buttons are
        // left without icons or listeners further down.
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

        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayingListYoutubeActicity.this.onBackPressed();
            }
        });
        // Without a live player view there is nothing to control, so the activity closes. The else
        // branch, which holds all of the remaining setup, is skipped.
        if (OverlayServiceYoutube.overlayServiceYoutube == null || OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt == null) {
            onBackPressed();
        } else {
            // Every row starts unchecked, so the screen opens outside selection mode.
            for (ResultYoutubeV3.Search child : application.getYoutubeList()) {
                currentList.add(new ItemYoutubeExt(child, false));
            }
            rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
            rcView.setHasFixedSize(true);
            playingListAdapter = new PlayingListYoutubeAdapter(baseActivity,currentList, new PlayingListAdapterListener() {
                @Override
                public void onClick(int position) {
                    // Stores the tapped index as App's current position, moves the highlight, then
                    // sends another start command to OverlayServiceYoutube. A started service
                    // receives a new onStartCommand rather than a second instance.
                    try {
                        application.setPositionCurrentYoutube(position);
                        playingListAdapter.setCurrentPosition(position);
                        playingListAdapter.notifyDataSetChanged();
                        PlayingListYoutubeActicity.this.startService(new Intent(baseActivity, OverlayServiceYoutube.class));
                    } catch (Exception e) {
                        Log.e("error set new currentPosition: " + e.getMessage());
                    }
                }

                @Override
                public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                    itemTouchHelper.startDrag(viewHolder);
                }

                @Override
                public void onClickSelect(int position) {
                    // Flips the tapped row's check, then scans for any checked row. The first
                    // checked row found switches the action bar into selection mode and ends the
                    // scan. If no row is checked, resetActionbar restores normal mode.
                    currentList.get(position).setChecked(!currentList.get(position).isChecked());
                    playingListAdapter.notifyDataSetChanged();
                    boolean isSelected = false;
                    for (ItemYoutubeExt row : currentList) {
                        if (row.isChecked()) {
                            isSelected = true;
                            if (baseApplication.isDarkTheme()) {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected);
                            } else {
                                ivMenuLeft.setImageResource(R.drawable.playing_list_ic_unselected_dark);
                            }
                            // In selection mode the left icon means check all rows, and the title
                            // means uncheck all rows and leave selection mode. Each toggle
                            // installs these listeners again, and they replace the earlier ones.
                            ivMenuLeft.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt row : currentList) {
                                        row.setChecked(true);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                }
                            });
                            tvTitle.setText(getString(R.string.playing_list_unchecked));
                            tvTitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    for (ItemYoutubeExt row : currentList) {
                                        row.setChecked(false);
                                    }
                                    playingListAdapter.notifyDataSetChanged();
                                    resetActionbar();
                                }
                            });
                            // Delete is offered only while something is checked, and the playlist
                            // button is hidden meanwhile.
                            tvDelete.setVisibility(View.VISIBLE);
                            tvPlaylist.setVisibility(View.GONE);
                            break;
                        }
                    }
                    if (!isSelected) {
                        resetActionbar();
                    }
                }
            });
            // Sets the first play icon from the player tracker. Every later change comes from the
            // state-change event in onMessageEvent.
            try {
                if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                    playingListAdapter.setPlaying(true);
                } else {
                    ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                    playingListAdapter.setPlaying(false);
                }
            } catch (Exception e) {
                Log.e("error gen current list audioData: " + e.getMessage());
            }
            genTitle();
            // The current index is set before the adapter is attached, and the list is scrolled so
            // the playing video is visible on open.
            playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
            rcView.setAdapter(playingListAdapter);
            rcView.scrollToPosition(application.getPositionCurrentYoutube());
            // onMove reorders App's list with adjacent swaps and keeps the current index on the
            // same video. Example, moving down from 1 to 3: the swaps (1,2) and (2,3) put item 1
            // at 3 and shift items 2 and 3 up to 1 and 2. A current index of 2 lies in [1,3] and
            // becomes 1, and a current index of 1 becomes 3. Moving up is the mirror case: from 3
            // to 1 with current 1, the current index becomes 2.
            ItemTouchHelper.Callback callback = new PlaylingListItemTouchHelper(new PlaylingListItemTouchHelper.PlaylingListItemTouchHelperListener() {
                @Override
                public void onMove(int fromPosition, int toPosition) {
                    try {
                        // keep the current position pointing at the same video after the move
                        int currentPosition = application.getPositionCurrentYoutube();
                        Log.i("old currentPosition: " + currentPosition);

                        if (fromPosition < toPosition) {
                            // Bubbling the item one step at a time shifts every row between the
                            // two positions by one, which a single swap would not do.
                            for (int i = fromPosition; i < toPosition; i++) {
                                Collections.swap(application.getYoutubeList(), i, i + 1);
                            }
                            if (currentPosition == fromPosition) {
                                currentPosition = toPosition;
                            } else {
                                // Items between from and to, including the one at toPosition,
                                // shift one place toward the start, so their index drops by one.
                                if (currentPosition >= fromPosition && currentPosition <= toPosition) {
                                    currentPosition--;
                                }
                            }
                        } else {
                            for (int i = fromPosition; i > toPosition; i--) {
                                Collections.swap(application.getYoutubeList(), i, i - 1);
                            }
                            if (currentPosition == fromPosition) {
                                currentPosition = toPosition;
                            } else {
                                // Moving up shifts items in [toPosition, fromPosition] one place
                                // toward the end, so their index rises by one.
                                if (currentPosition >= toPosition && currentPosition <= fromPosition) {
                                    currentPosition++;
                                }
                            }
                        }
                        Log.v("new currentPosition: " + currentPosition);
                        // The adapter reads the index back from App so that both agree, and only
                        // then moves the row on screen.
                        application.setPositionCurrentYoutube(currentPosition);
                        playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                        playingListAdapter.onItemMove(fromPosition, toPosition);
                    } catch (Exception e) {
                        Log.e("error move item: " + e.getMessage());
                    }
                }

                @Override
                public void onDelete(int position) {

                }
            });
            tvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Captures the playing video before any row is removed, so its new index
                        // can be found again by video id.
                        ResultYoutubeV3.Search oldItem = application.getCurrentYoutubeItem();
                        // The index advances only when the row is kept. After a removal the next
                        // row slides into slot i, so two adjacent checked rows are both removed.
                        for (int i = 0; i < currentList.size(); ) {
                            if (currentList.get(i).isChecked()) {
                                currentList.remove(i);
                                continue;
                            } else {
                                i++;
                            }
                        }
                        if (currentList.size() > 0) {
                            ArrayList<ResultYoutubeV3.Search> newList = new ArrayList<>();
                            int newPosition = -1;
                            // If a video id appears more than once, the last match decides
                            // newPosition.
                            for (int i = 0; i < currentList.size(); i++) {
                                newList.add(currentList.get(i).getItem());
                                if (oldItem.getVideo_id().equals(currentList.get(i).getItem().getVideo_id())) {
                                    newPosition = i;
                                }
                            }
                            // When the playing video was among the deleted rows, App restarts at
                            // index 0. The adapter still receives newPosition, which is -1 in that
                            // case.
                            if (newPosition != -1) {
                                application.setupYoutubeList(newList, newPosition);
                            } else {
                                application.setupYoutubeList(newList, 0);
                            }
                            playingListAdapter.setCurrentPosition(newPosition);
                        } else {
                            // When every row was checked, App's list is cut down to the playing
                            // video alone rather than left empty.
                            ArrayList<ResultYoutubeV3.Search> newList = new ArrayList<>();
                            newList.add(oldItem);
                            application.setupYoutubeList(newList, 0);
                            playingListAdapter.setCurrentPosition(0);
                        }
                        playingListAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Log.e("error delete playinglist " + e.getMessage());
                    }
                    // Runs even if deletion threw. genTitle counts App's list, so the title shows
                    // the new size.
                    resetActionbar();
                }
            });
            // The touch helper is created after the adapter, but onStartDrag only runs on a user
            // gesture, which comes after onCreate has assigned this field.
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(rcView);
            // Only toggles between PLAYING and PAUSED; in any other player state a tap does
            // nothing. The icon is not changed here; it follows the state event in onMessageEvent.
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (OverlayServiceYoutube.overlayServiceYoutube != null && OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt != null) {
                            if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PLAYING) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.pause();
                            } else if (OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.getYouTubePlayerTracker().getState() == PlayerConstants.PlayerState.PAUSED) {
                                OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.play();
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            // Next and previous are delegated to the player view. Any exception, for example after
            // the service's player is gone, is swallowed. The highlight then follows the resulting
            // state event.
            ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.next();
                    } catch (Exception ex) {
                    }
                }
            });
            ivPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        OverlayServiceYoutube.overlayServiceYoutube.youtubePlayerViewExt.prev();
                    } catch (Exception ex) {
                    }
                }
            });
            // The icons are drawn from the stored modes. Shuffle toggles between none and normal,
            // and auto is shown as random and goes to none when tapped. Repeat cycles none,
            // current, all, then back to none.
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
                    public void onClick(View v) {
                        switch (setting.shuffleMode) {
                            case SHUFFLE_NONE:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_random);
                                setting.setShuffleMode(SHUFFLE_NORMAL);
                                break;
                            case SHUFFLE_NORMAL:
                            case SHUFFLE_AUTO:
                                ivShuffle.setImageResource(R.drawable.ext_ic_media_play_normal);
                                setting.setShuffleMode(SHUFFLE_NONE);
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
                    public void onClick(View v) {
                        switch (setting.repeatMode) {
                            case REPEAT_NONE:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_one);
                                setting.setRepeatMode(REPEAT_CURRENT);
                                break;
                            case REPEAT_CURRENT:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_loop_all);
                                setting.setRepeatMode(REPEAT_ALL);
                                break;
                            case REPEAT_ALL:
                                ivRepeat.setImageResource(R.drawable.ext_ic_media_no_loop);
                                setting.setRepeatMode(REPEAT_NONE);
                                break;
                        }
                    }
                });
            }
            // The dark theme only swaps the close icon, while the light theme also recolors the
            // title, delete and playlist texts.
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
                public void onClick(View v) {
                    // The dialog cannot be cancelled by touching outside it or pressing back, so
                    // it closes only through the cancel or done buttons.
                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setCancelable(false);
                    View view = getLayoutInflater().inflate(R.layout.toolbar_edit_view_dialog_add, null);
                    builder.setView(view);
                    final EditText et = view.findViewById(R.id.toolbar_edit_view_dialog_add_et);
                    final TextView tvCancel = view.findViewById(R.id.toolbar_edit_view_dialog_add_tvCancel);
                    final TextView tvDone = view.findViewById(R.id.toolbar_edit_view_dialog_add_tvDone);
                    final TextView tvEditOrCreate = view.findViewById(R.id.toolbar_edit_view_dialog_add_tvEditOrCreate);
                    tvEditOrCreate.setText("");
                    tvDone.setText(getString(R.string.done));
                    ((TextViewExt)view.findViewById(R.id.toolbar_edit_view_dialog_add_tvDone_highlight)).setText(getString(R.string.play_list_add_youtube));
                    final AlertDialog dialog = builder.create();
                    dialog.show();
                    tvCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                    });
                    tvDone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An empty name only shows a toast and keeps the dialog open.
                            if (TextUtils.isEmpty(et.getText().toString())) {
                                Toast.makeText(baseActivity, getString(R.string.play_list_add_et_null), Toast.LENGTH_SHORT).show();
                            } else {
                                Playlist playlist = new Playlist();
                                playlist.setName(et.getText().toString());
                                playlist.setYoutubePlaylist(true);
                                // The id returned by the insert is stored on the instance before
                                // it is registered with the shared Playlist instance and given its
                                // items.
                                playlist.id = application.appDatabase.playlistDao().insert(playlist);
                                playlist.playlistDao = application.appDatabase.playlistDao();
                                Playlist.getInstance(playlist.playlistDao, baseActivity).add(playlist);
                                // The saved items follow currentList's order and include every
                                // row, whether checked or not.
                                ArrayList<ResultYoutubeV3.Search> items = new ArrayList<>();
                                for (ItemYoutubeExt row : currentList) {
                                    items.add(row.getItem());
                                }
                                playlist.addYoutubeItems(baseActivity, items);
                                // The keyboard was shown with SHOW_FORCED, which keeps it open
                                // until it is hidden explicitly, so both buttons hide it before
                                // dismissing.
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                                dialog.dismiss();
                                Toast.makeText(baseActivity, getString(R.string.list_audio_library_popup_created_playlist) + " " + et.getText().toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // Focus goes to the name field before the keyboard is forced open, so typing
                    // lands there.
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        }
    }

    /**
     * Undoes selection mode: the left icon closes the screen again, the title shows the queue
     * count, delete is hidden and the playlist button returns.
     */
    private void resetActionbar() {
        if (baseApplication.isDarkTheme()) {
            ivMenuLeft.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivMenuLeft.setImageResource(R.drawable.ic_close_dark_48dp);
        }
        ivMenuLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayingListYoutubeActicity.this.onBackPressed();
            }
        });

        genTitle();
        tvDelete.setVisibility(View.GONE);
        tvPlaylist.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on the main thread, so views can be touched directly, and only the player-state-change
     * action is handled. Any state other than PLAYING shows the play icon. The current index is
     * read from App again so the highlight follows changes such as next or previous. Exceptions
     * are swallowed, which also covers setup having been skipped and the adapter being null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(final EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                case "action_youtube_player_state_change":
                    if (event.getPlayerState() == PlayerConstants.PlayerState.PLAYING) {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_pause);
                        playingListAdapter.setPlaying(true);
                    } else {
                        ivPlay.setImageResource(R.drawable.ext_ic_media_play);
                        playingListAdapter.setPlaying(false);
                    }
                    playingListAdapter.setCurrentPosition(application.getPositionCurrentYoutube());
                    playingListAdapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The title resource carries the placeholder "xxxxxx", which is replaced with the size of
     * App's list; for example, 5 queued videos replace it with "5".
     */
    private void genTitle() {
        tvTitle.setText(getString(R.string.playing_list_title).replace("xxxxxx", "" + application.getYoutubeList().size()));
    }
}
