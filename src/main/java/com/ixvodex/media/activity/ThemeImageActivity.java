/*
 * Lets the user pick a background image for the image theme, preview it with blur and a darkening
 * overlay, and save the choice. Previews load through Glide. With blur 0 the image only gets
 * rounded corners and goes to backgroundTarget. Otherwise it is blurred and sent to blurTarget,
 * which rounds it and passes it on to backgroundTarget to set on viewDemo. currentPosition and
 * currentPath hold the selection, with -1 meaning the custom image at currentPath, and the seek
 * bar, list listener and picker result all read and update them. Confirming in the reload panel
 * writes everything to Settings and restarts the app.
 */
package com.ixvodex.media.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.manager.Settings;
import com.huyanh.base.util.BaseConstant;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.adapter.ImageThemeAdapter;
import com.ixvodex.media.adapter.ImageThemeAdapterListener;
import com.ixvodex.media.utils.ImageThemeDecoration;

import java.io.File;

import jp.wasabeef.glide.transformations.BlurTransformation;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ThemeImageActivity extends BaseActivity {
    /**
     * Index into BaseConstant.listBg of the chosen built-in image, or -1 when the custom image in
     * currentPath is chosen; it is loaded from Settings in onCreate.
     */
    private int currentPosition = 0;
    /**
     * File path of the custom image; it is only used when currentPosition is -1, and only saved in
     * that case.
     */
    private String currentPath = "";
    /**
     * Confirmation panel opened by Done; tapping the panel itself or Cancel hides it without
     * saving anything.
     */
    private RelativeLayout rlReload;
    private CardView cvReload;
    private CardView cvCancel;

    private View viewDemo;

    private View overlayView;
    private SeekBar sbOverlay;

    private SeekBar sbBlur;

    private ImageThemeAdapter imageThemeAdapter;

    private RecyclerView rcView;

    // Receives the blurred image and rounds its corners before showing it
    private SimpleTarget<Drawable> blurTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // Blurred bitmaps are rounded here with radius 80, while unblurred loads are rounded
            // with radius 216 in a single step.
            Glide.with(baseActivity)
                    .load(resource)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(80, 0)))
                    .into(backgroundTarget);
        }
    };

    /**
     * Final stage of both load paths, which sets the finished drawable as the preview background;
     * it does nothing while viewDemo is not bound.
     */
    private SimpleTarget<Drawable> backgroundTarget = new SimpleTarget<Drawable>() {
        @Override
        public void onResourceReady(@NonNull final Drawable resource, @Nullable Transition<? super Drawable> transition) {
            if (viewDemo != null) {
                viewDemo.setBackground(resource);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_image);
        viewDemo = findViewById(R.id.activity_theme_image_bgDemo);
        overlayView = findViewById(R.id.activity_theme_image_overlay);
        rlReload = findViewById(R.id.activity_theme_image_reload);
        rlReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });
        cvReload = findViewById(R.id.activity_theme_image_cvReload);
        cvCancel = findViewById(R.id.activity_theme_image_cvCancel);
        cvReload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
                // Saves every choice at once; the path is written only for a custom image, so a
                // built-in pick leaves the previously stored path in place.
                Settings.setStyleTheme(Settings.STYLE_THEME.IMAGE);
                Settings.setThemeImagePosition(currentPosition);
                Settings.setThemeImageBlur(sbBlur.getProgress());
                Settings.setThemeImageOverlay(sbOverlay.getProgress());
                if (currentPosition == -1) {
                    Settings.setThemeImagePath(currentPath);
                }
                // Restart the app so the new theme is applied everywhere
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mStartActivity = new Intent(baseActivity, MainActivityNew.class);
                        // Request code 123456 with FLAG_CANCEL_CURRENT replaces any earlier
                        // pending restart intent for the same target.
                        PendingIntent mPendingIntent = PendingIntent.getActivity(baseActivity, 123456, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // The alarm fires at the current time, so the system launches
                        // MainActivityNew after System.exit ends this process; without the alarm
                        // the app would simply close.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis(), mPendingIntent);
                        System.exit(0);
                    }
                }, 400);
            }
        });
        cvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlReload.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.activity_theme_image_actionbar_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.activity_theme_image_actionbar_tvDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlReload.setVisibility(View.VISIBLE);
            }
        });
        sbOverlay = findViewById(R.id.activity_theme_image_llOverlay_sb);
        // Restores the saved overlay level; progress is a percentage mapped to alpha, so 40 gives
        // alpha 0.4.
        sbOverlay.setProgress(Settings.getThemeImageOverlay());
        overlayView.setAlpha(Settings.getThemeImageOverlay() / 100f);
        sbOverlay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the preview; programmatic setProgress calls are ignored.
                if (fromUser) {
                    overlayView.setAlpha(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbBlur = findViewById(R.id.activity_theme_image_llBlur_sb);
        // Must be restored before the initial preview load at the end of onCreate, which reads
        // this progress to choose between the blur path and the plain path.
        sbBlur.setProgress(Settings.getThemeImageBlur());
        sbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Reloads the current selection with the new radius: an index of 0 or more
                    // loads from listBg, and -1 loads the custom file. For example, progress 10
                    // blurs with radius 10 and sampling 3, then blurTarget rounds the result;
                    // progress 0 skips blurring.
                    if (currentPosition >= 0) {
                        if (progress == 0) {
                            Glide.with(baseActivity)
                                    .load(BaseConstant.listBg[currentPosition])
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                                    .into(backgroundTarget);
                        } else {
                            Glide.with(baseActivity)
                                    .load(BaseConstant.listBg[currentPosition])
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(progress, 3)))
                                    .into(blurTarget);
                        }
                    } else {
                        if (progress == 0) {
                            Glide.with(baseActivity)
                                    .load(currentPath)
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                                    .into(backgroundTarget);
                        } else {
                            Glide.with(baseActivity)
                                    .load(currentPath)
                                    .apply(RequestOptions.bitmapTransform(new BlurTransformation(progress, 3)))
                                    .into(blurTarget);
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The selection is read after both seek bars are set up, and before the adapter and the
        // initial preview, which depend on it.
        currentPosition = Settings.getThemeImagePosition();
        currentPath = Settings.getThemeImagePath();
        // Fall back to the first built-in image if the custom image is gone
        if (currentPosition == -1 && (currentPath.isEmpty() || !new File(currentPath).exists())) {
            // The reset is written back to Settings so later launches also start from image 0.
            currentPosition = 0;
            currentPath = "";
            Settings.setThemeImagePath("");
            Settings.setThemeImagePosition(0);
        }
        rcView = findViewById(R.id.activity_theme_image_rcView);
        // Horizontal list whose taps arrive through the ImageThemeAdapterListener below.
        rcView.setLayoutManager(new LinearLayoutManager(baseActivity, RecyclerView.HORIZONTAL, false));
        rcView.addItemDecoration(new ImageThemeDecoration(baseActivity));
        imageThemeAdapter = new ImageThemeAdapter(baseActivity, new ImageThemeAdapterListener() {
            @Override
            public void onClick(int position) {
                // A built-in tap only changes currentPosition; currentPath keeps its old value but
                // is ignored while the index is 0 or more.
                currentPosition = position;
                if (sbBlur.getProgress() == 0) {
                    Glide.with(baseActivity)
                            .load(BaseConstant.listBg[currentPosition])
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                            .into(backgroundTarget);
                } else {
                    Glide.with(baseActivity)
                            .load(BaseConstant.listBg[currentPosition])
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(sbBlur.getProgress(), 3)))
                            .into(blurTarget);
                }
            }

            @Override
            public void onClickAddNew() {
                // One chooser offers both a generic content picker and the gallery pick action;
                // the result returns to onActivityResult under request code 12345.
                Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
                getContentIntent.setType("image/*");
                Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent.setType("image/*");

                Intent chooserIntent = Intent.createChooser(getContentIntent, getString(R.string.theme_image_select_image));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent});
                startActivityForResult(chooserIntent, 12345);
            }
        });
        // The adapter gets the restored selection before it is attached, so the right item is
        // marked on first draw.
        imageThemeAdapter.setPositionSelected(currentPosition);
        rcView.setAdapter(imageThemeAdapter);
        // The initial preview follows the same branch rules as the blur listener, using the
        // restored blur progress.
        if (currentPosition >= 0) {
            if (sbBlur.getProgress() == 0) {
                Glide.with(baseActivity)
                        .load(BaseConstant.listBg[currentPosition])
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                        .into(backgroundTarget);
            } else {
                Glide.with(baseActivity)
                        .load(BaseConstant.listBg[currentPosition])
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(sbBlur.getProgress(), 3)))
                        .into(blurTarget);
            }
        } else {
            if (sbBlur.getProgress() == 0) {
                Glide.with(baseActivity)
                        .load(currentPath)
                        .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                        .into(backgroundTarget);
            } else {
                Glide.with(baseActivity)
                        .load(currentPath)
                        .apply(RequestOptions.bitmapTransform(new BlurTransformation(sbBlur.getProgress(), 3)))
                        .into(blurTarget);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only results from the picker launched with 12345 that were not cancelled.
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            // Resolves the returned content URI to a file path. It yields "" when no row or path
            // is found.
            String path = getRealPathFromURI_API19(data.getData());
            // An empty path fails this check, so the current selection stays unchanged when no
            // file path could be resolved.
            if (new File(path).exists()) {
                // Switches to custom mode; -1 is the marker the save handler checks before also
                // storing currentPath.
                currentPosition = -1;
                currentPath = path;
                if (sbBlur.getProgress() == 0) {
                    Glide.with(baseActivity)
                            .load(currentPath)
                            .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(216, 0)))
                            .into(backgroundTarget);
                } else {
                    Glide.with(baseActivity)
                            .load(currentPath)
                            .apply(RequestOptions.bitmapTransform(new BlurTransformation(sbBlur.getProgress(), 3)))
                            .into(blurTarget);
                }
                // Passes -1 to the adapter and refreshes the whole list so the marks match the
                // custom selection.
                imageThemeAdapter.setPositionSelected(currentPosition);
                imageThemeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reads the MediaStore "_data" column for the URI. It stays "" when the provider has no such
     * column or no path in it, as for remote or virtual images.
     */
    private String getRealPathFromURI_API19(Uri uri) {
        String filePath = "";

        String[] column = {"_data"};

        Cursor cursor = getContentResolver().query(uri, column, null, null, null);

        if (cursor != null) {
            int index = cursor.getColumnIndex("_data");
            // moveToFirst fails on an empty result, so at most the first row is read; the cursor
            // is closed whenever the query returned one.
            if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) {
                filePath = cursor.getString(index);
            }
            cursor.close();
        }
        return filePath;
    }

}
