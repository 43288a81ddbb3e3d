/*
 * Builds and opens the app's SQLite database through Room. createOpenHelper wires a delegate that
 * creates, drops and opens the tables in TABLES, and createInvalidationTracker watches those same
 * tables. Each of the three DAO getters builds its accessor once and then returns that instance.
 * TABLES is the one list that drop, clear and the tracker share, so a table added to the schema
 * must be added there as well. Room calls createOpenHelper and createInvalidationTracker while the
 * database is being initialized, before any DAO is asked for.
 */
package com.taltator.ibpct.model.room;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.taltator.ibpct.model.room.dao.AudioMicRecordDao;
import com.taltator.ibpct.model.room.dao.DeviceConfigDao;
import com.taltator.ibpct.model.room.dao.DeviceConfigDao_Impl;
import com.taltator.ibpct.model.room.dao.DeviceListDao;
import com.taltator.ibpct.model.room.dao.DeviceListDao_Impl;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * The implementation that Room.databaseBuilder loads for AppDatabase, in the form Room generates.
 * It is written out because DeviceListDao_Impl is kept as given rather than generated. The schema
 * (version 1) is the one the DAO implementations read and write.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Every table of the schema, in creation order. dropAllTables, clearAllTables and the
     * invalidation tracker all iterate this one array, so each table created below must appear
     * here.
     */
    private static final String[] TABLES = {"DeviceInfo", "ChannelInfo", "DeviceCapability", "ChannelCapability", "DeviceConfig"};

    /**
     * The DAO fields are volatile so that the double-checked creation in each getter hands other
     * threads a fully built object.
     */
    private volatile DeviceListDao _deviceListDao;

    private volatile AudioMicRecordDao _audioMicRecordDao;

    private volatile DeviceConfigDao _deviceConfigDao;

    @NonNull
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The delegate carries schema version 1. The string passed after it is the identity that
        // RoomOpenHelper stores with the schema and checks on each open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Each CREATE uses IF NOT EXISTS, so it is harmless on a file that already holds
                // the table. DeviceInfo has one row per deviceId, and ChannelInfo one per deviceId
                // and channel.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceInfo` (`deviceId` TEXT NOT NULL, `cateId` INTEGER NOT NULL, `deviceName` TEXT, `userId` TEXT, `orderNum` TEXT, `localUser` TEXT, `deviceStatus` TEXT, `deviceFirmwareVersion` TEXT, `deviceP2pVersion` TEXT, `deviceModel` TEXT, `canUseCloudStorage` TEXT, `useCloudStorage` TEXT, `bindStatus` TEXT, `password` TEXT, `checkEncrypt` INTEGER NOT NULL, `connectServerIp` TEXT, `devType` INTEGER NOT NULL, `channelNum` INTEGER NOT NULL, `supportSelfCloud` INTEGER NOT NULL, `selfCloudStatus` INTEGER NOT NULL, `maxSelfBuyChannel` INTEGER NOT NULL, `deviceAlarmPic` TEXT, `localDeviceAlarmPic` TEXT, PRIMARY KEY(`deviceId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelInfo` (`deviceId` TEXT NOT NULL, `cateId` INTEGER NOT NULL, `channelName` TEXT, `channel` INTEGER NOT NULL, `orderNum` INTEGER NOT NULL, `replayDataRate` INTEGER NOT NULL, `replayVideoType` INTEGER NOT NULL, `channelStatus` TEXT, `useNewCs` INTEGER NOT NULL, `deviceAlarmPic` TEXT, `localDeviceAlarmPic` TEXT, `favorite` INTEGER NOT NULL, `userId` TEXT, PRIMARY KEY(`deviceId`, `channel`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceCapability` (`deviceId` TEXT NOT NULL, `deviceIntercomEnable` INTEGER NOT NULL, `mpb` INTEGER NOT NULL, `rt` INTEGER NOT NULL, PRIMARY KEY(`deviceId`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS `ChannelCapability` (`channelIntercomEnable` INTEGER NOT NULL, `channelAlertEnable` INTEGER NOT NULL, `channelImageConfigEnable` INTEGER NOT NULL, `ptzEnable` INTEGER NOT NULL, `channel` INTEGER NOT NULL, `deviceId` TEXT NOT NULL, PRIMARY KEY(`deviceId`, `channel`))");
                // The three-column key is what lets DeviceConfigDao_Impl's INSERT OR REPLACE keep
                // one cached reply per device, channel and url. For example, a second insert for
                // channel 0 and /api/event/illegal-parking of the same device replaces the first.
                db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceConfig` (`deviceId` TEXT NOT NULL, `channel` INTEGER NOT NULL, `url` TEXT NOT NULL, `data` TEXT, `time` INTEGER NOT NULL, PRIMARY KEY(`deviceId`, `channel`, `url`))");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // IF EXISTS keeps a missing table from failing the drop. The callbacks hear of the
                // destructive migration only after every table is gone.
                for (String table : TABLES) {
                    db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
                }
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // mDatabase and the invalidation tracker are set before the callbacks run, so a
                // callback's onOpen already sees a usable database.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }
        }, "8ceedacf8b40aa4353b56790f55c5b90");
        // The file name comes from the builder's configuration; a null name gives an in-memory
        // database.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @NonNull
    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views, so the tracker watches only the
        // tables in TABLES.
        return new InvalidationTracker(this, new HashMap<String, String>(0),
                new HashMap<String, Set<String>>(0), TABLES);
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the builder allowed main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // All deletes run in one transaction, so a failure part way through leaves every table
            // as it was.
            for (String table : TABLES) {
                _db.execSQL("DELETE FROM `" + table + "`");
            }
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Once the transaction has ended, the checkpoint writes the WAL back into the main
            // file. VACUUM, which SQLite refuses inside a transaction, runs only when no outer
            // transaction is still open.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public DeviceListDao deviceDao() {
        // The unlocked read is the fast path; the second check under the lock stops two threads
        // from each building a DAO.
        if (_deviceListDao == null) {
            synchronized (this) {
                if (_deviceListDao == null) {
                    _deviceListDao = new DeviceListDao_Impl(this);
                }
            }
        }
        return _deviceListDao;
    }

    @Override
    public AudioMicRecordDao audioMicRecordDao() {
        if (_audioMicRecordDao == null) {
            synchronized (this) {
                if (_audioMicRecordDao == null) {
                    // The interface declares no methods, so an empty anonymous instance serves as
                    // its implementation.
                    _audioMicRecordDao = new AudioMicRecordDao() {
                    };
                }
            }
        }
        return _audioMicRecordDao;
    }

    @Override
    public DeviceConfigDao deviceConfigDao() {
        if (_deviceConfigDao == null) {
            synchronized (this) {
                if (_deviceConfigDao == null) {
                    _deviceConfigDao = new DeviceConfigDao_Impl(this);
                }
            }
        }
        return _deviceConfigDao;
    }
}
