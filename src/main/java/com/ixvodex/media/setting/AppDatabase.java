/*
 * Declares the Room database of settings, equalizer presets, playlists, favourites and play
 * history, and builds it. Date fields are stored as epoch milliseconds through DateConverter. get
 * returns the instance held by App, so build must have run and its result been stored there first.
 */
package com.ixvodex.media.setting;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.huyanh.base.BaseApplication;
import com.ixvodex.media.app.App;
import com.ixvodex.media.setting.dao.EqSettingDao;
import com.ixvodex.media.setting.dao.FavoriteDao;
import com.ixvodex.media.setting.dao.HistoryDao;
import com.ixvodex.media.setting.dao.PlaylistDao;
import com.ixvodex.media.setting.dao.SettingDao;
import com.ixvodex.media.setting.model.EqSetting;
import com.ixvodex.media.setting.model.Favorite;
import com.ixvodex.media.setting.model.History;
import com.ixvodex.media.setting.model.Playlist;
import com.ixvodex.media.setting.model.Setting;

import java.util.Date;

/**
 * The schema is at version 1 and not exported. Changing an entity needs a version bump and a
 * migration, or Room will not open the existing media.db.
 */
@Database(entities = {Setting.class, EqSetting.class, Playlist.class, Favorite.class, History.class}, version = 1, exportSchema = false)
@TypeConverters(AppDatabase.DateConverter.class)
public abstract class AppDatabase extends RoomDatabase {

    public abstract SettingDao settingDao();

    public abstract EqSettingDao eqSettingDao();

    public abstract PlaylistDao playlistDao();

    public abstract FavoriteDao favoriteDao();

    public abstract HistoryDao historyDao();

    public static AppDatabase build(Context context) {
        // Each call builds a new instance on the same media.db file. allowMainThreadQueries lets
        // daos run on the UI thread, which blocks it during the query.
        return Room.databaseBuilder(context, AppDatabase.class, "media.db").allowMainThreadQueries().build();
    }

    /** The application's database, for the caches that are asked for without a dao. */
    public static AppDatabase get() {
        return ((App) BaseApplication.getInstance()).appDatabase;
    }

    public static class DateConverter {
        @TypeConverter
        public static Date fromTime(Long time) {
            // Null maps to null in both directions, so nullable Date columns stay null.
            return time == null ? null : new Date(time);
        }

        @TypeConverter
        public static Long toTime(Date date) {
            return date == null ? null : date.getTime();
        }
    }
}
