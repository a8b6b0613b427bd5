/*
 * Lists music folders and lets the user search them, open one, or shuffle play. The async task
 * builds one ItemHome234 per entry of DataHolderNew.getListMusicByFolder(), sorts them by name and
 * stores them in listAll. listUsing is the list the adapter actually shows. It is refilled from
 * listAll after each load, or from asyncSearch results while the search field has focus. Reloads
 * run at start, after a pull-to-refresh once DataHolderNew.load reports loaded, and on the
 * "action_gen_new_data" event. The shuffle button picks a random folder and song, starts playback
 * through the media service and records the choice in Setting. It slides out of view while the
 * list scrolls down.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.EventBusEvent;
import com.huyanh.base.view.TextViewExt;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.ListAudioView234Adapter;
import com.ixvodex.media.adapter.ListAudioView234AdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.ItemHome234;
import com.ixvodex.media.manager.PopupWindowExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.utils.HomeListItemDecoration;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FolderActivity extends BaseActivity {

    private AppCompatEditText etSearch;
    private TextViewExt tvTitle;
    private ImageView ivSearch;

    /**
     * Dimming layer behind the item popup, faded in and out by the popup open and close events.
     */
    private View bgPopupWindow;

    private RecyclerView rcView;

    private TextViewExt tvNoData;
    private ImageView ivShuffle;

    private ListAudioView234Adapter listAudio234Adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Every folder from the last load, sorted by name. Search filters are taken from this list,
     * and shuffle picks from it.
     */
    private ArrayList<ItemHome234> listAll = new ArrayList<>();
    /**
     * The adapter's backing list. It is cleared and refilled in place rather than replaced, so the
     * adapter keeps pointing at the same object.
     */
    private ArrayList<ItemHome234> listUsing = new ArrayList<>();

    private App application;

    /**
     * Set while the shuffle button slides, so scroll callbacks during the 400 ms animation are
     * ignored. Only onAnimationEnd clears it.
     */
    private boolean isRunningAnimation = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = (App) baseApplication;
        setContentView(R.layout.activity_folder);

        bgPopupWindow = findViewById(R.id.activity_folder_bgPopupWindow);
        etSearch = findViewById(R.id.activity_folder_actionbar_etSearch);
        tvTitle = findViewById(R.id.activity_folder_actionbar_tvTitle);
        ivSearch = findViewById(R.id.activity_folder_actionbar_ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on focus, not visibility. Clearing focus also fires the focus
                // listener below, which restores the title and the search icon.
                if (etSearch.hasFocus()) {
                    etSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    etSearch.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });

        // Keeps the icon and the title/field visibility in step however focus changes. This
        // includes the keyboard's search action, which only clears focus.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
                    etSearch.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                } else {
                    ivSearch.setImageResource(R.drawable.ic_search_white_48dp);
                    etSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Edits filter the list only while the field is focused. The query is lowercased
                // and passed through removeAccent, the same treatment asyncSearch gives folder
                // names, so typing "Rock" looks for "rock".
                if (etSearch.isFocused()) {
                    String searchString = BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase());
                    // A cancelled AsyncTask never reaches onPostExecute, so an older, slower
                    // search cannot overwrite the results of a newer query, or the full list.
                    if (asyncSearch != null && !asyncSearch.isCancelled()) {
                        asyncSearch.cancel(true);
                    }
                    // An empty query shows the full list again right away, with no background
                    // task.
                    if (searchString.isEmpty()) {
                        listUsing.clear();
                        listUsing.addAll(listAll);
                        listAudio234Adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(listUsing.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        asyncSearch = new asyncSearch();
                        asyncSearch.execute(searchString);
                    }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search action only closes the keyboard and drops focus, because results are
                // already shown as the user types. Returning true marks the action as handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    etSearch.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        findViewById(R.id.activity_folder_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivShuffle = findViewById(R.id.activity_folder_ivShuffle);

        tvNoData = findViewById(R.id.activity_folder_tvNoData);
        rcView = findViewById(R.id.activity_folder_rcView);
        swipeRefreshLayout = findViewById(R.id.activity_folder_swipeRefresh);

        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.addItemDecoration(new HomeListItemDecoration(baseActivity));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A reload starts only when both storage permissions are granted. Otherwise the
                // spinner the pull started is stopped.
                if (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                    DataHolderNew.load(baseActivity, application.appDatabase, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // runOnUiThread makes sure execute is called on the main
                                    // thread, as AsyncTask requires, whatever thread onLoaded runs
                                    // on.
                                    new async(FolderActivity.this).execute();
                                }
                            });
                        }
                    });
                else
                    swipeRefreshLayout.setRefreshing(false);
            }
        });
        // The adapter is built over listUsing, so search results change what is drawn. A row tap
        // opens ListMusicActivity with type 1 and the folder name.
        listAudio234Adapter = new ListAudioView234Adapter(baseActivity, listUsing, 1, new ListAudioView234AdapterListener() {
            @Override
            public void onClick(ItemHome234 itemHome234) {
                Intent intent = new Intent(baseActivity, ListMusicActivity.class);
                intent.putExtra("type", 1);
                intent.putExtra("name", itemHome234.getName());
                startActivity(intent);
            }

            @Override
            public void onClickMore(ItemHome234 itemHome234) {
                // The popup is anchored to rcView. Its open and close events arrive in
                // onMessageEvent and fade bgPopupWindow.
                PopupWindowExt.show(FolderActivity.this, itemHome234, rcView);
            }
        });
        rcView.setAdapter(listAudio234Adapter);
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scrolling down (dy > 0) hides the shuffle button. Scrolling up, or a callback
                // with dy 0, shows it.
                if (dy > 0) {
                    showOrHideIvShuffle(false);
                } else {
                    showOrHideIvShuffle(true);
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The folder is drawn from listAll, not listUsing, so shuffle ignores the
                    // current search. For a folder of 5 songs, ids has 5 entries and playPosition
                    // is 0 to 4. A folder with no songs makes nextInt(0) throw, the catch swallows
                    // it, and nothing plays.
                    Setting setting = Setting.getInstance(application.appDatabase.settingDao());
                    IMediaPlaybackService sService = MusicUtils.INSTANCE.getSService();
                    if (listAll.size() > 0) {
                        int folderIndex = new Random().nextInt(listAll.size());
                        long[] ids;
                        ids = new long[listAll.get(folderIndex).getList().size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = listAll.get(folderIndex).getList().get(i).getId();
                        }

                        int playPosition = new Random().nextInt(ids.length);
                        sService.open(ids, playPosition);

                        // Stores folder type 1, the folder name and the song id so Setting matches
                        // what was just opened.
                        setting.setCurrentFolderType(1);
                        setting.setCurrentFolderName(listAll.get(folderIndex).getName());
                        setting.setCurrentSong(ids[playPosition]);
                    }
                } catch (Exception ignore) {
                }
            }
        });

        new async(FolderActivity.this).execute();
    }

    /**
     * A translationY of 0 means the button is fully shown. Each branch starts an animation only
     * when the button is not already in the target state, so repeated scroll callbacks do nothing.
     */
    private void showOrHideIvShuffle(boolean isShow) {
        if (isRunningAnimation) {
            return;
        }

        if (isShow) {
            if (ivShuffle.getTranslationY() != 0) {
                isRunningAnimation = true;
                ivShuffle.animate().translationY(0).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isRunningAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        } else {
            if (ivShuffle.getTranslationY() == 0) {
                isRunningAnimation = true;
                // Slides the button down by the pixel offset BaseUtil.genpx returns for 68.
                ivShuffle.animate().translationY(BaseUtil.genpx(baseActivity, 68)).setDuration(400).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isRunningAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                }).start();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // super runs first so base handling happens for every event. Any action not listed below
        // is ignored.
        super.onMessageEvent(event);

        try {
            switch (event.getAction()) {
                case "action_gen_new_data":
                    new async(FolderActivity.this).execute();
                    break;

                case "action_list_file_open_popup":
                    // The layer becomes visible when the fade-in starts so the fade can be seen.
                    // On close it is set to GONE only after the fade-out ends.
                    bgPopupWindow.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            bgPopupWindow.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;

                case "action_list_file_close_popup":
                    bgPopupWindow.animate().setDuration(400).alpha(0).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bgPopupWindow.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    }).start();
                    break;
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        // While an item popup is open, Back only closes that popup and the activity stays.
        if (PopupWindowExt.close()) {
            return;
        }

        super.onBackPressed();
    }

    /**
     * Loads the folder list off the main thread. onPostExecute applies the result only while the
     * weak reference still holds the activity.
     */
    class async extends AsyncTask<Void, Void, ArrayList<ItemHome234>> {
        private WeakReference<FolderActivity> weakReference;

        public async(FolderActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Turns the refresh spinner on and hides the empty message while loading.
            // onPostExecute turns the spinner off.
            swipeRefreshLayout.setRefreshing(true);
            tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(Void... params) {
            ArrayList<ItemHome234> data = new ArrayList<>();
            // Each map key becomes the folder name and its value the song list. Type 1 marks every
            // item as a folder.
            for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByFolder().entrySet()) {
                ItemHome234 folderItem = new ItemHome234(entry.getKey(), entry.getValue());
                folderItem.setType(1);
                data.add(folderItem);
            }

            // Case-insensitive order, so "beats" sorts before "Chill".
            Collections.sort(data, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 o1, ItemHome234 o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> list) {
            super.onPostExecute(list);

            if (weakReference != null && weakReference.get() != null) {
                FolderActivity activity = weakReference.get();

                activity.swipeRefreshLayout.setRefreshing(false);

                // A reload resets listUsing to the whole list, so any search filter that was
                // showing is dropped.
                activity.listAll.clear();
                activity.listAll.addAll(list);

                activity.listUsing.clear();
                activity.listUsing.addAll(listAll);
                activity.listAudio234Adapter.notifyDataSetChanged();

                // The empty message appears only when no folders were found.
                if (activity.listAll.size() == 0) {
                    activity.tvNoData.setVisibility(View.VISIBLE);
                } else {
                    activity.tvNoData.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds the most recent search so the next keystroke can cancel it before starting another.
     */
    private asyncSearch asyncSearch = null;

    class asyncSearch extends AsyncTask<String, Void, ArrayList<ItemHome234>> {
        // Copied on the UI thread when the search starts, since a reload refills listAll there.
        private final ArrayList<ItemHome234> items = new ArrayList<>(listAll);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(String... params) {
            ArrayList<ItemHome234> data = new ArrayList<>();
            for (ItemHome234 item : items) {
                // Only the last path segment of the folder name is matched. With
                // "/storage/Music/Rock", the query "roc" matches, but "storage" does not.
                if (BaseUtil.removeAccent((new File(item.getName())).getName().toLowerCase()).contains(params[0])) {
                    data.add(item);
                }
            }

            Collections.sort(data, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 o1, ItemHome234 o2) {
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> list) {
            super.onPostExecute(list);
            // The results replace listUsing in place. An empty result shows the no-data message.
            listUsing.clear();
            listUsing.addAll(list);
            listAudio234Adapter.notifyDataSetChanged();

            if (listUsing.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
        }
    }
}
