/*
 * Reads every favourite row and writes one. With REPLACE, inserting an existing key overwrites
 * that row.
 */
package com.ixvodex.media.setting.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.ixvodex.media.setting.model.Favorite;

import java.util.List;

@Dao
public interface FavoriteDao {
    @Query("SELECT * FROM favorite")
    List<Favorite> loadAll();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Favorite favorite);
}
