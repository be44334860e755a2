/*
 * Stores and reads tip rows and their second-tip rows in a Room database backed by SQLite.
 * Suspending insert and delete methods hand a callable to CoroutinesRoom.execute, and each
 * callable opens a transaction, runs one prepared adapter and marks success so endTransaction
 * commits. The two plain query methods block the calling thread and map cursor rows to TipEntity
 * objects by column name. queryTipAndSecondTips reads the tips for a transaction, then loads the
 * matching second_tips rows in one or more IN queries keyed by tip id, and pairs each tip with its
 * list. The shared Converters instance turns TemplateType into an int on write and back on read.
 */
package com.drarara.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.drarara.data.database.Converters;
import com.drarara.data.database.entity.SecondTipEntity;
import com.drarara.data.database.entity.TipAndSecondTip;
import com.drarara.data.database.entity.TipEntity;
import com.drarara.data.type.TemplateType;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomDatabaseKt;
import androidx.room.RoomSQLiteQuery;

/**
 * Implements the abstract TipDao; every operation goes through the one RoomDatabase passed to the
 * constructor, and the adapters built there are reused on each call.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TipDao_Impl extends TipDao {
  // Database shared by every adapter, transaction and query in this class.
  private final RoomDatabase __db;

  // Writes one TipEntity each time its INSERT OR REPLACE statement runs; a row that clashes with
  // an existing unique key replaces it instead of raising a conflict.
  private final EntityInsertionAdapter<TipEntity> __insertionAdapterOfTipEntity;

  private final EntityInsertionAdapter<SecondTipEntity> __insertionAdapterOfSecondTipEntity;

  // Deletes by id only; the other fields of the passed entity play no part.
  private final EntityDeletionOrUpdateAdapter<TipEntity> __deletionAdapterOfTipEntity;

  private final EntityDeletionOrUpdateAdapter<SecondTipEntity> __deletionAdapterOfSecondTipEntity;

  // Shared by the second-tip insert binder and the relation reader, so the int written for a
  // TemplateType is the same one decoded on read.
  private final Converters __converters = new Converters();

  // Builds the four statement adapters once; later insert and delete calls reuse them.
  public TipDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTipEntity = new EntityInsertionAdapter<TipEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an entity not yet saved can be inserted with
        // id 0; when id is the table's integer primary key, SQLite then picks the key. Any other
        // id is written as given and replaces a matching row.
        return "INSERT OR REPLACE INTO `tips` (`id`,`transactionId`,`sequenceNumber`,`mainNode`,`mainName`,`mainTitle`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipEntity value) {
        // Bind indexes follow the column order in createQuery: 1 id, 2 transactionId, 3
        // sequenceNumber, then the three text columns; adding a column means changing both places
        // together.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTransactionId());
        stmt.bindLong(3, value.getSequenceNumber());
        // Nullable strings get an explicit bindNull, since the platform's bindString rejects a
        // null value.
        if (value.getMainNode() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMainNode());
        }
        if (value.getMainName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMainName());
        }
        if (value.getMainTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMainTitle());
        }
      }
    };
    this.__insertionAdapterOfSecondTipEntity = new EntityInsertionAdapter<SecondTipEntity>(__db) {
      @Override
      public String createQuery() {
        // Eighteen placeholders; the first again passes through nullif, so an id of 0 becomes
        // NULL.
        return "INSERT OR REPLACE INTO `second_tips` (`id`,`tipId`,`sequenceNumber`,`subTitle`,`groupInfo`,`canPlayVoice`,`canSkip`,`isAutoChoose`,`amendmentCausePreset`,`auditCausePreset`,`templateDesc`,`templateType`,`faceIsOpen`,`faceBuckleScore`,`salesmanFaceCount`,`insuredFaceCount`,`policyholderFaceCount`,`template`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SecondTipEntity value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getTipId());
        stmt.bindLong(3, value.getSequenceNumber());
        if (value.getSubTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubTitle());
        }
        if (value.getGroupInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getGroupInfo());
        }
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false; the
        // reader maps any nonzero value back to true.
        final int _tmp = value.getCanPlayVoice() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        final int _tmp_1 = value.getCanSkip() ? 1 : 0;
        stmt.bindLong(7, _tmp_1);
        final int _tmp_2 = value.isAutoChoose() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        if (value.getAmendmentCausePreset() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getAmendmentCausePreset());
        }
        if (value.getAuditCausePreset() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getAuditCausePreset());
        }
        if (value.getTemplateDesc() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getTemplateDesc());
        }
        // TemplateType is stored as the int from the shared converter; changing that mapping
        // changes how rows already stored decode.
        stmt.bindLong(12, __converters.templateTypeToInt(value.getTemplateType()));
        final int _tmp_3 = value.getFaceIsOpen() ? 1 : 0;
        stmt.bindLong(13, _tmp_3);
        // These four counts are written as plain integers with no NULL branch.
        stmt.bindLong(14, value.getFaceBuckleScore());
        stmt.bindLong(15, value.getSalesmanFaceCount());
        stmt.bindLong(16, value.getInsuredFaceCount());
        stmt.bindLong(17, value.getPolicyholderFaceCount());
        if (value.getTemplate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTemplate());
        }
      }
    };
    this.__deletionAdapterOfTipEntity = new EntityDeletionOrUpdateAdapter<TipEntity>(__db) {
      @Override
      public String createQuery() {
        // Deleting an id that has no row affects nothing and raises no error.
        return "DELETE FROM `tips` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TipEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfSecondTipEntity = new EntityDeletionOrUpdateAdapter<SecondTipEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `second_tips` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SecondTipEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // Suspends until the row is written. The true flag tells CoroutinesRoom.execute to run the
  // callable as a transaction on Room's executor. Inside, endTransaction in the finally block
  // rolls back unless setTransactionSuccessful was reached, so an exception from insert leaves
  // nothing written.
  @Override
  public Object insertTip(final TipEntity tip, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTipEntity.insert(tip);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same transaction pattern as insertTip, but the adapter reuses one compiled statement for every
  // list element; success is marked only after the last element, so a failure partway leaves none
  // of the list written. An empty list commits an empty transaction.
  @Override
  public Object insertTips(final List<TipEntity> tips, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfTipEntity.insert(tips);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Removes the row whose id matches tip's id, in its own transaction.
  @Override
  public Object deleteTip(final TipEntity tip, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTipEntity.handle(tip);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Deletes each list element by id inside one transaction; the affected-row count from
  // handleMultiple is discarded, so callers cannot tell how many ids existed.
  @Override
  public Object deleteTips(final List<TipEntity> tips, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfTipEntity.handleMultiple(tips);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same pattern as insertTip, for one second_tips row.
  @Override
  public Object insertSecondTip(final SecondTipEntity tip, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSecondTipEntity.insert(tip);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Same pattern as insertTips: the whole list is written in one transaction or not at all.
  @Override
  public Object insertSecondTips(final List<SecondTipEntity> tips,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfSecondTipEntity.insert(tips);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Runs TipDao's own implementation of this method inside withTransaction, so every statement it
  // issues commits together or, if it throws, rolls back together; the lambda gets the
  // transaction's continuation and passes it on.
  @Override
  public Object deleteTipAndSecondTipByTransactionId(final int transactionId,
      final Continuation<? super Unit> $completion) {
    return RoomDatabaseKt.withTransaction(__db, (__cont) -> TipDao_Impl.super.deleteTipAndSecondTipByTransactionId(transactionId, __cont), $completion);
  }

  // Deletes each second-tip row by id in one transaction; ids with no row are passed over without
  // error.
  @Override
  public Object deleteSecondTips(final List<SecondTipEntity> secondTipEntity,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfSecondTipEntity.handleMultiple(secondTipEntity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Blocking lookup by id: returns the TipEntity built from the first matching row, or null when
  // no row has that id.
  @Override
  public TipEntity queryTip(final int id) {
    // SQLite treats == the same as =.
    final String _sql = "SELECT * FROM tips WHERE id == ?";
    // acquire takes a statement from Room's pool sized for one argument; the release in the
    // finally block hands it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Room's guard against running this blocking query from inside a suspending transaction; it
    // throws in that case instead of querying.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved by name once, before any row is read, and a missing column
      // throws instead of yielding -1.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNumber");
      final int _cursorIndexOfMainNode = CursorUtil.getColumnIndexOrThrow(_cursor, "mainNode");
      final int _cursorIndexOfMainName = CursorUtil.getColumnIndexOrThrow(_cursor, "mainName");
      final int _cursorIndexOfMainTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "mainTitle");
      final TipEntity _result;
      // moveToFirst returns false on an empty result, which gives null; if several rows matched,
      // only the first is read.
      if (_cursor.moveToFirst()) {
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTransactionId;
        _tmpTransactionId = _cursor.getInt(_cursorIndexOfTransactionId);
        final int _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
        final String _tmpMainNode;
        if (_cursor.isNull(_cursorIndexOfMainNode)) {
          _tmpMainNode = null;
        } else {
          _tmpMainNode = _cursor.getString(_cursorIndexOfMainNode);
        }
        final String _tmpMainName;
        if (_cursor.isNull(_cursorIndexOfMainName)) {
          _tmpMainName = null;
        } else {
          _tmpMainName = _cursor.getString(_cursorIndexOfMainName);
        }
        final String _tmpMainTitle;
        if (_cursor.isNull(_cursorIndexOfMainTitle)) {
          _tmpMainTitle = null;
        } else {
          _tmpMainTitle = _cursor.getString(_cursorIndexOfMainTitle);
        }
        _result = new TipEntity(_tmpId,_tmpTransactionId,_tmpSequenceNumber,_tmpMainNode,_tmpMainName,_tmpMainTitle);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before _statement.release() runs, and both run even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Blocking read of all tips for one transaction id, ordered by sequenceNumber ascending; returns
  // an empty list, not null, when none match.
  @Override
  public List<TipEntity> queryTips(final int transactionId) {
    final String _sql = "SELECT * FROM tips WHERE transactionId == ? ORDER BY sequenceNumber ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, transactionId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
      final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNumber");
      final int _cursorIndexOfMainNode = CursorUtil.getColumnIndexOrThrow(_cursor, "mainNode");
      final int _cursorIndexOfMainName = CursorUtil.getColumnIndexOrThrow(_cursor, "mainName");
      final int _cursorIndexOfMainTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "mainTitle");
      // getCount sizes the list to the number of matched rows up front.
      final List<TipEntity> _result = new ArrayList<TipEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TipEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final int _tmpTransactionId;
        _tmpTransactionId = _cursor.getInt(_cursorIndexOfTransactionId);
        final int _tmpSequenceNumber;
        _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
        final String _tmpMainNode;
        if (_cursor.isNull(_cursorIndexOfMainNode)) {
          _tmpMainNode = null;
        } else {
          _tmpMainNode = _cursor.getString(_cursorIndexOfMainNode);
        }
        final String _tmpMainName;
        if (_cursor.isNull(_cursorIndexOfMainName)) {
          _tmpMainName = null;
        } else {
          _tmpMainName = _cursor.getString(_cursorIndexOfMainName);
        }
        final String _tmpMainTitle;
        if (_cursor.isNull(_cursorIndexOfMainTitle)) {
          _tmpMainTitle = null;
        } else {
          _tmpMainTitle = _cursor.getString(_cursorIndexOfMainTitle);
        }
        _item = new TipEntity(_tmpId,_tmpTransactionId,_tmpSequenceNumber,_tmpMainNode,_tmpMainName,_tmpMainTitle);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Suspending read of every tip for a transaction, ordered by sequenceNumber, each paired with
  // its second-tip rows. Example: tips with ids 4 and 7 give two pairs; if second_tips holds rows
  // with tipId 7 only, the pair for tip 4 carries an empty list.
  @Override
  public Object queryTipAndSecondTips(final int transactionId,
      final Continuation<? super List<TipAndSecondTip>> $completion) {
    final String _sql = "SELECT * FROM tips WHERE transactionId == ? ORDER BY sequenceNumber ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, transactionId);
    // This signal is handed to CoroutinesRoom.execute together with the query callable.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<List<TipAndSecondTip>>() {
      @Override
      public List<TipAndSecondTip> call() throws Exception {
        // The tips query and all relation queries run in this one transaction, so they read a
        // consistent state of both tables.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTransactionId = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId");
            final int _cursorIndexOfSequenceNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "sequenceNumber");
            final int _cursorIndexOfMainNode = CursorUtil.getColumnIndexOrThrow(_cursor, "mainNode");
            final int _cursorIndexOfMainName = CursorUtil.getColumnIndexOrThrow(_cursor, "mainName");
            final int _cursorIndexOfMainTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "mainTitle");
            // Keyed by tip id; each value starts empty and is filled later by the relation fetch.
            // 10 is only the starting capacity.
            final LongSparseArray<ArrayList<SecondTipEntity>> _collectionSecondTips = new LongSparseArray<ArrayList<SecondTipEntity>>(10);
            // First pass: visits every tip row only to register its id; a repeated id reuses the
            // existing list instead of creating a second one.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              // Read as long because LongSparseArray keys are long.
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<SecondTipEntity> _tmpRelation = _collectionSecondTips.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<SecondTipEntity>();
                _collectionSecondTips.put(_tmpKey, _tmpRelation);
              }
            }
            // Rewinds to before the first row, so the second pass starts from the top with
            // moveToNext.
            _cursor.moveToPosition(-1);
            // Fills the lists stored in the map in place; the second pass reads those same list
            // objects back.
            __fetchRelationshipsecondTipsAscomDrararaDataDatabaseEntitySecondTipEntity(_collectionSecondTips);
            final List<TipAndSecondTip> _result = new ArrayList<TipAndSecondTip>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final TipAndSecondTip _item;
              final TipEntity _tmpTip;
              // The tip is null only when every column of the row is NULL; otherwise the row is
              // mapped even if some text columns are NULL.
              if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTransactionId) && _cursor.isNull(_cursorIndexOfSequenceNumber) && _cursor.isNull(_cursorIndexOfMainNode) && _cursor.isNull(_cursorIndexOfMainName) && _cursor.isNull(_cursorIndexOfMainTitle)) {
                _tmpTip = null;
              } else {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final int _tmpTransactionId;
                _tmpTransactionId = _cursor.getInt(_cursorIndexOfTransactionId);
                final int _tmpSequenceNumber;
                _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
                final String _tmpMainNode;
                if (_cursor.isNull(_cursorIndexOfMainNode)) {
                  _tmpMainNode = null;
                } else {
                  _tmpMainNode = _cursor.getString(_cursorIndexOfMainNode);
                }
                final String _tmpMainName;
                if (_cursor.isNull(_cursorIndexOfMainName)) {
                  _tmpMainName = null;
                } else {
                  _tmpMainName = _cursor.getString(_cursorIndexOfMainName);
                }
                final String _tmpMainTitle;
                if (_cursor.isNull(_cursorIndexOfMainTitle)) {
                  _tmpMainTitle = null;
                } else {
                  _tmpMainTitle = _cursor.getString(_cursorIndexOfMainTitle);
                }
                _tmpTip = new TipEntity(_tmpId,_tmpTransactionId,_tmpSequenceNumber,_tmpMainNode,_tmpMainName,_tmpMainTitle);
              }
              // The map holds a list for each id registered in the first pass, so the empty-list
              // fallback applies only when the lookup misses; no tip is ever paired with a null
              // list.
              final ArrayList<SecondTipEntity> _tmpSecondTipsCollection;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpSecondTipsCollection = _collectionSecondTips.get(_tmpKey_1);
              final List<SecondTipEntity> _tmpSecondTips;
              if (_tmpSecondTipsCollection != null) {
                _tmpSecondTips = _tmpSecondTipsCollection;
              } else {
                _tmpSecondTips = new ArrayList<SecondTipEntity>();
              }
              _item = new TipAndSecondTip(_tmpTip,_tmpSecondTips);
              _result.add(_item);
            }
            // Marked successful only after every row is mapped, so an exception during mapping
            // makes endTransaction roll back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closed before endTransaction runs in the outer finally block.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Fills, in place, the list stored under each tip id with the second_tips rows whose tipId
  // equals that key. It runs inside the caller's transaction and returns at once for an empty map,
  // so no query with an empty IN list is ever built.
  private void __fetchRelationshipsecondTipsAscomDrararaDataDatabaseEntitySecondTipEntity(
      final LongSparseArray<ArrayList<SecondTipEntity>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Large key sets are queried in batches of 999 bound parameters.
    if (_map.size() > 999) {
      // Example with 2,500 keys: the loop copies keys into inner maps and recurses after 999 and
      // after 1,998 copies, then the check after the loop sends the last 502. Each inner map holds
      // the same list objects as the outer map, so rows added during a batch land in the caller's
      // lists.
      LongSparseArray<ArrayList<SecondTipEntity>> _tmpInnerMap = new LongSparseArray<ArrayList<SecondTipEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipsecondTipsAscomDrararaDataDatabaseEntitySecondTipEntity(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<SecondTipEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipsecondTipsAscomDrararaDataDatabaseEntitySecondTipEntity(_tmpInnerMap);
      }
      // Returns here so the full outer map is not queried again after its batches.
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("SELECT `id`,`tipId`,`sequenceNumber`,`subTitle`,`groupInfo`,`canPlayVoice`,`canSkip`,`isAutoChoose`,`amendmentCausePreset`,`auditCausePreset`,`templateDesc`,`templateType`,`faceIsOpen`,`faceBuckleScore`,`salesmanFaceCount`,`insuredFaceCount`,`policyholderFaceCount`,`template` FROM `second_tips` WHERE `tipId` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key, separated by commas; 3 keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's key order, one per placeholder, starting at index 1.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the result has no tipId column, no row can be matched and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "tipId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions match the order of the column list in the SELECT built above; reordering
      // that list requires changing these numbers too.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfTipId = 1;
      final int _cursorIndexOfSequenceNumber = 2;
      final int _cursorIndexOfSubTitle = 3;
      final int _cursorIndexOfGroupInfo = 4;
      final int _cursorIndexOfCanPlayVoice = 5;
      final int _cursorIndexOfCanSkip = 6;
      final int _cursorIndexOfIsAutoChoose = 7;
      final int _cursorIndexOfAmendmentCausePreset = 8;
      final int _cursorIndexOfAuditCausePreset = 9;
      final int _cursorIndexOfTemplateDesc = 10;
      final int _cursorIndexOfTemplateType = 11;
      final int _cursorIndexOfFaceIsOpen = 12;
      final int _cursorIndexOfFaceBuckleScore = 13;
      final int _cursorIndexOfSalesmanFaceCount = 14;
      final int _cursorIndexOfInsuredFaceCount = 15;
      final int _cursorIndexOfPolicyholderFaceCount = 16;
      final int _cursorIndexOfTemplate = 17;
      while (_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Finds the list to append to; a row whose tipId has no entry in this map is skipped.
        final ArrayList<SecondTipEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final SecondTipEntity _item_1;
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          final int _tmpTipId;
          _tmpTipId = _cursor.getInt(_cursorIndexOfTipId);
          final int _tmpSequenceNumber;
          _tmpSequenceNumber = _cursor.getInt(_cursorIndexOfSequenceNumber);
          final String _tmpSubTitle;
          if (_cursor.isNull(_cursorIndexOfSubTitle)) {
            _tmpSubTitle = null;
          } else {
            _tmpSubTitle = _cursor.getString(_cursorIndexOfSubTitle);
          }
          final String _tmpGroupInfo;
          if (_cursor.isNull(_cursorIndexOfGroupInfo)) {
            _tmpGroupInfo = null;
          } else {
            _tmpGroupInfo = _cursor.getString(_cursorIndexOfGroupInfo);
          }
          final boolean _tmpCanPlayVoice;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfCanPlayVoice);
          // Any nonzero stored value reads as true, matching the 1 or 0 written by the insert
          // binder.
          _tmpCanPlayVoice = _tmp != 0;
          final boolean _tmpCanSkip;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfCanSkip);
          _tmpCanSkip = _tmp_1 != 0;
          final boolean _tmpIsAutoChoose;
          final int _tmp_2;
          _tmp_2 = _cursor.getInt(_cursorIndexOfIsAutoChoose);
          _tmpIsAutoChoose = _tmp_2 != 0;
          final String _tmpAmendmentCausePreset;
          if (_cursor.isNull(_cursorIndexOfAmendmentCausePreset)) {
            _tmpAmendmentCausePreset = null;
          } else {
            _tmpAmendmentCausePreset = _cursor.getString(_cursorIndexOfAmendmentCausePreset);
          }
          final String _tmpAuditCausePreset;
          if (_cursor.isNull(_cursorIndexOfAuditCausePreset)) {
            _tmpAuditCausePreset = null;
          } else {
            _tmpAuditCausePreset = _cursor.getString(_cursorIndexOfAuditCausePreset);
          }
          final String _tmpTemplateDesc;
          if (_cursor.isNull(_cursorIndexOfTemplateDesc)) {
            _tmpTemplateDesc = null;
          } else {
            _tmpTemplateDesc = _cursor.getString(_cursorIndexOfTemplateDesc);
          }
          final TemplateType _tmpTemplateType;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfTemplateType);
          // Decoded by the same converter instance that encoded the value on insert.
          _tmpTemplateType = __converters.intToTemplateType(_tmp_3);
          final boolean _tmpFaceIsOpen;
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfFaceIsOpen);
          _tmpFaceIsOpen = _tmp_4 != 0;
          final int _tmpFaceBuckleScore;
          _tmpFaceBuckleScore = _cursor.getInt(_cursorIndexOfFaceBuckleScore);
          final int _tmpSalesmanFaceCount;
          _tmpSalesmanFaceCount = _cursor.getInt(_cursorIndexOfSalesmanFaceCount);
          final int _tmpInsuredFaceCount;
          _tmpInsuredFaceCount = _cursor.getInt(_cursorIndexOfInsuredFaceCount);
          final int _tmpPolicyholderFaceCount;
          _tmpPolicyholderFaceCount = _cursor.getInt(_cursorIndexOfPolicyholderFaceCount);
          final String _tmpTemplate;
          if (_cursor.isNull(_cursorIndexOfTemplate)) {
            _tmpTemplate = null;
          } else {
            _tmpTemplate = _cursor.getString(_cursorIndexOfTemplate);
          }
          // Rows are appended in the order SQLite returns them; the IN query has no ORDER BY, so
          // order within a list follows the result order, not sequenceNumber.
          _item_1 = new SecondTipEntity(_tmpId,_tmpTipId,_tmpSequenceNumber,_tmpSubTitle,_tmpGroupInfo,_tmpCanPlayVoice,_tmpCanSkip,_tmpIsAutoChoose,_tmpAmendmentCausePreset,_tmpAuditCausePreset,_tmpTemplateDesc,_tmpTemplateType,_tmpFaceIsOpen,_tmpFaceBuckleScore,_tmpSalesmanFaceCount,_tmpInsuredFaceCount,_tmpPolicyholderFaceCount,_tmpTemplate);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  // Room consults this to learn which type converters must be supplied when the database is built;
  // the empty list means none, since this class creates its own Converters instance.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
