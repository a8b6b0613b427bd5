/*
 * Shows small centred option popups and runs the action the user picks. One popup serves a folder
 * or artist row (play, open, add to playlist); the other serves the player screen (information,
 * add to playlist, equalizer, sleep timer). One static PopupWindow is kept, so opening a new popup
 * or calling close dismisses the one before it. Each open and each dismiss posts an EventBus
 * event, and the dismiss listener also clears the static field. A row click closes the popup
 * before its action runs.
 */
package com.ixvodex.media.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.util.Log;
import com.ixvodex.media.activity.EqSelectActivity;
import com.ixvodex.media.activity.InformationActivity;
import com.ixvodex.media.activity.ListMusicActivity;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.AddToPlaylistDialog;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class PopupWindowExt {
    /**
     * The popup on screen, or null once dismissed. It is shared by every caller, so only one popup
     * shows at a time.
     */
    private static PopupWindow popupWindow;

    private interface OnItemClick {
        void onClick(int index);
    }

    /**
     * Returns whether a popup was showing and got dismissed. The dismiss fires the listener set in
     * open, which nulls the field and posts the close event.
     */
    public static boolean close() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }
        return false;
    }

    /**
     * The options of an artist (type 2) or folder (type 1) row.
     */
    public static void show(final Activity activity, final ItemHome234 item, View anchor) {
        // The labels are passed in the order the switch below expects: 0 play, 1 open, 2 add to
        // playlist.
        open(activity, anchor, new int[]{R.string.popup_window_ext_play, R.string.popup_window_ext_open, R.string.popup_window_ext_add_playlist}, new OnItemClick() {
            @Override
            public void onClick(int index) {
                // The row's song ids are collected before the switch because both play and add to
                // playlist use them.
                final long[] ids = new long[item.getList().size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = item.getList().get(i).getId();
                }
                switch (index) {
                    case 0:
                        try {
                            // Plays the whole row from its first song, then records the row's
                            // type, its name and its first id in Setting. An empty row leaves ids
                            // empty, so ids[0] throws, and the catch logs it.
                            MusicUtils.INSTANCE.getSService().open(ids, 0);
                            Setting setting = Setting.getInstance(((App) activity.getApplication()).appDatabase.settingDao());
                            setting.setCurrentFolderType(item.getType());
                            setting.setCurrentFolderName(item.getName());
                            setting.setCurrentSong(ids[0]);
                        } catch (Exception e) {
                            Log.e("popup play: " + e.getMessage());
                        }
                        break;
                    case 1:
                        // ListMusicActivity receives the row through the extras "type" and "name".
                        Intent intent = new Intent(activity, ListMusicActivity.class);
                        intent.putExtra("type", item.getType());
                        intent.putExtra("name", item.getName());
                        activity.startActivity(intent);
                        break;
                    case 2:
                        // Choosing a playlist in the dialog appends all of the row's ids to it and
                        // shows a toast with the playlist's name.
                        final ArrayList<Playlist> playlists = Playlist.getInstance(null, activity, false);
                        String[] names = new String[playlists.size()];
                        for (int i = 0; i < names.length; i++) {
                            names[i] = playlists.get(i).getName();
                        }
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.popup_window_ext_add_playlist)
                                .setItems(names, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playlists.get(which).append(ids);
                                        Toast.makeText(activity, activity.getString(R.string.popup_window_ext_added, playlists.get(which).getName()), Toast.LENGTH_SHORT).show();
                                    }
                                })
                                .show();
                        break;
                }
            }
        });
    }

    /**
     * The player's "more" menu, about the song the service is playing.
     */
    public static void showPopupPlayer(final Activity activity, View anchor) {
        // The labels map to the switch below: 0 information, 1 add to playlist, 2 equalizer, 3
        // sleep timer.
        open(activity, anchor, new int[]{R.string.popup_window_ext_information, R.string.popup_window_ext_add_playlist, R.string.popup_window_ext_equalizer, R.string.dialog_alarm_title}, new OnItemClick() {
            @Override
            public void onClick(int index) {
                // One try covers every case, so a failing service call or an activity of the wrong
                // type for the casts is logged instead of thrown.
                try {
                    switch (index) {
                        case 0:
                            Intent intent = new Intent(activity, InformationActivity.class);
                            // The song is the one the service holds at click time, not the one
                            // playing when the popup opened.
                            intent.putExtra("id", MusicUtils.INSTANCE.getSService().getAudioId());
                            activity.startActivity(intent);
                            break;
                        case 1:
                            // The song object is looked up in DataHolderNew by the service's
                            // current id. The dialog needs a FragmentActivity for its fragment
                            // manager.
                            new AddToPlaylistDialog(activity, DataHolderNew.getListMusicById().get(MusicUtils.INSTANCE.getSService().getAudioId()))
                                    .show(((FragmentActivity) activity).getSupportFragmentManager(), "");
                            break;
                        case 2:
                            // PlayerActivity applies the preset it gets back for request 1234
                            activity.startActivityForResult(new Intent(activity, EqSelectActivity.class), 1234);
                            break;
                        case 3:
                            // Needs a BaseActivity; any other activity fails the cast, and the
                            // catch above logs the failure.
                            DialogAlarm.show((BaseActivity) activity);
                            break;
                    }
                } catch (Exception e) {
                    Log.e("popup player: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Replaces any open popup and builds one row per label from the item layout. The popup is
     * shown centred in the anchor's window and is focusable, so a touch outside it dismisses it.
     */
    private static void open(Activity activity, View anchor, int[] labels, final OnItemClick onItemClick) {
        close();
        LinearLayout llItems = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_window_ext, null);
        for (int i = 0; i < labels.length; i++) {
            // Inflated against llItems but not attached, so the row gets its layout params from
            // that parent before addView adds it.
            TextView tvItem = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_window_ext_item, llItems, false);
            tvItem.setText(labels[i]);
            final int index = i;
            tvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is dismissed, and its close event posted, before the chosen action
                    // runs.
                    close();
                    onItemClick.onClick(index);
                }
            });
            llItems.addView(tvItem);
        }
        popupWindow = new PopupWindow(llItems, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Clearing the field here rather than only in close also covers dismissal by an
                // outside touch or the back key.
                popupWindow = null;
                EventBus.getDefault().post(new EventBusEvent("action_list_file_close_popup"));
            }
        });
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        // Posted after the popup shows. The dismiss listener posts the matching close event, so
        // each open event is followed by one close event.
        EventBus.getDefault().post(new EventBusEvent("action_list_file_open_popup"));
    }
}
