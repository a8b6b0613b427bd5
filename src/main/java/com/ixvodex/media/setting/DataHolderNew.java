/*
 * Loads every music track from MediaStore into static collections shared across the app, and keeps
 * them in step when a song is removed. load builds fresh maps on a background thread and attaches
 * album art and favourite ratings. Only after all reading finishes does it replace the static
 * fields and call the listener. The getters return the live collections, not copies, so a caller
 * that changes them changes the shared state. delete removes one song from each collection.
 */
package com.ixvodex.media.setting;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.Playlist;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The music library read from MediaStore, by id, sorted by name, and grouped by folder, artist and album. */
public class DataHolderNew {
    /**
     * load replaces these collections with new ones. References taken earlier keep pointing at the
     * old collection.
     */
    public static HashMap<Long, AudioData> listMusicById = new HashMap<>();
    public static ArrayList<AudioData> listMusicAllSorted = new ArrayList<>();
    /** Keyed by the folder's absolute path, without a trailing slash. */
    public static HashMap<String, ArrayList<AudioData>> listMusicByFolder = new HashMap<>();
    /**
     * Keyed by artist name, with MediaStore.UNKNOWN_STRING for tracks that have none.
     */
    public static HashMap<String, ArrayList<AudioData>> listMusicByArtist = new HashMap<>();
    /**
     * Keyed by album name, with MediaStore.UNKNOWN_STRING for tracks that have none.
     */
    public static HashMap<String, ArrayList<AudioData>> listMusicByAlbum = new HashMap<>();

    /**
     * load reads these columns by index, so 0 is _ID and 10 is MIME_TYPE. Inserting a column
     * shifts every later index.
     */
    private static final String[] PROJECTION = {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.ARTIST_ID,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.MIME_TYPE};

    public static HashMap<Long, AudioData> getListMusicById() {
        return listMusicById;
    }

    public static ArrayList<AudioData> getListMusicAllSorted() {
        return listMusicAllSorted;
    }

    public static HashMap<String, ArrayList<AudioData>> getListMusicByFolder() {
        return listMusicByFolder;
    }

    public static HashMap<String, ArrayList<AudioData>> getListMusicByArtist() {
        return listMusicByArtist;
    }

    /**
     * Reads the library and the liked songs on a worker thread, swaps in the new collections, then
     * calls onLoaded there.
     */
    public static void load(final Context context, final AppDatabase appDatabase, final DataHolderNewListener listener) {
        // Each call starts its own thread. If two run at once, the collections of whichever
        // finishes last remain.
        new Thread() {
            @Override
            public void run() {
                ContentResolver resolver = context.getContentResolver();
                HashMap<Long, String> albumArt = new HashMap<>();
                // Maps album id to art path, built first so each track can look up its art by
                // ALBUM_ID. Albums without art are left out.
                try (Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, null, null, null)) {
                    // query may return null. try-with-resources then skips close, and the null
                    // check ends the loop at once.
                    while (cursor != null && cursor.moveToNext()) {
                        if (cursor.getString(1) != null) {
                            albumArt.put(cursor.getLong(0), cursor.getString(1));
                        }
                    }
                }

                HashMap<Long, AudioData> byId = new HashMap<>();
                ArrayList<AudioData> all = new ArrayList<>();
                HashMap<String, ArrayList<AudioData>> byFolder = new HashMap<>();
                HashMap<String, ArrayList<AudioData>> byArtist = new HashMap<>();
                HashMap<String, ArrayList<AudioData>> byAlbum = new HashMap<>();
                try (Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                        MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null)) {
                    while (cursor != null && cursor.moveToNext()) {
                        long albumId = cursor.getLong(6);
                        AudioData audioData = new AudioData();
                        audioData.setId(cursor.getLong(0));
                        audioData.setData(cursor.getString(1));
                        audioData.setDateAdd(cursor.getLong(2));
                        audioData.setDisplayName(cursor.getString(3));
                        audioData.setSize(cursor.getLong(4));
                        audioData.setDuration(cursor.getLong(5));
                        audioData.setAlbumId(albumId);
                        audioData.setArtistId(cursor.getLong(7));
                        audioData.setArtist(nameOrUnknown(cursor.getString(8)));
                        audioData.setAlbum(nameOrUnknown(cursor.getString(9)));
                        audioData.setCodec(cursor.getString(10));
                        // Tracks whose album has no art keep the default album art of AudioData.
                        if (albumArt.containsKey(albumId)) {
                            audioData.setAlbumArt(albumArt.get(albumId));
                        }
                        // A repeated id would replace the earlier entry in byId but still add a
                        // second entry to the lists and groups.
                        byId.put(audioData.getId(), audioData);
                        all.add(audioData);
                        // The folder key is the parent path: /sdcard/Music/a.mp3 gives
                        // /sdcard/Music. A path with no parent gives a null key, which HashMap
                        // accepts.
                        group(byFolder, new File(audioData.getData()).getParent(), audioData);
                        group(byArtist, audioData.getArtist(), audioData);
                        group(byAlbum, audioData.getAlbum(), audioData);
                    }
                }
                // Sorts by display name, ignoring case, so apple, Banana, cherry stay in that
                // order instead of putting capitals first.
                Collections.sort(all, new Comparator<AudioData>() {
                    @Override
                    public int compare(AudioData a, AudioData b) {
                        return String.CASE_INSENSITIVE_ORDER.compare(a.getDisplayName(), b.getDisplayName());
                    }
                });

                // loaded here, before any screen adds a new playlist to the cache
                Playlist.getInstance(appDatabase.playlistDao(), context);
                ArrayList<AudioData> liked = new ArrayList<>();
                // Favourites whose song is no longer in the library are skipped. Every matched
                // song gets its rating, but only a rating above 0 makes it liked.
                for (Favorite favorite : Favorite.getInstance(appDatabase.favoriteDao())) {
                    AudioData audioData = byId.get(favorite.getId());
                    if (audioData != null) {
                        audioData.setRating(favorite.getRate());
                        if (favorite.getRate() > 0) {
                            liked.add(audioData);
                        }
                    }
                }

                // The static fields change only here. A query that throws ends the thread first,
                // so the previous library stays and onLoaded is not called.
                listMusicById = byId;
                listMusicAllSorted = all;
                listMusicByFolder = byFolder;
                listMusicByArtist = byArtist;
                listMusicByAlbum = byAlbum;
                Favorite.likedTracks = liked;
                listener.onLoaded();
            }
        }.start();
    }

    /**
     * Null names become MediaStore.UNKNOWN_STRING, so all such tracks share one artist or album
     * group.
     */
    private static String nameOrUnknown(String name) {
        return name == null ? MediaStore.UNKNOWN_STRING : name;
    }

    /**
     * Adds the song to the key's list, creating the list on first use. Order within a group
     * follows cursor order.
     */
    private static void group(HashMap<String, ArrayList<AudioData>> map, String key, AudioData audioData) {
        ArrayList<AudioData> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(audioData);
    }

    /** Removes the song from every collection, dropping groups it leaves empty. */
    public static void delete(AudioData audioData) {
        // The list removals drop the first element equal to audioData. Unless AudioData defines
        // its own equals, that means the same instance held in these collections.
        listMusicById.remove(audioData.getId());
        listMusicAllSorted.remove(audioData);
        Favorite.likedTracks.remove(audioData);
        // Every group is scanned instead of looking up the song's folder, artist and album keys.
        // Removal goes through the iterator so the entry set can change while it is walked.
        for (HashMap<String, ArrayList<AudioData>> map : Arrays.asList(listMusicByFolder, listMusicByArtist, listMusicByAlbum)) {
            Iterator<Map.Entry<String, ArrayList<AudioData>>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                ArrayList<AudioData> list = it.next().getValue();
                // Only a group that held this song and is now empty is dropped. Groups that were
                // already empty stay.
                if (list.remove(audioData) && list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }
}
