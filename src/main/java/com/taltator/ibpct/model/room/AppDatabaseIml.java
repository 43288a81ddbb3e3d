/*
 * Holds one process-wide AppDatabase. The eager singleton builds it from the application context
 * that AppWorkCore supplies, so that context must exist before anything first touches this class.
 */
package com.taltator.ibpct.model.room;

import androidx.room.Room;

import com.fenlenia.lsplat.work.data.AppWorkCore;

/**
 * 数据库控制/创建/管理类
 */

public class AppDatabaseIml {

    private AppDatabaseIml() {
    }

    private static final AppDatabaseIml ourInstance = new AppDatabaseIml();

    public static AppDatabaseIml getInstance() {
        return ourInstance;
    }

    private static final String APP_DB_NAME = "devConfigData.db";

    /**
     * Runs while ourInstance is constructed during class initialization, so a failure here
     * surfaces as a class initialization error on the first getInstance call.
     */
    private AppDatabase appDatabase = Room.databaseBuilder(AppWorkCore.getInstance().getApplicationContext(), AppDatabase.class, APP_DB_NAME).build();

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
