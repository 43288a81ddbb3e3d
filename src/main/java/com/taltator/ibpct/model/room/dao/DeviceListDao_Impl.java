/*
 * Stores and reads device, channel and capability rows through one RoomDatabase. It turns cursor
 * rows into DeviceInfo, ChannelInfo, DeviceCapability and ChannelCapability objects, and pairs
 * them into BindDeviceInfo and BindDeviceCapability results. Writes use four insertion adapters
 * and eight shared update or delete statements built in the constructor; each call acquires one,
 * binds it, runs it inside a transaction and releases it. Reads come in four shapes: blocking
 * single-row queries, blocking list queries, LiveData whose callable reruns when a watched table
 * changes, and PagingSource objects that map each page in convertRows. Paired results follow a
 * fixed order: collect the distinct deviceIds from the parent cursor, fill their child lists with
 * one of the two private relation loaders, rewind the cursor, then build each pair from the filled
 * lists.
 */
package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;
import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.taltator.ibpct.model.room.entity.BindDeviceCapability;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room DAO over the DeviceInfo, ChannelInfo, DeviceCapability and ChannelCapability tables. Each
 * write runs in its own transaction and blocks the calling thread. It commits only when
 * setTransactionSuccessful is reached before endTransaction, and otherwise it rolls back.
 *
 * Implements DeviceListDao against __db. Every method runs its query synchronously on the calling
 * thread and maps DeviceInfo columns by name.
 * The suppressions cover the raw and deprecated library calls used throughout this DAO
 * implementation.
 * Reads DeviceInfo rows together with the ChannelInfo lists keyed by each row's deviceId. Every
 * query makes two passes over the cursor. The first collects the distinct deviceIds, and the
 * second builds the results once the channel lists have been loaded.
 * This maps DeviceInfo rows to objects by column name. Every query here selects all columns, so
 * each field of DeviceInfo is filled from the row. Nullable text columns stay null, and integer
 * columns fall back to 0.
 * Backs DeviceListDao with paged reads of DeviceInfo. Each row is paired with its list of
 * ChannelInfo by deviceId.
 * Room DAO implementation. Each query takes a pooled RoomSQLiteQuery. Blocking methods release it
 * once they finish, while LiveData methods keep it for as long as the LiveData lives.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceListDao_Impl implements DeviceListDao {
    // All queries, transactions and invalidation tracking go through this single database instance.
    // This is the database that every paging source reads. Its DeviceInfo table is also watched, so
    // a write to that table makes any source built here stale.
    /**
     * All queries and LiveData invalidation go through this database. The callables capture it, so
     * it must outlive every LiveData returned here.
     * Database the queries run on. The paging sources also use it to track table changes.
     */
    private final RoomDatabase __db;

    // Holds the 23-column INSERT OR REPLACE for DeviceInfo. Both insert and insertAll write
    // through it, so any change to the column list in createQuery must be matched by the bind
    // positions 1 to 23 below, or values will land in the wrong columns.
    private final EntityInsertionAdapter<DeviceInfo> __insertionAdapterOfDeviceInfo;

    // Holds the 13-column insert for ChannelInfo. insertAllChannel and insertChannel both use it,
    // so its bind method is the one place that maps ChannelInfo fields to ChannelInfo columns on
    // write.
    private final EntityInsertionAdapter<ChannelInfo> __insertionAdapterOfChannelInfo;

    // Holds the four-column insert for DeviceCapability. Only insertDeviceCapability uses it, one
    // row per call.
    private final EntityInsertionAdapter<DeviceCapability> __insertionAdapterOfDeviceCapability;

    // Holds the six-column insert for ChannelCapability. Both insertChannelCapability overloads
    // use it; the list overload writes every element inside a single transaction.
    private final EntityInsertionAdapter<ChannelCapability> __insertionAdapterOfChannelCapability;

    // Shared UPDATE behind changeBindDevicePassword. It sets the password of every DeviceInfo row
    // whose deviceId matches the argument by LIKE.
    private final SharedSQLiteStatement __preparedStmtOfChangeBindDevicePassword;

    // Shared UPDATE behind updateDeviceAlarmPic. It writes only localDeviceAlarmPic of DeviceInfo
    // and leaves the deviceAlarmPic column as it was.
    private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceAlarmPic;

    // Shared UPDATE behind updateChannelAlarmPic. It writes localDeviceAlarmPic of ChannelInfo for
    // rows matching both deviceId and channel.
    private final SharedSQLiteStatement __preparedStmtOfUpdateChannelAlarmPic;

    // Shared DELETE behind clearAll. It empties DeviceInfo and leaves ChannelInfo and both
    // capability tables untouched.
    private final SharedSQLiteStatement __preparedStmtOfClearAll;

    // Shared DELETE behind the no-argument clearAllChannel. It removes ChannelInfo rows of every
    // user.
    private final SharedSQLiteStatement __preparedStmtOfClearAllChannel;

    // Shared DELETE behind clearAllChannel(String). It removes only the ChannelInfo rows whose
    // userId equals the argument.
    private final SharedSQLiteStatement __preparedStmtOfClearAllChannel_1;

    // Shared DELETE behind deleteAllDeviceCapability. It empties DeviceCapability and does not
    // touch ChannelCapability.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllDeviceCapability;

    // Shared DELETE behind deleteAllChannelCapability. It empties ChannelCapability.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllChannelCapability;

    // Only creates the adapter and statement holders and keeps the database. No SQL is compiled or
    // run here; each holder compiles its createQuery text when it is first acquired.
    public DeviceListDao_Impl(@NonNull final RoomDatabase __db) {
        this.__db = __db;
        // Anonymous adapter whose createQuery gives the SQL and whose bind copies one DeviceInfo
        // into the compiled statement. insert(entity) and insert(list) on it reuse one compiled
        // statement per call.
        this.__insertionAdapterOfDeviceInfo = new EntityInsertionAdapter<DeviceInfo>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // With OR REPLACE, a new row that collides with an existing one on a primary-key
                // or unique constraint first deletes the old row. Re-inserting a known device
                // therefore overwrites all its columns instead of failing the whole transaction.
                return "INSERT OR REPLACE INTO `DeviceInfo` (`deviceId`,`cateId`,`deviceName`,`userId`,`orderNum`,`localUser`,`deviceStatus`,`deviceFirmwareVersion`,`deviceP2pVersion`,`deviceModel`,`canUseCloudStorage`,`useCloudStorage`,`bindStatus`,`password`,`checkEncrypt`,`connectServerIp`,`devType`,`channelNum`,`supportSelfCloud`,`selfCloudStatus`,`maxSelfBuyChannel`,`deviceAlarmPic`,`localDeviceAlarmPic`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Positions are 1-based and follow the column order in createQuery. Nullable String
            // fields go to bindNull when null, while numeric getters are bound with bindLong and
            // no null branch, so those columns always receive an integer.
            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final DeviceInfo value) {
                if (value.getDeviceId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDeviceId());
                }
                // cateId sits at position 2 as an integer. The category paging queries later
                // compare it with LIKE against a bound long.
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
                    // In DeviceInfo, orderNum is a String bound as text, whereas the ChannelInfo
                    // adapter binds its orderNum as a long. Keep the two apart when editing either
                    // entity.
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
                // checkEncrypt is written as an integer at position 15, between the text fields
                // password and connectServerIp, so the positions are not grouped by type.
                stmt.bindLong(15, value.getCheckEncrypt());
                if (value.getConnectServerIp() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getConnectServerIp());
                }
                // Positions 17 to 21, devType through maxSelfBuyChannel, are all bound as longs in
                // the same order as the column list.
                stmt.bindLong(17, value.getDevType());
                stmt.bindLong(18, value.getChannelNum());
                stmt.bindLong(19, value.getSupportSelfCloud());
                stmt.bindLong(20, value.getSelfCloudStatus());
                stmt.bindLong(21, value.getMaxSelfBuyChannel());
                // The two picture paths are last, at 22 and 23. updateDeviceAlarmPic later
                // rewrites only the second, localDeviceAlarmPic.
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
        // Channel adapter. Each insert copies one ChannelInfo into the 13 placeholders of the
        // ChannelInfo insert.
        this.__insertionAdapterOfChannelInfo = new EntityInsertionAdapter<ChannelInfo>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // OR REPLACE again: a conflicting ChannelInfo row is deleted and rewritten rather
                // than aborting the insert, so a repeated channel list can be written over the old
                // one.
                return "INSERT OR REPLACE INTO `ChannelInfo` (`deviceId`,`cateId`,`channelName`,`channel`,`orderNum`,`replayDataRate`,`replayVideoType`,`channelStatus`,`useNewCs`,`deviceAlarmPic`,`localDeviceAlarmPic`,`favorite`,`userId`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Reads some values straight from public fields (deviceId, channelName, channel,
            // favorite) and the rest through getters. Either way, position n must match the n-th
            // column named in createQuery.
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
                // channel is position 4 and is always bound as an integer. updateChannelAlarmPic
                // and queryDeviceChannelInfo later match on it.
                stmt.bindLong(4, value.channel);
                // orderNum, replayDataRate and replayVideoType (positions 5 to 7) are written as
                // integers here.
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
                // favorite is read as a field and written as an integer at 12. userId follows at
                // 13 and is the column clearAllChannel(String) deletes by.
                stmt.bindLong(12, value.favorite);
                if (value.getUserId() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUserId());
                }
            }
        };
        // Capability adapter for one DeviceCapability per insert. It is used only by
        // insertDeviceCapability.
        this.__insertionAdapterOfDeviceCapability = new EntityInsertionAdapter<DeviceCapability>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Four columns: deviceId, then the three integer flags deviceIntercomEnable, mpb
                // and rt.
                return "INSERT OR REPLACE INTO `DeviceCapability` (`deviceId`,`deviceIntercomEnable`,`mpb`,`rt`) VALUES (?,?,?,?)";
            }

            // deviceId is the only value with a null branch. The three flags are bound as longs.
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
        // Channel capability adapter. Its column order differs from the other adapters, as the
        // bind method shows.
        this.__insertionAdapterOfChannelCapability = new EntityInsertionAdapter<ChannelCapability>(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // The four enable flags come first, then channel, with deviceId last. The relation
                // loader for ChannelCapability relies on the same order when it reads columns 0 to
                // 5.
                return "INSERT OR REPLACE INTO `ChannelCapability` (`channelIntercomEnable`,`channelAlertEnable`,`channelImageConfigEnable`,`ptzEnable`,`channel`,`deviceId`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(@NonNull final SupportSQLiteStatement stmt,
                    @NonNull final ChannelCapability value) {
                // Positions 1 to 5 are integers with no null branch. deviceId is placeholder 6,
                // not 1, because of the column order above.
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
        // Statement holder for the password update. acquire and release in
        // changeBindDevicePassword let calls share one compiled statement.
        this.__preparedStmtOfChangeBindDevicePassword = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // With no % or _ in the argument, LIKE works as a whole-string comparison that
                // ignores ASCII case, so an argument 'ab12' also changes a row stored as 'AB12'.
                // An argument that does contain % or _ matches by pattern. A null argument matches
                // nothing.
                final String _query = "UPDATE DeviceInfo SET password = ? WHERE deviceId LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateDeviceAlarmPic = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // SET comes before WHERE, so the new path is placeholder 1 and the deviceId
                // placeholder 2, the reverse of updateDeviceAlarmPic's parameter order.
                final String _query = "UPDATE DeviceInfo SET localDeviceAlarmPic = ? WHERE deviceId LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateChannelAlarmPic = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // channel is compared with LIKE, so both sides are compared as text. Channel 1
                // matches a stored 1 but not 10, because the pattern has no wildcard.
                final String _query = "UPDATE ChannelInfo SET localDeviceAlarmPic = ? WHERE deviceId LIKE ? AND channel LIKE ?";
                return _query;
            }
        };
        this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Deletes every DeviceInfo row with no WHERE clause. Channels and capabilities
                // stay, so they can outlive their devices.
                final String _query = "DELETE FROM DeviceInfo";
                return _query;
            }
        };
        this.__preparedStmtOfClearAllChannel = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Deletes every ChannelInfo row regardless of user.
                final String _query = "DELETE FROM ChannelInfo";
                return _query;
            }
        };
        this.__preparedStmtOfClearAllChannel_1 = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Uses = rather than LIKE, so only an exact userId match is removed. A null
                // argument deletes nothing, since NULL = NULL is not true in SQL.
                final String _query = "DELETE FROM ChannelInfo WHERE userId = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllDeviceCapability = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Deletes every DeviceCapability row.
                final String _query = "DELETE FROM DeviceCapability";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAllChannelCapability = new SharedSQLiteStatement(__db) {
            @NonNull
            @Override
            public String createQuery() {
                // Deletes every ChannelCapability row.
                final String _query = "DELETE FROM ChannelCapability";
                return _query;
            }
        };
    }

    // Writes the whole list in one transaction, so either every row is stored or, if any insert
    // throws, none are. An empty list still opens and commits an empty transaction.
    @Override
    public void insertAll(final List<DeviceInfo> deviceInfoList) {
        // Room's guard against calling this blocking method from a coroutine context inherited
        // from a suspending transaction. It throws rather than let the call wait on that
        // transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element goes through the same compiled statement, one execute per DeviceInfo.
            __insertionAdapterOfDeviceInfo.insert(deviceInfoList);
            // Reached only when every insert returned normally. An exception skips this line, and
            // endTransaction then rolls the batch back.
            __db.setTransactionSuccessful();
        } finally {
            // Runs on every path, so the transaction is always closed. It commits if marked
            // successful and otherwise rolls back.
            __db.endTransaction();
        }
    }

    // Single-row form of insertAll with the same commit rule. If the caller already holds a
    // transaction on this thread, this one nests inside it, and the row commits only when the
    // outer transaction does.
    @Override
    public void insert(final DeviceInfo deviceInfo) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // OR REPLACE means inserting a DeviceInfo that collides on a key replaces the stored
            // row.
            __insertionAdapterOfDeviceInfo.insert(deviceInfo);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Writes all given ChannelInfo rows atomically. Rows that collide on a key replace their
    // stored versions through OR REPLACE.
    @Override
    public void insertAllChannel(final List<ChannelInfo> deviceInfoList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Uses the channel adapter even though the parameter is named deviceInfoList; the
            // elements are ChannelInfo.
            __insertionAdapterOfChannelInfo.insert(deviceInfoList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Writes one ChannelInfo inside its own transaction, with the same commit-or-rollback rule as
    // the list form.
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

    // Writes one DeviceCapability inside its own transaction. A second capability for the same key
    // replaces the first under OR REPLACE.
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

    // Writes all ChannelCapability rows of the list in one transaction, so a failure partway
    // leaves none of them stored.
    @Override
    public void insertChannelCapability(final List<ChannelCapability> channelCapabilityList) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element is bound through the six-column order of the channel capability
            // adapter.
            __insertionAdapterOfChannelCapability.insert(channelCapabilityList);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Single ChannelCapability form of the list overload above, with the same transaction
    // handling.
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

    // Sets the password of matching DeviceInfo rows. It returns nothing, so the caller cannot tell
    // whether any row matched the LIKE test.
    @Override
    public void changeBindDevicePassword(final String deviceId, final String password) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement, or a fresh one if another call holds
        // it. The release in finally returns it, so it must not be used after this method ends.
        final SupportSQLiteStatement _stmt = __preparedStmtOfChangeBindDevicePassword.acquire();
        int _argIndex = 1;
        // A null password is bound as SQL NULL, which clears the column rather than skipping the
        // update.
        if (password == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, password);
        }
        // The deviceId goes to placeholder 2 because it sits in the WHERE clause, after the SET
        // value.
        _argIndex = 2;
        if (deviceId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, deviceId);
        }
        // Bindings are set before the transaction begins. They belong to the statement, so their
        // order relative to beginTransaction does not matter.
        __db.beginTransaction();
        try {
            // The affected-row count is discarded here, unlike in clearAll.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released only after endTransaction, so the statement is not handed to another caller
            // while its update may still roll back.
            __preparedStmtOfChangeBindDevicePassword.release(_stmt);
        }
    }

    // Writes a new localDeviceAlarmPic to every DeviceInfo row whose deviceId matches by LIKE.
    // deviceAlarmPic is not touched.
    @Override
    public void updateDeviceAlarmPic(final String deviceId, final String localAlarmPic) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceAlarmPic.acquire();
        int _argIndex = 1;
        // A null path is bound as NULL and clears the stored local picture.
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

    // Writes localDeviceAlarmPic on ChannelInfo rows matching both the device and the channel
    // number. No result is reported.
    @Override
    public void updateChannelAlarmPic(final String deviceId, final int channel,
            final String localAlarmPic) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateChannelAlarmPic.acquire();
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
        // channel is a primitive int, so it has no null branch and is always bound as a long.
        _argIndex = 3;
        _stmt.bindLong(_argIndex, channel);
        // Like the other writers, the update runs in its own transaction, which nests inside any
        // transaction the caller holds on this thread.
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdateChannelAlarmPic.release(_stmt);
        }
    }

    // Empties DeviceInfo and returns the number of rows executeUpdateDelete reports, for example 3
    // for a table holding three devices and 0 when it was already empty.
    @Override
    public int clearAll() {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction and released after it ends, the same
        // order as every other shared-statement method here.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAll.acquire();
        __db.beginTransaction();
        try {
            // The count is captured inside try and returned after finally has ended the
            // transaction and released the statement. If the delete throws, no count is returned
            // and the transaction rolls back.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAll.release(_stmt);
        }
    }

    // Empties ChannelInfo for all users and returns how many rows were removed.
    @Override
    public int clearAllChannel() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllChannel.acquire();
        __db.beginTransaction();
        try {
            // The count is the number of ChannelInfo rows deleted, zero when the table was empty.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAllChannel.release(_stmt);
        }
    }

    // Removes only the channels whose userId equals the argument exactly and returns the count. A
    // null userId removes nothing and returns 0.
    @Override
    public int clearAllChannel(final String userId) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllChannel_1.acquire();
        int _argIndex = 1;
        // Null is bound as SQL NULL, and = NULL never holds, so no row is deleted in that case.
        if (userId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, userId);
        }
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearAllChannel_1.release(_stmt);
        }
    }

    // Empties DeviceCapability. The row count is discarded.
    @Override
    public void deleteAllDeviceCapability() {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDeviceCapability.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllDeviceCapability.release(_stmt);
        }
    }

    // Empties ChannelCapability. The row count is discarded.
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

    // Returns one ChannelInfo for the device and channel, or null when nothing matches. It reads
    // on the calling thread without a transaction and releases its pooled query before returning.
    @Override
    public ChannelInfo queryDeviceChannelInfo(final String deviceId, final int channel) {
        // channel comes before deviceId in the WHERE clause, so placeholder 1 is the channel and 2
        // the deviceId, the reverse of the parameter order.
        final String _sql = "SELECT * FROM ChannelInfo WHERE channel LIKE ? AND deviceId LIKE ?";
        // The 2 is the number of bind slots. The pooled query must have at least as many slots as
        // the SQL has placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The int channel is bound as a long and compared with LIKE as text; channel 2 matches a
        // stored 2 but not 12.
        _statement.bindLong(_argIndex, channel);
        _argIndex = 2;
        if (deviceId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, deviceId);
        }
        // The guard runs after binding but before the query touches the database.
        __db.assertNotSuspendingTransaction();
        // false here: this cursor is read once, from its first row. Only queries that walk their
        // cursor twice pass true.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws when a column is absent, so a schema that lacks one
            // fails here rather than returning wrong data.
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
            // Only the first row is used. With no ORDER BY, which of several LIKE matches comes
            // first is up to SQLite.
            if(_cursor.moveToFirst()) {
                // Fields and setters are filled in the same split as the channel adapter's bind:
                // deviceId, channelName, channel and favorite directly, the rest through setters.
                _result = new ChannelInfo();
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _result.deviceId = null;
                } else {
                    _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                // cateId is read with getLong, so a stored NULL arrives as 0 rather than null.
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
                // No row gives null, not an empty ChannelInfo, so callers must check before use.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed first, then the pooled query is released, so the query is
            // reused only after nothing reads from it.
            _cursor.close();
            _statement.release();
        }
    }


  // Loads the DeviceInfo matching both userId and deviceId by LIKE, without its channels. It
  // returns null when nothing matches, which includes either argument being null, since LIKE
  // against NULL never holds.
  @Override
  public DeviceInfo queryBindDevice(String userId, String deviceId) {
    // Both filters use LIKE, so either argument can act as a pattern if it contains % or _.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // No transaction: a single SELECT over one table needs no consistency with another read.
    __db.assertNotSuspendingTransaction();
    // Single pass over the cursor, hence false.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
      final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
      final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
      final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
      final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
      final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
      final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
      final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
      final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
      final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
      final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
      final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
      final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
      final DeviceInfo _result;
      // moveToFirst fails on an empty result and leads to the null branch. Otherwise the first
      // matching row fills a new DeviceInfo.
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo();
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        // Each column goes into a temporary and then a setter. Text columns keep null, while
        // numeric columns read through getLong or getInt take 0 for NULL.
        _result.setDeviceId(_tmpDeviceId);
        final long _tmpCateId;
        _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
        _result.setCateId(_tmpCateId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _result.setDeviceName(_tmpDeviceName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpOrderNum;
        if (_cursor.isNull(_cursorIndexOfOrderNum)) {
          _tmpOrderNum = null;
        } else {
          _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
        }
        _result.setOrderNum(_tmpOrderNum);
        final String _tmpLocalUser;
        if (_cursor.isNull(_cursorIndexOfLocalUser)) {
          _tmpLocalUser = null;
        } else {
          _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
        }
        _result.setLocalUser(_tmpLocalUser);
        final String _tmpDeviceStatus;
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _tmpDeviceStatus = null;
        } else {
          _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        _result.setDeviceStatus(_tmpDeviceStatus);
        final String _tmpDeviceFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
          _tmpDeviceFirmwareVersion = null;
        } else {
          _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
        }
        _result.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
        final String _tmpDeviceP2pVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
          _tmpDeviceP2pVersion = null;
        } else {
          _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
        }
        _result.setDeviceP2pVersion(_tmpDeviceP2pVersion);
        final String _tmpDeviceModel;
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _tmpDeviceModel = null;
        } else {
          _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        _result.setDeviceModel(_tmpDeviceModel);
        final String _tmpCanUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
          _tmpCanUseCloudStorage = null;
        } else {
          _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
        }
        _result.setCanUseCloudStorage(_tmpCanUseCloudStorage);
        final String _tmpUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
          _tmpUseCloudStorage = null;
        } else {
          _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
        }
        _result.setUseCloudStorage(_tmpUseCloudStorage);
        final String _tmpBindStatus;
        if (_cursor.isNull(_cursorIndexOfBindStatus)) {
          _tmpBindStatus = null;
        } else {
          _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
        }
        _result.setBindStatus(_tmpBindStatus);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.setPassword(_tmpPassword);
        final int _tmpCheckEncrypt;
        _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
        _result.setCheckEncrypt(_tmpCheckEncrypt);
        final String _tmpConnectServerIp;
        if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
          _tmpConnectServerIp = null;
        } else {
          _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
        }
        _result.setConnectServerIp(_tmpConnectServerIp);
        final int _tmpDevType;
        _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
        _result.setDevType(_tmpDevType);
        final int _tmpChannelNum;
        _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
        _result.setChannelNum(_tmpChannelNum);
        final int _tmpSupportSelfCloud;
        _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
        _result.setSupportSelfCloud(_tmpSupportSelfCloud);
        final int _tmpSelfCloudStatus;
        _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
        _result.setSelfCloudStatus(_tmpSelfCloudStatus);
        final int _tmpMaxSelfBuyChannel;
        _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
        _result.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
        final String _tmpDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
          _tmpDeviceAlarmPic = null;
        } else {
          _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
        }
        _result.setDeviceAlarmPic(_tmpDeviceAlarmPic);
        final String _tmpLocalDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
          _tmpLocalDeviceAlarmPic = null;
        } else {
          _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
        }
        _result.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
      } else {
        // No row gives null rather than an empty DeviceInfo.
        _result = null;
      }
      return _result;
    } finally {
      // Cursor first, statement second, the same release order as every blocking read.
      _cursor.close();
      _statement.release();
    }
  }

  // Lists every device of the user, ordered by deviceStatus descending, each paired with its
  // ChannelInfo rows. The device rows and their channels are read inside one transaction, so both
  // reflect the same database state.
  @Override
  public List<BindDeviceInfo> queryBindDevice(String userId) {
    // Any Throwable raised in the body, checked or not, is passed unchanged through rethrow$, so
    // the method needs no throws clause.
    try {
      // deviceStatus DESC sorts by the stored values as SQLite compares them. Rows with equal
      // status come in no guaranteed order.
      final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
      // Acquired inside the outer try and released in the inner finally, after the cursor is
      // closed.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
      int _argIndex = 1;
      if (userId == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, userId);
      }
      // Checked before beginTransaction, so a misuse is reported before the database is touched.
      __db.assertNotSuspendingTransaction();
      // Opens the transaction that the device read and the channel read inside the relation loader
      // both run in.
      __db.beginTransaction();
      try {
        // true is passed here and by every other query whose cursor is walked twice. Single-pass
        // reads pass false.
        final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
          // Collect the device ids first so all channel lists are loaded in one pass.
          final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
          // Pass one only creates map keys with empty lists; no DeviceInfo objects are built yet.
          while (_cursor.moveToNext()) {
            // Rows with a NULL deviceId add no key and later receive a fresh empty list.
            if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
              // A repeated id adds no second key. Rows A, B, A give the map {A, B}, and both A
              // rows later share the same list instance.
              if (_collectionChannelInfoList.get(_tmpKey) == null) {
                _collectionChannelInfoList.put(_tmpKey, new ArrayList<ChannelInfo>());
              }
            }
          }
          // Rewinds to before the first row. Without it the second loop's first moveToNext would
          // find no row and the result would be empty.
          _cursor.moveToPosition(-1);
          // Fills each list in the map in place with its ChannelInfo rows. It must run before pass
          // two, which only reads the lists.
          __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
          // Sized from getCount so adding one pair per row never resizes the list.
          final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DeviceInfo _tmpDeviceInfo;
            // The DeviceInfo is null only when all 23 columns are NULL. A row with just a deviceId
            // set still becomes an object with null text fields and zero numbers.
            if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId)
                && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId)
                && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser)
                && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)
                && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel)
                && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage)
                && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword)
                && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp)
                && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum)
                && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus)
                && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic)
                && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpDeviceInfo = null;
            } else {
              // From here the row is mapped column by column in the same order as the single-row
              // queries above.
              _tmpDeviceInfo = new DeviceInfo();
              final String _tmpDeviceId;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpDeviceId = null;
              } else {
                _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
              }
              _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
              final long _tmpCateId;
              _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
              _tmpDeviceInfo.setCateId(_tmpCateId);
              final String _tmpDeviceName;
              if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                _tmpDeviceName = null;
              } else {
                _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
              }
              _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
              final String _tmpUserId;
              if (_cursor.isNull(_cursorIndexOfUserId)) {
                _tmpUserId = null;
              } else {
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
              }
              _tmpDeviceInfo.setUserId(_tmpUserId);
              final String _tmpOrderNum;
              if (_cursor.isNull(_cursorIndexOfOrderNum)) {
                _tmpOrderNum = null;
              } else {
                _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
              }
              _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
              final String _tmpLocalUser;
              if (_cursor.isNull(_cursorIndexOfLocalUser)) {
                _tmpLocalUser = null;
              } else {
                _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
              }
              _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
              final String _tmpDeviceStatus;
              if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
                _tmpDeviceStatus = null;
              } else {
                _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
              }
              _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
              final String _tmpDeviceFirmwareVersion;
              if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
                _tmpDeviceFirmwareVersion = null;
              } else {
                _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
              }
              _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
              final String _tmpDeviceP2pVersion;
              if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
                _tmpDeviceP2pVersion = null;
              } else {
                _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
              }
              _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
              final String _tmpDeviceModel;
              if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                _tmpDeviceModel = null;
              } else {
                _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
              }
              _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
              final String _tmpCanUseCloudStorage;
              if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
                _tmpCanUseCloudStorage = null;
              } else {
                _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
              }
              _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
              final String _tmpUseCloudStorage;
              if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
                _tmpUseCloudStorage = null;
              } else {
                _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
              }
              _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
              final String _tmpBindStatus;
              if (_cursor.isNull(_cursorIndexOfBindStatus)) {
                _tmpBindStatus = null;
              } else {
                _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
              }
              _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
              final String _tmpPassword;
              if (_cursor.isNull(_cursorIndexOfPassword)) {
                _tmpPassword = null;
              } else {
                _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
              }
              _tmpDeviceInfo.setPassword(_tmpPassword);
              final int _tmpCheckEncrypt;
              _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
              _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
              final String _tmpConnectServerIp;
              if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
                _tmpConnectServerIp = null;
              } else {
                _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
              }
              _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
              final int _tmpDevType;
              _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
              _tmpDeviceInfo.setDevType(_tmpDevType);
              final int _tmpChannelNum;
              _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
              _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
              final int _tmpSupportSelfCloud;
              _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
              _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
              final int _tmpSelfCloudStatus;
              _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
              _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
              final int _tmpMaxSelfBuyChannel;
              _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
              _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
              final String _tmpDeviceAlarmPic;
              if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                _tmpDeviceAlarmPic = null;
              } else {
                _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
              }
              _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
              final String _tmpLocalDeviceAlarmPic;
              if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                _tmpLocalDeviceAlarmPic = null;
              } else {
                _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
              }
              _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            }
            // The lookup is keyed by the row's deviceId. A NULL id was never a map key, so it goes
            // to the empty-list branch below.
            ArrayList<ChannelInfo> _tmpChannelInfoList;
            if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpChannelInfoList = _collectionChannelInfoList.get(_cursor.getString(_cursorIndexOfDeviceId));
            } else {
              _tmpChannelInfoList = null;
            }
            // Callers always get a non-null channelInfoList, empty when the device has no
            // channels.
            if (_tmpChannelInfoList == null) {
              _tmpChannelInfoList = new ArrayList<ChannelInfo>();
            }
            // Each row gets its own BindDeviceInfo, even when several rows share a deviceId and
            // therefore a channel list.
            final BindDeviceInfo _item = new BindDeviceInfo();
            _item.deviceInfo = _tmpDeviceInfo;
            _item.channelInfoList = _tmpChannelInfoList;
            _result.add(_item);
          }
          // Nothing was written, but marking success lets endTransaction finish normally instead
          // of rolling back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Cursor and statement are freed before the outer finally ends the transaction.
          _cursor.close();
          _statement.release();
        }
      } finally {
        // Always closes the transaction, including when mapping throws partway through the rows.
        __db.endTransaction();
      }
    } catch (Throwable undeclared$) {
      // The throw keyword tells the compiler control stops here. rethrow$ itself throws the
      // original Throwable before it could return.
      throw rethrow$(undeclared$);
    }
  }

  // Looks a DeviceInfo up by deviceId alone, across all users, with no channels. The first LIKE
  // match is returned; no match gives null.
  @Override
  public DeviceInfo queryBindDevice2(String deviceId) {
    // No userId filter, so a deviceId stored under several users returns whichever row SQLite
    // yields first.
    final String _sql = "SELECT * FROM DeviceInfo WHERE deviceId LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    __db.assertNotSuspendingTransaction();
    // One pass, no transaction, cursor released in finally like the other single-row reads.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
      final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
      final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
      final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
      final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
      final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
      final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
      final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
      final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
      final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
      final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
      final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
      final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
      final DeviceInfo _result;
      if(_cursor.moveToFirst()) {
        _result = new DeviceInfo();
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final long _tmpCateId;
        _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
        _result.setCateId(_tmpCateId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _result.setDeviceName(_tmpDeviceName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _result.setUserId(_tmpUserId);
        final String _tmpOrderNum;
        if (_cursor.isNull(_cursorIndexOfOrderNum)) {
          _tmpOrderNum = null;
        } else {
          _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
        }
        _result.setOrderNum(_tmpOrderNum);
        final String _tmpLocalUser;
        if (_cursor.isNull(_cursorIndexOfLocalUser)) {
          _tmpLocalUser = null;
        } else {
          _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
        }
        _result.setLocalUser(_tmpLocalUser);
        final String _tmpDeviceStatus;
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _tmpDeviceStatus = null;
        } else {
          _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        _result.setDeviceStatus(_tmpDeviceStatus);
        final String _tmpDeviceFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
          _tmpDeviceFirmwareVersion = null;
        } else {
          _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
        }
        _result.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
        final String _tmpDeviceP2pVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
          _tmpDeviceP2pVersion = null;
        } else {
          _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
        }
        _result.setDeviceP2pVersion(_tmpDeviceP2pVersion);
        final String _tmpDeviceModel;
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _tmpDeviceModel = null;
        } else {
          _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        _result.setDeviceModel(_tmpDeviceModel);
        final String _tmpCanUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
          _tmpCanUseCloudStorage = null;
        } else {
          _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
        }
        _result.setCanUseCloudStorage(_tmpCanUseCloudStorage);
        final String _tmpUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
          _tmpUseCloudStorage = null;
        } else {
          _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
        }
        _result.setUseCloudStorage(_tmpUseCloudStorage);
        final String _tmpBindStatus;
        if (_cursor.isNull(_cursorIndexOfBindStatus)) {
          _tmpBindStatus = null;
        } else {
          _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
        }
        _result.setBindStatus(_tmpBindStatus);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _result.setPassword(_tmpPassword);
        final int _tmpCheckEncrypt;
        _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
        _result.setCheckEncrypt(_tmpCheckEncrypt);
        final String _tmpConnectServerIp;
        if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
          _tmpConnectServerIp = null;
        } else {
          _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
        }
        _result.setConnectServerIp(_tmpConnectServerIp);
        final int _tmpDevType;
        _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
        _result.setDevType(_tmpDevType);
        final int _tmpChannelNum;
        _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
        _result.setChannelNum(_tmpChannelNum);
        final int _tmpSupportSelfCloud;
        _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
        _result.setSupportSelfCloud(_tmpSupportSelfCloud);
        final int _tmpSelfCloudStatus;
        _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
        _result.setSelfCloudStatus(_tmpSelfCloudStatus);
        final int _tmpMaxSelfBuyChannel;
        _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
        _result.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
        final String _tmpDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
          _tmpDeviceAlarmPic = null;
        } else {
          _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
        }
        _result.setDeviceAlarmPic(_tmpDeviceAlarmPic);
        final String _tmpLocalDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
          _tmpLocalDeviceAlarmPic = null;
        } else {
          _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
        }
        _result.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
      } else {
        // An empty result gives null, not an empty object.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }


  // LiveData version of queryBindDevice(userId): the same rows, order and pairing, recomputed
  // whenever DeviceInfo or ChannelInfo changes. The argument is bound once here, and every
  // recomputation reuses that bound statement.
  @Override
  public LiveData<List<BindDeviceInfo>> liveDataBindDevice(final String userId) {
    // Same SQL as the blocking list query, so both orderings agree.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The table names decide what triggers a rerun, so a channel edit refreshes the list too. true
    // tells the tracker that the callable opens a transaction, so it is scheduled on the
    // database's transaction executor.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo","DeviceInfo"}, true, new Callable<List<BindDeviceInfo>>() {
      @Override
      public List<BindDeviceInfo> call() throws Exception {
        // Keeps the device read and the channel read of one computation consistent with each
        // other.
        __db.beginTransaction();
        try {
          // true because the cursor is walked twice, as in the blocking form.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
            final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
            final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
            final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
            final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
            final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
            final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
            final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
            final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
            final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
            final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
            final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
            final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
            final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
            final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
            // Collect every device id first so all channels can be loaded in one pass
            final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannels = new ArrayMap<String, ArrayList<ChannelInfo>>();
            // Pass one registers each distinct non-null deviceId once. It uses a get-then-put on a
            // local instead of the nested get in queryBindDevice, with the same effect.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
                ArrayList<ChannelInfo> _tmpChannelsCollection = _collectionChannels.get(_tmpKey);
                if (_tmpChannelsCollection == null) {
                  _tmpChannelsCollection = new ArrayList<ChannelInfo>();
                  _collectionChannels.put(_tmpKey, _tmpChannelsCollection);
                }
              }
            }
            // Rewinds so pass two starts again at row 0.
            _cursor.moveToPosition(-1);
            // After this call the map's lists hold the channels. Pass two only looks them up.
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannels);
            // getCount is the device row count, so the list holds one pair per device row.
            final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BindDeviceInfo _item;
              final DeviceInfo _tmpDeviceInfo;
              // Same all-NULL test as the blocking list: the DeviceInfo is null only when every
              // one of the 23 columns is NULL.
              if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage) && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp) && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum) && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus) && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic) && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                _tmpDeviceInfo = null;
              } else {
                _tmpDeviceInfo = new DeviceInfo();
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                  _tmpDeviceId = null;
                } else {
                  _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
                final long _tmpCateId;
                _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
                _tmpDeviceInfo.setCateId(_tmpCateId);
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                  _tmpDeviceName = null;
                } else {
                  _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                _tmpDeviceInfo.setUserId(_tmpUserId);
                final String _tmpOrderNum;
                if (_cursor.isNull(_cursorIndexOfOrderNum)) {
                  _tmpOrderNum = null;
                } else {
                  _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
                }
                _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
                final String _tmpLocalUser;
                if (_cursor.isNull(_cursorIndexOfLocalUser)) {
                  _tmpLocalUser = null;
                } else {
                  _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
                }
                _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
                final String _tmpDeviceStatus;
                if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
                  _tmpDeviceStatus = null;
                } else {
                  _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                }
                _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
                final String _tmpDeviceFirmwareVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
                  _tmpDeviceFirmwareVersion = null;
                } else {
                  _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
                }
                _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
                final String _tmpDeviceP2pVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
                  _tmpDeviceP2pVersion = null;
                } else {
                  _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
                }
                _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
                final String _tmpDeviceModel;
                if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                  _tmpDeviceModel = null;
                } else {
                  _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
                }
                _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
                final String _tmpCanUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
                  _tmpCanUseCloudStorage = null;
                } else {
                  _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
                }
                _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
                final String _tmpUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
                  _tmpUseCloudStorage = null;
                } else {
                  _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
                }
                _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
                final String _tmpBindStatus;
                if (_cursor.isNull(_cursorIndexOfBindStatus)) {
                  _tmpBindStatus = null;
                } else {
                  _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
                }
                _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
                final String _tmpPassword;
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                  _tmpPassword = null;
                } else {
                  _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                }
                _tmpDeviceInfo.setPassword(_tmpPassword);
                final int _tmpCheckEncrypt;
                _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
                _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
                final String _tmpConnectServerIp;
                if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
                  _tmpConnectServerIp = null;
                } else {
                  _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
                }
                _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
                final int _tmpDevType;
                _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
                _tmpDeviceInfo.setDevType(_tmpDevType);
                final int _tmpChannelNum;
                _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
                _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
                final int _tmpSupportSelfCloud;
                _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
                _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
                final int _tmpSelfCloudStatus;
                _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
                _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
                final int _tmpMaxSelfBuyChannel;
                _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
                _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
                final String _tmpDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                  _tmpDeviceAlarmPic = null;
                } else {
                  _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
                }
                _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
                final String _tmpLocalDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                  _tmpLocalDeviceAlarmPic = null;
                } else {
                  _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
                }
                _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
              }
              // Rows with a NULL deviceId skip the map and fall back to an empty list below.
              final ArrayList<ChannelInfo> _tmpChannelsCollection_1;
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
                _tmpChannelsCollection_1 = _collectionChannels.get(_tmpKey_1);
              } else {
                _tmpChannelsCollection_1 = null;
              }
              // Either the shared list from the map or, for a missing key, a new empty list, so
              // channelInfoList is never null.
              ArrayList<ChannelInfo> _tmpChannels = _tmpChannelsCollection_1;
              if (_tmpChannels == null) {
                _tmpChannels = new ArrayList<ChannelInfo>();
              }
              // A fresh pair object per row on every recomputation, so observers receive new
              // instances each time.
              _item = new BindDeviceInfo();
              _item.deviceInfo = _tmpDeviceInfo;
              _item.channelInfoList = _tmpChannels;
              _result.add(_item);
            }
            // A read-only transaction, marked successful so that ending it commits rather than
            // rolls back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed. The statement stays bound for later recomputations and is
            // released in finalize.
            _cursor.close();
          }
        } finally {
          // Always ends the transaction opened in call, whether mapping succeeded or threw.
          __db.endTransaction();
        }
      }

      // Returns the pooled query when the callable is garbage collected. The timing is up to the
      // collector, so the release can come well after the LiveData is dropped.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Single-pair LiveData for one device of one user. userId matches by LIKE but deviceId by =, so
  // the id must match exactly; a null deviceId always emits null.
  @Override
  public LiveData<BindDeviceInfo> liveDataBindDevice(final String userId, final String deviceId) {
    // Mixing LIKE and = means a % in userId acts as a pattern while any % in deviceId is taken
    // literally.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Reruns on changes to either table, since the pair includes the device's channels.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo","DeviceInfo"}, true, new Callable<BindDeviceInfo>() {
      @Override
      public BindDeviceInfo call() throws Exception {
        __db.beginTransaction();
        try {
          // Walked twice, once for the key and once for the pair, hence true.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
            final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
            final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
            final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
            final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
            final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
            final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
            final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
            final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
            final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
            final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
            final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
            final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
            final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
            final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
            // Collect every device id first so all channels can be loaded in one pass
            final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannels = new ArrayMap<String, ArrayList<ChannelInfo>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
                ArrayList<ChannelInfo> _tmpChannelsCollection = _collectionChannels.get(_tmpKey);
                if (_tmpChannelsCollection == null) {
                  _tmpChannelsCollection = new ArrayList<ChannelInfo>();
                  _collectionChannels.put(_tmpKey, _tmpChannelsCollection);
                }
              }
            }
            // Rewind before the mapping step, as in the list variants.
            _cursor.moveToPosition(-1);
            // Loads channels for every id collected in pass one, even though only the first row
            // becomes the result.
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannels);
            // At most one pair is produced from this cursor.
            final BindDeviceInfo _result;
            // moveToFirst both rewinds and selects the only row used. Further rows, if any, still
            // had their channels loaded but are ignored.
            if(_cursor.moveToFirst()) {
              final BindDeviceInfo _tmpItem;
              final DeviceInfo _tmpDeviceInfo;
              // A first row with all 23 columns NULL gives a pair whose deviceInfo is null but
              // whose channel list is still set.
              if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage) && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp) && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum) && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus) && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic) && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                _tmpDeviceInfo = null;
              } else {
                _tmpDeviceInfo = new DeviceInfo();
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                  _tmpDeviceId = null;
                } else {
                  _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
                final long _tmpCateId;
                _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
                _tmpDeviceInfo.setCateId(_tmpCateId);
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                  _tmpDeviceName = null;
                } else {
                  _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                _tmpDeviceInfo.setUserId(_tmpUserId);
                final String _tmpOrderNum;
                if (_cursor.isNull(_cursorIndexOfOrderNum)) {
                  _tmpOrderNum = null;
                } else {
                  _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
                }
                _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
                final String _tmpLocalUser;
                if (_cursor.isNull(_cursorIndexOfLocalUser)) {
                  _tmpLocalUser = null;
                } else {
                  _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
                }
                _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
                final String _tmpDeviceStatus;
                if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
                  _tmpDeviceStatus = null;
                } else {
                  _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                }
                _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
                final String _tmpDeviceFirmwareVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
                  _tmpDeviceFirmwareVersion = null;
                } else {
                  _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
                }
                _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
                final String _tmpDeviceP2pVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
                  _tmpDeviceP2pVersion = null;
                } else {
                  _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
                }
                _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
                final String _tmpDeviceModel;
                if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                  _tmpDeviceModel = null;
                } else {
                  _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
                }
                _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
                final String _tmpCanUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
                  _tmpCanUseCloudStorage = null;
                } else {
                  _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
                }
                _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
                final String _tmpUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
                  _tmpUseCloudStorage = null;
                } else {
                  _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
                }
                _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
                final String _tmpBindStatus;
                if (_cursor.isNull(_cursorIndexOfBindStatus)) {
                  _tmpBindStatus = null;
                } else {
                  _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
                }
                _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
                final String _tmpPassword;
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                  _tmpPassword = null;
                } else {
                  _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                }
                _tmpDeviceInfo.setPassword(_tmpPassword);
                final int _tmpCheckEncrypt;
                _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
                _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
                final String _tmpConnectServerIp;
                if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
                  _tmpConnectServerIp = null;
                } else {
                  _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
                }
                _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
                final int _tmpDevType;
                _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
                _tmpDeviceInfo.setDevType(_tmpDevType);
                final int _tmpChannelNum;
                _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
                _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
                final int _tmpSupportSelfCloud;
                _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
                _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
                final int _tmpSelfCloudStatus;
                _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
                _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
                final int _tmpMaxSelfBuyChannel;
                _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
                _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
                final String _tmpDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                  _tmpDeviceAlarmPic = null;
                } else {
                  _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
                }
                _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
                final String _tmpLocalDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                  _tmpLocalDeviceAlarmPic = null;
                } else {
                  _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
                }
                _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
              }
              // The channel list comes from the first row's deviceId, or is a new empty list when
              // that id is NULL.
              final ArrayList<ChannelInfo> _tmpChannelsCollection_1;
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
                _tmpChannelsCollection_1 = _collectionChannels.get(_tmpKey_1);
              } else {
                _tmpChannelsCollection_1 = null;
              }
              ArrayList<ChannelInfo> _tmpChannels = _tmpChannelsCollection_1;
              if (_tmpChannels == null) {
                _tmpChannels = new ArrayList<ChannelInfo>();
              }
              _tmpItem = new BindDeviceInfo();
              _tmpItem.deviceInfo = _tmpDeviceInfo;
              _tmpItem.channelInfoList = _tmpChannels;
              _result = _tmpItem;
            } else {
              // No matching row emits null rather than a pair with empty fields.
              _result = null;
            }
            // Marks the read transaction successful on both branches, including the empty one.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }


  // Same pairing as liveDataBindDevice(userId), but devices are ordered by supportSelfCloud
  // descending instead of deviceStatus.
  @Override
  public LiveData<List<BindDeviceInfo>> liveDataBindDevice2(final String userId) {
    // The SQL is passed inline instead of through a local, which makes no difference to the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY supportSelfCloud DESC", 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Watches both tables, so adding or removing a channel also re-emits the list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo",
        "DeviceInfo"}, true, new Callable<List<BindDeviceInfo>>() {
      @Override
      public List<BindDeviceInfo> call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
            final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
            final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
            final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
            final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
            final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
            final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
            final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
            final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
            final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
            final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
            final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
            final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
            final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
            final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
            final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
            final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
            final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
            final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
            final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
            // The same deviceId-to-list map as the other paired queries, filled from pass one
            // below.
            final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
              }
              if (_tmpKey != null) {
                // containsKey does the same job as the get-equals-null tests elsewhere: each
                // distinct non-null id gets exactly one empty list.
                if (!_collectionChannelInfoList.containsKey(_tmpKey)) {
                  _collectionChannelInfoList.put(_tmpKey, new ArrayList<ChannelInfo>());
                }
              }
            }
            // Rewinds before pass two; the loader does not move this cursor.
            _cursor.moveToPosition(-1);
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
            final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              // Here _item holds the DeviceInfo and _item_1 the pair, the reverse of the naming in
              // the other list methods.
              final DeviceInfo _item;
              if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage) && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp) && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum) && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus) && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic) && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                _item = null;
              } else {
                _item = new DeviceInfo();
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                  _tmpDeviceId = null;
                } else {
                  _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _item.setDeviceId(_tmpDeviceId);
                final long _tmpCateId;
                _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
                _item.setCateId(_tmpCateId);
                final String _tmpDeviceName;
                if (_cursor.isNull(_cursorIndexOfDeviceName)) {
                  _tmpDeviceName = null;
                } else {
                  _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
                }
                _item.setDeviceName(_tmpDeviceName);
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                _item.setUserId(_tmpUserId);
                final String _tmpOrderNum;
                if (_cursor.isNull(_cursorIndexOfOrderNum)) {
                  _tmpOrderNum = null;
                } else {
                  _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
                }
                _item.setOrderNum(_tmpOrderNum);
                final String _tmpLocalUser;
                if (_cursor.isNull(_cursorIndexOfLocalUser)) {
                  _tmpLocalUser = null;
                } else {
                  _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
                }
                _item.setLocalUser(_tmpLocalUser);
                final String _tmpDeviceStatus;
                if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
                  _tmpDeviceStatus = null;
                } else {
                  _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
                }
                _item.setDeviceStatus(_tmpDeviceStatus);
                final String _tmpDeviceFirmwareVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
                  _tmpDeviceFirmwareVersion = null;
                } else {
                  _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
                }
                _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
                final String _tmpDeviceP2pVersion;
                if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
                  _tmpDeviceP2pVersion = null;
                } else {
                  _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
                }
                _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
                final String _tmpDeviceModel;
                if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
                  _tmpDeviceModel = null;
                } else {
                  _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
                }
                _item.setDeviceModel(_tmpDeviceModel);
                final String _tmpCanUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
                  _tmpCanUseCloudStorage = null;
                } else {
                  _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
                }
                _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
                final String _tmpUseCloudStorage;
                if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
                  _tmpUseCloudStorage = null;
                } else {
                  _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
                }
                _item.setUseCloudStorage(_tmpUseCloudStorage);
                final String _tmpBindStatus;
                if (_cursor.isNull(_cursorIndexOfBindStatus)) {
                  _tmpBindStatus = null;
                } else {
                  _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
                }
                _item.setBindStatus(_tmpBindStatus);
                final String _tmpPassword;
                if (_cursor.isNull(_cursorIndexOfPassword)) {
                  _tmpPassword = null;
                } else {
                  _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
                }
                _item.setPassword(_tmpPassword);
                final int _tmpCheckEncrypt;
                _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
                _item.setCheckEncrypt(_tmpCheckEncrypt);
                final String _tmpConnectServerIp;
                if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
                  _tmpConnectServerIp = null;
                } else {
                  _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
                }
                _item.setConnectServerIp(_tmpConnectServerIp);
                final int _tmpDevType;
                _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
                _item.setDevType(_tmpDevType);
                final int _tmpChannelNum;
                _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
                _item.setChannelNum(_tmpChannelNum);
                final int _tmpSupportSelfCloud;
                _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
                _item.setSupportSelfCloud(_tmpSupportSelfCloud);
                final int _tmpSelfCloudStatus;
                _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
                _item.setSelfCloudStatus(_tmpSelfCloudStatus);
                final int _tmpMaxSelfBuyChannel;
                _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
                _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
                final String _tmpDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
                  _tmpDeviceAlarmPic = null;
                } else {
                  _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
                }
                _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
                final String _tmpLocalDeviceAlarmPic;
                if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
                  _tmpLocalDeviceAlarmPic = null;
                } else {
                  _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
                }
                _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
              }
              // The key is read again from the row instead of reused from pass one, because pass
              // one kept no per-row state.
              ArrayList<ChannelInfo> _tmpChannelInfoList;
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
              }
              if (_tmpKey_1 != null) {
                _tmpChannelInfoList = _collectionChannelInfoList.get(_tmpKey_1);
              } else {
                _tmpChannelInfoList = null;
              }
              // A device with no stored channels still gets a non-null, empty list.
              if (_tmpChannelInfoList == null) {
                _tmpChannelInfoList = new ArrayList<ChannelInfo>();
              }
              final BindDeviceInfo _item_1;
              _item_1 = new BindDeviceInfo();
              _item_1.deviceInfo = _item;
              _item_1.channelInfoList = _tmpChannelInfoList;
              _result.add(_item_1);
            }
            // Commit of a read-only transaction. The result list is complete at this point.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of liveDataBindDevice(userId, deviceId): one pair or null, read inside a
  // transaction so the device and its channels match. It has no catch-and-rethrow wrapper, unlike
  // queryBindDevice(userId).
  @Override
  public BindDeviceInfo queryBindDeviceItem(final String userId, final String deviceId) {
    // userId by LIKE, deviceId by =, exactly as in the LiveData version.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId = ?", 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The guard runs before beginTransaction, as in the other blocking transactional reads.
    __db.assertNotSuspendingTransaction();
    // The transaction covers both the DeviceInfo read and the ChannelInfo read in the loader.
    __db.beginTransaction();
    try {
      // true because pass one and the mapping step both walk the cursor.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
        final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
        final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
        final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
        final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
        final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
        final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
        final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
        final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
        final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
        final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
        final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
        final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
        final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
        final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
        final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
        final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
        final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
        final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
        final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
        final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
        // Collects keys from every matching row, although only the first row is mapped.
        final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
        while (_cursor.moveToNext()) {
          final String _tmpKey;
          if (_cursor.isNull(_cursorIndexOfDeviceId)) {
            _tmpKey = null;
          } else {
            _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
          }
          if (_tmpKey != null) {
            if (!_collectionChannelInfoList.containsKey(_tmpKey)) {
              _collectionChannelInfoList.put(_tmpKey, new ArrayList<ChannelInfo>());
            }
          }
        }
        _cursor.moveToPosition(-1);
        // Fills the lists for all collected ids before the first row is read.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        final BindDeviceInfo _result;
        // Only the first row is used. With deviceId matched by =, more than one row can appear
        // only if several match the userId pattern.
        if (_cursor.moveToFirst()) {
          final DeviceInfo _item;
          // All-NULL test: deviceInfo becomes null only if every column of the first row is NULL.
          if (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfCateId) && _cursor.isNull(_cursorIndexOfDeviceName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfOrderNum) && _cursor.isNull(_cursorIndexOfLocalUser) && _cursor.isNull(_cursorIndexOfDeviceStatus) && _cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && _cursor.isNull(_cursorIndexOfDeviceP2pVersion) && _cursor.isNull(_cursorIndexOfDeviceModel) && _cursor.isNull(_cursorIndexOfCanUseCloudStorage) && _cursor.isNull(_cursorIndexOfUseCloudStorage) && _cursor.isNull(_cursorIndexOfBindStatus) && _cursor.isNull(_cursorIndexOfPassword) && _cursor.isNull(_cursorIndexOfCheckEncrypt) && _cursor.isNull(_cursorIndexOfConnectServerIp) && _cursor.isNull(_cursorIndexOfDevType) && _cursor.isNull(_cursorIndexOfChannelNum) && _cursor.isNull(_cursorIndexOfSupportSelfCloud) && _cursor.isNull(_cursorIndexOfSelfCloudStatus) && _cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && _cursor.isNull(_cursorIndexOfDeviceAlarmPic) && _cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
            _item = null;
          } else {
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (_cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (_cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (_cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          }
          ArrayList<ChannelInfo> _tmpChannelInfoList;
          final String _tmpKey_1;
          if (_cursor.isNull(_cursorIndexOfDeviceId)) {
            _tmpKey_1 = null;
          } else {
            _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
          }
          if (_tmpKey_1 != null) {
            _tmpChannelInfoList = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoList = null;
          }
          // A NULL deviceId or an id with no channels both end with an empty list here.
          if (_tmpChannelInfoList == null) {
            _tmpChannelInfoList = new ArrayList<ChannelInfo>();
          }
          // The pair is built only on the non-empty branch. An empty result returns null below.
          _result = new BindDeviceInfo();
          _result.deviceInfo = _item;
          _result.channelInfoList = _tmpChannelInfoList;
        } else {
          _result = null;
        }
        // Marked successful whether or not a row was found.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The statement is released right after the cursor, inside the transaction, unlike the
        // LiveData forms, which keep it.
        _statement.release();
      }
    } finally {
      // The outer finally closes the transaction even if cursor cleanup throws.
      __db.endTransaction();
    }
  }


  // Emits the matching DeviceInfo alone, without channels, or null. It watches only DeviceInfo, so
  // channel edits do not trigger it.
  @Override
  public LiveData<DeviceInfo> liveDataDeviceInfo(final String userId, final String deviceId) {
    // userId by LIKE and deviceId by =, the same filter as the paired single-device queries.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // false because the callable opens no transaction; a single SELECT over one table is enough.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceInfo"}, false, new Callable<DeviceInfo>() {
      @Override
      public DeviceInfo call() throws Exception {
        // Runs on the tracker's executor with no assertNotSuspendingTransaction guard, since call
        // is not reached from caller code directly.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
          final DeviceInfo _result;
          // First row or null, like the blocking single-row reads.
          if(_cursor.moveToFirst()) {
            _result = new DeviceInfo();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
            _result.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _result.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _result.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (_cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
            }
            _result.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (_cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
            }
            _result.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _result.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _result.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _result.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            _result.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _result.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _result.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (_cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
            }
            _result.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _result.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
            _result.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _result.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
            _result.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _result.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _result.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _result.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _result.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _result.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _result.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement stays bound for the next rerun.
          _cursor.close();
        }
      }

      // Releases the pooled query once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData list of the user's devices without channels, ordered by deviceStatus descending. It
  // watches DeviceInfo only.
  @Override
  public LiveData<List<DeviceInfo>> liveDataDeviceList(final String userId) {
    // Same SQL as queryDeviceList and the paged device list, so all three order alike.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Single table and no transaction, hence false.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceInfo"}, false, new Callable<List<DeviceInfo>>() {
      @Override
      public List<DeviceInfo> call() throws Exception {
        // One pass over the cursor, so false is passed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
          // Empty result gives an empty list, never null.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
          // Every row becomes a DeviceInfo. This mapping has no all-NULL test, unlike the paired
          // queries.
          while(_cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (_cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (_cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (_cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (_cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (_cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            _result.add(_item);
          }
          // Returned while the cursor is still open. The finally below closes it afterwards.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the statement kept for reruns, at whatever time the collector finalizes the
        // callable.
        _statement.release();
      }
    });
  }

  // Blocking list of the user's devices without channels, ordered by deviceStatus descending. It
  // returns an empty list, never null, when nothing matches.
  @Override
  public List<DeviceInfo> queryDeviceList(final String userId) {
    // Same text as liveDataDeviceList, so a snapshot from here and an emission from there order
    // rows the same way.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // No transaction: one SELECT over one table.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(_cursor, "cateId");
      final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(_cursor, "orderNum");
      final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(_cursor, "localUser");
      final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceStatus");
      final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceFirmwareVersion");
      final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceP2pVersion");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "canUseCloudStorage");
      final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(_cursor, "useCloudStorage");
      final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "bindStatus");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(_cursor, "checkEncrypt");
      final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(_cursor, "connectServerIp");
      final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(_cursor, "devType");
      final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(_cursor, "channelNum");
      final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "supportSelfCloud");
      final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "selfCloudStatus");
      final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "maxSelfBuyChannel");
      final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceAlarmPic");
      final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(_cursor, "localDeviceAlarmPic");
      // Capacity taken from the row count, so the list never resizes.
      final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceInfo _item;
        _item = new DeviceInfo();
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _item.setDeviceId(_tmpDeviceId);
        final long _tmpCateId;
        _tmpCateId = _cursor.getLong(_cursorIndexOfCateId);
        _item.setCateId(_tmpCateId);
        final String _tmpDeviceName;
        if (_cursor.isNull(_cursorIndexOfDeviceName)) {
          _tmpDeviceName = null;
        } else {
          _tmpDeviceName = _cursor.getString(_cursorIndexOfDeviceName);
        }
        _item.setDeviceName(_tmpDeviceName);
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        _item.setUserId(_tmpUserId);
        final String _tmpOrderNum;
        if (_cursor.isNull(_cursorIndexOfOrderNum)) {
          _tmpOrderNum = null;
        } else {
          _tmpOrderNum = _cursor.getString(_cursorIndexOfOrderNum);
        }
        _item.setOrderNum(_tmpOrderNum);
        final String _tmpLocalUser;
        if (_cursor.isNull(_cursorIndexOfLocalUser)) {
          _tmpLocalUser = null;
        } else {
          _tmpLocalUser = _cursor.getString(_cursorIndexOfLocalUser);
        }
        _item.setLocalUser(_tmpLocalUser);
        final String _tmpDeviceStatus;
        if (_cursor.isNull(_cursorIndexOfDeviceStatus)) {
          _tmpDeviceStatus = null;
        } else {
          _tmpDeviceStatus = _cursor.getString(_cursorIndexOfDeviceStatus);
        }
        _item.setDeviceStatus(_tmpDeviceStatus);
        final String _tmpDeviceFirmwareVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
          _tmpDeviceFirmwareVersion = null;
        } else {
          _tmpDeviceFirmwareVersion = _cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
        }
        _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
        final String _tmpDeviceP2pVersion;
        if (_cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
          _tmpDeviceP2pVersion = null;
        } else {
          _tmpDeviceP2pVersion = _cursor.getString(_cursorIndexOfDeviceP2pVersion);
        }
        _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
        final String _tmpDeviceModel;
        if (_cursor.isNull(_cursorIndexOfDeviceModel)) {
          _tmpDeviceModel = null;
        } else {
          _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        }
        _item.setDeviceModel(_tmpDeviceModel);
        final String _tmpCanUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
          _tmpCanUseCloudStorage = null;
        } else {
          _tmpCanUseCloudStorage = _cursor.getString(_cursorIndexOfCanUseCloudStorage);
        }
        _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
        final String _tmpUseCloudStorage;
        if (_cursor.isNull(_cursorIndexOfUseCloudStorage)) {
          _tmpUseCloudStorage = null;
        } else {
          _tmpUseCloudStorage = _cursor.getString(_cursorIndexOfUseCloudStorage);
        }
        _item.setUseCloudStorage(_tmpUseCloudStorage);
        final String _tmpBindStatus;
        if (_cursor.isNull(_cursorIndexOfBindStatus)) {
          _tmpBindStatus = null;
        } else {
          _tmpBindStatus = _cursor.getString(_cursorIndexOfBindStatus);
        }
        _item.setBindStatus(_tmpBindStatus);
        final String _tmpPassword;
        if (_cursor.isNull(_cursorIndexOfPassword)) {
          _tmpPassword = null;
        } else {
          _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        }
        _item.setPassword(_tmpPassword);
        final int _tmpCheckEncrypt;
        _tmpCheckEncrypt = _cursor.getInt(_cursorIndexOfCheckEncrypt);
        _item.setCheckEncrypt(_tmpCheckEncrypt);
        final String _tmpConnectServerIp;
        if (_cursor.isNull(_cursorIndexOfConnectServerIp)) {
          _tmpConnectServerIp = null;
        } else {
          _tmpConnectServerIp = _cursor.getString(_cursorIndexOfConnectServerIp);
        }
        _item.setConnectServerIp(_tmpConnectServerIp);
        final int _tmpDevType;
        _tmpDevType = _cursor.getInt(_cursorIndexOfDevType);
        _item.setDevType(_tmpDevType);
        final int _tmpChannelNum;
        _tmpChannelNum = _cursor.getInt(_cursorIndexOfChannelNum);
        _item.setChannelNum(_tmpChannelNum);
        final int _tmpSupportSelfCloud;
        _tmpSupportSelfCloud = _cursor.getInt(_cursorIndexOfSupportSelfCloud);
        _item.setSupportSelfCloud(_tmpSupportSelfCloud);
        final int _tmpSelfCloudStatus;
        _tmpSelfCloudStatus = _cursor.getInt(_cursorIndexOfSelfCloudStatus);
        _item.setSelfCloudStatus(_tmpSelfCloudStatus);
        final int _tmpMaxSelfBuyChannel;
        _tmpMaxSelfBuyChannel = _cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
        _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
        final String _tmpDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
          _tmpDeviceAlarmPic = null;
        } else {
          _tmpDeviceAlarmPic = _cursor.getString(_cursorIndexOfDeviceAlarmPic);
        }
        _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
        final String _tmpLocalDeviceAlarmPic;
        if (_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
          _tmpLocalDeviceAlarmPic = null;
        } else {
          _tmpLocalDeviceAlarmPic = _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
        }
        _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released in finally, so the pooled query returns even if mapping throws.
      _statement.release();
    }
  }


  // Pages the user's devices in one category, ordered by deviceStatus descending. groupId is bound
  // as a long and compared to cateId with LIKE as text, so 5 matches a stored 5 but neither 15 nor
  // 50.
  @Override
  public PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String userId, long groupId) {
    // cateId LIKE ? with an integer argument works as an exact match, because the bound number
    // contains no wildcard.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND cateId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // The long is bound directly with no null branch. Every call filters by some category.
    _statement.bindLong(_argIndex, groupId);
    // The source watches only DeviceInfo. A write there invalidates it, and the pager then needs a
    // fresh source. This statement is the base query that pages are cut from.
    return new LimitOffsetPagingSource<DeviceInfo>(_statement, __db, "DeviceInfo") {
      // Maps the rows of one page. The loop starts with moveToNext, so it expects the cursor to be
      // before its first row, and it does not close the cursor.
      @Override
      protected List<DeviceInfo> convertRows(Cursor cursor) {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
          // Sized from this page's row count, not the whole result.
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(cursor.getCount());
          // One DeviceInfo per row, with no all-NULL test, the same mapping as queryDeviceList.
          while (cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            _result.add(_item);
          }
          // Returns just this page's devices. Page boundaries and keys are handled by the source
          // itself.
          return _result;
      }
    };
  }

  // Pages all of the user's devices, without a category filter or channels, ordered by
  // deviceStatus descending.
  @Override
  public PagingSource<Integer, DeviceInfo> pagingSourceDeviceInfo(String userId) {
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Invalidated by writes to DeviceInfo only.
    return new LimitOffsetPagingSource<DeviceInfo>(_statement, __db, "DeviceInfo") {
      // Same mapping as the category variant above; any column change must be made in both.
      @Override
      protected List<DeviceInfo> convertRows(Cursor cursor) {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
          final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
          final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
          final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
          final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
          final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
          final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
          final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
          final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
          final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
          final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
          final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
          final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
          final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
          final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
          final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
          final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
          final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
          final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
          final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
          final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
          final List<DeviceInfo> _result = new ArrayList<DeviceInfo>(cursor.getCount());
          while (cursor.moveToNext()) {
            final DeviceInfo _item;
            _item = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _item.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _item.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _item.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _item.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _item.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _item.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _item.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _item.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _item.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _item.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _item.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _item.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _item.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _item.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _item.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _item.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _item.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _item.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _item.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _item.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _item.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _item.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
            _result.add(_item);
          }
          return _result;
      }
    };
  }


  // Pages the user's devices paired with their channels, ordered by deviceStatus descending. Each
  // page is built by the same two-pass scheme as queryBindDevice(userId).
  @Override
  public PagingSource<Integer, BindDeviceInfo> pagingSource(final String userId) {
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Listing ChannelInfo as well as DeviceInfo invalidates the source when a channel changes,
    // since every page carries channel lists.
    return new LimitOffsetPagingSource<BindDeviceInfo>(_statement, __db, "ChannelInfo","DeviceInfo") {
      // Builds the BindDeviceInfo pairs for one page from the cursor the source supplies. Here no
      // transaction is opened, unlike the blocking and LiveData paired queries.
      @Override
      protected List<BindDeviceInfo> convertRows(Cursor cursor) {
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
        final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
        final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
        final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
        final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
        final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
        final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
        final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
        final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
        final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
        final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
        final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
        final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
        final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
        final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
        final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
        final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
        final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
        final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
        final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
        // Collect the device ids first so all their channels are loaded in one batch.
        final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
        while (cursor.moveToNext()) {
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey = cursor.getString(_cursorIndexOfDeviceId);
            ArrayList<ChannelInfo> _tmpChannelInfoListCollection = _collectionChannelInfoList.get(_tmpKey);
            if (_tmpChannelInfoListCollection == null) {
              _tmpChannelInfoListCollection = new ArrayList<ChannelInfo>();
              _collectionChannelInfoList.put(_tmpKey, _tmpChannelInfoListCollection);
            }
          }
        }
        // The cursor is rewound here, inside convertRows, because pass one already moved it past
        // the last row of the page.
        cursor.moveToPosition(-1);
        // Loads channels only for the device ids on this page, so each page issues at least one
        // extra IN query of its own.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        // One pair per row of this page.
        final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(cursor.getCount());
        while (cursor.moveToNext()) {
          final DeviceInfo _tmpDeviceInfo;
          final boolean _tmp;
          // A row whose device columns are all null carries no device.
          _tmp = cursor.isNull(_cursorIndexOfDeviceId) && cursor.isNull(_cursorIndexOfCateId) && cursor.isNull(_cursorIndexOfDeviceName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfOrderNum) && cursor.isNull(_cursorIndexOfLocalUser) && cursor.isNull(_cursorIndexOfDeviceStatus) && cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && cursor.isNull(_cursorIndexOfDeviceP2pVersion) && cursor.isNull(_cursorIndexOfDeviceModel) && cursor.isNull(_cursorIndexOfCanUseCloudStorage) && cursor.isNull(_cursorIndexOfUseCloudStorage) && cursor.isNull(_cursorIndexOfBindStatus) && cursor.isNull(_cursorIndexOfPassword) && cursor.isNull(_cursorIndexOfCheckEncrypt) && cursor.isNull(_cursorIndexOfConnectServerIp) && cursor.isNull(_cursorIndexOfDevType) && cursor.isNull(_cursorIndexOfChannelNum) && cursor.isNull(_cursorIndexOfSupportSelfCloud) && cursor.isNull(_cursorIndexOfSelfCloudStatus) && cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && cursor.isNull(_cursorIndexOfDeviceAlarmPic) && cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic);
          // _tmp holds the all-NULL test so the branch reads plainly. A true value leaves the pair
          // without a DeviceInfo.
          if (_tmp) {
            _tmpDeviceInfo = null;
          } else {
            _tmpDeviceInfo = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _tmpDeviceInfo.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _tmpDeviceInfo.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _tmpDeviceInfo.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _tmpDeviceInfo.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_1;
          // The row's deviceId selects the list filled by the loader. A NULL id gets the fallback
          // below.
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey_1;
            _tmpKey_1 = cursor.getString(_cursorIndexOfDeviceId);
            _tmpChannelInfoListCollection_1 = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoListCollection_1 = null;
          }
          // Either the loader's list or a new empty one, so channelInfoList is never null.
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_2;
          if (_tmpChannelInfoListCollection_1 != null) {
            _tmpChannelInfoListCollection_2 = _tmpChannelInfoListCollection_1;
          } else {
            _tmpChannelInfoListCollection_2 = new ArrayList<ChannelInfo>();
          }
          final BindDeviceInfo _item;
          _item = new BindDeviceInfo();
          _item.deviceInfo = _tmpDeviceInfo;
          _item.channelInfoList = _tmpChannelInfoListCollection_2;
          _result.add(_item);
        }
        // This page's pairs, in cursor order, which follows the deviceStatus DESC ordering of the
        // query.
        return _result;
      }
    };
  }

  // Category-filtered form of pagingSource(userId): the same pairs, limited to devices whose
  // cateId matches groupId.
  @Override
  public PagingSource<Integer, BindDeviceInfo> pagingSource(final String userId, final long groupId) {
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND cateId LIKE ? ORDER BY deviceStatus DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // As in pagingSourceDeviceInfo, the long is matched against cateId through LIKE as text.
    _statement.bindLong(_argIndex, groupId);
    // Invalidated by writes to either table, since each page includes channel lists.
    return new LimitOffsetPagingSource<BindDeviceInfo>(_statement, __db, "ChannelInfo","DeviceInfo") {
      // Same two passes as pagingSource(userId), applied to the category-filtered page.
      @Override
      protected List<BindDeviceInfo> convertRows(Cursor cursor) {
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
        final int _cursorIndexOfDeviceName = CursorUtil.getColumnIndexOrThrow(cursor, "deviceName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
        final int _cursorIndexOfLocalUser = CursorUtil.getColumnIndexOrThrow(cursor, "localUser");
        final int _cursorIndexOfDeviceStatus = CursorUtil.getColumnIndexOrThrow(cursor, "deviceStatus");
        final int _cursorIndexOfDeviceFirmwareVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceFirmwareVersion");
        final int _cursorIndexOfDeviceP2pVersion = CursorUtil.getColumnIndexOrThrow(cursor, "deviceP2pVersion");
        final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(cursor, "deviceModel");
        final int _cursorIndexOfCanUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "canUseCloudStorage");
        final int _cursorIndexOfUseCloudStorage = CursorUtil.getColumnIndexOrThrow(cursor, "useCloudStorage");
        final int _cursorIndexOfBindStatus = CursorUtil.getColumnIndexOrThrow(cursor, "bindStatus");
        final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(cursor, "password");
        final int _cursorIndexOfCheckEncrypt = CursorUtil.getColumnIndexOrThrow(cursor, "checkEncrypt");
        final int _cursorIndexOfConnectServerIp = CursorUtil.getColumnIndexOrThrow(cursor, "connectServerIp");
        final int _cursorIndexOfDevType = CursorUtil.getColumnIndexOrThrow(cursor, "devType");
        final int _cursorIndexOfChannelNum = CursorUtil.getColumnIndexOrThrow(cursor, "channelNum");
        final int _cursorIndexOfSupportSelfCloud = CursorUtil.getColumnIndexOrThrow(cursor, "supportSelfCloud");
        final int _cursorIndexOfSelfCloudStatus = CursorUtil.getColumnIndexOrThrow(cursor, "selfCloudStatus");
        final int _cursorIndexOfMaxSelfBuyChannel = CursorUtil.getColumnIndexOrThrow(cursor, "maxSelfBuyChannel");
        final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
        final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
        // Collect the device ids first so all their channels are loaded in one batch.
        final ArrayMap<String, ArrayList<ChannelInfo>> _collectionChannelInfoList = new ArrayMap<String, ArrayList<ChannelInfo>>();
        while (cursor.moveToNext()) {
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey = cursor.getString(_cursorIndexOfDeviceId);
            ArrayList<ChannelInfo> _tmpChannelInfoListCollection = _collectionChannelInfoList.get(_tmpKey);
            if (_tmpChannelInfoListCollection == null) {
              _tmpChannelInfoListCollection = new ArrayList<ChannelInfo>();
              _collectionChannelInfoList.put(_tmpKey, _tmpChannelInfoListCollection);
            }
          }
        }
        // Rewinds the page cursor before mapping.
        cursor.moveToPosition(-1);
        // Channels for this page's devices only.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(cursor.getCount());
        while (cursor.moveToNext()) {
          final DeviceInfo _tmpDeviceInfo;
          final boolean _tmp;
          // A row whose device columns are all null carries no device.
          _tmp = cursor.isNull(_cursorIndexOfDeviceId) && cursor.isNull(_cursorIndexOfCateId) && cursor.isNull(_cursorIndexOfDeviceName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfOrderNum) && cursor.isNull(_cursorIndexOfLocalUser) && cursor.isNull(_cursorIndexOfDeviceStatus) && cursor.isNull(_cursorIndexOfDeviceFirmwareVersion) && cursor.isNull(_cursorIndexOfDeviceP2pVersion) && cursor.isNull(_cursorIndexOfDeviceModel) && cursor.isNull(_cursorIndexOfCanUseCloudStorage) && cursor.isNull(_cursorIndexOfUseCloudStorage) && cursor.isNull(_cursorIndexOfBindStatus) && cursor.isNull(_cursorIndexOfPassword) && cursor.isNull(_cursorIndexOfCheckEncrypt) && cursor.isNull(_cursorIndexOfConnectServerIp) && cursor.isNull(_cursorIndexOfDevType) && cursor.isNull(_cursorIndexOfChannelNum) && cursor.isNull(_cursorIndexOfSupportSelfCloud) && cursor.isNull(_cursorIndexOfSelfCloudStatus) && cursor.isNull(_cursorIndexOfMaxSelfBuyChannel) && cursor.isNull(_cursorIndexOfDeviceAlarmPic) && cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic);
          // A row with all 23 columns NULL gives a pair with a null deviceInfo.
          if (_tmp) {
            _tmpDeviceInfo = null;
          } else {
            _tmpDeviceInfo = new DeviceInfo();
            final String _tmpDeviceId;
            if (cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = cursor.getString(_cursorIndexOfDeviceId);
            }
            _tmpDeviceInfo.setDeviceId(_tmpDeviceId);
            final long _tmpCateId;
            _tmpCateId = cursor.getLong(_cursorIndexOfCateId);
            _tmpDeviceInfo.setCateId(_tmpCateId);
            final String _tmpDeviceName;
            if (cursor.isNull(_cursorIndexOfDeviceName)) {
              _tmpDeviceName = null;
            } else {
              _tmpDeviceName = cursor.getString(_cursorIndexOfDeviceName);
            }
            _tmpDeviceInfo.setDeviceName(_tmpDeviceName);
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            _tmpDeviceInfo.setUserId(_tmpUserId);
            final String _tmpOrderNum;
            if (cursor.isNull(_cursorIndexOfOrderNum)) {
              _tmpOrderNum = null;
            } else {
              _tmpOrderNum = cursor.getString(_cursorIndexOfOrderNum);
            }
            _tmpDeviceInfo.setOrderNum(_tmpOrderNum);
            final String _tmpLocalUser;
            if (cursor.isNull(_cursorIndexOfLocalUser)) {
              _tmpLocalUser = null;
            } else {
              _tmpLocalUser = cursor.getString(_cursorIndexOfLocalUser);
            }
            _tmpDeviceInfo.setLocalUser(_tmpLocalUser);
            final String _tmpDeviceStatus;
            if (cursor.isNull(_cursorIndexOfDeviceStatus)) {
              _tmpDeviceStatus = null;
            } else {
              _tmpDeviceStatus = cursor.getString(_cursorIndexOfDeviceStatus);
            }
            _tmpDeviceInfo.setDeviceStatus(_tmpDeviceStatus);
            final String _tmpDeviceFirmwareVersion;
            if (cursor.isNull(_cursorIndexOfDeviceFirmwareVersion)) {
              _tmpDeviceFirmwareVersion = null;
            } else {
              _tmpDeviceFirmwareVersion = cursor.getString(_cursorIndexOfDeviceFirmwareVersion);
            }
            _tmpDeviceInfo.setDeviceFirmwareVersion(_tmpDeviceFirmwareVersion);
            final String _tmpDeviceP2pVersion;
            if (cursor.isNull(_cursorIndexOfDeviceP2pVersion)) {
              _tmpDeviceP2pVersion = null;
            } else {
              _tmpDeviceP2pVersion = cursor.getString(_cursorIndexOfDeviceP2pVersion);
            }
            _tmpDeviceInfo.setDeviceP2pVersion(_tmpDeviceP2pVersion);
            final String _tmpDeviceModel;
            if (cursor.isNull(_cursorIndexOfDeviceModel)) {
              _tmpDeviceModel = null;
            } else {
              _tmpDeviceModel = cursor.getString(_cursorIndexOfDeviceModel);
            }
            _tmpDeviceInfo.setDeviceModel(_tmpDeviceModel);
            final String _tmpCanUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfCanUseCloudStorage)) {
              _tmpCanUseCloudStorage = null;
            } else {
              _tmpCanUseCloudStorage = cursor.getString(_cursorIndexOfCanUseCloudStorage);
            }
            _tmpDeviceInfo.setCanUseCloudStorage(_tmpCanUseCloudStorage);
            final String _tmpUseCloudStorage;
            if (cursor.isNull(_cursorIndexOfUseCloudStorage)) {
              _tmpUseCloudStorage = null;
            } else {
              _tmpUseCloudStorage = cursor.getString(_cursorIndexOfUseCloudStorage);
            }
            _tmpDeviceInfo.setUseCloudStorage(_tmpUseCloudStorage);
            final String _tmpBindStatus;
            if (cursor.isNull(_cursorIndexOfBindStatus)) {
              _tmpBindStatus = null;
            } else {
              _tmpBindStatus = cursor.getString(_cursorIndexOfBindStatus);
            }
            _tmpDeviceInfo.setBindStatus(_tmpBindStatus);
            final String _tmpPassword;
            if (cursor.isNull(_cursorIndexOfPassword)) {
              _tmpPassword = null;
            } else {
              _tmpPassword = cursor.getString(_cursorIndexOfPassword);
            }
            _tmpDeviceInfo.setPassword(_tmpPassword);
            final int _tmpCheckEncrypt;
            _tmpCheckEncrypt = cursor.getInt(_cursorIndexOfCheckEncrypt);
            _tmpDeviceInfo.setCheckEncrypt(_tmpCheckEncrypt);
            final String _tmpConnectServerIp;
            if (cursor.isNull(_cursorIndexOfConnectServerIp)) {
              _tmpConnectServerIp = null;
            } else {
              _tmpConnectServerIp = cursor.getString(_cursorIndexOfConnectServerIp);
            }
            _tmpDeviceInfo.setConnectServerIp(_tmpConnectServerIp);
            final int _tmpDevType;
            _tmpDevType = cursor.getInt(_cursorIndexOfDevType);
            _tmpDeviceInfo.setDevType(_tmpDevType);
            final int _tmpChannelNum;
            _tmpChannelNum = cursor.getInt(_cursorIndexOfChannelNum);
            _tmpDeviceInfo.setChannelNum(_tmpChannelNum);
            final int _tmpSupportSelfCloud;
            _tmpSupportSelfCloud = cursor.getInt(_cursorIndexOfSupportSelfCloud);
            _tmpDeviceInfo.setSupportSelfCloud(_tmpSupportSelfCloud);
            final int _tmpSelfCloudStatus;
            _tmpSelfCloudStatus = cursor.getInt(_cursorIndexOfSelfCloudStatus);
            _tmpDeviceInfo.setSelfCloudStatus(_tmpSelfCloudStatus);
            final int _tmpMaxSelfBuyChannel;
            _tmpMaxSelfBuyChannel = cursor.getInt(_cursorIndexOfMaxSelfBuyChannel);
            _tmpDeviceInfo.setMaxSelfBuyChannel(_tmpMaxSelfBuyChannel);
            final String _tmpDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfDeviceAlarmPic)) {
              _tmpDeviceAlarmPic = null;
            } else {
              _tmpDeviceAlarmPic = cursor.getString(_cursorIndexOfDeviceAlarmPic);
            }
            _tmpDeviceInfo.setDeviceAlarmPic(_tmpDeviceAlarmPic);
            final String _tmpLocalDeviceAlarmPic;
            if (cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic)) {
              _tmpLocalDeviceAlarmPic = null;
            } else {
              _tmpLocalDeviceAlarmPic = cursor.getString(_cursorIndexOfLocalDeviceAlarmPic);
            }
            _tmpDeviceInfo.setLocalDeviceAlarmPic(_tmpLocalDeviceAlarmPic);
          }
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_1;
          if (!cursor.isNull(_cursorIndexOfDeviceId)) {
            final String _tmpKey_1;
            _tmpKey_1 = cursor.getString(_cursorIndexOfDeviceId);
            _tmpChannelInfoListCollection_1 = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoListCollection_1 = null;
          }
          // Guarantees a non-null channel list on every pair.
          final ArrayList<ChannelInfo> _tmpChannelInfoListCollection_2;
          if (_tmpChannelInfoListCollection_1 != null) {
            _tmpChannelInfoListCollection_2 = _tmpChannelInfoListCollection_1;
          } else {
            _tmpChannelInfoListCollection_2 = new ArrayList<ChannelInfo>();
          }
          final BindDeviceInfo _item;
          _item = new BindDeviceInfo();
          _item.deviceInfo = _tmpDeviceInfo;
          _item.channelInfoList = _tmpChannelInfoListCollection_2;
          _result.add(_item);
        }
        // This page's pairs, in query order.
        return _result;
      }
    };
  }


  // Pages one device's channels in ascending channel number. deviceId uses =, so a null argument
  // yields a source with no rows.
  @Override
  public PagingSource<Integer, ChannelInfo> pagingSourceChannelInfo(final String deviceId) {
    // = on deviceId here, whereas queryDeviceChannelInfo matches the same column with LIKE.
    final String _sql = "SELECT * FROM ChannelInfo WHERE deviceId = ? ORDER BY channel ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Watches only ChannelInfo, so writes to DeviceInfo do not invalidate it.
    return new LimitOffsetPagingSource<ChannelInfo>(_statement, __db, "ChannelInfo") {
      // Maps one page of ChannelInfo rows, with field and setter use matching the channel
      // adapter's bind.
      @Override
      protected List<ChannelInfo> convertRows(Cursor cursor) {
        final List<ChannelInfo> _result;
        final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(cursor, "deviceId");
        final int _cursorIndexOfCateId = CursorUtil.getColumnIndexOrThrow(cursor, "cateId");
        final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(cursor, "channelName");
        final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(cursor, "channel");
        final int _cursorIndexOfOrderNum = CursorUtil.getColumnIndexOrThrow(cursor, "orderNum");
        final int _cursorIndexOfReplayDataRate = CursorUtil.getColumnIndexOrThrow(cursor, "replayDataRate");
        final int _cursorIndexOfReplayVideoType = CursorUtil.getColumnIndexOrThrow(cursor, "replayVideoType");
        final int _cursorIndexOfChannelStatus = CursorUtil.getColumnIndexOrThrow(cursor, "channelStatus");
        final int _cursorIndexOfUseNewCs = CursorUtil.getColumnIndexOrThrow(cursor, "useNewCs");
        final int _cursorIndexOfDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "deviceAlarmPic");
        final int _cursorIndexOfLocalDeviceAlarmPic = CursorUtil.getColumnIndexOrThrow(cursor, "localDeviceAlarmPic");
        final int _cursorIndexOfFavorite = CursorUtil.getColumnIndexOrThrow(cursor, "favorite");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        // Assigned after the column lookups, sized to this page's rows.
        _result = new ArrayList<ChannelInfo>(cursor.getCount());
        while(cursor.moveToNext()) {
          final ChannelInfo _item;
          _item = new ChannelInfo();
          if (cursor.isNull(_cursorIndexOfDeviceId)) {
            _item.deviceId = null;
          } else {
            _item.deviceId = cursor.getString(_cursorIndexOfDeviceId);
          }
          _item.setCateId(cursor.getLong(_cursorIndexOfCateId));
          if (cursor.isNull(_cursorIndexOfChannelName)) {
            _item.channelName = null;
          } else {
            _item.channelName = cursor.getString(_cursorIndexOfChannelName);
          }
          // channel and favorite are public int fields. A NULL in those columns arrives as 0.
          _item.channel = cursor.getInt(_cursorIndexOfChannel);
          _item.setOrderNum(cursor.getInt(_cursorIndexOfOrderNum));
          _item.setReplayDataRate(cursor.getInt(_cursorIndexOfReplayDataRate));
          _item.setReplayVideoType(cursor.getInt(_cursorIndexOfReplayVideoType));
          // The conditional form keeps a NULL text column as a null String, the same as the
          // if/else form used elsewhere.
          _item.setChannelStatus(cursor.isNull(_cursorIndexOfChannelStatus) ? null : cursor.getString(_cursorIndexOfChannelStatus));
          _item.setUseNewCs(cursor.getInt(_cursorIndexOfUseNewCs));
          _item.setDeviceAlarmPic(cursor.isNull(_cursorIndexOfDeviceAlarmPic) ? null : cursor.getString(_cursorIndexOfDeviceAlarmPic));
          _item.setLocalDeviceAlarmPic(cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic) ? null : cursor.getString(_cursorIndexOfLocalDeviceAlarmPic));
          _item.favorite = cursor.getInt(_cursorIndexOfFavorite);
          _item.setUserId(cursor.isNull(_cursorIndexOfUserId) ? null : cursor.getString(_cursorIndexOfUserId));
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  // LiveData of the single DeviceCapability for a deviceId, or null while none exists. It reruns
  // on any write to DeviceCapability.
  @Override
  public LiveData<DeviceCapability> queryDeviceCapability(final String deviceId) {
    // deviceId uses =, so the capability must match the id exactly.
    final String _sql = "SELECT * FROM DeviceCapability WHERE deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Single table and no transaction in the callable, hence false.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceCapability"}, false, new Callable<DeviceCapability>() {
      @Override
      public DeviceCapability call() throws Exception {
        // One pass over the cursor, hence false.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
          final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final DeviceCapability _result;
          // First row or null. More than one matching row would leave the later ones unread.
          if(_cursor.moveToFirst()) {
            _result = new DeviceCapability();
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
            final int _tmpDeviceIntercomEnable;
            _tmpDeviceIntercomEnable = _cursor.getInt(_cursorIndexOfDeviceIntercomEnable);
            _result.setDeviceIntercomEnable(_tmpDeviceIntercomEnable);
            final int _tmpMpb;
            _tmpMpb = _cursor.getInt(_cursorIndexOfMpb);
            _result.setMpb(_tmpMpb);
            final int _tmpRt;
            _tmpRt = _cursor.getInt(_cursorIndexOfRt);
            _result.setRt(_tmpRt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed; the statement is kept for reruns until finalize.
          _cursor.close();
        }
      }

      // Releases the pooled query when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of queryDeviceCapability: the first matching DeviceCapability or null, read
  // without a transaction.
  @Override
  public DeviceCapability queryDeviceCapability2(final String deviceId) {
    final String _sql = "SELECT * FROM DeviceCapability WHERE deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // Guard against use from a context inherited from a suspending transaction, checked before
    // querying.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
      final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
      final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final DeviceCapability _result;
      // The first row fills a new DeviceCapability. An empty result leads to null.
      if(_cursor.moveToFirst()) {
        _result = new DeviceCapability();
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
        final int _tmpDeviceIntercomEnable;
        _tmpDeviceIntercomEnable = _cursor.getInt(_cursorIndexOfDeviceIntercomEnable);
        _result.setDeviceIntercomEnable(_tmpDeviceIntercomEnable);
        final int _tmpMpb;
        _tmpMpb = _cursor.getInt(_cursorIndexOfMpb);
        _result.setMpb(_tmpMpb);
        final int _tmpRt;
        _tmpRt = _cursor.getInt(_cursorIndexOfRt);
        _result.setRt(_tmpRt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Statement released right after the cursor, since this read does not repeat.
      _statement.release();
    }
  }

  // LiveData of one channel's capability, matched exactly on deviceId and channel. It emits null
  // while no row exists and reruns on writes to ChannelCapability.
  @Override
  public LiveData<ChannelCapability> queryChannelCapability(final String deviceId, final int channel) {
    final String _sql = "SELECT * FROM ChannelCapability WHERE deviceId = ? AND channel = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // channel is bound as a long and compared with =, so 1 matches only a stored 1.
    _statement.bindLong(_argIndex, channel);
    // false because call opens no transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelCapability"}, false, new Callable<ChannelCapability>() {
      @Override
      public ChannelCapability call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChannelIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIntercomEnable");
          final int _cursorIndexOfChannelAlertEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelAlertEnable");
          final int _cursorIndexOfChannelImageConfigEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelImageConfigEnable");
          final int _cursorIndexOfPtzEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "ptzEnable");
          final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final ChannelCapability _result;
          // Columns are read in table order: four flags, then channel, then deviceId.
          if(_cursor.moveToFirst()) {
            _result = new ChannelCapability();
            final int _tmpChannelIntercomEnable;
            _tmpChannelIntercomEnable = _cursor.getInt(_cursorIndexOfChannelIntercomEnable);
            _result.setChannelIntercomEnable(_tmpChannelIntercomEnable);
            final int _tmpChannelAlertEnable;
            _tmpChannelAlertEnable = _cursor.getInt(_cursorIndexOfChannelAlertEnable);
            _result.setChannelAlertEnable(_tmpChannelAlertEnable);
            final int _tmpChannelImageConfigEnable;
            _tmpChannelImageConfigEnable = _cursor.getInt(_cursorIndexOfChannelImageConfigEnable);
            _result.setChannelImageConfigEnable(_tmpChannelImageConfigEnable);
            final int _tmpPtzEnable;
            _tmpPtzEnable = _cursor.getInt(_cursorIndexOfPtzEnable);
            _result.setPtzEnable(_tmpPtzEnable);
            final int _tmpChannel;
            _tmpChannel = _cursor.getInt(_cursorIndexOfChannel);
            _result.setChannel(_tmpChannel);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _result.setDeviceId(_tmpDeviceId);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the statement kept for reruns.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Blocking form of queryChannelCapability: the first exact match or null.
  @Override
  public ChannelCapability queryChannelCapability2(final String deviceId, final int channel) {
    final String _sql = "SELECT * FROM ChannelCapability WHERE deviceId = ? AND channel = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    _argIndex = 2;
    // Both filters use =, so no LIKE pattern rules apply here.
    _statement.bindLong(_argIndex, channel);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfChannelIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelIntercomEnable");
      final int _cursorIndexOfChannelAlertEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelAlertEnable");
      final int _cursorIndexOfChannelImageConfigEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "channelImageConfigEnable");
      final int _cursorIndexOfPtzEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "ptzEnable");
      final int _cursorIndexOfChannel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final ChannelCapability _result;
      // First row or null, like every single-row read here.
      if(_cursor.moveToFirst()) {
        _result = new ChannelCapability();
        final int _tmpChannelIntercomEnable;
        _tmpChannelIntercomEnable = _cursor.getInt(_cursorIndexOfChannelIntercomEnable);
        _result.setChannelIntercomEnable(_tmpChannelIntercomEnable);
        final int _tmpChannelAlertEnable;
        _tmpChannelAlertEnable = _cursor.getInt(_cursorIndexOfChannelAlertEnable);
        _result.setChannelAlertEnable(_tmpChannelAlertEnable);
        final int _tmpChannelImageConfigEnable;
        _tmpChannelImageConfigEnable = _cursor.getInt(_cursorIndexOfChannelImageConfigEnable);
        _result.setChannelImageConfigEnable(_tmpChannelImageConfigEnable);
        final int _tmpPtzEnable;
        _tmpPtzEnable = _cursor.getInt(_cursorIndexOfPtzEnable);
        _result.setPtzEnable(_tmpPtzEnable);
        final int _tmpChannel;
        _tmpChannel = _cursor.getInt(_cursorIndexOfChannel);
        _result.setChannel(_tmpChannel);
        final String _tmpDeviceId;
        if (_cursor.isNull(_cursorIndexOfDeviceId)) {
          _tmpDeviceId = null;
        } else {
          _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
        }
        _result.setDeviceId(_tmpDeviceId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of every DeviceCapability, each paired with its ChannelCapability rows. It reruns
  // when either capability table changes.
  @Override
  public LiveData<List<BindDeviceCapability>> queryBindDeviceCapability() {
    // No WHERE clause: every device's capability is returned.
    final String _sql = "SELECT * FROM DeviceCapability";
    // Zero bind arguments, so acquire returns a pooled query with no slots to fill.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both tables are watched, since each item also carries channel capabilities. true because
    // call opens a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelCapability",
        "DeviceCapability"}, true, new Callable<List<BindDeviceCapability>>() {
      @Override
      public List<BindDeviceCapability> call() throws Exception {
        // Keeps the DeviceCapability read and the ChannelCapability read consistent within one
        // emission.
        __db.beginTransaction();
        try {
          // true because the cursor is walked twice, once for keys and once for items.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
            final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
            final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
            // Map from deviceId to the channel capability list that the relation loader fills.
            final ArrayMap<String, ArrayList<ChannelCapability>> _collectionChannelCapabilityList = new ArrayMap<String, ArrayList<ChannelCapability>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
              }
              if (_tmpKey != null) {
                // Each distinct non-null deviceId is added once, so repeated ids share one list.
                if (_collectionChannelCapabilityList.get(_tmpKey) == null) {
                  _collectionChannelCapabilityList.put(_tmpKey, new ArrayList<ChannelCapability>());
                }
              }
            }
            // Rewinds to before row 0 so the mapping loop sees every row.
            _cursor.moveToPosition(-1);
            // Fills the lists from ChannelCapability before any item is built.
            __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_collectionChannelCapabilityList);
            // One BindDeviceCapability per DeviceCapability row.
            final List<BindDeviceCapability> _result = new ArrayList<BindDeviceCapability>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BindDeviceCapability _item;
              final DeviceCapability _tmpDeviceCapability;
              // The negated test has the same meaning as the all-NULL checks elsewhere: a
              // DeviceCapability is built unless all four columns are NULL.
              if (! (_cursor.isNull(_cursorIndexOfDeviceId) && _cursor.isNull(_cursorIndexOfDeviceIntercomEnable) && _cursor.isNull(_cursorIndexOfMpb) && _cursor.isNull(_cursorIndexOfRt))) {
                _tmpDeviceCapability = new DeviceCapability();
                final String _tmpDeviceId;
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                  _tmpDeviceId = null;
                } else {
                  _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                _tmpDeviceCapability.setDeviceId(_tmpDeviceId);
                final int _tmpDeviceIntercomEnable;
                _tmpDeviceIntercomEnable = _cursor.getInt(_cursorIndexOfDeviceIntercomEnable);
                _tmpDeviceCapability.setDeviceIntercomEnable(_tmpDeviceIntercomEnable);
                final int _tmpMpb;
                _tmpMpb = _cursor.getInt(_cursorIndexOfMpb);
                _tmpDeviceCapability.setMpb(_tmpMpb);
                final int _tmpRt;
                _tmpRt = _cursor.getInt(_cursorIndexOfRt);
                _tmpDeviceCapability.setRt(_tmpRt);
              } else {
                // Only an all-NULL row gives a null deviceCapability.
                _tmpDeviceCapability = null;
              }
              // The row's deviceId, when not NULL, selects the loader's list.
              final ArrayList<ChannelCapability> _tmpChannelCapabilityListCollection;
              final String _tmpKey_1;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpKey_1 = null;
              } else {
                _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
              }
              if (_tmpKey_1 != null) {
                _tmpChannelCapabilityListCollection = _collectionChannelCapabilityList.get(_tmpKey_1);
              } else {
                _tmpChannelCapabilityListCollection = null;
              }
              ArrayList<ChannelCapability> _tmpChannelCapabilityList;
              // A device with no channel capabilities still gets a non-null, empty list.
              if(_tmpChannelCapabilityListCollection != null) {
                _tmpChannelCapabilityList = _tmpChannelCapabilityListCollection;
              } else {
                _tmpChannelCapabilityList = new ArrayList<ChannelCapability>();
              }
              _item = new BindDeviceCapability();
              _item.deviceCapability = _tmpDeviceCapability;
              _item.channelCapabilityList = _tmpChannelCapabilityList;
              _result.add(_item);
            }
            // Read-only transaction marked successful so it ends with a commit.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Releases the zero-argument statement kept for reruns.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns an empty immutable list: no mapping here goes through a type converter. All columns
  // are read and written as plain strings and integers.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Fills each list in the map with the ChannelInfo rows whose deviceId equals that list's key. It
  // changes the lists in place and returns nothing, so callers must have created one list per key
  // beforehand. It runs inside the caller's transaction when the caller has one.
  private void __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(
      final ArrayMap<String, ArrayList<ChannelInfo>> _map) {
    // The keys are the deviceIds collected by the caller. Only they are bound into the IN list.
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map means there is nothing to query, so no SQL is run and an empty IN () list is
    // never built.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys would exceed the bind-parameter limit of one statement, so the map is split
    // into chunks of at most MAX_BIND_PARAMETER_CNT keys. If that limit were 3, seven keys would
    // give calls with 3, 3 and 1.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<ChannelInfo>> _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelInfo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      // _tmpIndex counts keys in the current chunk, and _mapIndex walks the whole map.
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk shares the caller's list objects, so rows added by the recursive call land in
        // the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          // A full chunk is sent through this same method. Its size is at the limit, so that call
          // takes the single-query path below.
          __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_tmpInnerMap);
          // A new map for the next chunk. The one just used still references the filled lists but
          // is no longer needed.
          _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelInfo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk. With the hypothetical limit of 3 and seven keys, this is
      // the one-key call.
      if (_tmpIndex > 0) {
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_tmpInnerMap);
      }
      // Stops here so the single-query code below never runs with an oversized key set.
      return;
    }
    // The IN list is built per call, because the number of placeholders depends on the number of
    // keys.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Columns are named explicitly, so their positions are fixed at 0 to 12 in this order. The
    // index constants below depend on it.
    _stringBuilder.append("SELECT `deviceId`,`cateId`,`channelName`,`channel`,`orderNum`,`replayDataRate`,`replayVideoType`,`channelStatus`,`useNewCs`,`deviceAlarmPic`,`localDeviceAlarmPic`,`favorite`,`userId` FROM `ChannelInfo` WHERE `deviceId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one ? per key, comma-separated, for example ?,?,? for three ids, so the placeholder
    // count equals the argument count given to acquire.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The pooled query has _inputSize slots, matching the placeholders just written.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Binds each key in the key set's iteration order. Callers in this class only add non-null
    // ids, so the null branch is not reached from them.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction is opened here. The caller's transaction, when there is one, also covers this
    // read.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Position of the join column used to find each row's list. The -1 case returns without
      // adding anything.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "deviceId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are possible because the SELECT lists its columns explicitly. Reordering
      // that list requires changing these constants to match.
      final int _cursorIndexOfDeviceId = 0;
      final int _cursorIndexOfCateId = 1;
      final int _cursorIndexOfChannelName = 2;
      final int _cursorIndexOfChannel = 3;
      final int _cursorIndexOfOrderNum = 4;
      final int _cursorIndexOfReplayDataRate = 5;
      final int _cursorIndexOfReplayVideoType = 6;
      final int _cursorIndexOfChannelStatus = 7;
      final int _cursorIndexOfUseNewCs = 8;
      final int _cursorIndexOfDeviceAlarmPic = 9;
      final int _cursorIndexOfLocalDeviceAlarmPic = 10;
      final int _cursorIndexOfFavorite = 11;
      final int _cursorIndexOfUserId = 12;
      // Each ChannelInfo row is appended to the list of its deviceId, in cursor order. No ORDER BY
      // is given, so that order is whatever SQLite returns.
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        // A row with a NULL deviceId cannot belong to any list and is skipped.
        if (_tmpKey != null) {
          final ArrayList<ChannelInfo> _tmpRelation = _map.get(_tmpKey);
          // A row whose id is not a key of this chunk is skipped. With splitting, each chunk only
          // sees rows for its own keys anyway.
          if (_tmpRelation != null) {
            final ChannelInfo _item_1;
            _item_1 = new ChannelInfo();
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _item_1.deviceId = null;
            } else {
              _item_1.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item_1.setCateId(_cursor.getLong(_cursorIndexOfCateId));
            if (_cursor.isNull(_cursorIndexOfChannelName)) {
              _item_1.channelName = null;
            } else {
              _item_1.channelName = _cursor.getString(_cursorIndexOfChannelName);
            }
            _item_1.channel = _cursor.getInt(_cursorIndexOfChannel);
            _item_1.setOrderNum(_cursor.getInt(_cursorIndexOfOrderNum));
            _item_1.setReplayDataRate(_cursor.getInt(_cursorIndexOfReplayDataRate));
            _item_1.setReplayVideoType(_cursor.getInt(_cursorIndexOfReplayVideoType));
            _item_1.setChannelStatus(_cursor.isNull(_cursorIndexOfChannelStatus) ? null : _cursor.getString(_cursorIndexOfChannelStatus));
            _item_1.setUseNewCs(_cursor.getInt(_cursorIndexOfUseNewCs));
            _item_1.setDeviceAlarmPic(_cursor.isNull(_cursorIndexOfDeviceAlarmPic) ? null : _cursor.getString(_cursorIndexOfDeviceAlarmPic));
            _item_1.setLocalDeviceAlarmPic(_cursor.isNull(_cursorIndexOfLocalDeviceAlarmPic) ? null : _cursor.getString(_cursorIndexOfLocalDeviceAlarmPic));
            _item_1.favorite = _cursor.getInt(_cursorIndexOfFavorite);
            _item_1.setUserId(_cursor.isNull(_cursorIndexOfUserId) ? null : _cursor.getString(_cursorIndexOfUserId));
            // Added to the list shared with the caller, which is how the result reaches
            // BindDeviceInfo.channelInfoList.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closes the cursor on every path, including the early return when the key column is absent.
      _cursor.close();
    }
  }

  // ChannelCapability counterpart of the ChannelInfo loader: fills each deviceId's list in place
  // with its channel capabilities. Callers must create the lists first and rewind their own cursor
  // afterwards.
  private void __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(
      final ArrayMap<String, ArrayList<ChannelCapability>> _map) {
    // Keys are the distinct non-null deviceIds gathered by queryBindDeviceCapability.
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Same chunking as the ChannelInfo loader: more keys than one statement can bind are split
    // into chunks of at most MAX_BIND_PARAMETER_CNT, and each chunk recurses.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<ChannelCapability>> _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelCapability>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk reuses the caller's list objects, so results land where the caller expects
        // them.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelCapability>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the remainder chunk, if any, after the loop.
      if (_tmpIndex > 0) {
        __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The explicit column list fixes positions 0 to 5, the same order as the channel capability
    // insert, with deviceId last.
    _stringBuilder.append("SELECT `channelIntercomEnable`,`channelAlertEnable`,`channelImageConfigEnable`,`ptzEnable`,`channel`,`deviceId` FROM `ChannelCapability` WHERE `deviceId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One pooled slot per key, matching the placeholders appended above.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // No transaction of its own. It reads within the transaction opened by
    // queryBindDeviceCapability's callable.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The join column is deviceId, which here sits at position 5 rather than 0.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "deviceId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Hard-coded positions that rely on the SELECT order above.
      final int _cursorIndexOfChannelIntercomEnable = 0;
      final int _cursorIndexOfChannelAlertEnable = 1;
      final int _cursorIndexOfChannelImageConfigEnable = 2;
      final int _cursorIndexOfPtzEnable = 3;
      final int _cursorIndexOfChannel = 4;
      final int _cursorIndexOfDeviceId = 5;
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          // Rows whose deviceId is not in this chunk's map are skipped.
          final ArrayList<ChannelCapability> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ChannelCapability _item_1;
            _item_1 = new ChannelCapability();
            final int _tmpChannelIntercomEnable;
            _tmpChannelIntercomEnable = _cursor.getInt(_cursorIndexOfChannelIntercomEnable);
            _item_1.setChannelIntercomEnable(_tmpChannelIntercomEnable);
            final int _tmpChannelAlertEnable;
            _tmpChannelAlertEnable = _cursor.getInt(_cursorIndexOfChannelAlertEnable);
            _item_1.setChannelAlertEnable(_tmpChannelAlertEnable);
            final int _tmpChannelImageConfigEnable;
            _tmpChannelImageConfigEnable = _cursor.getInt(_cursorIndexOfChannelImageConfigEnable);
            _item_1.setChannelImageConfigEnable(_tmpChannelImageConfigEnable);
            final int _tmpPtzEnable;
            _tmpPtzEnable = _cursor.getInt(_cursorIndexOfPtzEnable);
            _item_1.setPtzEnable(_tmpPtzEnable);
            final int _tmpChannel;
            _tmpChannel = _cursor.getInt(_cursorIndexOfChannel);
            _item_1.setChannel(_tmpChannel);
            final String _tmpDeviceId;
            if (_cursor.isNull(_cursorIndexOfDeviceId)) {
              _tmpDeviceId = null;
            } else {
              _tmpDeviceId = _cursor.getString(_cursorIndexOfDeviceId);
            }
            _item_1.setDeviceId(_tmpDeviceId);
            // The capability is appended to the shared list, in cursor order.
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // Closes the cursor on all paths, including the early return.
      _cursor.close();
    }
  }

  // Lets queryBindDevice(userId) rethrow any Throwable without declaring it. T is inferred as
  // RuntimeException at the call site, so the compiler asks for no throws clause, while the cast
  // is unchecked and changes nothing at runtime.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // Throws the original object unchanged, keeping its type, message and stack trace. The
    // declared RuntimeException return type only lets callers write throw rethrow$(...).
    throw (T) thrown;
  }
}
