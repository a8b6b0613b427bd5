/*
 * Appends one play-history row and returns its new row id.
 */
package com.ixvodex.media.setting.dao;

import androidx.room.Dao;
import androidx.room.Insert;

import com.ixvodex.media.setting.model.History;

@Dao
public interface HistoryDao {
    @Insert
    long insert(History history);
}
