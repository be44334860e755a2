/*
 * Room DAO implementation for the transaction_file table. The constructor builds an insertion
 * adapter, a delete-by-id adapter and the shared UPDATE and DELETE statements once; each method
 * then binds its values and runs one of them. The suspend methods go through
 * CoroutinesRoom.execute with inTransaction set to true, so they run on Room's executor and resume
 * the caller's continuation with Unit. The plain methods run on the calling thread and first
 * assert that no suspending Room transaction is open. Every write runs inside its own database
 * transaction, and each shared statement is released after use so later calls can reuse it.
 */
package com.drarara.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.drarara.data.database.Converters;
import com.drarara.data.database.entity.TransactionFileEntity;
import com.drarara.data.type.FileType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Reads and writes the transaction_file table, the name AppDatabase_Impl creates. fileType is
 * stored as the int from __converters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TransactionFileDao_Impl implements TransactionFileDao {
  private final RoomDatabase __db;

  // insert() binds each entity through the bind method below and runs the cached INSERT.
  private final EntityInsertionAdapter<TransactionFileEntity> __insertionAdapterOfTransactionFileEntity;

  private final EntityDeletionOrUpdateAdapter<TransactionFileEntity> __deletionAdapterOfTransactionFileEntity;

  // A SharedSQLiteStatement compiles its SQL once. acquire hands out the cached statement when it
  // is free and a fresh one otherwise, and every acquire must be matched by release, which
  // executeAndRelease does.
  private final SharedSQLiteStatement __preparedStmtOfUpdateVideoSizeById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadedProgressById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateUploadIdById;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionFilesByTransactionId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTransactionVideoByTransactionId;

  private final Converters __converters = new Converters();

  public TransactionFileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransactionFileEntity = new EntityInsertionAdapter<TransactionFileEntity>(__db) {
      @Override
      public String createQuery() {
        // ABORT: a file id that already exists makes the insert throw.
        return "INSERT OR ABORT INTO `transaction_file` (`id`,`transactionId`,`fileName`,`videoThumbnail`,`fileType`,`videoStartTime`,`videoLength`,`videoSize`,`path`,`tipsPath`,`uploadedProgress`,`uploadId`,`md5`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionFileEntity value) {
        // Bind positions must follow the column order in createQuery, from 1 for id to 13 for md5.
        stmt.bindString(1, value.getId());
        stmt.bindLong(2, value.getTransactionId());
        stmt.bindString(3, value.getFileName());
        stmt.bindString(4, value.getVideoThumbnail());
        // The converter's int is stored here and read back through intToTransactionFileType, so
        // both converter functions must map the same values.
        stmt.bindLong(5, __converters.transactionFileTypeToInt(value.getFileType()));
        stmt.bindLong(6, value.getVideoStartTime());
        stmt.bindLong(7, value.getVideoLength());
        stmt.bindLong(8, value.getVideoSize());
        stmt.bindString(9, value.getPath());
        stmt.bindString(10, value.getTipsPath());
        // The float progress is widened to a double for the REAL column.
        stmt.bindDouble(11, value.getUploadedProgress());
        // uploadId is the one column bound with an explicit null check.
        if (value.getUploadId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getUploadId());
        }
        stmt.bindString(13, value.getMd5());
      }
    };
    this.__deletionAdapterOfTransactionFileEntity = new EntityDeletionOrUpdateAdapter<TransactionFileEntity>(__db) {
      @Override
      public String createQuery() {
        // Only the id is bound; the entity's other fields play no part in the delete.
        return "DELETE FROM `transaction_file` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransactionFileEntity value) {
        stmt.bindString(1, value.getId());
      }
    };
    this.__preparedStmtOfUpdateVideoSizeById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // In SQLite, == means the same as =.
        return "UPDATE transaction_file SET videoSize = ? WHERE id == ?";
      }
    };
    this.__preparedStmtOfUpdateUploadedProgressById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE transaction_file SET uploadedProgress = ? WHERE id == ?";
      }
    };
    this.__preparedStmtOfUpdateUploadIdById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE transaction_file SET uploadId = ? WHERE id == ?";
      }
    };
    this.__preparedStmtOfDeleteTransactionFilesByTransactionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM transaction_file WHERE transactionId == ?";
      }
    };
    // Both statements use the same SQL, so deleting files or video by transaction id removes every
    // file row of that transaction, whatever its fileType.
    this.__preparedStmtOfDeleteTransactionVideoByTransactionId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM transaction_file WHERE transactionId == ?";
      }
    };
  }

  @Override
  public Object insertTransactionFile(final TransactionFileEntity transactionFile,
      final Continuation<? super Unit> continuation) {
    // Passing true runs the callable on Room's transaction executor; when it finishes, the
    // continuation resumes the caller with Unit.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If insert throws, for example on a duplicate id under ABORT, setTransactionSuccessful is
        // skipped and endTransaction rolls the work back.
        __db.beginTransaction();
        try {
          __insertionAdapterOfTransactionFileEntity.insert(transactionFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteTransactionFile(final TransactionFileEntity transactionFile,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Deletes the row matching the entity's id. When no row matches, nothing is deleted and
          // no error is raised.
          __deletionAdapterOfTransactionFileEntity.handle(transactionFile);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public TransactionFileEntity queryTransactionFileByTransactionId(final int transactionId) {
    // Only the first matching row is read; null when the transaction has no file.
    final String _sql = "SELECT * FROM transaction_file WHERE transactionId == ?";
    // acquire takes a pooled query object, so the release in finally is required.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, transactionId);
    // This is a blocking read on the calling thread; the assert rejects calls made inside a
    // suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    // Passing false returns the cursor as it comes from the query, without copying it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final TransactionFileEntity _result;
      if (_cursor.moveToFirst()) {
        // The uploadId index is looked up once because it is used twice, for the null check and
        // for the read.
        final int _cursorIndexOfUploadId = CursorUtil.getColumnIndexOrThrow(_cursor, "uploadId");
        final FileType _tmpFileType = __converters.intToTransactionFileType(
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "fileType")));
        // Arguments follow the entity constructor's order. getColumnIndexOrThrow throws when a
        // column is missing, and the finally block still closes the cursor.
        _result = new TransactionFileEntity(
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "id")),
            _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "transactionId")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "fileName")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "videoThumbnail")),
            _tmpFileType,
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "videoStartTime")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "videoLength")),
            _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "videoSize")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "path")),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "tipsPath")),
            _cursor.getFloat(CursorUtil.getColumnIndexOrThrow(_cursor, "uploadedProgress")),
            _cursor.isNull(_cursorIndexOfUploadId) ? null : _cursor.getString(_cursorIndexOfUploadId),
            _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "md5")));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released on every path, including when reading
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Object updateVideoSizeById(final String id, final long size,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The shared statement is bound again on each call; executeAndRelease returns it to the
        // pool.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateVideoSizeById.acquire();
        _stmt.bindLong(1, size);
        _stmt.bindString(2, id);
        return executeAndRelease(__preparedStmtOfUpdateVideoSizeById, _stmt);
      }
    }, continuation);
  }

  @Override
  public Object updateUploadedProgressById(final String id, final float progress,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadedProgressById.acquire();
        _stmt.bindDouble(1, progress);
        _stmt.bindString(2, id);
        return executeAndRelease(__preparedStmtOfUpdateUploadedProgressById, _stmt);
      }
    }, continuation);
  }

  @Override
  public Object updateUploadIdById(final String id, final String uploadId,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUploadIdById.acquire();
        // bindString does not accept null, so uploadId must be non-null when this is called.
        _stmt.bindString(1, uploadId);
        _stmt.bindString(2, id);
        return executeAndRelease(__preparedStmtOfUpdateUploadIdById, _stmt);
      }
    }, continuation);
  }

  @Override
  public void deleteTransactionFilesByTransactionId(final int transactionId) {
    // Runs on the calling thread, unlike the suspend writes above.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionFilesByTransactionId.acquire();
    _stmt.bindLong(1, transactionId);
    executeAndRelease(__preparedStmtOfDeleteTransactionFilesByTransactionId, _stmt);
  }

  @Override
  public void deleteTransactionVideoByTransactionId(final long transactionId) {
    // Matches the transactionId column.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransactionVideoByTransactionId.acquire();
    _stmt.bindLong(1, transactionId);
    executeAndRelease(__preparedStmtOfDeleteTransactionVideoByTransactionId, _stmt);
  }

  // Runs the bound statement in its own transaction and hands it back to its pool, even on error.
  private Unit executeAndRelease(final SharedSQLiteStatement shared, final SupportSQLiteStatement stmt) {
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so an update or delete for a missing id returns Unit
      // just as a hit does.
      stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return Unit.INSTANCE;
    } finally {
      // endTransaction commits only if setTransactionSuccessful was reached. The statement is
      // released afterwards, even when execution throws.
      __db.endTransaction();
      shared.release(stmt);
    }
  }

  // Room asks for converters supplied from outside. This class creates Converters itself, so the
  // list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
