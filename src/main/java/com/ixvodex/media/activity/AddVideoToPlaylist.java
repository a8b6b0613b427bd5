/*
 * Lets the user choose which videos belong to one stored playlist. It loads the playlist named by
 * the "playlistId" extra, lists its items as checked rows, and when the add label is tapped
 * rewrites the playlist with only the rows still checked. Typing in the search field fetches
 * suggestions in the background. Picking a suggestion or pressing search runs asyncSearch, which
 * asks a randomly chosen configured host when the search option is 2. Otherwise, or when that
 * yields nothing, it loads the YouTube results page in a WebView that is not added to the layout,
 * and its HTML comes back through MyJavaScriptInterface. Checking a search result appends that
 * same object to the playlist list, so the counter and the save step both see search picks.
 */
package com.ixvodex.media.activity;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.YoutubeAddVideoAdapter;
import com.ixvodex.media.adapter.YoutubeAddVideoAdapterListener;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapter;
import com.ixvodex.media.adapter.YoutubeSearchSuggestionAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.manager.UtilJS;
import com.ixvodex.media.models.ItemYoutubeExt;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.model.Playlist;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

/**
 * Screen state is split between list, which the save step and the counter read, and listSearch,
 * which only feeds the search adapter; rcView swaps between the playlist, suggestion and search
 * adapters.
 */
public class AddVideoToPlaylist extends BaseActivity {
    private App application;
    private Playlist playlist;
    private WebView browser;
    /**
     * The first adapter renders list and the second renders listSearch; both are created once in
     * onCreate and reattached to rcView as the view changes.
     */
    private YoutubeAddVideoAdapter youtubeAddVideoAdapter, youtubeAddVideoAdapterSearch;
    private YoutubeSearchSuggestionAdapter youtubeSearchSuggestionAdapter;
    /**
     * Holds the playlist's items plus any search results checked later; unchecked entries stay in
     * it, and only the checked flag decides what is saved and counted.
     */
    private ArrayList<ItemYoutubeExt> list = new ArrayList<>();
    /**
     * Results of the latest search, replaced wholesale by asyncSearch or by the HTML bridge.
     */
    private ArrayList<ItemYoutubeExt> listSearch = new ArrayList<>();
    private ArrayList<String> listSuggestion = new ArrayList<>();

    private RecyclerView rcView;
    private ImageView ivSearch;
    private AppCompatEditText etSearch;
    private ProgressBar pb;
    private TextView tvNoData, tvAdd;
    private AppCompatButton btTryAgain;
    private RelativeLayout rlAll;

    /**
     * Latest suggestion task, kept so that the next keystroke, a chosen suggestion or a search can
     * cancel it before its results arrive.
     */
    private asyncSuggestion asyncSuggestion = null;

    /**
     * Wires every view and listener before any task can run, so the adapters exist by the time a
     * callback uses them. If no stored playlist matches the id, the activity leaves before the
     * WebView and listeners are set up.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_video);

        application = (App) baseApplication;

        tvAdd = findViewById(R.id.activity_add_video_tvAdd);
        rcView = findViewById(R.id.activity_add_video_rcView);
        ivSearch = findViewById(R.id.activity_add_video_actionbar_ivSearch);
        etSearch = findViewById(R.id.activity_add_video_actionbar_et);
        pb = findViewById(R.id.activity_add_video_pb);
        tvNoData = findViewById(R.id.activity_add_video_tvNoData);
        rlAll = findViewById(R.id.activity_add_video_rlAll);
        btTryAgain = findViewById(R.id.activity_add_video_btTryAgain);
        ImageView ivBack = findViewById(R.id.activity_add_video_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // If getExtras() is null the call throws, the exception is swallowed and the default 1
        // stays. If the extras exist but lack the key, getLong returns 0 instead.
        long playlistId = 1;
        try {
            playlistId = getIntent().getExtras().getLong("playlistId");
        } catch (Exception ex) {
        }

        // Linear scan by id; the first match wins and the loop stops.
        for (Playlist p : Playlist.getInstance(application.appDatabase.playlistDao(), baseActivity, true)) {
            if (p.getId() == playlistId) {
                playlist = p;
                break;
            }
        }
        // The return is needed because onBackPressed does not stop onCreate; without it the code
        // below would dereference the null playlist.
        if (playlist == null) {
            onBackPressed();
            return;
        }
        // Existing items start checked, so the counter begins at the playlist's current size, e.g.
        // 4 stored videos show 4.
        for (ResultYoutubeV3.Search item : playlist.getAllYoutubeItems(this)) {
            list.add(new ItemYoutubeExt(item, true));
        }

        updateTvAdd();
        tvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clear
                playlist.removeAllItems(baseActivity);
                // The playlist is emptied first and then refilled from list in list order, so an
                // original item the user unchecked is dropped and a checked search pick is
                // appended. setResult comes before onBackPressed so the caller receives RESULT_OK.
                for (ItemYoutubeExt item : list) {
                    if (item.isChecked()) {
                        playlist.addYoutubeItems(baseActivity, item.getItem());
                    }
                }
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        });

        // Calling setText while the field is focused fires afterTextChanged, which starts a fresh
        // suggestion task; the cancel check runs after setText, so it is that new task that gets
        // cancelled before the search starts.
        youtubeSearchSuggestionAdapter = new YoutubeSearchSuggestionAdapter(baseActivity, listSuggestion, new YoutubeSearchSuggestionAdapterListener() {
            @Override
            public void onClick(String keyword) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(rcView.getWindowToken(), 0);
                try {
                    etSearch.setText(keyword);
                    etSearch.setSelection(keyword.length());
                    if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                        asyncSuggestion.cancel(true);
                    }
                } catch (Exception ex) {
                }

                new asyncSearch(keyword).execute();
            }
        });

        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        // Both click overloads toggle the row's checked flag in place; the second also gets the
        // row's position and size to animate a thumbnail toward the add label.
        youtubeAddVideoAdapter = new YoutubeAddVideoAdapter(baseActivity, list, new YoutubeAddVideoAdapterListener() {
            @Override
            public void onClick(int position) {
                // notifyDataSetChanged redraws every row, since the adapter gets no
                // position-specific notice here.
                list.get(position).setChecked(!list.get(position).isChecked());
                youtubeAddVideoAdapter.notifyDataSetChanged();

                updateTvAdd();
            }

            @Override
            public void onClick(int position, float x, float y, float width, float height) {
                list.get(position).setChecked(!list.get(position).isChecked());
                youtubeAddVideoAdapter.notifyDataSetChanged();

                // Only checking animates; unchecking just refreshes the counter in the else
                // branch.
                if (list.get(position).isChecked()) {
                    ImageView ivThumbnail = new ImageView(baseActivity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(baseActivity).load(list.get(position).getItem().getThumbnail_disc()).apply(RequestOptions.centerCropTransform().placeholder(R.drawable.ext_ic_youtube)).into(ivThumbnail);
                    // The thumbnail starts at the row's lower right corner, pushed down by the
                    // pixel value BaseUtil.genpx returns for 56. For example, x 0, width 300, y
                    // 100 and height 80 give a start of (300, 180 plus that offset).
                    final float oX = x + width;
                    final float oY = y + height + BaseUtil.genpx(baseActivity, 56);
                    ivThumbnail.setX(oX);
                    ivThumbnail.setY(oY);
                    rlAll.addView(ivThumbnail, layoutParams);
                    // Over 600 ms the view moves toward the add label's position and fades to
                    // fully transparent. The counter is updated only when the animation ends, so
                    // the number changes as the thumbnail arrives.
                    ivThumbnail.animate().translationX(tvAdd.getX()).translationY(tvAdd.getY()).alpha(0.0f)
                            .setDuration(600)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // Removing the finished thumbnail keeps rlAll from piling up
                                    // one invisible view per check.
                                    rlAll.removeView(ivThumbnail);
                                    updateTvAdd();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).start();
                } else {
                    updateTvAdd();
                }
            }
        });
        rcView.setAdapter(youtubeAddVideoAdapter);
        // Search-result adapter; unlike the playlist adapter, its clicks also add entries to or
        // remove them from list so that the save step sees them.
        youtubeAddVideoAdapterSearch = new YoutubeAddVideoAdapter(baseActivity, listSearch, new YoutubeAddVideoAdapterListener() {
            @Override
            public void onClick(int position) {
                listSearch.get(position).setChecked(!listSearch.get(position).isChecked());
                youtubeAddVideoAdapterSearch.notifyDataSetChanged();

                // Checking appends the same ItemYoutubeExt object, so its checked flag is shared by
                // both lists, unless a checked entry already holds the video. Unchecking removes
                // that appended object only.
                if (!listSearch.get(position).isChecked()) {
                    list.remove(listSearch.get(position));
                } else if (!isChecked(listSearch.get(position).getItem().getVideo_id())) {
                    list.add(listSearch.get(position));
                }
                updateTvAdd();
            }

            @Override
            public void onClick(int position, float x, float y, float width, float height) {
                // Same list bookkeeping as the plain click above, done before the animation so
                // that the counter updated at animation end already includes the pick.
                listSearch.get(position).setChecked(!listSearch.get(position).isChecked());
                youtubeAddVideoAdapterSearch.notifyDataSetChanged();

                if (!listSearch.get(position).isChecked()) {
                    list.remove(listSearch.get(position));
                } else if (!isChecked(listSearch.get(position).getItem().getVideo_id())) {
                    list.add(listSearch.get(position));
                }

                if (listSearch.get(position).isChecked()) {
                    ImageView ivThumbnail = new ImageView(baseActivity);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_width), (int) getResources().getDimension(R.dimen.add_youtube_video_playlist_thumbnail_height));
                    Glide.with(baseActivity).load(listSearch.get(position).getItem().getThumbnail_disc()).apply(RequestOptions.centerCropTransform()).into(ivThumbnail);
                    final float oX = x + width;
                    final float oY = y + height + BaseUtil.genpx(baseActivity, 56);
                    ivThumbnail.setX(oX);
                    ivThumbnail.setY(oY);
                    rlAll.addView(ivThumbnail, layoutParams);
                    // Here the target also adds half the label's width, aiming the thumbnail at
                    // the label's horizontal middle.
                    ivThumbnail.animate().translationX(tvAdd.getX() + tvAdd.getWidth() / 2f).translationY(tvAdd.getY()).alpha(0.0f)
                            .setDuration(600)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rlAll.removeView(ivThumbnail);
                                    updateTvAdd();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {
                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {
                                }
                            }).start();
                } else {
                    updateTvAdd();
                }
            }
        });

        // The search icon acts as a three-way toggle: unfocused means focus the field and force
        // the keyboard up; focused with text means clear the text; focused and empty means drop
        // focus, restore the search icon and hide the keyboard.
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch.isFocused()) {
                    if (etSearch.getText().toString().isEmpty()) {
                        etSearch.clearFocus();
                        if (baseApplication.isDarkTheme()) {
                            ivSearch.setImageResource(R.drawable.icon_search);
                        } else {
                            ivSearch.setImageResource(R.drawable.icon_search_dark);
                        }
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    } else {
                        // Clearing while focused fires afterTextChanged with empty text, which
                        // puts the playlist adapter back on rcView.
                        etSearch.setText("");
                    }
                } else {
                    etSearch.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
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
                // Text set while unfocused, such as the clearing done in the focus listener,
                // starts no suggestion request and leaves the current adapter in place.
                if (!etSearch.isFocused()) {
                    return;
                }

                // An empty field returns to the playlist view without touching any running
                // suggestion task.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    rcView.setAdapter(youtubeAddVideoAdapter);
                    return;
                }
                // Only the newest keystroke's task is kept; cancel(true) may also interrupt its
                // network call.
                if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                    asyncSuggestion.cancel(true);
                }
                asyncSuggestion = new asyncSuggestion();
                asyncSuggestion.execute(etSearch.getText().toString());
            }
        });
        // Only the search action is consumed, even when the field is empty so nothing runs;
        // returning false for any other action lets default handling proceed.
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!etSearch.getText().toString().isEmpty()) {
                        if (asyncSuggestion != null && !asyncSuggestion.isCancelled()) {
                            asyncSuggestion.cancel(true);
                        }
                        new asyncSearch(etSearch.getText().toString()).execute();

                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });
        // Focus swaps the icon between close and search according to the theme; losing focus also
        // hides the keyboard and empties the field.
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (baseApplication.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
                    } else {
                        ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
                    }
                } else {
                    if (baseApplication.isDarkTheme()) {
                        ivSearch.setImageResource(R.drawable.icon_search);
                    } else {
                        ivSearch.setImageResource(R.drawable.icon_search_dark);
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
                    etSearch.setText("");
                }
            }
        });

        // The WebView serves only as a fetcher and parser. JavaScript must be enabled for the
        // javascript: URL in onPageFinished to run and reach the bridge registered as HTMLOUT.
        browser = new WebView(baseActivity);
        browser.getSettings().setJavaScriptEnabled(true);
        browser.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // hand the loaded page's HTML to MyJavaScriptInterface.processHTML
                browser.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            // Any load error empties the search results and shows the no-connection text with the
            // retry button, which also ends the progress shown by asyncSearch. The try block
            // swallows anything thrown while doing so.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                try {
                    pb.setVisibility(View.GONE);
                    listSearch.clear();
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                    tvNoData.setText(getString(R.string.no_data_internet));
                    tvNoData.setVisibility(View.VISIBLE);
                    btTryAgain.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }
            }
        });

        // Retry reruns the whole search path for the current text, starting again with the server
        // query.
        btTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (etSearch != null) {
                    new asyncSearch(etSearch.getText().toString()).execute();
                }
            }
        });

        // In the light theme the back and search icons switch to the dark drawables and the text
        // uses the app's dark color.
        if (!baseApplication.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
            etSearch.setTextColor(baseApplication.getColorDark());
            tvNoData.setTextColor(baseApplication.getColorDark());
        }

        // The empty-state text is set only for the initial playlist; later views manage it in the
        // tasks and the bridge.
        if (list.size() == 0) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }

    /**
     * browser is still null when onCreate left early for a missing playlist, hence the check
     * before destroy.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (browser != null) {
            browser.destroy();
        }
    }

    /**
     * Returns true only for a checked entry with an equal video id. An unchecked entry with the
     * same id returns false, as does an empty list.
     */
    private boolean isChecked(String videoId) {
        for (ItemYoutubeExt item : list) {
            if (item.isChecked() && item.getItem().getVideo_id().equals(videoId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts checked entries in list and puts the number into the add_song_text_add string.
     * String.replace swaps every "xxxxxx" in it, so 3 checked rows turn each placeholder into "3".
     */
    private void updateTvAdd() {
        int num = 0;
        for (ItemYoutubeExt item : list) {
            if (item.isChecked()) {
                num++;
            }
        }

        if (tvAdd != null) {
            tvAdd.setText(getString(R.string.add_song_text_add).replace("xxxxxx", num + ""));
        }
    }

    /**
     * Fetches keyword completions for the typed text. onPreExecute runs on the UI thread and hides
     * the empty-state text and the retry button before the request.
     */
    class asyncSuggestion extends AsyncTask<String, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
            btTryAgain.setVisibility(View.GONE);
        }

        /**
         * Runs off the UI thread. The reply is a JSON array whose element at index 1 is the array
         * of suggestion strings. Any failure is only logged, and an empty result falls back to the
         * typed text, so typing "abc" offline still shows the single row "abc".
         */
        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> listResult = new ArrayList<>();
            try {
                // URLEncoder encodes the text as form data, so "a b" is sent as "a+b".
                Request request = new Request.Builder().url("http://suggestqueries.google.com/complete/search?client=firefox&ds=yt&output=youtube&q=" + URLEncoder.encode(strings[0], "UTF-8")).build();
                Response response = baseApplication.okHttpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    JSONArray arrData = new JSONArray(response.body().string()).getJSONArray(1);
                    for (int i = 0; i < arrData.length(); i++) {
                        listResult.add(arrData.getString(i));
                    }
                }
            } catch (Exception e) {
                Log.e("error suggest search: " + e.getMessage());
            }
            if (listResult.size() == 0) {
                listResult.add(strings[0]);
            }

            return listResult;
        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            super.onPostExecute(strings);
            // Drops results from a task that was cancelled, so an older keystroke cannot overwrite
            // newer suggestions.
            if (isCancelled()) {
                return;
            }

            listSuggestion.clear();
            listSuggestion.addAll(strings);
            // The adapter is set only on the first suggestion result; later keystrokes just
            // refresh the data, so the list is not rebuilt on each one.
            if (!(rcView.getAdapter() instanceof YoutubeSearchSuggestionAdapter)) {
                rcView.setAdapter(youtubeSearchSuggestionAdapter);
            }
            youtubeSearchSuggestionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs one search for the query fixed at construction; every caller creates a new instance,
     * since an AsyncTask can execute only once.
     */
    class asyncSearch extends AsyncTask<Void, Void, ArrayList<ItemYoutubeExt>> {
        private String q = "";

        public asyncSearch(String q) {
            this.q = q;
        }

        /**
         * Shows the progress bar, which stays up until results arrive here, from the HTML bridge
         * or from a load error.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            tvNoData.setVisibility(View.GONE);
            btTryAgain.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        /**
         * Only search option 2 queries a host; any other option returns an empty list, which
         * onPostExecute treats as the cue for the WebView path.
         */
        @Override
        protected ArrayList<ItemYoutubeExt> doInBackground(Void... voids) {
            final ArrayList<ItemYoutubeExt> listResult = new ArrayList<>();

            if (application.baseConfig.getSearch_option() == 2) {
                // server
                try {
                    // A random index spreads requests over the configured hosts. An empty host
                    // list makes nextInt(0) throw, which is caught, so the search falls back to
                    // the WebView.
                    String server = application.baseConfig.getList_host().get(new Random().nextInt(application.baseConfig.getList_host().size()));
                    String url = server + "/android/apps/parse_html/search.php?q=" + URLEncoder.encode(q, "UTF-8");
                    Log.d("url Search: " + url);
                    Request request = new Request.Builder().url(url).build();
                    Response response = baseApplication.okHttpClient.newCall(request).execute();
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        // Gson returns null for an empty body, which the next check handles; a
                        // null search array throws inside the try block and also ends with an
                        // empty result.
                        ResultYoutubeV3 itemResults = new Gson().fromJson(body, ResultYoutubeV3.class);
                        if (itemResults != null) {
                            for (ResultYoutubeV3.Search item : itemResults.getSearch()) {
                                // Entries with no video id, no time or a time of "0" are skipped,
                                // so only rows with a usable id and a nonzero time are shown.
                                if (TextUtils.isEmpty(item.getVideo_id())) {
                                    continue;
                                }
                                if (TextUtils.isEmpty(item.getTime())) {
                                    continue;
                                }
                                if (item.getTime().equals("0")) {
                                    continue;
                                }
                                listResult.add(new ItemYoutubeExt(item, false));
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("error search video youtube api v3: " + e.getMessage());
                }
            }

            return listResult;
        }

        /**
         * A non-empty result replaces listSearch and shows the search adapter at once. An empty
         * one loads the YouTube results page, and the WebView client or the bridge finishes the
         * job, hiding the progress bar.
         */
        @Override
        protected void onPostExecute(ArrayList<ItemYoutubeExt> results) {
            super.onPostExecute(results);
            try {
                if (results.size() > 0) {
                    pb.setVisibility(View.GONE);
                    listSearch.clear();
                    listSearch.addAll(results);
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                } else {
                    Log.v("server null. chuyen sang request youtube tu client");
                    // The encoding call is declared to throw, which is why the branch sits inside
                    // a try block whose catch does nothing.
                    browser.loadUrl("https://www.youtube.com/results?search_query=" + URLEncoder.encode(q, "UTF-8"));
                }
            } catch (Exception ex) {
            }
        }
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            ArrayList<ResultYoutubeV3.Search> dataResults = null;
            // Filled on this bridge thread and handed to listSearch on the UI thread, where the
            // adapter reads it.
            final ArrayList<ItemYoutubeExt> results = new ArrayList<>();
            try {
                ArrayList<Object> listData = new ArrayList<>();
                // App.runJs is given the name parseHTML and the arguments [UtilJS instance, page
                // HTML], and its return value is cast to a list of search records. A return of
                // another type throws during the cast or the loop and is caught, leaving results
                // empty.
                UtilJS utilJS = new UtilJS();
                listData.add(utilJS);
                listData.add(html);
                dataResults = (ArrayList<ResultYoutubeV3.Search>) ((App) baseApplication).runJs("parseHTML", listData);

                // Previous results are replaced. A parse failure therefore ends with an empty list,
                // the no-connection text and the retry button.
                if (dataResults != null) {
                    for (ResultYoutubeV3.Search data : dataResults) {
                        results.add(new ItemYoutubeExt(data, false));
                    }
                }
            } catch (Exception ex) {
                Log.e("error parse youtube html: " + ex.getMessage());
            }
            // Results are swapped and the adapter notified together on the UI thread, so the
            // adapter never reads listSearch while it is being refilled.
            baseActivity.runOnUiThread(new Runnable() {
                public void run() {
                    listSearch.clear();
                    listSearch.addAll(results);
                    pb.setVisibility(View.GONE);
                    rcView.setAdapter(youtubeAddVideoAdapterSearch);
                    youtubeAddVideoAdapterSearch.notifyDataSetChanged();
                    // An empty parse gives the same state as a network error, so the retry button
                    // offers a new attempt.
                    if (listSearch.size() == 0) {
                        tvNoData.setText(getString(R.string.no_data_internet));
                        tvNoData.setVisibility(View.VISIBLE);
                        btTryAgain.setVisibility(View.VISIBLE);
                    } else {
                        tvNoData.setVisibility(View.GONE);
                        btTryAgain.setVisibility(View.GONE);
                    }
                }
            });
        }
    }
}
