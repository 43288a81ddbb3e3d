/*
 * Declares the Room database type whose three abstract accessors return the DAOs; AppDatabaseIml
 * passes this class to Room to build the implementation.
 */
package com.taltator.ibpct.model.room;

import androidx.room.RoomDatabase;

import com.taltator.ibpct.model.room.dao.AudioMicRecordDao;
import com.taltator.ibpct.model.room.dao.DeviceConfigDao;
import com.taltator.ibpct.model.room.dao.DeviceListDao;

public abstract class AppDatabase extends RoomDatabase {

    public abstract DeviceListDao deviceDao();
    public abstract AudioMicRecordDao audioMicRecordDao();
    public abstract DeviceConfigDao deviceConfigDao();

}
