package com.ixvodex.media.setting.model;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixvodex.media.setting.AppDatabase;
import com.ixvodex.media.setting.dao.SettingDao;

/** The single settings row. Every setter saves the whole row, fields written directly included. */
@Entity(tableName = "setting")
public class Setting {
    private static Setting instance;

    @PrimaryKey
    public long id = 1;
    public boolean alwaysScreenOn;
    public boolean pausePauseWhenHeadsetPlugOut = true;
    public boolean eqEnable;
    /** The preset's id, which is also its index in EqSetting.getInstance. */
    public long eqPreset;
    /** 1 when the bass and treble boost is on. */
    public int reserveField1;
    /** Gains are kept as progress-10, ranges as progress-5. */
    public int trebleGain;
    public int bassGain;
    public int trebleRange;
    public int bassRange;
    /** -1 when none. */
    public long currentSong = -1;
    /** 0 playlist, 1 folder, 2 artist, 3 album, 4 all songs, -1 none. */
    public long currentFolderType = -1;
    /** A playlist id, "$$$" for the liked songs, a folder path, an artist or an album. */
    @NonNull
    public String currentFolderName = "";
    /** 0 none, 1 normal, 2 auto. */
    public int shuffleMode;
    /** 0 none, 1 current, 2 all. */
    public int repeatMode;

    @Ignore
    public SettingDao settingDao;

    /** The cached row of the dao's database (null means the app's), created with defaults when missing. */
    public static synchronized Setting getInstance(SettingDao dao) {
        if (dao == null) {
            dao = AppDatabase.get().settingDao();
        }
        if (instance == null || instance.settingDao != dao) {
            Setting setting = dao.load();
            if (setting == null) {
                setting = new Setting();
                dao.insert(setting);
            }
            setting.settingDao = dao;
            instance = setting;
        }
        return instance;
    }

    private void save() {
        settingDao.update(this);
    }

    public void setAlwaysScreenOn(boolean alwaysScreenOn) {
        this.alwaysScreenOn = alwaysScreenOn;
        save();
    }

    public void setPausePauseWhenHeadsetPlugOut(boolean pause) {
        this.pausePauseWhenHeadsetPlugOut = pause;
        save();
    }

    public void setEqEnable(boolean eqEnable) {
        this.eqEnable = eqEnable;
        save();
    }

    public void setEqPreset(long eqPreset) {
        this.eqPreset = eqPreset;
        save();
    }

    public void setReserveField1(int reserveField1) {
        this.reserveField1 = reserveField1;
        save();
    }

    public void setTrebleGain(int trebleGain) {
        this.trebleGain = trebleGain;
        save();
    }

    public void setBassGain(int bassGain) {
        this.bassGain = bassGain;
        save();
    }

    public void setTrebleRange(int trebleRange) {
        this.trebleRange = trebleRange;
        save();
    }

    public void setBassRange(int bassRange) {
        this.bassRange = bassRange;
        save();
    }

    public void setCurrentSong(long currentSong) {
        this.currentSong = currentSong;
        save();
    }

    public void setCurrentFolderType(long currentFolderType) {
        this.currentFolderType = currentFolderType;
        save();
    }

    public void setCurrentFolderName(String currentFolderName) {
        this.currentFolderName = currentFolderName;
        save();
    }

    public void setShuffleMode(int shuffleMode) {
        this.shuffleMode = shuffleMode;
        save();
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        save();
    }
}
