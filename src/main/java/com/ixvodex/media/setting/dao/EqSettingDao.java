/*
 * Room queries over eq_setting: load all presets in id order or one by id, insert a preset and get
 * its row id, or update it by primary key.
 */
package com.ixvodex.media.setting.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.ixvodex.media.setting.model.EqSetting;

import java.util.List;

@Dao
public interface EqSettingDao {
    @Query("SELECT * FROM eq_setting ORDER BY id")
    List<EqSetting> loadAll();

    @Query("SELECT * FROM eq_setting WHERE id = :id")
    EqSetting load(long id);

    @Insert
    long insert(EqSetting eqSetting);

    @Update
    void update(EqSetting eqSetting);
}
