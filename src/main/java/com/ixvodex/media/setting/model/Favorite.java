/*
 * Keeps per-song play records in a Room table and a static in-memory list of them. getInstance
 * loads all rows once per dao and caches them; find searches that cache, and setRate updates or
 * creates a record in both the cache and the table. like and unlike also keep likedTracks in step
 * with the rating, so a liked song appears there once.
 */
package com.ixvodex.media.setting.model;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixvodex.media.app.App;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.AppDatabase;
import com.ixvodex.media.setting.dao.FavoriteDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** A song's play record and rating; a rate above 0 makes it a liked song (the "$$$" list). */
@Entity(tableName = "favorite")
public class Favorite {
    /**
     * Replaced only when getInstance gets a dao other than loadedDao, compared by identity.
     */
    private static ArrayList<Favorite> instance;
    private static FavoriteDao loadedDao;

    /** The liked songs, filled by DataHolderNew.load and kept by like and unlike. */
    public static List<AudioData> likedTracks = new ArrayList<>();

    /** The song id. */
    @PrimaryKey
    public long id;
    public int count;
    public int rate;
    public Date lastPlayed;
    public String reserve;

    /**
     * Not a column; getInstance sets it on loaded records, and records made in setRate leave it
     * null.
     */
    @Ignore
    public FavoriteDao favoriteDao;

    public Favorite() {
    }

    @Ignore
    public Favorite(long id, int count, int rate, Date lastPlayed, String reserve) {
        this.id = id;
        this.count = count;
        this.rate = rate;
        this.lastPlayed = lastPlayed;
        this.reserve = reserve;
    }

    /** The cached records of the dao's database (null means the app's). */
    public static synchronized ArrayList<Favorite> getInstance(FavoriteDao dao) {
        if (dao == null) {
            dao = AppDatabase.get().favoriteDao();
        }
        if (dao != loadedDao) {
            ArrayList<Favorite> list = new ArrayList<>(dao.loadAll());
            for (Favorite favorite : list) {
                favorite.favoriteDao = dao;
            }
            instance = list;
            loadedDao = dao;
        }
        return instance;
    }

    public long getId() {
        return id;
    }

    public int getRate() {
        return rate;
    }

    public static void like(Context context, AudioData audioData) {
        setRate(context, audioData, 1);
        if (!likedTracks.contains(audioData)) {
            likedTracks.add(audioData);
        }
    }

    public static void unlike(Context context, AudioData audioData) {
        setRate(context, audioData, 0);
        likedTracks.remove(audioData);
    }

    private static Favorite find(FavoriteDao dao, long audioId) {
        for (Favorite favorite : getInstance(dao)) {
            if (favorite.id == audioId) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * The context's application must be App or the cast throws. A first rating makes a record with
     * count 0 and lastPlayed set to now, and adds it to the cache; new and existing records are
     * then written with dao.insert and the rate is copied to audioData.
     */
    private static void setRate(Context context, AudioData audioData, int rate) {
        FavoriteDao dao = ((App) context.getApplicationContext()).appDatabase.favoriteDao();
        Favorite favorite = find(dao, audioData.getId());
        if (favorite == null) {
            favorite = new Favorite(audioData.getId(), 0, rate, new Date(), "");
            getInstance(dao).add(favorite);
        }
        favorite.rate = rate;
        dao.insert(favorite);
        audioData.setRating(rate);
    }
}
