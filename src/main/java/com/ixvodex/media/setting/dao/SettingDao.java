/*
 * Stores the app's settings row. load returns the first row, or null when the table is empty, and
 * insert with REPLACE overwrites a row with the same key.
 */
package com.ixvodex.media.setting.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.ixvodex.media.setting.model.Setting;

@Dao
public interface SettingDao {
    @Query("SELECT * FROM setting LIMIT 1")
    Setting load();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(Setting setting);

    @Update
    void update(Setting setting);
}
