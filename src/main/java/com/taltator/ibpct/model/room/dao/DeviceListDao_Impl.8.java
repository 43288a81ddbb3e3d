package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.paging.PagingSource;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.taltator.ibpct.model.room.entity.BindDeviceCapability;
import com.taltator.ibpct.model.room.entity.ChannelCapability;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Room DAO implementation. Each query takes a pooled RoomSQLiteQuery. Blocking methods release it
 * once they finish, while LiveData methods keep it for as long as the LiveData lives.
 */
@SuppressWarnings("unchecked")
public final class DeviceListDao_Impl implements DeviceListDao {
  private final RoomDatabase __db;

  @Override
  public PagingSource<Integer, ChannelInfo> pagingSourceChannelInfo(final String deviceId) {
    final String _sql = "SELECT * FROM ChannelInfo WHERE deviceId = ? ORDER BY channel ASC";
    // A null deviceId is bound as NULL. In SQL, "deviceId = NULL" is never true, so a null id
    // yields no rows.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // The paging source watches the ChannelInfo table and is invalidated when that table changes.
    // ORDER BY channel keeps LIMIT/OFFSET pages in a stable order between loads.
    return new LimitOffsetPagingSource<ChannelInfo>(_statement, __db, "ChannelInfo") {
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
        // The list is sized from the page cursor, which holds one page of rows rather than the
        // whole table.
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
          // Integer columns are read with getInt without a null check. Only the columns checked
          // with isNull keep null.
          _item.channel = cursor.getInt(_cursorIndexOfChannel);
          _item.setOrderNum(cursor.getInt(_cursorIndexOfOrderNum));
          _item.setReplayDataRate(cursor.getInt(_cursorIndexOfReplayDataRate));
          _item.setReplayVideoType(cursor.getInt(_cursorIndexOfReplayVideoType));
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

  @Override
  public LiveData<DeviceCapability> queryDeviceCapability(final String deviceId) {
    final String _sql = "SELECT * FROM DeviceCapability WHERE deviceId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    // call() reruns each time DeviceCapability changes. The flag false means each run reads
    // outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DeviceCapability"}, false, new Callable<DeviceCapability>() {
      @Override
      public DeviceCapability call() throws Exception {
        // The statement is not released here, because every later recompute runs it again.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
          final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
          final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
          final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
          final DeviceCapability _result;
          // Only the first matching row is used. With no match, the LiveData emits null.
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
        }
      }

      // The shared statement goes back to the pool only when the callable is finalized, because it
      // has to outlive every recompute.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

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
    // This is the blocking variant. Room rejects it when called inside a suspending transaction,
    // and the query itself must run off the main thread unless the database allows main-thread
    // queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
      final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
      final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
      final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
      final DeviceCapability _result;
      // Returns null when no row matches. Any rows after the first are ignored.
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
      // Release comes after close and sits in the finally block, so the statement returns to the
      // pool even if reading the row throws.
      _statement.release();
    }
  }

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
    // The channel is bound as a long at index 2, after deviceId. The order must match the order of
    // the placeholders in the SQL.
    _argIndex = 2;
    _statement.bindLong(_argIndex, channel);
    // Only ChannelCapability is watched, because this query reads no other table.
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
          // The first row wins. When no row matches the deviceId and channel pair, the LiveData
          // emits null.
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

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
    _statement.bindLong(_argIndex, channel);
    // This is the blocking variant, with the same thread rules as queryDeviceCapability2.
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

  @Override
  public LiveData<List<BindDeviceCapability>> queryBindDeviceCapability() {
    final String _sql = "SELECT * FROM DeviceCapability";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData watches ChannelCapability as well as DeviceCapability, because each result item
    // also carries channel rows from that table. The flag true makes every recompute run inside a
    // transaction, so the parent rows and their child rows are read from the same snapshot.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelCapability",
        "DeviceCapability"}, true, new Callable<List<BindDeviceCapability>>() {
      @Override
      public List<BindDeviceCapability> call() throws Exception {
        // The transaction lets the device-capability read and the channel-capability read see the
        // same data. It is marked successful only after every item has been built. If any step
        // throws, endTransaction runs in the finally block without that mark.
        __db.beginTransaction();
        try {
          // The same cursor is walked twice: once to collect keys and once to build items. Passing
          // true lets DBUtil copy a large result into memory, so the rewind further down stays
          // valid.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfDeviceIntercomEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceIntercomEnable");
            final int _cursorIndexOfMpb = CursorUtil.getColumnIndexOrThrow(_cursor, "mpb");
            final int _cursorIndexOfRt = CursorUtil.getColumnIndexOrThrow(_cursor, "rt");
            // First pass over the rows. It collects each distinct non-null deviceId as a key with
            // an empty list. A device id that repeats keeps its first list, and rows with a null
            // deviceId get no entry.
            final ArrayMap<String, ArrayList<ChannelCapability>> _collectionChannelCapabilityList = new ArrayMap<String, ArrayList<ChannelCapability>>();
            while (_cursor.moveToNext()) {
              final String _tmpKey;
              if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                _tmpKey = null;
              } else {
                _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
              }
              if (_tmpKey != null) {
                if (_collectionChannelCapabilityList.get(_tmpKey) == null) {
                  _collectionChannelCapabilityList.put(_tmpKey, new ArrayList<ChannelCapability>());
                }
              }
            }
            // Rewinds to before the first row so that the second moveToNext loop starts again at
            // row 0.
            _cursor.moveToPosition(-1);
            // Fills the lists already stored in the map in place. The items built below share
            // those same list objects, so this call must come before the second pass.
            __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_collectionChannelCapabilityList);
            final List<BindDeviceCapability> _result = new ArrayList<BindDeviceCapability>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BindDeviceCapability _item;
              final DeviceCapability _tmpDeviceCapability;
              // The DeviceCapability is left null only when all four of its columns are NULL. One
              // non-null column is enough to build the object.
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
                _tmpDeviceCapability = null;
              }
              final ArrayList<ChannelCapability> _tmpChannelCapabilityListCollection;
              final String _tmpKey_1;
              // The key is read from the row again rather than reused from the first pass, because
              // that pass kept no per-row state.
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
              // channelCapabilityList is never null. Rows whose deviceId is null get a fresh empty
              // list. Ids with no matching channel rows keep the empty list from the first pass.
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
            // Marked successful only on the normal path, just before returning.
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

  /**
   * This DAO uses no type converters, so the list is always empty.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  private void __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(
      final ArrayMap<String, ArrayList<ChannelInfo>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<ChannelInfo>> _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelInfo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelInfo>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `deviceId`,`cateId`,`channelName`,`channel`,`orderNum`,`replayDataRate`,`replayVideoType`,`channelStatus`,`useNewCs`,`deviceAlarmPic`,`localDeviceAlarmPic`,`favorite`,`userId` FROM `ChannelInfo` WHERE `deviceId` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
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
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "deviceId");
      if (_itemKeyIndex == -1) {
        return;
      }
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
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_itemKeyIndex);
        }
        if (_tmpKey != null) {
          final ArrayList<ChannelInfo> _tmpRelation = _map.get(_tmpKey);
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
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  private void __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(
      final ArrayMap<String, ArrayList<ChannelCapability>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // With no keys there is nothing to fetch. Returning here also avoids building an IN clause
    // with no placeholders.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // The IN clause needs one bind argument per key, so a map larger than
    // RoomDatabase.MAX_BIND_PARAMETER_CNT is split into chunks, and each chunk is queried on its
    // own. With a cap of 999 and 2,500 keys, the chunks are 999, 999 and 502.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // check if the size is too big, if so divide;
      ArrayMap<String, ArrayList<ChannelCapability>> _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelCapability>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Chunks share the list objects with the outer map, so results added by the recursive
        // calls appear in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once, then a new map is started. Reusing the old map would
        // query its keys twice.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ChannelCapability>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Flushes the last partial chunk. When the size is an exact multiple of the cap, _tmpIndex
      // is 0 here and no empty query runs.
      if (_tmpIndex > 0) {
        __fetchRelationshipChannelCapabilityAscomVhsIbpctModelRoomEntityChannelCapability(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `channelIntercomEnable`,`channelAlertEnable`,`channelImageConfigEnable`,`ptzEnable`,`channel`,`deviceId` FROM `ChannelCapability` WHERE `deviceId` IN (");
    final int _inputSize = __mapKeySet.size();
    // Appends one "?" per key, so the number of placeholders matches the argument count passed to
    // acquire below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    int _argIndex = 1;
    // Arguments are bound in keySet iteration order, starting at index 1. A null key binds NULL,
    // which matches no row because "deviceId IN (NULL)" never holds.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is looked up by name. If the column is absent, the method returns and every
      // list stays as it was.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "deviceId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indices follow the column order written in the SELECT above. Reordering that
      // column list means renumbering them.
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
        // Rows whose deviceId is null, or is not a key in this chunk, are skipped.
        if (_tmpKey != null) {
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
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
