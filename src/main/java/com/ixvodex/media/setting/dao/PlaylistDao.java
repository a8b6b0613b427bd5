/*
 * Room access to the playlist table: load every row or one by id, and add, change or remove rows.
 */
package com.ixvodex.media.setting.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.ixvodex.media.setting.model.Playlist;

import java.util.List;

@Dao
public interface PlaylistDao {
    @Query("SELECT * FROM playlist ORDER BY id")
    List<Playlist> loadAll();

    @Query("SELECT * FROM playlist WHERE id = :id")
    Playlist load(long id);

    /** The song ids of the favourites playlist, joined by "¥¥". */
    @Query("SELECT listId FROM playlist WHERE favorite = 1 AND youtubePlaylist = 0 LIMIT 1")
    String getListFavorite();

    /**
     * Returns the new row id.
     */
    @Insert
    long insert(Playlist playlist);

    @Update
    void update(Playlist playlist);

    /**
     * Room matches the row to delete by primary key, so only the playlist's id decides which row
     * goes.
     */
    @Delete
    void delete(Playlist playlist);
}
