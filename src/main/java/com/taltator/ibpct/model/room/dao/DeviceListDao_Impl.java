package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import java.util.List;

/**
 * Room DAO over the DeviceInfo, ChannelInfo, DeviceCapability and ChannelCapability tables. Each
 * write runs in its own transaction and blocks the calling thread. It commits only when
 * setTransactionSuccessful is reached before endTransaction, and otherwise it rolls back.
 */
public final class DeviceListDao_Impl implements DeviceListDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<DeviceInfo> __insertionAdapterOfDeviceInfo;

    private final EntityInsertionAdapter<ChannelInfo> __insertionAdapterOfChannelInfo;

    private final EntityInsertionAdapter<DeviceCapability> __insertionAdapterOfDeviceCapability;

    private final EntityInsertionAdapter<ChannelCapability> __insertionAdapterOfChannelCapability;

    private final SharedSQLiteStatement __preparedStmtOfChangeBindDevicePassword;

    private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceAlarmPic;

    private final SharedSQLiteStatement __preparedStmtOfUpdateChannelAlarmPic;

    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    private final SharedSQLiteStatement __preparedStmtOfClearAllChannel;

    private final SharedSQLiteStatement __preparedStmtOfClearAllChannel_1;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDeviceCapability;

    private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelCapability;

    /**
     * All statements are built once here and shared. Insert adapters and SharedSQLiteStatements
     * reuse one compiled statement, so every acquire must be paired with a release.
     */
    public DeviceListDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // OR REPLACE means a row that conflicts on a unique key is deleted and this one is
                // inserted in its place. All 23 columns are written, so no field of the old row
                // survives. The bind indices below must follow this column order exactly.
                return "INSERT OR REPLACE INTO `DeviceInfo` (`deviceId`,`cateId`,`deviceName`,`userId`,`orderNum`,`localUser`,`deviceStatus`,`deviceFirmwareVersion`,`deviceP2pVersion`,`deviceModel`,`canUseCloudStorage`,`useCloudStorage`,`bindStatus`,`password`,`checkEncrypt`,`connectServerIp`,`devType`,`channelNum`,`supportSelfCloud`,`selfCloudStatus`,`maxSelfBuyChannel`,`deviceAlarmPic`,`localDeviceAlarmPic`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final DeviceInfo value) {
                if (value.getDeviceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDeviceId());
                }
                stmt.bindLong(2, value.getCateId());
                if (value.getDeviceName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDeviceName());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUserId());
                }
                if (value.getOrderNum() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getOrderNum());
                }
                if (value.getLocalUser() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getLocalUser());
                }
                if (value.getDeviceStatus() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getDeviceStatus());
                }
                if (value.getDeviceFirmwareVersion() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getDeviceFirmwareVersion());
                }
                if (value.getDeviceP2pVersion() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDeviceP2pVersion());
                }
                if (value.getDeviceModel() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDeviceModel());
                }
                if (value.getCanUseCloudStorage() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getCanUseCloudStorage());
                }
                if (value.getUseCloudStorage() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getUseCloudStorage());
                }
                if (value.getBindStatus() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getBindStatus());
                }
                if (value.getPassword() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getPassword());
                }
                stmt.bindLong(15, value.getCheckEncrypt());
                if (value.getConnectServerIp() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getConnectServerIp());
                }
                stmt.bindLong(17, value.getDevType());
                stmt.bindLong(18, value.getChannelNum());
                stmt.bindLong(19, value.getSupportSelfCloud());
                stmt.bindLong(20, value.getSelfCloudStatus());
                stmt.bindLong(21, value.getMaxSelfBuyChannel());
                if (value.getDeviceAlarmPic() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getDeviceAlarmPic());
                }
                if (value.getLocalDeviceAlarmPic() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getLocalDeviceAlarmPic());
                }
            }
        };
        this.__insertionAdapterOfChannelInfo = new EntityInsertionAdapter<ChannelInfo>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // OR REPLACE replaces any conflicting row with all 13 columns listed here. The
                // bind indices 1 to 13 below must stay in this column order.
                return "INSERT OR REPLACE INTO `ChannelInfo` (`deviceId`,`cateId`,`channelName`,`channel`,`orderNum`,`replayDataRate`,`replayVideoType`,`channelStatus`,`useNewCs`,`deviceAlarmPic`,`localDeviceAlarmPic`,`favorite`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final ChannelInfo value) {
                if (value.deviceId == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.deviceId);
                }
                stmt.bindLong(2, value.getCateId());
                if (value.channelName == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.channelName);
                }
                stmt.bindLong(4, value.channel);
                stmt.bindLong(5, value.getOrderNum());
                stmt.bindLong(6, value.getReplayDataRate());
                stmt.bindLong(7, value.getReplayVideoType());
                if (value.getChannelStatus() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getChannelStatus());
                }
                stmt.bindLong(9, value.getUseNewCs());
                if (value.getDeviceAlarmPic() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getDeviceAlarmPic());
                }
                if (value.getLocalDeviceAlarmPic() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getLocalDeviceAlarmPic());
                }
                stmt.bindLong(12, value.favorite);
                if (value.getUserId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUserId());
                }
            }
        };
        this.__insertionAdapterOfDeviceCapability = new EntityInsertionAdapter<DeviceCapability>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `DeviceCapability` (`deviceId`,`deviceIntercomEnable`,`mpb`,`rt`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final DeviceCapability value) {
                if (value.getDeviceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDeviceId());
                }
                stmt.bindLong(2, value.getDeviceIntercomEnable());
                stmt.bindLong(3, value.getMpb());
                stmt.bindLong(4, value.getRt());
            }
        };
        this.__insertionAdapterOfChannelCapability = new EntityInsertionAdapter<ChannelCapability>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // deviceId is the sixth column here, after the flags and channel. Binding must use
                // index 6 for it, not 1 as in the other tables.
                return "INSERT OR REPLACE INTO `ChannelCapability` (`channelIntercomEnable`,`channelAlertEnable`,`channelImageConfigEnable`,`ptzEnable`,`channel`,`deviceId`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final ChannelCapability value) {
                stmt.bindLong(1, value.getChannelIntercomEnable());
                stmt.bindLong(2, value.getChannelAlertEnable());
                stmt.bindLong(3, value.getChannelImageConfigEnable());
                stmt.bindLong(4, value.getPtzEnable());
                stmt.bindLong(5, value.getChannel());
                if (value.getDeviceId() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getDeviceId());
                }
            }
        };
        this.__preparedStmtOfChangeBindDevicePassword = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // LIKE, not =, matches deviceId here, so % and _ in the bound id act as wildcards
                // and ASCII letters compare case-insensitively. One call can therefore update more
                // than one row. A null deviceId makes LIKE yield NULL, so no row is updated.
                final String _query = "UPDATE DeviceInfo SET password = ? WHERE deviceId LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDeviceAlarmPic = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "UPDATE DeviceInfo SET localDeviceAlarmPic = ? WHERE deviceId LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateChannelAlarmPic = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Both filters use LIKE. The integer channel is compared as text, and % or _ in
                // deviceId act as wildcards. A null deviceId matches no rows, so nothing is
                // updated.
                final String _query = "UPDATE ChannelInfo SET localDeviceAlarmPic = ? WHERE deviceId LIKE ? AND channel LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM DeviceInfo";
                return _query;
            }
        };
        this.__preparedStmtOfClearAllChannel = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ChannelInfo";
                return _query;
            }
        };
        this.__preparedStmtOfClearAllChannel_1 = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // This uses = rather than LIKE. Binding null never matches, because NULL = NULL is
                // not true, so clearAllChannel(null) deletes no rows.
                final String _query = "DELETE FROM ChannelInfo WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllDeviceCapability = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM DeviceCapability";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllChannelCapability = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM ChannelCapability";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final List<DeviceInfo> deviceInfoList) {
        // This throws if the call runs inside a suspending (coroutine) transaction, because this
        // blocking call would not join it.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list goes in one transaction. If any row fails, the exception skips
            // setTransactionSuccessful and endTransaction rolls back every row of this call. An
            // empty list commits nothing.
            __insertionAdapterOfDeviceInfo.insert(deviceInfoList);
            // Without this call, endTransaction would roll back the inserts even though no
            // exception occurred.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final DeviceInfo deviceInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceInfo.insert(deviceInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertAllChannel(final List<ChannelInfo> deviceInfoList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All channels of the list are committed together or not at all.
            __insertionAdapterOfChannelInfo.insert(deviceInfoList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertChannel(final ChannelInfo deviceChannel) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChannelInfo.insert(deviceChannel);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertDeviceCapability(final DeviceCapability deviceCapability) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfDeviceCapability.insert(deviceCapability);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertChannelCapability(final List<ChannelCapability> channelCapabilityList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All capabilities of the list are committed together or not at all.
            __insertionAdapterOfChannelCapability.insert(channelCapabilityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertChannelCapability(final ChannelCapability channelCapability) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfChannelCapability.insert(channelCapability);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void changeBindDevicePassword(final String deviceId, final String password) {
        __db.assertNotSuspendingTransaction();
        // The shared statement is acquired and bound before the transaction starts. Release in the
        // finally block hands it back even when the update throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfChangeBindDevicePassword.acquire();
        int _argIndex = 1;
        // Parameter 1 is the new password and parameter 2 is the id, matching the order of ? in
        // the SQL, not the order of the method arguments. A null password stores NULL.
        if (password == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, password);
        }
        _argIndex = 2;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfChangeBindDevicePassword.release(_stmt);
        }
    }

    @Override
    public void updateDeviceAlarmPic(final String deviceId, final String localAlarmPic) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceAlarmPic.acquire();
        // The picture path binds first and the id second, following the SQL rather than the
        // argument list. A null path clears the column.
        int _argIndex = 1;
        if (localAlarmPic == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, localAlarmPic);
        }
        _argIndex = 2;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateDeviceAlarmPic.release(_stmt);
        }
    }

    @Override
    public void updateChannelAlarmPic(final String deviceId, final int channel,
            final String localAlarmPic) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelAlarmPic.acquire();
        // The binding order is picture path, then deviceId, then channel, following the ? order in
        // the SQL.
        int _argIndex = 1;
        if (localAlarmPic == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, localAlarmPic);
        }
        _argIndex = 2;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, channel);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateChannelAlarmPic.release(_stmt);
        }
    }

    @Override
    public int clearAll() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            // The count of deleted DeviceInfo rows is returned, and is 0 when the table is already
            // empty. It is read before commit, and the value stands because this transaction only
            // commits.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    @Override
    public int clearAllChannel() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllChannel.acquire();
        __db.beginTransaction();
        try {
            // This returns how many ChannelInfo rows were removed across all users.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAllChannel.release(_stmt);
        }
    }

    @Override
    public int clearAllChannel(final String userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllChannel_1.acquire();
        int _argIndex = 1;
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        __db.beginTransaction();
        try {
            // This returns how many channel rows belonged to userId.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAllChannel_1.release(_stmt);
        }
    }

    @Override
    public void deleteAllDeviceCapability() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDeviceCapability.acquire();
        __db.beginTransaction();
        try {
            // The row count is dropped. Callers only learn that the capability table was emptied.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllDeviceCapability.release(_stmt);
        }
    }

    @Override
    public void deleteAllChannelCapability() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllChannelCapability.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllChannelCapability.release(_stmt);
        }
    }

    @Override
    public ChannelInfo queryDeviceChannelInfo(final String deviceId, final int channel) {
        // Both filters use LIKE. The integer channel is compared as text, and % or _ in deviceId
        // act as wildcards, so several rows may match. Only the first is read, and a null deviceId
        // matches nothing.
        final String _sql = "SELECT * FROM ChannelInfo WHERE channel LIKE ? AND deviceId LIKE ?";
        // RoomSQLiteQuery comes from a pool sized by argument count, here 2. It must be released
        // in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // channel is bound first because it comes first in the WHERE clause. Swapping the two bind
        // indices would compare the id against channel.
        _statement.bindLong(_argIndex, channel);
        _argIndex = 2;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        __db.assertNotSuspendingTransaction();
        // No cancellation signal is passed, so the query always runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails fast if the table lacks a column the entity expects,
            // rather than reading a wrong index.
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
            final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
            final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            final int _cursorIndexOfReplayDataRate = CursorUtil.getColumnIndexOrThrow(_cursor, "replayDataRate");
            final int _cursorIndexOfReplayVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "replayVideoType");
            final int _cursorIndexOfChannelStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "channelStatus");
            final int _cursorIndexOfUseNewCs = CursorUtil.getColumnIndexOrThrow(_cursor, "useNewCs");
            final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
            final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
            final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "favorite");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final ChannelInfo _result;
            // Only the first matching row is mapped. With no match the method returns null, so
            // callers must handle null.
            if(_cursor.moveToFirst()) {
                _result = new ChannelInfo();
                // Text columns are checked with isNull so a NULL stays null instead of being read
                // as a string.
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _result.deviceId = null;
                } else {
                    _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _result.setCateId(_cursor.getLong(_cursorIndexOfCateId));
                if (_cursor.isNull(_cursorIndexOfChannelName)) {
                    _result.channelName = null;
                } else {
                    _result.channelName = _cursor.getString(_cursorIndexOfChannelName);
                }
                _result.channel = _cursor.getInt(_cursorIndexOfChannel);
                _result.setOrderNum(_cursor.getInt(_cursorIndexOfOrderNum));
                _result.setReplayDataRate(_cursor.getInt(_cursorIndexOfReplayDataRate));
                _result.setReplayVideoType(_cursor.getInt(_cursorIndexOfReplayVideoType));
                if (_cursor.isNull(_cursorIndexOfChannelStatus)) {
                    _result.setChannelStatus(null);
                } else {
                    _result.setChannelStatus(_cursor.getString(_cursorIndexOfChannelStatus));
                }
                _result.setUseNewCs(_cursor.getInt(_cursorIndexOfUseNewCs));
                if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                    _result.setDeviceAlarmPic(null);
                } else {
                    _result.setDeviceAlarmPic(_cursor.getString(_cursorIndexOfDeviceAlarmPic));
                }
                if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                    _result.setLocalDeviceAlarmPic(null);
                } else {
                    _result.setLocalDeviceAlarmPic(_cursor.getString(_cursorIndexOfLocalDeviceAlarmPic));
                }
                _result.favorite = _cursor.getInt(_cursorIndexOfFavorite);
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                    _result.setUserId(null);
                } else {
                    _result.setUserId(_cursor.getString(_cursorIndexOfUserId));
                }
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
