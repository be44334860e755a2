/*
 * Stores, changes and reads rows of the transactions table through a Room database, and can pair
 * each row with a matching transaction_file row. Writes go through one insertion adapter, one
 * deletion adapter and three reusable statements, each run inside its own database transaction.
 * Reads bind their arguments into a pooled query, walk the cursor and turn each row into a
 * TransactionEntity, converting the integer-coded columns through one shared Converters object.
 * Paired reads collect the row ids first, load all matching file rows through the private
 * relationship loader, then build each pair. Results come back from suspending calls, blocking
 * lists, LiveData or paging sources.
 */
package com.drarara.data.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;

import com.drarara.data.database.Converters;
import com.drarara.data.database.entity.TransactionAndFileEntity;
import com.drarara.data.database.entity.TransactionEntity;
import com.drarara.data.database.entity.TransactionFileEntity;
import com.drarara.data.type.AuditState;
import com.drarara.data.type.FileType;
import com.drarara.data.type.TransactionType;
import com.drarara.data.type.UploadState;

import androidx.room.paging.LimitOffsetPagingSource;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;

import androidx.paging.PagingSource;

import androidx.room.SharedSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

/**
 * The constructor creates all adapters and shared statements once, against the database it is
 * given, and every call reuses them. An instance therefore serves only that one database.
 */
public final class TransactionDao_Impl implements TransactionDao {
  /**
   * Every method runs through this database. It runs the queries and also opens and closes the
   * transaction around each write and each paired read.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole TransactionEntity with INSERT OR REPLACE. Inserting an entity whose key already
   * exists replaces the stored row instead of failing with a constraint error. Both insert methods
   * share this adapter.
   */
  private final EntityInsertionAdapter<TransactionEntity> __insertionAdapterOfTransactionEntity;

  /**
   * Deletes entities by id alone. Every other field of the passed entity is ignored, so a stale
   * copy still deletes the current row with the same id, and an id that matches no row deletes
   * nothing.
   */
  private final EntityDeletionOrUpdateAdapter<TransactionEntity> __deletionAdapterOfTransactionEntity;

  /**
   * Each shared statement is compiled once and handed out by acquire(). The caller must hand it
   * back with release() in a finally block, or the statement stays marked as in use and later
   * calls compile a fresh one each time.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionById;

  /**
   * Used only by deleteTransactionById's sibling, deleteTransactionByType. It binds the user id at
   * index 1 and the integer type code at index 2.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionByType;

  /**
   * Used by the four-argument updateTransactionUploadStateById. Its three placeholders are filled
   * in the order state, time, id.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTransactionUploadStateById;

  /**
   * Turns the enum-typed fields into the integers stored in transactionType, uploadState and
   * auditState and back. The relation loader also uses it to read fileType. Every method shares
   * this one instance.
   */
  private final Converters __converters = new Converters();

  public TransactionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransactionEntity = new EntityInsertionAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the placeholder order must match the bind indexes below, 1 for id
        // through 11 for updateTime. nullif(?, 0) turns a bound id of 0 into NULL, so an entity
        // built with id 0 never stores 0 as its key. With an integer primary key, SQLite then
        // picks the next id itself. Any other id goes in as given and, through OR REPLACE,
        // overwrites the row already holding that key.
        return "INSERT OR REPLACE INTO `transactions` (`id`,`transactionNo`,`transactionTitle`,`transactionMeta`,`transactionType`,`makeTime`,`policyHolderName`,`userId`,`uploadState`,`auditState`,`updateTime`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        // id is a primitive int and is bound as it is. The nullif in the SQL gives 0 its special
        // meaning, so 0 is the one value that asks for a fresh key.
        stmt.bindLong(1, value.getId());
        // Each nullable text field needs this branch, because binding a null through bindString is
        // rejected. A null field is written as SQL NULL instead. transactionTitle,
        // transactionMeta, makeTime, policyHolderName and userId follow the same pattern.
        if (value.getTransactionNo() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTransactionNo());
        }
        if (value.getTransactionTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTransactionTitle());
        }
        if (value.getTransactionMeta() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTransactionMeta());
        }
        // The three enum fields pass through Converters and are bound as integers. There is no
        // null branch here, so each value goes straight to its converter as it stands.
        stmt.bindLong(5, __converters.transactionTypeToInt(value.getTransactionType()));
        if (value.getMakeTime() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMakeTime());
        }
        if (value.getPolicyHolderName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPolicyHolderName());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserId());
        }
        stmt.bindLong(9, __converters.uploadStateToInt(value.getUploadState()));
        stmt.bindLong(10, __converters.auditStateToInt(value.getAuditState()));
        // updateTime is a primitive long and is stored unchanged. The paired reads and the plain
        // reads both read it back with getLong.
        stmt.bindLong(11, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfTransactionEntity = new EntityDeletionOrUpdateAdapter<TransactionEntity>(__db) {
      @Override
      public String createQuery() {
        // The WHERE clause keys on id only. This is why handleMultiple below ignores every other
        // field of the entities it receives.
        return "DELETE FROM `transactions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionEntity value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteTransactionById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has the same effect as deleting one entity through the deletion adapter, but the caller
        // needs only the id. An id with no row changes nothing and raises no error.
        final String _query = "DELETE FROM transactions WHERE id == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteTransactionByType = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Deletes every row that has one user id and one type code. A NULL user id binds NULL, and
        // an equality test with NULL is never true in SQL, so that case deletes nothing.
        final String _query = "DELETE FROM transactions WHERE userId ==? AND transactionType ==?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateTransactionUploadStateById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Sets the upload state and the update time in one statement, so a row never has one
        // changed without the other. An id that matches no row changes zero rows, and no error is
        // raised.
        final String _query = "UPDATE transactions SET uploadState = ?, updateTime = ? WHERE id == ?";
        return _query;
      }
    };
  }

  @Override
  public Object insertTransaction(final TransactionEntity transaction,
      final Continuation<? super Unit> continuation) {
    // With its second argument true, CoroutinesRoom.execute runs the callable on Room's
    // transaction executor, or directly if the caller is already inside a Room transaction. The
    // begin, successful and end calls inside commit the insert only when it returns normally.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // If insert throws, setTransactionSuccessful is skipped, and endTransaction in finally
          // rolls the insert back.
          __insertionAdapterOfTransactionEntity.insert(transaction);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object insertTransactions(final List<TransactionEntity> transactions,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in inside one transaction. If any entity fails, none of the rows
          // from this call remain. An empty list inserts nothing and commits an empty transaction.
          __insertionAdapterOfTransactionEntity.insert(transactions);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTransactions(final List<TransactionEntity> transaction,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handleMultiple runs the id-keyed DELETE once for each entity, and the list commits or
          // rolls back as one unit. Entities whose ids are absent count as zero-row deletes, not
          // failures.
          __deletionAdapterOfTransactionEntity.handleMultiple(transaction);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTransactionById(final int id, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is acquired and bound before the transaction opens. It is released
        // only in finally, after endTransaction, so it goes back to the pool even if the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionById.acquire();
        int _argIndex = 1;
        // The int id widens to a long for binding. Any id, including negative ones, is accepted
        // and simply matches no row when absent.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteTransactionById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTransactionByType(final String userId, final int typeCode,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionByType.acquire();
        int _argIndex = 1;
        // A null userId binds SQL NULL instead of failing. Because userId = NULL is never true,
        // that call deletes nothing.
        if (userId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, userId);
        }
        _argIndex = 2;
        // typeCode is the raw integer stored in the transactionType column, not an enum. It is
        // compared exactly as given.
        _stmt.bindLong(_argIndex, typeCode);
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteTransactionByType.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateTransactionUploadStateById(final int id, final UploadState uploadState,
      final long updateTime, final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransactionUploadStateById.acquire();
        int _argIndex = 1;
        // Binding follows the placeholder order in the SQL: the converted state first, then the
        // time, then the id in the WHERE clause. For example, id 7 with time 1000 binds (state
        // code, 1000, 7) at indexes 1, 2 and 3.
        _stmt.bindLong(_argIndex, __converters.uploadStateToInt(uploadState));
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updateTime);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of changed rows, but the count is dropped.
          // Callers cannot tell a missing id from a successful update.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateTransactionUploadStateById.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object updateTransactionUploadStateById(final int id, final UploadState uploadState,
      final Continuation<? super Unit> continuation) {
    // The three-argument form passes this DAO as the receiver into TransactionDao.DefaultImpls.
    // The helper's code can then call the methods of this class.
    return TransactionDao.DefaultImpls.updateTransactionUploadStateById(this, id, uploadState, continuation);
  }

  @Override
  public LiveData<TransactionAndFileEntity> observeTransactionById(final int id) {
    // The paired reads below use id as the key into the file lookup, so id must stay among the
    // selected columns. SELECT * always includes it.
    final String _sql = "SELECT * FROM transactions WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Both tables are observed. A change to a file row re-runs the query and emits a fresh pair,
    // even when the transactions row itself did not change.
    final String[] _tableNames = new String[] {"transaction_file", "transactions"};
    final Callable<TransactionAndFileEntity> _callable = new Callable<TransactionAndFileEntity>() {
      // call() may run once for each change and never calls release() on _statement, because the
      // statement has to survive for the next run. finalize is the only place release() is called, once
      // this callable is collected.
      @Override
      public void finalize() {
        _statement.release();
      }

      @Override
      public TransactionAndFileEntity call() throws Exception {
        // A transaction around both queries keeps the main query and the file query reading the
        // same database state. Without it, a write landing between them could pair a row with a
        // file that was just removed or replaced.
        __db.beginTransaction();
        try {
          // Passing true lets the helper copy the rows into memory when the cursor's window cannot
          // hold them all. The key pass and the build pass then walk identical rows.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Each column position is found by name and throws if the column is missing. A renamed
            // column fails loudly at read time instead of reading the wrong data.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
            final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
            final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
            final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
            final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
            final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // First pass: each row's id becomes a key with a null value, and the loader fills in
            // the values. The initial capacity of 10 only sizes the storage. Duplicate ids
            // collapse into one key.
            final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              _collectionTransactionFile.put(_tmpKey, null);
            }
            // Moves the cursor back to before the first row. The moveToFirst below then starts
            // from the top again after the key pass has walked to the end.
            _cursor.moveToPosition(-1);
            // After this call, each key whose id has a file row maps to a TransactionFileEntity.
            // Keys with no file row keep their null value.
            __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
            final TransactionAndFileEntity _result;
            // Only the first row becomes the result, even if several come back. When no row
            // matches, the LiveData emits null rather than an empty pair.
            if(_cursor.moveToFirst()) {
              final TransactionEntity _tmpTransaction;
              // The transaction half is set to null only when all eleven columns are NULL. A
              // single non-null column is enough to build the entity, and any remaining NULL text
              // fields become null strings.
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTransactionNo) && _cursor.isNull(_cursorIndexOfTransactionTitle) && _cursor.isNull(_cursorIndexOfTransactionMeta) && _cursor.isNull(_cursorIndexOfTransactionType) && _cursor.isNull(_cursorIndexOfMakeTime) && _cursor.isNull(_cursorIndexOfPolicyHolderName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfAuditState) && _cursor.isNull(_cursorIndexOfUpdateTime))) {
                final int _tmpId;
                // id is read as an int for the entity. The lookup below reads the same column
                // again as a long, which matches the long keys stored in the first pass.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpTransactionNo;
                if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
                  _tmpTransactionNo = null;
                } else {
                  _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
                }
                final String _tmpTransactionTitle;
                if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
                  _tmpTransactionTitle = null;
                } else {
                  _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
                }
                final String _tmpTransactionMeta;
                if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
                  _tmpTransactionMeta = null;
                } else {
                  _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
                }
                final TransactionType _tmpTransactionType;
                final int _tmp;
                // The three coded columns are read with getInt and no null check. A NULL in one of
                // them reaches its converter as 0, since Android's cursor returns 0 for NULL
                // integers.
                _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
                _tmpTransactionType = __converters.intToTransactionType(_tmp);
                final String _tmpMakeTime;
                if (_cursor.isNull(_cursorIndexOfMakeTime)) {
                  _tmpMakeTime = null;
                } else {
                  _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
                }
                final String _tmpPolicyHolderName;
                if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
                  _tmpPolicyHolderName = null;
                } else {
                  _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
                }
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final UploadState _tmpUploadState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
                _tmpUploadState = __converters.intToUploadState(_tmp_1);
                final AuditState _tmpAuditState;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
                _tmpAuditState = __converters.intToAuditState(_tmp_2);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
              }  else  {
                _tmpTransaction = null;
              }
              final TransactionFileEntity _tmpFileEntity;
              final long _tmpKey_1;
              // The id is read as a long here, the same form used as a key in the first pass. The
              // lookup finds the file loaded for this row, or null when none exists. For example,
              // row 42 with a file row whose transactionId is 42 yields (row 42, that file);
              // without such a file it yields (row 42, null).
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
              _result = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
            } else {
              _result = null;
            }
            // The transaction is marked successful only after the pair is built. If a read throws
            // first, endTransaction ends it unmarked, which for these reads only discards the
            // transaction.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }
    };
    // Every observed table must be known to the invalidation tracker, or this throws before any
    // query runs.
    return __db.getInvalidationTracker().createLiveData(_tableNames, true, _callable);
  }

  /**
   * Single row by id without its file; the result is null when no row matches. The statement is
   * finished with release() in finally, so it serves this one call only.
   */
  @Override
  public Object queryTransactionById(final int id, final Continuation<? super TransactionEntity> continuation) {
    final String _sql = "SELECT * FROM transactions WHERE id == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false skips the transaction, because one query is enough. The CancellationSignal
    // lets Room abort the running query if the calling coroutine is cancelled before it finishes.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TransactionEntity>() {
      @Override
      public TransactionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
          final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
          final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
          final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
          final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
          final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final TransactionEntity _result;
          // If several rows match, only the first is turned into the result. The rest are never
          // read.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            // Unlike the paired reads, there is no all-NULL check here. Any returned row always
            // produces an entity.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (_cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Releasing in finally makes each call use its own acquired query object. It is handed
          // back whether the mapping succeeds or throws.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryTransactionAndFileById(final int id,
      final Continuation<? super TransactionAndFileEntity> continuation) {
    // Returns the same pairing as observeTransactionById, but once, from a suspending call instead
    // of a LiveData. The SQL differs only in spacing.
    final String _sql = "SELECT * FROM transactions WHERE id ==?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing true runs the callable on the transaction executor. This suits the begin and end
    // transaction calls inside, which keep the row query and the file query consistent.
    return CoroutinesRoom.execute(__db, true, _cancellationSignal, new Callable<TransactionAndFileEntity>() {
      @Override
      public TransactionAndFileEntity call() throws Exception {
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
            final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
            final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
            final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
            final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
            final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
            final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            // The key pass, the rewind and the file load below work as they do in
            // observeTransactionById. Each call builds its own sparse array, so concurrent calls
            // share no lookup state.
            final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
            while (_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              _collectionTransactionFile.put(_tmpKey, null);
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
            final TransactionAndFileEntity _result;
            // With no matching row the suspend call returns null. With several, only the first is
            // paired with its file.
            if(_cursor.moveToFirst()) {
              final TransactionEntity _tmpTransaction;
              if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTransactionNo) && _cursor.isNull(_cursorIndexOfTransactionTitle) && _cursor.isNull(_cursorIndexOfTransactionMeta) && _cursor.isNull(_cursorIndexOfTransactionType) && _cursor.isNull(_cursorIndexOfMakeTime) && _cursor.isNull(_cursorIndexOfPolicyHolderName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfAuditState) && _cursor.isNull(_cursorIndexOfUpdateTime))) {
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpTransactionNo;
                if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
                  _tmpTransactionNo = null;
                } else {
                  _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
                }
                final String _tmpTransactionTitle;
                if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
                  _tmpTransactionTitle = null;
                } else {
                  _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
                }
                final String _tmpTransactionMeta;
                if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
                  _tmpTransactionMeta = null;
                } else {
                  _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
                }
                final TransactionType _tmpTransactionType;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
                _tmpTransactionType = __converters.intToTransactionType(_tmp);
                final String _tmpMakeTime;
                if (_cursor.isNull(_cursorIndexOfMakeTime)) {
                  _tmpMakeTime = null;
                } else {
                  _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
                }
                final String _tmpPolicyHolderName;
                if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
                  _tmpPolicyHolderName = null;
                } else {
                  _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
                }
                final String _tmpUserId;
                if (_cursor.isNull(_cursorIndexOfUserId)) {
                  _tmpUserId = null;
                } else {
                  _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                }
                final UploadState _tmpUploadState;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
                _tmpUploadState = __converters.intToUploadState(_tmp_1);
                final AuditState _tmpAuditState;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
                _tmpAuditState = __converters.intToAuditState(_tmp_2);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
              }  else  {
                _tmpTransaction = null;
              }
              final TransactionFileEntity _tmpFileEntity;
              final long _tmpKey_1;
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
              _result = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
            } else {
              _result = null;
            }
            // Success is marked just before returning. Any earlier exception leaves the
            // transaction unmarked, and the outer finally still ends it.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            // The cursor is closed before the statement is released, and both happen before the
            // outer finally ends the transaction. The nesting guarantees endTransaction runs even
            // if closing throws.
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object queryByTransactionNo(final String userId, final String transactionNo,
      final Continuation<? super TransactionEntity> continuation) {
    // A row matches only when both userId and transactionNo equal the arguments. A null for either
    // argument binds NULL, so that call matches no row and returns null.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionNo == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    if (transactionNo == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, transactionNo);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // This is a plain single query, so there is no transaction. The cancellation signal still
    // allows a cancelled coroutine to stop the read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TransactionEntity>() {
      @Override
      public TransactionEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
          final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
          final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
          final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
          final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
          final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final TransactionEntity _result;
          // If the same user has several rows with one transactionNo, only the first row the
          // cursor yields is returned. Without an ORDER BY, which row that is is not fixed.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (_cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public PagingSource<Integer, TransactionAndFileEntity> queryNotRecordList(final String userId) {
    // Keeps one user's rows whose stored upload code is exactly 1, newest makeTime first. makeTime
    // is written and read as a string, so with text storage the order follows character
    // comparison.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND uploadState == 1 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The paging source keeps this statement for every page it loads and adds limit and offset to
    // it. It also invalidates itself when either listed table changes, so a file change refreshes
    // the list too. This is why nothing here calls release().
    return new LimitOffsetPagingSource<TransactionAndFileEntity>(_statement, __db, new String[]{"transaction_file","transactions"}) {
      @Override
      public List<TransactionAndFileEntity> convertRows(final Cursor cursor) {
        // convertRows receives a cursor over the current page only. Column positions are looked up
        // again for each page.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
        // Keys are gathered per page, so the file query covers only the ids on this page. For
        // example, a page of 20 rows issues one file query with 20 placeholders.
        final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
        while (cursor.moveToNext()) {
          final long _tmpKey = cursor.getLong(_cursorIndexOfId);
          _collectionTransactionFile.put(_tmpKey, null);
        }
        // Moves the cursor back to before the first row. The build loop below then visits every
        // row of the page again after the key pass.
        cursor.moveToPosition(-1);
        __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
        // The capacity equals the page's row count. An empty page returns an empty list, never
        // null.
        final List<TransactionAndFileEntity> _result = new ArrayList<TransactionAndFileEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final TransactionAndFileEntity _item;
          final TransactionEntity _tmpTransaction;
          // The all-NULL rule is the same as in the single paired reads. The pair's transaction is
          // null only when every column of the row is NULL.
          if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfTransactionNo) && cursor.isNull(_cursorIndexOfTransactionTitle) && cursor.isNull(_cursorIndexOfTransactionMeta) && cursor.isNull(_cursorIndexOfTransactionType) && cursor.isNull(_cursorIndexOfMakeTime) && cursor.isNull(_cursorIndexOfPolicyHolderName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfUploadState) && cursor.isNull(_cursorIndexOfAuditState) && cursor.isNull(_cursorIndexOfUpdateTime))) {
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
            _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          }  else  {
            _tmpTransaction = null;
          }
          final TransactionFileEntity _tmpFileEntity;
          final long _tmpKey_1;
          _tmpKey_1 = cursor.getLong(_cursorIndexOfId);
          // The lookup uses the same long id as the key pass. Rows without a file row get a pair
          // whose file part is null.
          _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
          _item = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, TransactionAndFileEntity> queryRecordedList(final String userId) {
    // Keeps upload codes strictly above 1. Together with the exact match on 1 in
    // queryNotRecordList, no row can appear in both lists for the same user.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND uploadState > 1 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // As with the other paired paging sources, transaction_file is observed as well, so adding or
    // removing a file refreshes this list.
    return new LimitOffsetPagingSource<TransactionAndFileEntity>(_statement, __db, new String[]{"transaction_file","transactions"}) {
      @Override
      public List<TransactionAndFileEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
        final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
        while (cursor.moveToNext()) {
          final long _tmpKey = cursor.getLong(_cursorIndexOfId);
          _collectionTransactionFile.put(_tmpKey, null);
        }
        cursor.moveToPosition(-1);
        __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
        final List<TransactionAndFileEntity> _result = new ArrayList<TransactionAndFileEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final TransactionAndFileEntity _item;
          final TransactionEntity _tmpTransaction;
          if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfTransactionNo) && cursor.isNull(_cursorIndexOfTransactionTitle) && cursor.isNull(_cursorIndexOfTransactionMeta) && cursor.isNull(_cursorIndexOfTransactionType) && cursor.isNull(_cursorIndexOfMakeTime) && cursor.isNull(_cursorIndexOfPolicyHolderName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfUploadState) && cursor.isNull(_cursorIndexOfAuditState) && cursor.isNull(_cursorIndexOfUpdateTime))) {
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
            _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          }  else  {
            _tmpTransaction = null;
          }
          final TransactionFileEntity _tmpFileEntity;
          final long _tmpKey_1;
          _tmpKey_1 = cursor.getLong(_cursorIndexOfId);
          _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
          _item = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public PagingSource<Integer, TransactionAndFileEntity> queryNotUploadByTime(
      final String userId) {
    // Keeps upload codes above 0. This covers every row that queryNotRecordList or
    // queryRecordedList would show for the same user.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND uploadState > 0 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // The statement stays with the paging source for its lifetime. A new paging source made after
    // invalidation calls this method again and binds a fresh statement.
    return new LimitOffsetPagingSource<TransactionAndFileEntity>(_statement, __db, new String[]{"transaction_file","transactions"}) {
      @Override
      public List<TransactionAndFileEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
        final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
        while (cursor.moveToNext()) {
          final long _tmpKey = cursor.getLong(_cursorIndexOfId);
          _collectionTransactionFile.put(_tmpKey, null);
        }
        cursor.moveToPosition(-1);
        __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
        final List<TransactionAndFileEntity> _result = new ArrayList<TransactionAndFileEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final TransactionAndFileEntity _item;
          final TransactionEntity _tmpTransaction;
          if (!(cursor.isNull(_cursorIndexOfId) && cursor.isNull(_cursorIndexOfTransactionNo) && cursor.isNull(_cursorIndexOfTransactionTitle) && cursor.isNull(_cursorIndexOfTransactionMeta) && cursor.isNull(_cursorIndexOfTransactionType) && cursor.isNull(_cursorIndexOfMakeTime) && cursor.isNull(_cursorIndexOfPolicyHolderName) && cursor.isNull(_cursorIndexOfUserId) && cursor.isNull(_cursorIndexOfUploadState) && cursor.isNull(_cursorIndexOfAuditState) && cursor.isNull(_cursorIndexOfUpdateTime))) {
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
            _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          }  else  {
            _tmpTransaction = null;
          }
          final TransactionFileEntity _tmpFileEntity;
          final long _tmpKey_1;
          _tmpKey_1 = cursor.getLong(_cursorIndexOfId);
          _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
          _item = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public List<TransactionAndFileEntity> queryNotUploadList(final String userId) {
    // Uses the same SQL and pairing as queryNotUploadByTime, but returns every matching row at
    // once, blocking the calling thread.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND uploadState > 0 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Throws if this blocking call is made while a suspending Room transaction is in progress. A
    // query started on this thread could not join that transaction.
    __db.assertNotSuspendingTransaction();
    // The explicit transaction keeps the row query and the file query consistent, as in the
    // suspending paired reads.
    __db.beginTransaction();
    try {
      // Passing true lets the helper copy an oversized result into memory. Both passes over the
      // cursor then see the same rows.
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
        final LongSparseArray<TransactionFileEntity> _collectionTransactionFile = new LongSparseArray<TransactionFileEntity>(10);
        while (_cursor.moveToNext()) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          _collectionTransactionFile.put(_tmpKey, null);
        }
        _cursor.moveToPosition(-1);
        __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_collectionTransactionFile);
        // The capacity comes from the full result count. With no matching rows the method returns
        // an empty list after committing.
        final List<TransactionAndFileEntity> _result = new ArrayList<TransactionAndFileEntity>(_cursor.getCount());
        while(_cursor.moveToNext()) {
          final TransactionAndFileEntity _item;
          final TransactionEntity _tmpTransaction;
          if (!(_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfTransactionNo) && _cursor.isNull(_cursorIndexOfTransactionTitle) && _cursor.isNull(_cursorIndexOfTransactionMeta) && _cursor.isNull(_cursorIndexOfTransactionType) && _cursor.isNull(_cursorIndexOfMakeTime) && _cursor.isNull(_cursorIndexOfPolicyHolderName) && _cursor.isNull(_cursorIndexOfUserId) && _cursor.isNull(_cursorIndexOfUploadState) && _cursor.isNull(_cursorIndexOfAuditState) && _cursor.isNull(_cursorIndexOfUpdateTime))) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (_cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _tmpTransaction = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          }  else  {
            _tmpTransaction = null;
          }
          final TransactionFileEntity _tmpFileEntity;
          final long _tmpKey_1;
          _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
          _tmpFileEntity = _collectionTransactionFile.get(_tmpKey_1);
          _item = new TransactionAndFileEntity(_tmpTransaction,_tmpFileEntity);
          _result.add(_item);
        }
        // Success is marked only after every pair is built. An exception in the mapping leaves the
        // transaction unmarked, and the outer finally still ends it.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Object queryToDoList(final String userId,
      final Continuation<? super List<TransactionEntity>> continuation) {
    // Keeps one user's rows with stored type code exactly 1, newest makeTime first. These are
    // plain entities, and no file rows are loaded.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionType == 1 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Passing false means no transaction, since only one query runs. The cancellation signal stops
    // the query if the caller's coroutine is cancelled.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TransactionEntity>>() {
      @Override
      public List<TransactionEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
          final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
          final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
          final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
          final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
          final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
          final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          // The list is sized from the row count, and each row becomes exactly one entity. No rows
          // gives an empty list.
          final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TransactionEntity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpTransactionNo;
            if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
              _tmpTransactionNo = null;
            } else {
              _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
            }
            final String _tmpTransactionTitle;
            if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
              _tmpTransactionTitle = null;
            } else {
              _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
            }
            final String _tmpTransactionMeta;
            if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
              _tmpTransactionMeta = null;
            } else {
              _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
            }
            final TransactionType _tmpTransactionType;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
            _tmpTransactionType = __converters.intToTransactionType(_tmp);
            final String _tmpMakeTime;
            if (_cursor.isNull(_cursorIndexOfMakeTime)) {
              _tmpMakeTime = null;
            } else {
              _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
            }
            final String _tmpPolicyHolderName;
            if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
              _tmpPolicyHolderName = null;
            } else {
              _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
            }
            final String _tmpUserId;
            if (_cursor.isNull(_cursorIndexOfUserId)) {
              _tmpUserId = null;
            } else {
              _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            }
            final UploadState _tmpUploadState;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
            _tmpUploadState = __converters.intToUploadState(_tmp_1);
            final AuditState _tmpAuditState;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
            _tmpAuditState = __converters.intToAuditState(_tmp_2);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public List<TransactionEntity> queryRebutList(final String userId) {
    // Keeps type code 2 with no ORDER BY, so the row order is whatever SQLite produces.
    // queryRebutListByTime returns the same rows newest first.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionType == 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // This method blocks on the calling thread. The assertion rejects calls made while a
    // suspending Room transaction is in progress.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
      final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
      final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
      final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
      final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
      final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      // Unlike the paired reads, every row maps straight to an entity, with no all-NULL check and
      // no second pass.
      final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransactionEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTransactionNo;
        if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
          _tmpTransactionNo = null;
        } else {
          _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
        }
        final String _tmpTransactionTitle;
        if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
          _tmpTransactionTitle = null;
        } else {
          _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
        }
        final String _tmpTransactionMeta;
        if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
          _tmpTransactionMeta = null;
        } else {
          _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
        }
        final TransactionType _tmpTransactionType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
        _tmpTransactionType = __converters.intToTransactionType(_tmp);
        final String _tmpMakeTime;
        if (_cursor.isNull(_cursorIndexOfMakeTime)) {
          _tmpMakeTime = null;
        } else {
          _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
        }
        final String _tmpPolicyHolderName;
        if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
          _tmpPolicyHolderName = null;
        } else {
          _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final UploadState _tmpUploadState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
        _tmpUploadState = __converters.intToUploadState(_tmp_1);
        final AuditState _tmpAuditState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
        _tmpAuditState = __converters.intToAuditState(_tmp_2);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released together with the cursor in finally, so each call uses the query
      // object only once, even when mapping throws.
      _statement.release();
    }
  }

  @Override
  public PagingSource<Integer, TransactionEntity> queryRebutListByTime(final String userId) {
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionType == 2 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Only the transactions table is observed here, because file rows are never read. A change
    // limited to transaction_file does not refresh this paging source.
    return new LimitOffsetPagingSource<TransactionEntity>(_statement, __db, new String[]{"transactions"}) {
      @Override
      public List<TransactionEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
        // The capacity comes from the page's row count. An empty page yields an empty list.
        final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final TransactionEntity _item;
          final int _tmpId;
          _tmpId = cursor.getInt(_cursorIndexOfId);
          final String _tmpTransactionNo;
          if (cursor.isNull(_cursorIndexOfTransactionNo)) {
            _tmpTransactionNo = null;
          } else {
            _tmpTransactionNo = cursor.getString(_cursorIndexOfTransactionNo);
          }
          final String _tmpTransactionTitle;
          if (cursor.isNull(_cursorIndexOfTransactionTitle)) {
            _tmpTransactionTitle = null;
          } else {
            _tmpTransactionTitle = cursor.getString(_cursorIndexOfTransactionTitle);
          }
          final String _tmpTransactionMeta;
          if (cursor.isNull(_cursorIndexOfTransactionMeta)) {
            _tmpTransactionMeta = null;
          } else {
            _tmpTransactionMeta = cursor.getString(_cursorIndexOfTransactionMeta);
          }
          final TransactionType _tmpTransactionType;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfTransactionType);
          _tmpTransactionType = __converters.intToTransactionType(_tmp);
          final String _tmpMakeTime;
          if (cursor.isNull(_cursorIndexOfMakeTime)) {
            _tmpMakeTime = null;
          } else {
            _tmpMakeTime = cursor.getString(_cursorIndexOfMakeTime);
          }
          final String _tmpPolicyHolderName;
          if (cursor.isNull(_cursorIndexOfPolicyHolderName)) {
            _tmpPolicyHolderName = null;
          } else {
            _tmpPolicyHolderName = cursor.getString(_cursorIndexOfPolicyHolderName);
          }
          final String _tmpUserId;
          if (cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
          }
          final UploadState _tmpUploadState;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfUploadState);
          _tmpUploadState = __converters.intToUploadState(_tmp_1);
          final AuditState _tmpAuditState;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfAuditState);
          _tmpAuditState = __converters.intToAuditState(_tmp_2);
          final long _tmpUpdateTime;
          _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
          _item = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  @Override
  public List<TransactionEntity> queryUploadedList(final String userId) {
    // Keeps type code 3 with no ORDER BY, so the order is not fixed. queryUploadedListByTime
    // returns the same rows sorted by makeTime.
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionType == 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // This is a blocking read on the caller's thread, with the same assertion against running
    // inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionNo");
      final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionTitle");
      final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionMeta");
      final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(_cursor, "transactionType");
      final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(_cursor, "makeTime");
      final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "policyHolderName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadState");
      final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(_cursor, "auditState");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransactionEntity _item;
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        final String _tmpTransactionNo;
        if (_cursor.isNull(_cursorIndexOfTransactionNo)) {
          _tmpTransactionNo = null;
        } else {
          _tmpTransactionNo = _cursor.getString(_cursorIndexOfTransactionNo);
        }
        final String _tmpTransactionTitle;
        if (_cursor.isNull(_cursorIndexOfTransactionTitle)) {
          _tmpTransactionTitle = null;
        } else {
          _tmpTransactionTitle = _cursor.getString(_cursorIndexOfTransactionTitle);
        }
        final String _tmpTransactionMeta;
        if (_cursor.isNull(_cursorIndexOfTransactionMeta)) {
          _tmpTransactionMeta = null;
        } else {
          _tmpTransactionMeta = _cursor.getString(_cursorIndexOfTransactionMeta);
        }
        final TransactionType _tmpTransactionType;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTransactionType);
        _tmpTransactionType = __converters.intToTransactionType(_tmp);
        final String _tmpMakeTime;
        if (_cursor.isNull(_cursorIndexOfMakeTime)) {
          _tmpMakeTime = null;
        } else {
          _tmpMakeTime = _cursor.getString(_cursorIndexOfMakeTime);
        }
        final String _tmpPolicyHolderName;
        if (_cursor.isNull(_cursorIndexOfPolicyHolderName)) {
          _tmpPolicyHolderName = null;
        } else {
          _tmpPolicyHolderName = _cursor.getString(_cursorIndexOfPolicyHolderName);
        }
        final String _tmpUserId;
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _tmpUserId = null;
        } else {
          _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        }
        final UploadState _tmpUploadState;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUploadState);
        _tmpUploadState = __converters.intToUploadState(_tmp_1);
        final AuditState _tmpAuditState;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfAuditState);
        _tmpAuditState = __converters.intToAuditState(_tmp_2);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PagingSource<Integer, TransactionEntity> queryUploadedListByTime(
      final String userId) {
    final String _sql = "SELECT * FROM transactions WHERE userId == ? AND transactionType == 3 ORDER BY makeTime DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    // Only transactions is observed, for the same reason as queryRebutListByTime. The statement is
    // kept for every page load and is never released here.
    return new LimitOffsetPagingSource<TransactionEntity>(_statement, __db, new String[]{"transactions"}) {
      @Override
      public List<TransactionEntity> convertRows(final Cursor cursor) {
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
        final int _cursorIndexOfTransactionNo = CursorUtil.getColumnIndexOrThrow(cursor, "transactionNo");
        final int _cursorIndexOfTransactionTitle = CursorUtil.getColumnIndexOrThrow(cursor, "transactionTitle");
        final int _cursorIndexOfTransactionMeta = CursorUtil.getColumnIndexOrThrow(cursor, "transactionMeta");
        final int _cursorIndexOfTransactionType = CursorUtil.getColumnIndexOrThrow(cursor, "transactionType");
        final int _cursorIndexOfMakeTime = CursorUtil.getColumnIndexOrThrow(cursor, "makeTime");
        final int _cursorIndexOfPolicyHolderName = CursorUtil.getColumnIndexOrThrow(cursor, "policyHolderName");
        final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
        final int _cursorIndexOfUploadState = CursorUtil.getColumnIndexOrThrow(cursor, "uploadState");
        final int _cursorIndexOfAuditState = CursorUtil.getColumnIndexOrThrow(cursor, "auditState");
        final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(cursor, "updateTime");
        // Each page is converted independently. Building an entity needs nothing outside the
        // current cursor row.
        final List<TransactionEntity> _result = new ArrayList<TransactionEntity>(cursor.getCount());
        while(cursor.moveToNext()) {
          final TransactionEntity _item;
          final int _tmpId;
          _tmpId = cursor.getInt(_cursorIndexOfId);
          final String _tmpTransactionNo;
          if (cursor.isNull(_cursorIndexOfTransactionNo)) {
            _tmpTransactionNo = null;
          } else {
            _tmpTransactionNo = cursor.getString(_cursorIndexOfTransactionNo);
          }
          final String _tmpTransactionTitle;
          if (cursor.isNull(_cursorIndexOfTransactionTitle)) {
            _tmpTransactionTitle = null;
          } else {
            _tmpTransactionTitle = cursor.getString(_cursorIndexOfTransactionTitle);
          }
          final String _tmpTransactionMeta;
          if (cursor.isNull(_cursorIndexOfTransactionMeta)) {
            _tmpTransactionMeta = null;
          } else {
            _tmpTransactionMeta = cursor.getString(_cursorIndexOfTransactionMeta);
          }
          final TransactionType _tmpTransactionType;
          final int _tmp;
          _tmp = cursor.getInt(_cursorIndexOfTransactionType);
          _tmpTransactionType = __converters.intToTransactionType(_tmp);
          final String _tmpMakeTime;
          if (cursor.isNull(_cursorIndexOfMakeTime)) {
            _tmpMakeTime = null;
          } else {
            _tmpMakeTime = cursor.getString(_cursorIndexOfMakeTime);
          }
          final String _tmpPolicyHolderName;
          if (cursor.isNull(_cursorIndexOfPolicyHolderName)) {
            _tmpPolicyHolderName = null;
          } else {
            _tmpPolicyHolderName = cursor.getString(_cursorIndexOfPolicyHolderName);
          }
          final String _tmpUserId;
          if (cursor.isNull(_cursorIndexOfUserId)) {
            _tmpUserId = null;
          } else {
            _tmpUserId = cursor.getString(_cursorIndexOfUserId);
          }
          final UploadState _tmpUploadState;
          final int _tmp_1;
          _tmp_1 = cursor.getInt(_cursorIndexOfUploadState);
          _tmpUploadState = __converters.intToUploadState(_tmp_1);
          final AuditState _tmpAuditState;
          final int _tmp_2;
          _tmp_2 = cursor.getInt(_cursorIndexOfAuditState);
          _tmpAuditState = __converters.intToAuditState(_tmp_2);
          final long _tmpUpdateTime;
          _tmpUpdateTime = cursor.getLong(_cursorIndexOfUpdateTime);
          _item = new TransactionEntity(_tmpId,_tmpTransactionNo,_tmpTransactionTitle,_tmpTransactionMeta,_tmpTransactionType,_tmpMakeTime,_tmpPolicyHolderName,_tmpUserId,_tmpUploadState,_tmpAuditState,_tmpUpdateTime);
          _result.add(_item);
        }
        return _result;
      }
    };
  }

  /**
   * Fills in the values of the given map in place. Each key is a transaction id, and each value
   * becomes the transaction_file row whose transactionId equals that key. Keys without a file row
   * keep their existing null value.
   */
  private void __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(
      final LongSparseArray<TransactionFileEntity> _map) {
    // An empty map returns at once, so an IN clause with no placeholders is never built or run.
    if (_map.isEmpty()) {
      return;
    }
    // Larger key sets are fetched in batches of 999 keys per query.
    if(_map.size() > 999) {
      // Example: 2500 keys run three chunks of 999, 999 and 502. Each chunk is small enough that
      // the recursive call takes the direct path, so the recursion never goes deeper than one
      // level.
      LongSparseArray<TransactionFileEntity> _tmpInnerMap = new LongSparseArray<TransactionFileEntity>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // keyAt walks the keys in ascending order, because LongSparseArray keeps its keys sorted.
        // Only keys are copied; the values start as null in the chunk.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_tmpInnerMap);
          // putAll copies the chunk's results back into the caller's map. It overwrites the
          // placeholders with loaded files and writes null again for keys that found none.
          _map.putAll(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<TransactionFileEntity>(999);
          _tmpIndex = 0;
        }
      }
      // Handles the last partial chunk, such as the final 502 keys in the 2500-key example. When
      // the key count is an exact multiple of 999, nothing is left over.
      if(_tmpIndex > 0) {
        __fetchRelationshiptransactionFileAscomDrararaDataDatabaseEntityTransactionFileEntity(_tmpInnerMap);
        _map.putAll(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = new StringBuilder();
    // The explicit column list fixes each column's position. The indexes 0 to 12 used below rely
    // on this order, so any change here must change them too.
    _stringBuilder.append("SELECT `id`,`transactionId`,`fileName`,`videoThumbnail`,`fileType`,`videoStartTime`,`videoLength`,`videoSize`,`path`,`tipsPath`,`uploadedProgress`,`uploadId`,`md5` FROM `transaction_file` WHERE `transactionId` IN (");
    final int _inputSize = _map.size();
    // Writes one placeholder per key, separated by commas. For example, 3 keys produce IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The only arguments are the keys, so the number of placeholders equals the number of keys.
    // Here that is at most 999.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binding walks the keys in the same ascending order the placeholders were counted in, from
    // index 1 up to the key count.
    for (int _tmpIdx=0;_tmpIdx<_map.size();_tmpIdx++) {
      long _item = _map.keyAt(_tmpIdx);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // Passing false means no copy is made. This loop reads the cursor only once, and the caller's
    // transaction, where there is one, keeps it consistent.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // getColumnIndex returns -1 instead of throwing. In that case the method returns early and
      // every value in the map stays null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "transactionId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are valid here, because the SELECT above names each column explicitly.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfTransactionId = 1;
      final int _cursorIndexOfFileName = 2;
      final int _cursorIndexOfVideoThumbnail = 3;
      final int _cursorIndexOfFileType = 4;
      final int _cursorIndexOfVideoStartTime = 5;
      final int _cursorIndexOfVideoLength = 6;
      final int _cursorIndexOfVideoSize = 7;
      final int _cursorIndexOfPath = 8;
      final int _cursorIndexOfTipsPath = 9;
      final int _cursorIndexOfUploadedProgress = 10;
      final int _cursorIndexOfUploadId = 11;
      final int _cursorIndexOfMd5 = 12;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Only rows whose transactionId is a requested key are kept. Any other row the cursor
        // might yield is skipped instead of adding a new key.
        if (_map.containsKey(_tmpKey)) {
          final TransactionFileEntity _item_1;
          final String _tmpId;
          // The file id column is read as a nullable String. The transaction id is an int, so the
          // two keys have different types.
          if (_cursor.isNull(_cursorIndexOfId)) {
            _tmpId = null;
          } else {
            _tmpId = _cursor.getString(_cursorIndexOfId);
          }
          final int _tmpTransactionId;
          // transactionId is read as an int for the entity, while the key above reads the same
          // column as a long. Both hold the same value.
          _tmpTransactionId = _cursor.getInt(_cursorIndexOfTransactionId);
          final String _tmpFileName;
          if (_cursor.isNull(_cursorIndexOfFileName)) {
            _tmpFileName = null;
          } else {
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
          }
          final String _tmpVideoThumbnail;
          if (_cursor.isNull(_cursorIndexOfVideoThumbnail)) {
            _tmpVideoThumbnail = null;
          } else {
            _tmpVideoThumbnail = _cursor.getString(_cursorIndexOfVideoThumbnail);
          }
          final FileType _tmpFileType;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfFileType);
          // fileType is read with getInt and no null check. A NULL reaches the converter as 0.
          _tmpFileType = __converters.intToTransactionFileType(_tmp);
          final long _tmpVideoStartTime;
          _tmpVideoStartTime = _cursor.getLong(_cursorIndexOfVideoStartTime);
          final long _tmpVideoLength;
          _tmpVideoLength = _cursor.getLong(_cursorIndexOfVideoLength);
          final long _tmpVideoSize;
          _tmpVideoSize = _cursor.getLong(_cursorIndexOfVideoSize);
          final String _tmpPath;
          if (_cursor.isNull(_cursorIndexOfPath)) {
            _tmpPath = null;
          } else {
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
          }
          final String _tmpTipsPath;
          if (_cursor.isNull(_cursorIndexOfTipsPath)) {
            _tmpTipsPath = null;
          } else {
            _tmpTipsPath = _cursor.getString(_cursorIndexOfTipsPath);
          }
          final float _tmpUploadedProgress;
          // uploadedProgress is read as a float. The three video columns above are longs, and a
          // NULL in any of them reads as 0.
          _tmpUploadedProgress = _cursor.getFloat(_cursorIndexOfUploadedProgress);
          final String _tmpUploadId;
          if (_cursor.isNull(_cursorIndexOfUploadId)) {
            _tmpUploadId = null;
          } else {
            _tmpUploadId = _cursor.getString(_cursorIndexOfUploadId);
          }
          final String _tmpMd5;
          if (_cursor.isNull(_cursorIndexOfMd5)) {
            _tmpMd5 = null;
          } else {
            _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
          }
          _item_1 = new TransactionFileEntity(_tmpId,_tmpTransactionId,_tmpFileName,_tmpVideoThumbnail,_tmpFileType,_tmpVideoStartTime,_tmpVideoLength,_tmpVideoSize,_tmpPath,_tmpTipsPath,_tmpUploadedProgress,_tmpUploadId,_tmpMd5);
          // put overwrites any earlier value for the same key. If several file rows share one
          // transactionId, the row read last is the one kept, and each pair carries at most one
          // file.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * No converter has to be supplied from outside. The Converters this class uses is created in its
   * own field.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
