/*
 * Lists the device's videos from MediaStore and opens the tapped one in VideoConverter, with a
 * search field in the action bar that filters the list by name. onCreate wires the adapter,
 * buttons and text watcher, then calls start, which queries MediaStore on a plain thread and posts
 * the rows to the UI thread. There they replace the list held by App, and videoItemsUsing is
 * refilled from it. Each text change cancels any running SearchAsync and starts a new one, which
 * filters a copy of the App list and replaces videoItemsUsing with the matches.
 */
package com.ixvodex.media.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.BaseUtil;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.VideoAdapter;
import com.ixvodex.media.adapter.VideoAdapterListener;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolderNew;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SelectVideoConvert extends BaseActivity {
    private App application;

    private ProgressBar pb;
    private TextView tvNoData;

    private TextView tvTitle;
    private EditText etSearch;
    private ImageView ivSearch;

    private VideoAdapter videoAdapter;
    /**
     * The adapter holds this same instance, so it is only cleared and refilled in place, each time
     * followed by notifyDataSetChanged, and never reassigned.
     */
    private ArrayList<VideoItem> videoItemsUsing = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_select_video_converter);
        application = (App) baseApplication;
        pb = findViewById(R.id.activity_video_pb);
        tvNoData = findViewById(R.id.activity_video_tvNoData);

        videoAdapter = new VideoAdapter(baseActivity, videoItemsUsing, new VideoAdapterListener() {
            @Override
            public void onClick(int position) {
                // The size check keeps a click on a position past the current end of the list from
                // reaching get and throwing IndexOutOfBoundsException.
                if (videoItemsUsing.size() > position) {
                    Intent intent = new Intent(baseActivity, VideoConverter.class);
                    // VideoConverter reads the item under the key "videoItem".
                    intent.putExtra("videoItem", videoItemsUsing.get(position));
                    startActivity(intent);
                }
            }
        }, false);
        RecyclerView rcView = findViewById(R.id.activity_video_rcView);
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity));
        rcView.setAdapter(videoAdapter);

        tvTitle = findViewById(R.id.activity_select_video_converter_actionbar_tvTitle);
        tvTitle.setTypeface(application.baseTypeface.getMedium());
        ImageView ivBack = findViewById(R.id.activity_select_video_converter_actionbar_ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ivSearch = findViewById(R.id.activity_select_video_converter_actionbar_ivSearch);
        etSearch = findViewById(R.id.activity_select_video_converter_actionbar_etSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown is false while the field is GONE, so the same button opens the search
                // field or closes it.
                if (etSearch.isShown()) {
                    goneSearch();
                } else {
                    showSearch();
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
                // A task cancelled this way does not reach onPostExecute, so an older, slower
                // filter cannot overwrite the result of a newer one.
                if (searchAsync != null && !searchAsync.isCancelled()) {
                    searchAsync.cancel(true);
                }
                searchAsync = new SearchAsync(SelectVideoConvert.this);
                // The query is lowercased and accent-stripped just as names are in doInBackground,
                // so both sides compare in one form; typing "Video" searches for "video" and
                // matches a name like "My video.mp4".
                searchAsync.execute(BaseUtil.removeAccent(etSearch.getText().toString().toLowerCase()));
            }
        });

        // The layout defaults serve the dark theme; only the light theme swaps in dark icons and
        // text colors.
        if (!application.isDarkTheme()) {
            ivBack.setImageResource(R.drawable.ic_arrow_back_dark_48dp);
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
            tvTitle.setTextColor(application.getColorDark());
            etSearch.setTextColor(application.getColorDark());
            tvNoData.setTextColor(application.getColorDark());
        }
        start();
    }

    private SearchAsync searchAsync = null;

    @SuppressLint("Recycle")
    private void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query starts about 400 ms after start is called; an interrupt only cuts
                    // the wait short.
                    Thread.sleep(400);
                } catch (Exception ignored) {
                }

                // The order here fixes the column indexes 0 to 6 read by position below, so
                // reordering it means changing those getLong and getString indexes too.
                String[] projection = {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.ALBUM,
                        MediaStore.Video.Media.ARTIST,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE
                };

                // Rows come sorted by display name ascending. A null cursor leaves items empty
                // and, below, leaves the App list untouched.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection,
                        null,
                        null,
                        MediaStore.Video.Media.DISPLAY_NAME + " ASC");

                final ArrayList<VideoItem> items = new ArrayList<>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // Arguments follow the projection: id, path, album, artist, display
                            // name, duration, size.
                            items.add(new VideoItem(cursor.getLong(0), cursor.getString(1),
                                    cursor.getString(2), cursor.getString(3), cursor.getString(4),
                                    cursor.getLong(5), cursor.getLong(6)));
                        } while (cursor.moveToNext());
                    }

                    cursor.close();
                }
                // Both the App list and the views are changed only on the UI thread, which is also
                // where SearchAsync copies the list.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is the same list SearchAsync copies and VideoActivity shows, so it
                        // is rebuilt in full here, on the UI thread, rather than appended to.
                        if (cursor != null) {
                            application.getList().clear();
                            application.getList().addAll(items);
                        }
                        // Once the activity is destroyed, the App list is still refreshed but its
                        // views are no longer touched.
                        if (isDestroyed()) {
                            return;
                        }
                        // A search that ended first may have filled the shown list already.
                        videoItemsUsing.clear();
                        videoItemsUsing.addAll(application.getList());
                        // An empty list shows the no-data text; the progress bar is hidden in
                        // either case.
                        if (videoItemsUsing.size() == 0) {
                            tvNoData.setVisibility(View.VISIBLE);
                        } else {
                            tvNoData.setVisibility(View.GONE);
                        }
                        pb.setVisibility(View.GONE);
                        videoAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Setting the text to "" fires afterTextChanged, which starts a search for the empty string.
     * contains("") is true for every name, so closing the search restores the full list.
     */
    public void goneSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the field's window token, and the button icon goes back to
        // the search glyph for the current theme.
        imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        if (application.isDarkTheme()) {
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp);
        } else {
            ivSearch.setImageResource(R.drawable.ic_search_white_48dp_dark);
        }
    }

    /**
     * Clearing the text here also starts an empty search, so the list starts out unfiltered when
     * the field opens.
     */
    public void showSearch() {
        etSearch.setText("");
        etSearch.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        etSearch.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the newly focused field, and the button icon becomes
        // a close glyph so the next tap calls goneSearch.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (application.isDarkTheme()) {
            ivSearch.setImageResource(R.drawable.ic_close_white_48dp);
        } else {
            ivSearch.setImageResource(R.drawable.ic_close_dark_48dp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs how many entries DataHolderNew holds for the AudioConverted folder under the public
        // Music directory. If that key is absent, get returns null and size throws; the catch only
        // logs the message.
        try {
            Log.d("size folder converted: " + DataHolderNew.listMusicByFolder.get(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/AudioConverted").size());
        } catch (Exception e) {
            Log.e("error resume: " + e.getMessage());
        }
    }

    /**
     * Filters a copy of the shared App list on a background thread. The activity is reached only through a
     * weak reference, so a result that arrives after the activity is gone is dropped.
     */
    class SearchAsync extends AsyncTask<String, Void, ArrayList<VideoItem>> {
        /**
         * The task holds only a weak reference to the activity, so a pending search does not keep
         * a finished activity in memory.
         */
        private WeakReference<SelectVideoConvert> weakReference;
        // Copied on the UI thread when the search starts, since the load refills the list there.
        private final ArrayList<VideoItem> items = new ArrayList<>(application.getList());

        SearchAsync(SelectVideoConvert activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        protected ArrayList<VideoItem> doInBackground(String... queries) {
            // queries[0] is the normalized text from afterTextChanged. The loop reads only the
            // copy made at construction, so refills of the App list during the search do not
            // affect it.
            ArrayList<VideoItem> result = new ArrayList<>();
            for (VideoItem item : items) {
                // Items without a display name always match
                if (!TextUtils.isEmpty(item.getDisplayName())) {
                    if (BaseUtil.removeAccent(item.getDisplayName().toLowerCase()).contains(queries[0])) {
                        result.add(item);
                    }
                } else {
                    result.add(item);
                }
            }

            return result;
        }

        @Override
        protected void onCancelled() {
            // No work is needed on cancel: the filtered result is simply never applied.
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoItem> result) {
            super.onPostExecute(result);
            // When the activity has been collected, the result is dropped and only a log line is
            // written.
            SelectVideoConvert activity = weakReference.get();
            if (activity != null) {
                Log.d("mainActivity còn nguyên");
                // The contents are replaced rather than the list itself, because the adapter reads
                // this same instance.
                activity.videoItemsUsing.clear();
                activity.videoItemsUsing.addAll(result);
                activity.videoAdapter.notifyDataSetChanged();
            } else {
                Log.i("mất cmn mainActivity rồi");
            }
        }
    }
}
