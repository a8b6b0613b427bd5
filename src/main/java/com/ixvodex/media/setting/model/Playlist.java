/*
 * Stores song playlists and YouTube playlists in one Room table and caches them in a static list.
 * getInstance loads the rows once per dao, first inserting the two favourites rows when the dao
 * reports no favourites list; the filtered overload and the lookups all read that cache. Song ids
 * are held as one joined string and videos as a JSON array, so each edit parses the field, changes
 * the list and writes the whole row back through the playlistDao that getInstance attached. Adds
 * skip duplicates: songs by id, videos by video id.
 */
package com.ixvodex.media.setting.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huyanh.base.BaseApplication;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.models.ResultYoutubeV3;
import com.ixvodex.media.setting.AppDatabase;
import com.ixvodex.media.setting.DataHolderNew;
import com.ixvodex.media.setting.dao.PlaylistDao;
import com.musicland.musicplayer.equalizer.bassbooster.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A song playlist (ids joined by "¥¥") or a YouTube playlist (its items as JSON). Two favourites
 * playlists, one of each kind, are seeded with the name R.string.playlist_name_favorite.
 */
@Entity(tableName = "playlist")
public class Playlist {
    /**
     * Joins song ids in listId; e.g. ids 5 and 12 are stored as "5¥¥12".
     */
    private static final String SEPARATOR = "¥¥";
    private static final Gson GSON = new Gson();
    /**
     * Needed because Gson can't see a list's element type through erasure.
     */
    private static final Type SEARCH_LIST = new TypeToken<ArrayList<ResultYoutubeV3.Search>>() {
    }.getType();

    private static ArrayList<Playlist> instance;
    private static PlaylistDao loadedDao;

    @PrimaryKey(autoGenerate = true)
    public long id;
    public String name;
    public boolean youtubePlaylist;
    public boolean favorite;
    public String listId = "";
    /**
     * A JSON array of Search items; the default "[]" parses to an empty list.
     */
    public String listYoutube = "[]";

    /**
     * Not a column; getInstance sets it, and saveIds and saveYoutubeItems write through it.
     */
    @Ignore
    public PlaylistDao playlistDao;

    /** The cached playlists of the dao's database (null means the app's) in id order, seeded on first use. */
    public static synchronized ArrayList<Playlist> getInstance(PlaylistDao dao, Context context) {
        if (dao == null) {
            dao = AppDatabase.get().playlistDao();
        }
        if (dao != loadedDao) {
            // Checked only when a new dao is first loaded; if it reports no favourites list, a
            // song row and then a YouTube row are inserted.
            if (dao.getListFavorite() == null) {
                Context c = context != null ? context : BaseApplication.getInstance();
                for (boolean youtube : new boolean[]{false, true}) {
                    Playlist favorites = new Playlist();
                    favorites.name = c.getString(R.string.playlist_name_favorite);
                    favorites.youtubePlaylist = youtube;
                    favorites.favorite = true;
                    dao.insert(favorites);
                }
            }
            // Read after the seeding so the inserted favourites are in the cache.
            ArrayList<Playlist> list = new ArrayList<>(dao.loadAll());
            for (Playlist playlist : list) {
                playlist.playlistDao = dao;
            }
            instance = list;
            loadedDao = dao;
        }
        return instance;
    }

    /** The YouTube playlists when youtube is true, else the song playlists, in id order. */
    public static ArrayList<Playlist> getInstance(PlaylistDao dao, Context context, boolean youtube) {
        // A new list each call, but the Playlist objects in it are the cached ones, so edits
        // through them are shared.
        ArrayList<Playlist> list = new ArrayList<>();
        for (Playlist playlist : getInstance(dao, context)) {
            if (playlist.youtubePlaylist == youtube) {
                list.add(playlist);
            }
        }
        return list;
    }

    /** The first YouTube playlist holding that video, or null. */
    public static Playlist getPlaylist(Context context, ResultYoutubeV3.Search item) {
        // Parses each YouTube playlist's JSON in turn and matches by video id.
        for (Playlist playlist : getInstance(null, context, true)) {
            if (indexOf(playlist.getAllYoutubeItems(context), item) >= 0) {
                return playlist;
            }
        }
        return null;
    }

    /** The first song playlist holding that song, or null. */
    public static Playlist getPlaylist(AudioData audioData) {
        for (Playlist playlist : getInstance(null, null, false)) {
            if (playlist.ids().contains(audioData.getId())) {
                return playlist;
            }
        }
        return null;
    }

    /**
     * The first YouTube playlist flagged favorite, or null; the seeding in getInstance inserts one
     * when the dao reports no favourites list.
     */
    private static Playlist youtubeFavorite(Context context) {
        for (Playlist playlist : getInstance(null, context, true)) {
            if (playlist.favorite) {
                return playlist;
            }
        }
        return null;
    }

    public static boolean checkYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        return indexOf(youtubeFavorite(context).getAllYoutubeItems(context), item) >= 0;
    }

    public static void addYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        youtubeFavorite(context).addYoutubeItems(context, item);
    }

    public static void removeYoutubeFavorite(Context context, ResultYoutubeV3.Search item) {
        youtubeFavorite(context).removeYoutubeItems(context, item);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setYoutubePlaylist(boolean youtubePlaylist) {
        this.youtubePlaylist = youtubePlaylist;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Parses listId on each call; e.g. "5¥¥12" gives [5, 12], and an empty string gives [].
     */
    private ArrayList<Long> ids() {
        ArrayList<Long> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(listId)) {
            for (String s : listId.split(SEPARATOR)) {
                ids.add(Long.parseLong(s));
            }
        }
        return ids;
    }

    /**
     * Writes the whole row, so name and listYoutube as held in memory are saved too.
     */
    private void saveIds(List<Long> ids) {
        listId = TextUtils.join(SEPARATOR, ids);
        playlistDao.update(this);
    }

    /** The songs still in the library, in playlist order. */
    public List<AudioData> listAudioData() {
        // Ids not found in DataHolderNew.listMusicById are skipped here but stay in listId.
        List<AudioData> list = new ArrayList<>();
        for (long id : ids()) {
            AudioData audioData = DataHolderNew.listMusicById.get(id);
            if (audioData != null) {
                list.add(audioData);
            }
        }
        return list;
    }

    public void append(long audioId) {
        append(new long[]{audioId});
    }

    /** Adds the songs not in the playlist yet, in order. */
    public void append(long[] audioIds) {
        // New ids are checked against those added earlier in the same call too; e.g. [5] with {5,
        // 7, 7} gives [5, 7].
        ArrayList<Long> ids = ids();
        for (long audioId : audioIds) {
            if (!ids.contains(audioId)) {
                ids.add(audioId);
            }
        }
        saveIds(ids);
    }

    public void remove(long audioId) {
        ArrayList<Long> ids = ids();
        // A long argument boxes to Long and selects remove(Object), not remove(int index), so the
        // first matching id is removed; an absent id changes nothing but the row is still saved.
        ids.remove(audioId);
        saveIds(ids);
    }

    /** Replaces the songs. */
    public void setList(ArrayList<AudioData> list) {
        // Keeps the given order and any duplicates, unlike append.
        ArrayList<Long> ids = new ArrayList<>();
        for (AudioData audioData : list) {
            ids.add(audioData.getId());
        }
        saveIds(ids);
    }

    /** Reloads this playlist from the database. */
    public void refresh() {
        // Copies only name, listId and listYoutube; the youtubePlaylist and favorite flags keep
        // their in-memory values.
        Playlist saved = playlistDao.load(id);
        name = saved.name;
        listId = saved.listId;
        listYoutube = saved.listYoutube;
    }

    public List<ResultYoutubeV3.Search> getAllYoutubeItems(Context context) {
        // Returns a fresh list each call, so changes to it persist only through saveYoutubeItems.
        return GSON.fromJson(listYoutube, SEARCH_LIST);
    }

    /**
     * Matches by getVideo_id with equals rather than by object; -1 when absent.
     */
    private static int indexOf(List<ResultYoutubeV3.Search> items, ResultYoutubeV3.Search item) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getVideo_id().equals(item.getVideo_id())) {
                return i;
            }
        }
        return -1;
    }

    private void saveYoutubeItems(List<ResultYoutubeV3.Search> items) {
        listYoutube = GSON.toJson(items, SEARCH_LIST);
        playlistDao.update(this);
    }

    public void addYoutubeItems(Context context, ResultYoutubeV3.Search item) {
        addYoutubeItems(context, new ArrayList<>(Arrays.asList(item)));
    }

    /** Adds the videos not in the playlist yet, in order. */
    public void addYoutubeItems(Context context, ArrayList<ResultYoutubeV3.Search> items) {
        // Added items go into list, so duplicates within items are skipped too.
        List<ResultYoutubeV3.Search> list = getAllYoutubeItems(context);
        for (ResultYoutubeV3.Search item : items) {
            if (indexOf(list, item) < 0) {
                list.add(item);
            }
        }
        saveYoutubeItems(list);
    }

    public void removeYoutubeItems(Context context, ResultYoutubeV3.Search item) {
        List<ResultYoutubeV3.Search> list = getAllYoutubeItems(context);
        // Removes only the first match; the row is written even when nothing was removed.
        int index = indexOf(list, item);
        if (index >= 0) {
            list.remove(index);
        }
        saveYoutubeItems(list);
    }

    /** Empties the playlist, songs and videos. */
    public void removeAllItems(Context context) {
        // listId is cleared in memory and saved by the same update that writes the empty video
        // list.
        listId = "";
        saveYoutubeItems(new ArrayList<ResultYoutubeV3.Search>());
    }
}
