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
 * The suppressions cover the raw and deprecated library calls used throughout this DAO
 * implementation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DeviceListDao_Impl implements DeviceListDao {
  // All queries, transactions and invalidation tracking go through this single database instance.
  private final RoomDatabase __db;

  @Override
  public LiveData<List<BindDeviceInfo>> liveDataBindDevice(final String userId) {
    // LIKE, not =, compares userId. A '%' or '_' inside the argument acts as a wildcard, and
    // SQLite's LIKE ignores ASCII case. deviceStatus is read as a string; if it is stored as text,
    // DESC sorts by text, so "9" comes before "10".
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? ORDER BY deviceStatus DESC";
    // The 1 is the number of '?' placeholders. Bind indexes start at 1, not 0.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null userId binds SQL NULL. Because "userId LIKE NULL" is never true, the LiveData then
    // emits an empty list rather than all devices.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo","DeviceInfo"}, true, new Callable<List<BindDeviceInfo>>() {
      @Override
      public List<BindDeviceInfo> call() throws Exception {
        // Device rows and their channel rows are read in one transaction. This keeps the device
        // list and the channel lists it groups from coming from different states of the database.
        __db.beginTransaction();
        try {
          // The cursor is closed in the inner finally block. The outer finally block always ends
          // the transaction, even if opening the cursor or mapping fails.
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
            // The first pass only gathers distinct non-null device ids. Each id gets one empty
            // list, so all channels can be fetched at once instead of one query per device.
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey = _cursor.getString(_cursorIndexOfDeviceId);
                ArrayList<ChannelInfo> _tmpChannelsCollection = _collectionChannels.get(_tmpKey);
                if (_tmpChannelsCollection == null) {
                  _tmpChannelsCollection = new ArrayList<ChannelInfo>();
                  // A device id that appears on several rows maps to the same list. Every
                  // BindDeviceInfo for that id then holds the same ArrayList instance.
                  _collectionChannels.put(_tmpKey, _tmpChannelsCollection);
                }
              }
            }
            // The first loop leaves the cursor past the last row. Rewinding to position -1 lets
            // the next moveToNext() land on row 0 again. Without it the building loop would see no
            // rows and always return an empty list.
            _cursor.moveToPosition(-1);
            // This fills the lists already stored in _collectionChannels in place, so it must run
            // before the second pass reads them back. An empty map means there are no device ids,
            // so no channels are looked up.
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannels);
            // The capacity is the row count, since exactly one BindDeviceInfo is added per row.
            final List<BindDeviceInfo> _result = new ArrayList<BindDeviceInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final BindDeviceInfo _item;
              final DeviceInfo _tmpDeviceInfo;
              // The DeviceInfo is left null only when every one of its columns is NULL. A row with
              // even one non-null column always gets a DeviceInfo, with its other fields null or
              // the primitive read of NULL.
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
                // cateId has no null check because the field is a primitive long. A NULL column
                // gives whatever Cursor.getLong returns for NULL, never null.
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
                // The int columns (checkEncrypt, devType, channelNum, supportSelfCloud,
                // selfCloudStatus, maxSelfBuyChannel) are read the same way. There is no null
                // branch, so a NULL cannot be told apart from the value getInt returns for it.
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
              final ArrayList<ChannelInfo> _tmpChannelsCollection_1;
              // Channels are matched to the row by deviceId. A row with a NULL deviceId was never
              // put in the map, so it falls through to an empty list.
              if (!_cursor.isNull(_cursorIndexOfDeviceId)) {
                final String _tmpKey_1 = _cursor.getString(_cursorIndexOfDeviceId);
                _tmpChannelsCollection_1 = _collectionChannels.get(_tmpKey_1);
              } else {
                _tmpChannelsCollection_1 = null;
              }
              ArrayList<ChannelInfo> _tmpChannels = _tmpChannelsCollection_1;
              // channelInfoList is never null. A device with no channel rows, or with no id, gets
              // a new empty list.
              if (_tmpChannels == null) {
                _tmpChannels = new ArrayList<ChannelInfo>();
              }
              _item = new BindDeviceInfo();
              // deviceInfo may still be null here, for an all-NULL row, while channelInfoList
              // never is.
              _item.deviceInfo = _tmpDeviceInfo;
              _item.channelInfoList = _tmpChannels;
              _result.add(_item);
            }
            // The transaction is marked successful only after every row is mapped. If mapping
            // throws, endTransaction in the finally block ends it without that mark and the
            // exception reaches the LiveData machinery.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed before the transaction ends, on both the normal and the
            // exception path.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // The statement and its bound arguments are reused on every re-run of call(), so they cannot
      // be released after a single query. They go back to the RoomSQLiteQuery pool only when this
      // Callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<BindDeviceInfo> liveDataBindDevice(final String userId, final String deviceId) {
    // userId is matched with LIKE, with the same wildcard and case rules as above, but deviceId
    // must match exactly.
    final String _sql = "SELECT * FROM DeviceInfo WHERE userId LIKE ? AND deviceId = ?";
    // There are two placeholders, bound in order: userId at index 1 and deviceId at index 2.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    // A null deviceId binds SQL NULL. "deviceId = NULL" is never true, so the result is null.
    if (deviceId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, deviceId);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"ChannelInfo","DeviceInfo"}, true, new Callable<BindDeviceInfo>() {
      @Override
      public BindDeviceInfo call() throws Exception {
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
            // This rewind is not strictly needed, because moveToFirst() below repositions the
            // cursor anyway. It keeps the same shape as the list query.
            _cursor.moveToPosition(-1);
            // Channels are fetched for every matched row, even though only the first row becomes
            // the result.
            __fetchRelationshipChannelInfoAscomVhsIbpctModelRoomEntityChannelInfo(_collectionChannels);
            final BindDeviceInfo _result;
            // Only the first row is mapped. If several rows match the two arguments, the rest are
            // ignored, and which one comes first is not fixed because the query has no ORDER BY.
            if(_cursor.moveToFirst()) {
              final BindDeviceInfo _tmpItem;
              final DeviceInfo _tmpDeviceInfo;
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
              final ArrayList<ChannelInfo> _tmpChannelsCollection_1;
              // As in the list query, a NULL deviceId gets an empty channel list instead of a
              // lookup.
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
              // No matching row emits null, not an empty BindDeviceInfo, so observers must handle
              // null.
              _result = null;
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // This releases the two-argument statement back to the pool only when this Callable is
      // finalized, because every re-run reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
