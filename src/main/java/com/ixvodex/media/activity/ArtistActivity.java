/*
 * Shows the device's artists as a searchable list, built from the artist map in DataHolderNew,
 * with pull-to-refresh and a floating shuffle button. The inner async task turns each map entry
 * into an ItemHome234 of type 2, sorts the items by name ignoring case, and on the UI thread
 * refills both listAll and listUsing. The search field starts an asyncSearch task that filters a
 * copy of listAll and writes the matches into listUsing, the list handed to the adapter. EventBus
 * events trigger a reload or fade the popup background. Back first tries to close an open
 * PopupWindowExt.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.animation.Animator;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArtistActivity extends BaseActivity {

    /**
     * The base application cast to App, used for its appDatabase when loading data and saving
     * playback settings.
     */
    private App application;

    /**
     * Background view that is faded in and out when popup events arrive in onMessageEvent.
     */
    private View bgPopupWindow;

    private AppCompatEditText etSearch;
    private TextViewExt tvTitle, tvNoData;
    private ImageView ivSearch, ivShuffle;
    private RecyclerView rcView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListAudioView234Adapter listAudio234Adapter;

    /**
     * listAll holds every artist from the latest load, sorted by name. listUsing holds what is
     * shown: either all of listAll or the latest search result.
     */
    private ArrayList<ItemHome234> listAll = new ArrayList<>();
    private ArrayList<ItemHome234> listUsing = new ArrayList<>();

    /**
     * True while the shuffle button is sliding, so showOrHideIvShuffle ignores new requests until
     * the slide ends.
     */
    private boolean isRunningAnimation = false;

    /**
     * Wires the action bar, search field, list, refresh and shuffle listeners, then starts the
     * first load with async at the end.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (App) baseApplication;
        setContentView(R.layout.activity_artist);

        bgPopupWindow = findViewById(R.id.activity_artist_bgPopupWindow);
        etSearch = findViewById(R.id.activity_artist_actionbar_etSearch);
        tvTitle = findViewById(R.id.activity_artist_actionbar_tvTitle);
        ivSearch = findViewById(R.id.activity_artist_actionbar_ivSearch);
        // The focus of etSearch serves as the search-mode flag. A focused field means search is
        // open, so a tap closes it; otherwise the tap opens it.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch.hasFocus()) {
                    etSearch.setVisibility(View.GONE);
                    tvTitle.setVisibility(View.VISIBLE);
                    // Clearing focus runs the focus listener, which switches the icon back to
                    // search.
                    etSearch.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                } else {
                    etSearch.setVisibility(View.VISIBLE);
                    tvTitle.setVisibility(View.GONE);
                    // Requesting focus runs the focus listener, which switches the icon to close.
                    etSearch.requestFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        });
        // Keeps the icon and the title/field visibility matched to focus, however focus changes,
        // including the IME search action below.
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
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Edits made while the field is not focused are ignored and leave listUsing
                // unchanged.
                if (etSearch.isFocused()) {
                    // The query is lowercased and then passed through removeAccent, the same order
                    // asyncSearch applies to names, so the substring test compares like with like.
                    String search = BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase());
                    // Only the latest search is kept running, and none once the query is empty
                    if (asyncSearch != null && !asyncSearch.isCancelled()) {
                        asyncSearch.cancel(true);
                    }
                    // An empty query restores the full list at once on the UI thread, with no
                    // background task.
                    if (search.isEmpty()) {
                        listUsing.clear();
                        listUsing.addAll(listAll);
                        listAudio234Adapter.notifyDataSetChanged();
                        tvNoData.setVisibility(listUsing.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        // Each new task copies listAll when it is constructed, so a later reload
                        // does not change a search that is already running.
                        asyncSearch = new asyncSearch();
                        asyncSearch.execute(search);
                    }
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search key only leaves search mode. The typed text and the filtered list
                // stay as they are. Returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    etSearch.clearFocus();
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.activity_artist_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ivShuffle = findViewById(R.id.activity_artist_ivShuffle);

        tvNoData = findViewById(R.id.activity_artist_tvNoData);
        rcView = findViewById(R.id.activity_artist_rcView);
        swipeRefreshLayout = findViewById(R.id.activity_artist_swipeRefresh);

        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.addItemDecoration(new HomeListItemDecoration(baseActivity));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads only when both storage permissions are granted. Otherwise the swipe only
                // stops the spinner it started.
                if ((ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                        (ContextCompat.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    // onLoaded is posted to the UI thread because async must be started there: its
                    // onPreExecute touches the spinner and tvNoData.
                    DataHolderNew.load(baseActivity, application.appDatabase, new DataHolderNewListener() {
                        @Override
                        public void onLoaded() {
                            ArtistActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The new task sets the spinner on again in onPreExecute and
                                    // turns it off in onPostExecute.
                                    new async(ArtistActivity.this).execute();
                                }
                            });
                        }
                    });
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        // Tapping an artist opens ListMusicActivity with type 2 and the artist's name, the same
        // type the loader gives each item.
        listAudio234Adapter = new ListAudioView234Adapter(baseActivity, listUsing, 2, new ListAudioView234AdapterListener() {
            @Override
            public void onClick(ItemHome234 item) {
                Intent intent = new Intent(baseActivity, ListMusicActivity.class);
                intent.putExtra("type", 2);
                intent.putExtra("name", item.getName());
                startActivity(intent);
            }

            @Override
            public void onClickMore(ItemHome234 item) {
                PopupWindowExt.show(ArtistActivity.this, item, rcView);
            }
        });
        rcView.setAdapter(listAudio234Adapter);

        // Hides the shuffle button while content moves up (dy > 0). Any dy of zero or less shows
        // it again.
        rcView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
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

        // Plays a random song of a random artist
        ivShuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Picks a random artist, then a random song of that artist. With 5 artists of
                    // 3 songs each, artistIndex is 0..4 and playPosition is 0..2. The artist's
                    // songs become the queue.
                    Setting setting = Setting.getInstance(application.appDatabase.settingDao());
                    IMediaPlaybackService sService = MusicUtils.INSTANCE.getSService();
                    // With no artists loaded the tap does nothing. The pick uses listAll, so the
                    // search filter does not restrict it.
                    if (listAll.size() > 0) {
                        int artistIndex = new Random().nextInt(listAll.size());
                        // The queue holds the chosen artist's songs in list order. If that list
                        // were empty, nextInt(0) would throw IllegalArgumentException, which the
                        // catch absorbs.
                        long[] ids = new long[listAll.get(artistIndex).getList().size()];
                        for (int i = 0; i < ids.length; i++) {
                            ids[i] = listAll.get(artistIndex).getList().get(i).getId();
                        }
                        int playPosition = new Random().nextInt(ids.length);
                        sService.open(ids, playPosition);
                        // Records the queue source as artist type 2, with its name and the
                        // starting song id, in the shared Setting.
                        setting.setCurrentFolderType(2);
                        setting.setCurrentFolderName(listAll.get(artistIndex).getName());
                        setting.setCurrentSong(ids[playPosition]);
                    }
                } catch (Exception e) {
                }
            }
        });

        new async(this).execute();
    }

    /**
     * Translation 0 means the button is shown; BaseUtil.genpx(baseActivity, 68) below that means
     * hidden. An animation starts only when the state differs from the request. While one is
     * running, requests are dropped, so a change of scroll direction mid-slide is ignored until a
     * later onScrolled.
     */
    private void showOrHideIvShuffle(boolean show) {
        if (isRunningAnimation) {
            return;
        }
        if (show) {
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

    /**
     * Runs on the main thread, so the handlers can start tasks and animations directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBusEvent event) {
        super.onMessageEvent(event);
        try {
            switch (event.getAction()) {
                // The same reload as pull-to-refresh, but without reloading DataHolderNew first.
                case "action_gen_new_data":
                    new async(this).execute();
                    break;
                case "action_list_file_open_popup":
                    bgPopupWindow.animate().setDuration(400).alpha(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Made visible when the fade starts so the fade-in can be seen. The
                            // close case hides it only after its fade to 0 ends.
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
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // When close() reports that it closed a popup, that back press is consumed and the
        // activity stays open.
        if (PopupWindowExt.close()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Builds the sorted artist list off the UI thread from the map DataHolderNew already holds.
     * onPostExecute reaches the activity through the weak reference and stops if it has been
     * collected.
     */
    class async extends AsyncTask<Void, Void, ArrayList<ItemHome234>> {

        private WeakReference<ArtistActivity> weakReference;

        public async(ArtistActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows for the first load as well as for refreshes.
            swipeRefreshLayout.setRefreshing(true);
            ArtistActivity.this.tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(Void... params) {
            ArrayList<ItemHome234> arr = new ArrayList<>();
            // Each key becomes the artist name and its value the artist's songs. An empty map
            // gives an empty list, which makes onPostExecute show tvNoData.
            for (Map.Entry<String, ArrayList<AudioData>> entry : DataHolderNew.getListMusicByArtist().entrySet()) {
                ItemHome234 item = new ItemHome234(entry.getKey(), entry.getValue());
                item.setType(2);
                arr.add(item);
            }
            // Case-insensitive order, so "abba" sorts before "Beatles" even though 'B' < 'a' in
            // plain compareTo.
            Collections.sort(arr, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 itemHome, ItemHome234 t1) {
                    return itemHome.getName().compareToIgnoreCase(t1.getName());
                }
            });
            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> arr) {
            super.onPostExecute(arr);
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            ArtistActivity activity = weakReference.get();
            activity.swipeRefreshLayout.setRefreshing(false);
            activity.listAll.clear();
            activity.listAll.addAll(arr);
            activity.listUsing.clear();
            // Resets listUsing to the full list, which replaces any active search result even
            // while a query is still typed.
            activity.listUsing.addAll(listAll);
            activity.listAudio234Adapter.notifyDataSetChanged();
            if (activity.listUsing.size() == 0) {
                activity.tvNoData.setVisibility(View.VISIBLE);
            } else {
                activity.tvNoData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Filters listAll by the query. Names, like the query, are lowercased and passed through
     * BaseUtil.removeAccent, then matched as substrings.
     */
    class asyncSearch extends AsyncTask<String, Void, ArrayList<ItemHome234>> {
        // Copied on the UI thread when the search starts, since a reload refills listAll there.
        private final ArrayList<ItemHome234> items = new ArrayList<>(listAll);

        /**
         * Hides the empty-state text while the filter runs. onPostExecute decides it again from
         * the result.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<ItemHome234> doInBackground(String... strings) {
            ArrayList<ItemHome234> arr = new ArrayList<>();
            for (ItemHome234 item : items) {
                // strings[0] is the normalized query from afterTextChanged. For example, "lin"
                // matches "Linkin Park" because "linkin park" contains "lin".
                if (BaseUtil.removeAccent(item.getName().toLowerCase()).contains(strings[0])) {
                    arr.add(item);
                }
            }
            // Orders the matches by name ignoring case, as the loader orders the full list.
            Collections.sort(arr, new Comparator<ItemHome234>() {
                @Override
                public int compare(ItemHome234 itemHome, ItemHome234 t1) {
                    return itemHome.getName().compareToIgnoreCase(t1.getName());
                }
            });
            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<ItemHome234> arr) {
            super.onPostExecute(arr);
            // A cancelled task does not reach onPostExecute (AsyncTask calls onCancelled instead),
            // so a replaced search never overwrites the result of a newer one.
            listUsing.clear();
            listUsing.addAll(arr);
            listAudio234Adapter.notifyDataSetChanged();
            if (listUsing.size() == 0) {
                tvNoData.setVisibility(View.VISIBLE);
            } else {
                tvNoData.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The latest search task. afterTextChanged cancels it before starting another one or before
     * restoring the full list.
     */
    private asyncSearch asyncSearch = null;
}
