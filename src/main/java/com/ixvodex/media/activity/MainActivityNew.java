/*
 * Hosts the home screen: a drawer menu, a progress bar and a container that later receives
 * FragmentHome. Once both storage permissions are granted, either at start or after the request,
 * it loads the library through DataHolderNew. When loading ends it shows the container, calls
 * every registered onDataLoaded listener and binds to the playback service. Binding only after the
 * load matters, because onServiceConnected reads DataHolderNew's maps. On connection it applies
 * the saved screen-on, EQ and bass/treble settings. After a delay it shows FragmentHome and, if
 * the service has no track, re-queues the last saved song in its saved folder context.
 */
package com.ixvodex.media.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.huyanh.base.activity.BaseHomeActivity;
import com.huyanh.base.util.Log;
import com.musicland.musicplayer.equalizer.bassbooster.R;
import com.ixvodex.media.app.App;
import com.ixvodex.media.fragment.FragmentHome;
import com.ixvodex.media.manager.DialogRateManager;
import com.ixvodex.media.manager.PopupWindowExt;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.service.IMediaPlaybackService;
import com.ixvodex.media.service.MusicUtils;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.DataHolderNewListener;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;
import com.ixvodex.media.view.SlideMenu;
import com.ixvodex.media.view.SlideMenuListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes itself to bindToService, so this activity receives the connect and disconnect callbacks.
 */
public class MainActivityNew extends BaseHomeActivity implements ServiceConnection {
    private App application;

    private ProgressBar pb;
    private FrameLayout frameLayout;
    private DrawerLayout drawerLayout;
    private SlideMenu slideMenu;

    /**
     * Public so other screens can register. Each listener is called on the UI thread every time a
     * library load completes.
     */
    public ArrayList<MainActivityNewListener> onDataLoaded = new ArrayList<>();
    /**
     * Null until onServiceConnected and again after onDestroy.
     */
    public IMediaPlaybackService mService = null;
    /**
     * Stays null if the library load never finished or the activity was already destroyed when it
     * did; onDestroy passes it to unbind either way.
     */
    private MusicUtils.ServiceToken mToken = null;
    /**
     * Counts commits of the home fragment; it is incremented once per service connection.
     */
    public int currentFragment = 0;
    /**
     * A single instance created with the activity; it receives the service on connect and is put
     * into the container by replace.
     */
    public FragmentHome fragmentHome = new FragmentHome();

    public IMediaPlaybackService getmService() {
        return mService;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate. Leaked SQLite cursors or unclosed Closeables are logged and
        // then kill the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        super.onCreate(savedInstanceState);

        application = (App) baseApplication;
        setContentView(R.layout.activity_main2);

        pb = findViewById(R.id.activity_main2_pb);
        frameLayout = findViewById(R.id.activity_main_2_fr_container);
        drawerLayout = findViewById(R.id.drawerLayout);
        slideMenu = findViewById(R.id.activity_main_2_slideMenu);

        // Both permissions must be granted to load now. Otherwise the request below uses code 1,
        // which onRequestPermissionsResult matches.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DataHolderNew.load(this, application.appDatabase, new DataHolderNewListener() {
                @Override
                public void onLoaded() {
                    // Views are touched and the service is bound only on the UI thread, whichever
                    // thread the load listener is called on.
                    MainActivityNew.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            frameLayout.setVisibility(View.VISIBLE);
                            for (MainActivityNewListener listener : onDataLoaded) {
                                listener.onDataLoaded();
                            }
                            // A screen closed while loading binds nothing, as nothing would unbind it.
                            if (!isDestroyed())
                                mToken = MusicUtils.INSTANCE.bindToService(baseActivity, MainActivityNew.this);
                        }
                    });
                }
            });
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }

        slideMenu.setSlideMenuListener(new SlideMenuListener() {
            @Override
            public void onClickVideo() {
                // The video, converter and converted screens share request code 2219. Returning
                // from any of them makes onActivityResult call showPopup.
                startActivityForResult(new Intent(baseActivity, VideoActivity.class), 2219);
            }

            @Override
            public void onClickMp3Converter() {
                startActivityForResult(new Intent(MainActivityNew.this.baseActivity, SelectVideoConvert.class), 2219);
            }

            @Override
            public void onClickMp3Converted() {
                startActivityForResult(new Intent(MainActivityNew.this.baseActivity, AudioConverted.class), 2219);
            }

            @Override
            public void onClickArtist() {
                // The drawer is closed before leaving, so it is shut when the user comes back.
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(baseActivity, ArtistActivity.class));
            }

            @Override
            public void onClickFolder() {
                drawerLayout.closeDrawer(Gravity.LEFT);
                startActivity(new Intent(baseActivity, FolderActivity.class));
            }
        });

        baseApplication.setUpLocalNotification();
    }

    @Override
    protected void onDestroy() {
        // Uses the token from the bind; clearing mService afterwards stops later code from calling
        // a service this screen no longer holds.
        MusicUtils.INSTANCE.unbindFromService(mToken);
        mService = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs on every resume, and any failure is swallowed so it cannot break resuming.
            DialogRateManager.check(baseActivity);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("onActivityResult MainActivityNew: " + requestCode + " resultCode: " + resultCode);
        // Only the shared drawer request code shows the popup; other results are just logged.
        if (requestCode == 2219) {
            showPopup(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // Only the first result, the read permission by the order of the request, decides. On
            // denial a toast is shown and the screen closes.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DataHolderNew.load(this, application.appDatabase, new DataHolderNewListener() {
                    @Override
                    public void onLoaded() {
                        MainActivityNew.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pb.setVisibility(View.GONE);
                                frameLayout.setVisibility(View.VISIBLE);
                                for (MainActivityNewListener listener : onDataLoaded) {
                                    listener.onDataLoaded();
                                }
                                // A screen closed while loading binds nothing, as nothing would unbind it.
                                if (!isDestroyed())
                                    mToken = MusicUtils.INSTANCE.bindToService(baseActivity, MainActivityNew.this);
                            }
                        });
                    }
                });
            } else {
                Toast.makeText(baseActivity, getString(R.string.permision_request), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, then lets the home fragment consume it, and only then
        // closes the activity.
        if (PopupWindowExt.close()) {
            return;
        }

        if (fragmentHome != null && fragmentHome.onBackPressedExt()) {
            return;
        }

        finish();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The raw binder is wrapped in the AIDL proxy and handed to the home fragment before any
        // settings are applied.
        mService = IMediaPlaybackService.Stub.asInterface(iBinder);
        fragmentHome.setMService(mService);

        final Setting setting = Setting.getInstance(application.appDatabase.settingDao());
        // Without a Setting row the method stops here, before the audio settings and before the
        // home fragment is scheduled.
        if (setting == null) {
            return;
        }

        keepScreenOn(setting.alwaysScreenOn);

        try {
            if (setting.eqEnable) {
                // The preset number is cast to int to pick an EqSetting entry, whose seven band
                // gains go to the service; a disabled EQ sends seven zeros.
                EqSetting eqSetting = EqSetting.getInstance(application.appDatabase.eqSettingDao()).get((int) setting.eqPreset);
                mService.updateEQ(eqSetting.eq60, eqSetting.eq150, eqSetting.eq400, eqSetting.eq1k, eqSetting.eq3k, eqSetting.eq8k, eqSetting.eq16k);
            } else {
                mService.updateEQ(0, 0, 0, 0, 0, 0, 0);
            }
        } catch (Exception ex) {
            Log.e("error update EQ main: " + ex.getMessage());
        }

        try {
            // A value of 1 enables bass and treble. The gains come from Setting.getInstance(null)
            // and are sent with the fixed first arguments shown; any other value sends zeros to
            // both.
            if (setting.reserveField1 == 1) {
                int treble = Setting.getInstance(null).trebleGain;
                mService.updateTreble(18000, treble);

                int bass = Setting.getInstance(null).bassGain;
                mService.updateBass(100, bass);
            } else {
                mService.updateBass(0, 0);
                mService.updateTreble(0, 0);
            }
        } catch (Exception ex) {
            Log.e("error update bass treble gain: " + ex.getMessage());
        }

        // The Runnable runs on the inherited handler 600 ms after connection.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //show fragment home
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.activity_main_2_fr_container, fragmentHome);
                currentFragment++;
                transaction.addToBackStack(null);
                // commit() can throw once state is saved; commitAllowingStateLoss is then tried,
                // and if it fails too the fragment is not shown.
                try {
                    transaction.commit();
                } catch (Exception ignored) {
                    try {
                        transaction.commitAllowingStateLoss();
                    } catch (Exception ignored1) {}
                }

                //push current song to service
                try {
                    // Restoring happens only when the service has no current track (-1) and a song
                    // was saved.
                    if (mService.getAudioId() == -1 && setting.currentSong != -1) {
                        long[] ids = null;
                        // A saved song no longer in the library queues nothing.
                        AudioData audioData = DataHolderNew.listMusicById.get(setting.currentSong);

                        if (audioData != null) {
                            // folder types: 0 playlist ("$$$" = liked tracks), 1 folder, 2 artist, 3 album, 4 all tracks
                            if (setting.currentFolderType == 0L) {
                                // For ordinary playlists the saved folder name holds the playlist
                                // id as text. A non-numeric name makes parseLong throw, and the
                                // outer catch then skips restoring.
                                if (!setting.currentFolderName.equals("$$$")) {
                                    List<Playlist> listPlaylist = Playlist.getInstance(application.appDatabase.playlistDao(), MainActivityNew.this);

                                    for (Playlist playlist : listPlaylist) {
                                        if (playlist.getId() == Long.parseLong(setting.currentFolderName)) {
                                            // If no playlist id matches, ids stays null and the
                                            // single-song branch below runs.
                                            ids = new long[playlist.listAudioData().size()];

                                            for (int i = 0; i < ids.length; i++) {
                                                ids[i] = playlist.listAudioData().get(i).getId();
                                            }

                                            break;
                                        }
                                    }
                                } else {
                                    ids = new long[Favorite.likedTracks.size()];
                                    for (int i = 0; i < ids.length; i++) {
                                        ids[i] = Favorite.likedTracks.get(i).getId();
                                    }
                                }
                            } else if (setting.currentFolderType == 1L) {
                                // An unknown folder, artist or album key leaves ids null, which
                                // also leads to the single-song branch.
                                if (DataHolderNew.listMusicByFolder.get(setting.currentFolderName) != null) {
                                    ids = new long[DataHolderNew.listMusicByFolder.get(setting.currentFolderName).size()];
                                    for (int i = 0; i < ids.length; i++) {
                                        ids[i] = DataHolderNew.listMusicByFolder.get(setting.currentFolderName).get(i).getId();
                                    }
                                }
                            } else if (setting.currentFolderType == 2L) {
                                if (DataHolderNew.listMusicByArtist.get(setting.currentFolderName) != null) {
                                    ids = new long[DataHolderNew.listMusicByArtist.get(setting.currentFolderName).size()];
                                    for (int i = 0; i < ids.length; i++) {
                                        ids[i] = DataHolderNew.listMusicByArtist.get(setting.currentFolderName).get(i).getId();
                                    }
                                }
                            } else if (setting.currentFolderType == 3L) {
                                if (DataHolderNew.listMusicByAlbum.get(setting.currentFolderName) != null) {
                                    ids = new long[DataHolderNew.listMusicByAlbum.get(setting.currentFolderName).size()];
                                    for (int i = 0; i < ids.length; i++) {
                                        ids[i] = DataHolderNew.listMusicByAlbum.get(setting.currentFolderName).get(i).getId();
                                    }
                                }
                            } else if (setting.currentFolderType == 4L) {
                                ids = new long[DataHolderNew.listMusicAllSorted.size()];
                                for (int i = 0; i < ids.length; i++) {
                                    ids[i] = DataHolderNew.listMusicAllSorted.get(i).getId();
                                }
                            }

                            // Finds the saved song's index in the rebuilt queue, e.g. ids {7, 12,
                            // 30} with song 12 gives position 1. If the song is absent, the first
                            // id becomes the current song and is saved.
                            if (ids != null && ids.length > 0) {
                                int position = -1;
                                try {
                                    for (int i = 0; i < ids.length; i++) {
                                        if (ids[i] == audioData.getId()) {
                                            position = i;
                                            break;
                                        }
                                    }

                                    if (position == -1) {
                                        audioData = DataHolderNew.listMusicById.get(ids[0]);
                                        setting.setCurrentSong(audioData.getId());
                                        mService.enqueueNoAction(ids, 0);
                                    } else {
                                        mService.enqueueNoAction(ids, position);
                                    }
                                } catch (Exception ignored1) {
                                }

                            } else {
                                // The fallback queues only the saved song and clears the folder
                                // context. Type -1 matches no branch above, so later restores take
                                // this path again.
                                ids = new long[1];
                                ids[0] = audioData.getId();
                                mService.enqueueNoAction(ids, 0);

                                //if last play song in playlist or folder, don't remember it
                                setting.setCurrentFolderName("");
                                setting.setCurrentFolderType(-1);
                            }
                        }
                    }
                } catch (Exception ignored2) {
                }
            }
        }, 600);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A lost connection closes the screen.
        this.finish();
    }

    /**
     * Toggles the left drawer, and does nothing while the layout is not yet inflated.
     */
    public void openDrawerLayoutMenu() {
        if (drawerLayout == null) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        } else {
            drawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    /**
     * The flag sits on the container view, so it holds only while that view is shown; calls before
     * inflation are ignored.
     */
    public void keepScreenOn(boolean on) {
        if (frameLayout != null) {
            frameLayout.setKeepScreenOn(on);
        }
    }
}
