/*
 * Implements the Room database for four tables: second_tips, tips, transactions and
 * transaction_file. createOpenHelper wires up a RoomOpenHelper delegate whose callbacks create,
 * drop, validate and open the schema, and an identity hash ties the stored schema to this code.
 * Once the database is open, the invalidation tracker watches the same four tables, clearAllTables
 * empties them, and three accessors each build one DAO on first use and share it with every
 * caller. The schema text in createAllTables, the TableInfo checks in onValidateSchema and the
 * table lists elsewhere must all agree, or validation fails on open.
 */
package com.drarara.data.database;

import android.database.Cursor;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.drarara.data.database.dao.TipDao;
import com.drarara.data.database.dao.TipDao_Impl;
import com.drarara.data.database.dao.TransactionDao;
import com.drarara.data.database.dao.TransactionDao_Impl;
import com.drarara.data.database.dao.TransactionFileDao;
import com.drarara.data.database.dao.TransactionFileDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds the shared DAO instances and the RoomDatabase hooks for opening, tracking and clearing;
 * the base class calls createOpenHelper and createInvalidationTracker while it sets itself up.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Cached DAO instances, null until first requested; volatile so a thread reading without the
  // lock sees a fully built object.
  private volatile TipDao _tipDao;

  private volatile TransactionDao _transactionDao;

  private volatile TransactionFileDao _transactionFileDao;

  // Builds the open helper but does not open the database; opening happens later through the
  // returned helper, which then runs the delegate callbacks.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 26 is the schema version; RoomOpenHelper compares it with the version stored in the file to
    // choose between creation, migration and a plain open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(26) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column here is NOT NULL, and the column names and types must match
        // _columnsSecondTips in onValidateSchema exactly.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `second_tips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tipId` INTEGER NOT NULL, `sequenceNumber` INTEGER NOT NULL, `subTitle` TEXT NOT NULL, `groupInfo` TEXT NOT NULL, `canPlayVoice` INTEGER NOT NULL, `canSkip` INTEGER NOT NULL, `isAutoChoose` INTEGER NOT NULL, `amendmentCausePreset` TEXT NOT NULL, `auditCausePreset` TEXT NOT NULL, `templateDesc` TEXT NOT NULL, `templateType` INTEGER NOT NULL, `faceIsOpen` INTEGER NOT NULL, `faceBuckleScore` INTEGER NOT NULL, `salesmanFaceCount` INTEGER NOT NULL, `insuredFaceCount` INTEGER NOT NULL, `policyholderFaceCount` INTEGER NOT NULL, `template` TEXT NOT NULL)");
        // This is the index that _indicesSecondTips expects; dropping or renaming it makes
        // validation fail.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_second_tips_id` ON `second_tips` (`id`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tips` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transactionId` INTEGER NOT NULL, `sequenceNumber` INTEGER NOT NULL, `mainNode` TEXT NOT NULL, `mainName` TEXT NOT NULL, `mainTitle` TEXT NOT NULL)");
        // transactionMeta and uploadState are the only nullable columns, matching their false
        // notNull flags in onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `transactionNo` TEXT NOT NULL, `transactionTitle` TEXT NOT NULL, `transactionMeta` TEXT, `transactionType` INTEGER NOT NULL, `makeTime` TEXT NOT NULL, `policyHolderName` TEXT NOT NULL, `userId` TEXT NOT NULL, `uploadState` INTEGER, `auditState` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL)");
        // Unlike the other three tables, the key is a TEXT id with no autoincrement, so every
        // insert must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `transaction_file` (`id` TEXT NOT NULL, `transactionId` INTEGER NOT NULL, `fileName` TEXT NOT NULL, `videoThumbnail` TEXT NOT NULL, `fileType` INTEGER NOT NULL, `videoStartTime` INTEGER NOT NULL, `videoLength` INTEGER NOT NULL, `videoSize` INTEGER NOT NULL, `path` TEXT NOT NULL, `tipsPath` TEXT NOT NULL, `uploadedProgress` REAL NOT NULL, `uploadId` TEXT, `md5` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; on later opens RoomOpenHelper reads it and compares it
        // with the hash passed along with this delegate, so the two literals must change together.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '938ac724d003df4514cd8cfefb3547b9')");
      }

      // Tables are dropped before the callbacks hear onDestructiveMigration, so those callbacks
      // run with all four tables already gone.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `second_tips`");
        _db.execSQL("DROP TABLE IF EXISTS `tips`");
        _db.execSQL("DROP TABLE IF EXISTS `transactions`");
        _db.execSQL("DROP TABLE IF EXISTS `transaction_file`");
        // The list is null-checked because no callback list may have been set; the same guard
        // appears in each hook.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first, so the tracker setup and the callbacks below can reach the open
        // database through this instance; callbacks run last.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drop leftover FTS content sync triggers before migrating
        final ArrayList<String> _existingTriggers = new ArrayList<String>();
        // Trigger names are read in full and the cursor closed before any DROP runs, so
        // sqlite_master is not changed while it is being read.
        final Cursor _cursor = _db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
          while (_cursor.moveToNext()) {
            _existingTriggers.add(_cursor.getString(0));
          }
        } finally {
          _cursor.close();
        }
        for (String _triggerName : _existingTriggers) {
          // Only triggers with this prefix are dropped; all other triggers stay.
          if (_triggerName.startsWith("room_fts_content_sync_")) {
            _db.execSQL("DROP TRIGGER IF EXISTS " + _triggerName);
          }
        }
      }

      // Compares each table's expected shape with what TableInfo.read finds in the file, in the
      // order second_tips, tips, transactions, transaction_file, and returns at the first mismatch
      // with an Expected/Found message, leaving later tables unchecked.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSecondTips = new HashMap<String, TableInfo.Column>(18);
        // Column arguments are name, type affinity, notNull, position in the primary key and
        // default value; id is key column 1, and a position of 0 means the column is not part of
        // the key.
        _columnsSecondTips.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("tipId", new TableInfo.Column("tipId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("sequenceNumber", new TableInfo.Column("sequenceNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("subTitle", new TableInfo.Column("subTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("groupInfo", new TableInfo.Column("groupInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("canPlayVoice", new TableInfo.Column("canPlayVoice", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("canSkip", new TableInfo.Column("canSkip", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("isAutoChoose", new TableInfo.Column("isAutoChoose", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("amendmentCausePreset", new TableInfo.Column("amendmentCausePreset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("auditCausePreset", new TableInfo.Column("auditCausePreset", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("templateDesc", new TableInfo.Column("templateDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("templateType", new TableInfo.Column("templateType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("faceIsOpen", new TableInfo.Column("faceIsOpen", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("faceBuckleScore", new TableInfo.Column("faceBuckleScore", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("salesmanFaceCount", new TableInfo.Column("salesmanFaceCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("insuredFaceCount", new TableInfo.Column("insuredFaceCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("policyholderFaceCount", new TableInfo.Column("policyholderFaceCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSecondTips.put("template", new TableInfo.Column("template", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSecondTips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSecondTips = new HashSet<TableInfo.Index>(1);
        // Arguments are index name, unique flag, columns and sort orders, giving a non-unique
        // ascending index on id that matches the CREATE INDEX in createAllTables.
        _indicesSecondTips.add(new TableInfo.Index("index_second_tips_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoSecondTips = new TableInfo("second_tips", _columnsSecondTips, _foreignKeysSecondTips, _indicesSecondTips);
        // read builds the table's actual shape from the file; a missing table yields no columns
        // and fails the comparison.
        final TableInfo _existingSecondTips = TableInfo.read(_db, "second_tips");
        // TableInfo.equals compares name, columns, foreign keys and indices, so an extra index or
        // a change in nullability in the file also fails here.
        if (!_infoSecondTips.equals(_existingSecondTips)) {
          return new RoomOpenHelper.ValidationResult(false, "second_tips(com.drarara.data.database.entity.SecondTipEntity).\n"
                  + " Expected:\n" + _infoSecondTips + "\n"
                  + " Found:\n" + _existingSecondTips);
        }
        final HashMap<String, TableInfo.Column> _columnsTips = new HashMap<String, TableInfo.Column>(6);
        _columnsTips.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTips.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTips.put("sequenceNumber", new TableInfo.Column("sequenceNumber", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTips.put("mainNode", new TableInfo.Column("mainNode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTips.put("mainName", new TableInfo.Column("mainName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTips.put("mainTitle", new TableInfo.Column("mainTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTips = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTips = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTips = new TableInfo("tips", _columnsTips, _foreignKeysTips, _indicesTips);
        final TableInfo _existingTips = TableInfo.read(_db, "tips");
        if (!_infoTips.equals(_existingTips)) {
          // The message names the entity class and prints both shapes, so a mismatch shows which
          // column or index differs.
          return new RoomOpenHelper.ValidationResult(false, "tips(com.drarara.data.database.entity.TipEntity).\n"
                  + " Expected:\n" + _infoTips + "\n"
                  + " Found:\n" + _existingTips);
        }
        final HashMap<String, TableInfo.Column> _columnsTransactions = new HashMap<String, TableInfo.Column>(11);
        _columnsTransactions.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transactionNo", new TableInfo.Column("transactionNo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transactionTitle", new TableInfo.Column("transactionTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false here matches the nullable transactionMeta column in createAllTables.
        _columnsTransactions.put("transactionMeta", new TableInfo.Column("transactionMeta", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("transactionType", new TableInfo.Column("transactionType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("makeTime", new TableInfo.Column("makeTime", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("policyHolderName", new TableInfo.Column("policyHolderName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("uploadState", new TableInfo.Column("uploadState", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("auditState", new TableInfo.Column("auditState", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactions.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactions = new TableInfo("transactions", _columnsTransactions, _foreignKeysTransactions, _indicesTransactions);
        final TableInfo _existingTransactions = TableInfo.read(_db, "transactions");
        if (!_infoTransactions.equals(_existingTransactions)) {
          return new RoomOpenHelper.ValidationResult(false, "transactions(com.drarara.data.database.entity.TransactionEntity).\n"
                  + " Expected:\n" + _infoTransactions + "\n"
                  + " Found:\n" + _existingTransactions);
        }
        final HashMap<String, TableInfo.Column> _columnsTransactionFile = new HashMap<String, TableInfo.Column>(13);
        // The TEXT type and key position 1 mirror the TEXT PRIMARY KEY declared for
        // transaction_file.
        _columnsTransactionFile.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("transactionId", new TableInfo.Column("transactionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("videoThumbnail", new TableInfo.Column("videoThumbnail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("videoStartTime", new TableInfo.Column("videoStartTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("videoLength", new TableInfo.Column("videoLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("videoSize", new TableInfo.Column("videoSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("tipsPath", new TableInfo.Column("tipsPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // REAL matches the uploadedProgress column type; changing it in only one place fails
        // validation.
        _columnsTransactionFile.put("uploadedProgress", new TableInfo.Column("uploadedProgress", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("uploadId", new TableInfo.Column("uploadId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransactionFile.put("md5", new TableInfo.Column("md5", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransactionFile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransactionFile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransactionFile = new TableInfo("transaction_file", _columnsTransactionFile, _foreignKeysTransactionFile, _indicesTransactionFile);
        final TableInfo _existingTransactionFile = TableInfo.read(_db, "transaction_file");
        if (!_infoTransactionFile.equals(_existingTransactionFile)) {
          return new RoomOpenHelper.ValidationResult(false, "transaction_file(com.drarara.data.database.entity.TransactionFileEntity).\n"
                  + " Expected:\n" + _infoTransactionFile + "\n"
                  + " Found:\n" + _existingTransactionFile);
        }
        // Reached only when all four tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Does nothing after a migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "938ac724d003df4514cd8cfefb3547b9", "433cf1022bce97e5f74e1154f4ec00a9");
    // The file name comes from the Room configuration, and the callback is the RoomOpenHelper
    // above, which is how the delegate methods get called.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory in the configuration decides which SQLite helper is created; nothing is opened
    // yet.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // These table names must match those created in createAllTables exactly.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "second_tips","tips","transactions","transaction_file");
  }

  @Override
  public void clearAllTables() {
    // Called on the main thread, this throws unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes commit together; if one fails, endTransaction in finally rolls the others
      // back, because setTransactionSuccessful was never reached.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `second_tips`");
      _db.execSQL("DELETE FROM `tips`");
      _db.execSQL("DELETE FROM `transactions`");
      _db.execSQL("DELETE FROM `transaction_file`");
      // Reached only when every DELETE succeeded.
      super.setTransactionSuccessful();
    } finally {
      // The transaction always ends, and the cleanup steps below run even when a DELETE threw.
      super.endTransaction();
      // A full WAL checkpoint writes pending pages into the main file before VACUUM shrinks it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so while an outer transaction is still open the
      // freed space is not reclaimed.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation reports needing, so Room
    // can check them against the converters supplied.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TipDao.class, TipDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionDao.class, TransactionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TransactionFileDao.class, TransactionFileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Both this set and the migration list below are empty, so Room runs no auto-migrations for
    // this database.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public TipDao tipDao() {
    if (_tipDao != null) {
      return _tipDao;
    } else {
      synchronized(this) {
        if(_tipDao == null) {
          // The DAO receives this database, so all its queries go through the same open helper and
          // invalidation tracker.
          _tipDao = new TipDao_Impl(this);
        }
        return _tipDao;
      }
    }
  }

  @Override
  public TransactionDao transactionDao() {
    if (_transactionDao != null) {
      return _transactionDao;
    } else {
      synchronized(this) {
        if(_transactionDao == null) {
          _transactionDao = new TransactionDao_Impl(this);
        }
        return _transactionDao;
      }
    }
  }

  @Override
  public TransactionFileDao transactionFileDao() {
    if (_transactionFileDao != null) {
      return _transactionFileDao;
    } else {
      synchronized(this) {
        if(_transactionFileDao == null) {
          _transactionFileDao = new TransactionFileDao_Impl(this);
        }
        return _transactionFileDao;
      }
    }
  }
}
