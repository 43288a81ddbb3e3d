package com.taltator.ibpct.model.room.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Reads DeviceInfo rows together with the ChannelInfo lists keyed by each row's deviceId. Every
 * query makes two passes over the cursor. The first collects the distinct deviceIds, and the
 * second builds the results once the channel lists have been loaded.
 */
@SuppressWarnings("unchecked")
public final class DeviceListDao_Impl implements DeviceListDao {
  private final RoomDatabase __db;

  /**
   * Returns observable BindDeviceInfo rows for userId, with the rows sorted by supportSelfCloud
   * from highest to lowest. Each result pairs one DeviceInfo with its ChannelInfo list.
   */
  @Override
  public LiveData<List<BindDeviceInfo>> liveDataBindDevice2(final String userId) {
    // LIKE treats '%' and '_' in userId as wildcards and, in SQLite, ignores ASCII case by
    // default. For example, "ab_" also matches "ABC". A null userId is bound as NULL, "userId LIKE
    // NULL" is never true, and the list comes back empty. Rows that tie on supportSelfCloud have
    // no defined order.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY supportSelfCloud DESC", 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Both tables are observed because the result includes ChannelInfo data. A change to either
    // table re-runs the callable below, and true runs it inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo",
        "DeviceInfo"}, true, new Callable<List<BindDeviceInfo>>() {
      @Override
      public List<BindDeviceInfo> call() throws Exception {
        // The DeviceInfo rows and the ChannelInfo lists are read inside one transaction, so both
        // come from the same database state.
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
            // The ArrayMap holds one list per distinct deviceId. Duplicate ids share a single
            // entry, and rows with a null deviceId get no entry at all.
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
            // This rewinds to before the first row. Without it the second loop's moveToNext()
            // would return false immediately, and the result would be empty.
            _cursor.moveToPosition(-1);
            // Every list in the map is handed over here, before any BindDeviceInfo is built. The
            // same list objects are attached to results below, so whatever this call puts into
            // them is what callers see.
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
            // The capacity matches the row count, because exactly one BindDeviceInfo is added per
            // row.
            final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final DeviceInfo _item;
              // DeviceInfo is null only when every selected column is NULL. A BindDeviceInfo is
              // still added for that row, with deviceInfo set to null.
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
                // Primitive columns have no null check. A NULL is not kept as null here; the
                // cursor's own conversion decides the number.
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
                // checkEncrypt, devType, channelNum, supportSelfCloud, selfCloudStatus and
                // maxSelfBuyChannel are read as primitives, like cateId, so NULL is not
                // distinguished in them either.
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
              // The deviceId is read again because this row's key must match the key used in the
              // first pass.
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
              // channelInfoList is never null. A row with a null deviceId, or with no entry in the
              // map, gets a new empty list.
              if (_tmpChannelInfoList == null) {
                _tmpChannelInfoList = new ArrayList<ChannelInfo>();
              }
              final BindDeviceInfo _item_1;
              _item_1 = new BindDeviceInfo();
              // deviceInfo may be null (see the all-NULL check above), while channelInfoList is
              // always set.
              _item_1.deviceInfo = _item;
              _item_1.channelInfoList = _tmpChannelInfoList;
              _result.add(_item_1);
            }
            // The transaction is marked successful only after every row has been mapped. An
            // exception skips this line, and the transaction ends without being marked.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed on every path. The statement stays open, since the LiveData
            // reuses it.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The statement is reused every time the LiveData re-queries, so it can only be released
      // once the callable is no longer reachable. Releasing it inside call() would break the next
      // re-query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns one BindDeviceInfo for the given userId and deviceId, or null if no row matches. This
   * is a blocking call that runs on the calling thread.
   */
  @Override
  public BindDeviceInfo queryBindDeviceItem(final String userId, final String deviceId) {
    // "deviceId = ?" with a null deviceId is never true, so a null deviceId returns null. userId
    // goes through LIKE, so wildcards and case rules apply as in liveDataBindDevice2.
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
    // This guards against being called from inside a suspending transaction before the blocking
    // transaction below is started.
    __db.assertNotSuspendingTransaction();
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
        // Keys are collected from every matching row, even though only the first row becomes the
        // result.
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
        // The cursor is rewound after the key pass. moveToFirst() below repositions it again.
        _cursor.moveToPosition(-1);
        // This runs before the first row is mapped, so the attached list already holds what this
        // call put in it.
        __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannelInfoList);
        final BindDeviceInfo _result;
        // When several rows match, only the first is used and the rest are ignored. The order
        // among them is undefined, because there is no ORDER BY.
        if (_cursor.moveToFirst()) {
          final DeviceInfo _item;
          // DeviceInfo is null only when every column is NULL. The result is still a non-null
          // BindDeviceInfo in that case.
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
            // Primitive columns are read without a null check. The cursor's conversion decides
            // what a NULL becomes.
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
          // A null key means no map lookup, and the empty list below is used instead.
          if (_tmpKey_1 != null) {
            _tmpChannelInfoList = _collectionChannelInfoList.get(_tmpKey_1);
          } else {
            _tmpChannelInfoList = null;
          }
          // channelInfoList is never null on a returned result.
          if (_tmpChannelInfoList == null) {
            _tmpChannelInfoList = new ArrayList<ChannelInfo>();
          }
          _result = new BindDeviceInfo();
          _result.deviceInfo = _item;
          _result.channelInfoList = _tmpChannelInfoList;
        } else {
          // No matching row means null, not an empty BindDeviceInfo.
          _result = null;
        }
        // The transaction is marked successful only once mapping has finished. A failure ends it
        // unmarked.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // This statement is used only once, so it is released here, together with the cursor, in
        // the same finally block.
        _statement.release();
      }
    } finally {
      // The transaction ends on every path, including when the query or the mapping throws.
      __db.endTransaction();
    }
  }

}
