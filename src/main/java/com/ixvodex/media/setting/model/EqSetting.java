/*
 * Stores equalizer presets as Room rows and keeps them in a static list that callers share.
 * getInstance reads that list once per dao and writes the built-in presets when the table is
 * empty. It also hands each preset the dao, so every band setter saves its change right away.
 * addEqInstance appends a preset that has already been saved.
 */
package com.ixvodex.media.setting.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ixvodex.media.setting.AppDatabase;
import com.ixvodex.media.setting.dao.EqSettingDao;

import java.util.ArrayList;

/** An equalizer preset: seven band gains, each -10..10. Its id is its index in getInstance. */
@Entity(tableName = "eq_setting")
public class EqSetting {
    /**
     * PRESET_NAMES[i] goes with PRESET_GAINS[i], so both arrays need the same length.
     */
    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Folk", "Heavy Metal",
            "Hip Hop", "Jazz", "Pop", "Rock"};
    // 60 Hz, 150 Hz, 400 Hz, 1 kHz, 3 kHz, 8 kHz, 16 kHz
    private static final double[][] PRESET_GAINS = {
            {3, 0, 0, 0, 0, 0, 3},
            {5, 3, -2, 4, 4, 3, 2},
            {6, 0, 2, 4, 1, 0, 3},
            {0, 0, 0, 0, 0, 0, 0},
            {3, 0, 0, 2, -1, 2, 1},
            {4, 1, 9, 3, 0, 2, 4},
            {5, 3, 0, 1, 3, 1, 2},
            {4, 2, -2, 2, -1, 3, 4},
            {-1, 2, 5, 1, -2, -1, 2},
            {5, 3, -1, -1, 1, 4, 5}};

    /**
     * The cached list and the dao it was read through. A different dao object causes a reload that
     * replaces the list.
     */
    private static ArrayList<EqSetting> instance;
    private static EqSettingDao loadedDao;

    @PrimaryKey
    public long id;
    public String name;
    public double eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k;

    /**
     * Not stored in the table. getInstance and addEqInstance set it, and it must be set before any
     * setter is called.
     */
    @Ignore
    public EqSettingDao eqSettingDao;

    /**
     * Room builds rows through this constructor.
     */
    public EqSetting() {
    }

    /** A new preset, with the next free position as its id. */
    @Ignore
    public EqSetting(String name) {
        this.name = name;
        // With ten presets cached, ids 0..9 exist and this one gets 10. The preset is not added to
        // the list: save it, then pass its id to addEqInstance.
        this.id = getInstance(null).size();
    }

    /** The cached presets of the dao's database (null means the app's), seeded on first use. */
    public static synchronized ArrayList<EqSetting> getInstance(EqSettingDao dao) {
        if (dao == null) {
            dao = AppDatabase.get().eqSettingDao();
        }
        // Compared by reference, so passing the dao object already loaded returns the cached list
        // without a query.
        if (dao != loadedDao) {
            ArrayList<EqSetting> list = new ArrayList<>(dao.loadAll());
            // An empty table means the ten built-in presets are written with ids 0..9, so each id
            // matches its list position.
            if (list.isEmpty()) {
                for (int i = 0; i < PRESET_NAMES.length; i++) {
                    EqSetting preset = new EqSetting();
                    preset.id = i;
                    preset.name = PRESET_NAMES[i];
                    double[] g = PRESET_GAINS[i];
                    preset.eq60 = g[0];
                    preset.eq150 = g[1];
                    preset.eq400 = g[2];
                    preset.eq1k = g[3];
                    preset.eq3k = g[4];
                    preset.eq8k = g[5];
                    preset.eq16k = g[6];
                    // With no conflict strategy set, inserting an id that already exists fails.
                    // The empty-table check keeps that from happening here.
                    dao.insert(preset);
                    list.add(preset);
                }
            }
            for (EqSetting eqSetting : list) {
                eqSetting.eqSettingDao = dao;
            }
            instance = list;
            loadedDao = dao;
        }
        return instance;
    }

    /** Appends the saved preset with that id to the cached list. */
    public static synchronized void addEqInstance(EqSettingDao dao, long id) {
        // The id must already be saved, or load returns null and the next line fails.
        EqSetting eqSetting = dao.load(id);
        eqSetting.eqSettingDao = dao;
        getInstance(dao).add(eqSetting);
    }

    public void setEq60(double eq60) {
        this.eq60 = eq60;
        // Each setter writes the whole row for this id. For example, setEq60(4) stores all seven
        // bands and the name again.
        eqSettingDao.update(this);
    }

    public void setEq150(double eq150) {
        this.eq150 = eq150;
        eqSettingDao.update(this);
    }

    public void setEq400(double eq400) {
        this.eq400 = eq400;
        eqSettingDao.update(this);
    }

    public void setEq1k(double eq1k) {
        this.eq1k = eq1k;
        eqSettingDao.update(this);
    }

    public void setEq3k(double eq3k) {
        this.eq3k = eq3k;
        eqSettingDao.update(this);
    }

    public void setEq8k(double eq8k) {
        this.eq8k = eq8k;
        eqSettingDao.update(this);
    }

    public void setEq16k(double eq16k) {
        this.eq16k = eq16k;
        eqSettingDao.update(this);
    }
}
