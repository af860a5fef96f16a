/*
 * Builds, checks and opens a SQLite database of five tables through Room, and hands out one DAO
 * object per table group. Room passes its configuration to createOpenHelper, which wraps a
 * RoomOpenHelper.Delegate in a SupportSQLiteOpenHelper. The delegate creates or drops the tables,
 * checks the live schema after a migration, and on open stores the database and starts
 * invalidation tracking. The table names in createAllTables, validateMigration and
 * createInvalidationTracker must stay in step with each other. Each DAO accessor builds its DAO
 * once, holding this object's lock, and then reuses it.
 */
package net.lantetix.phone.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

import net.lantetix.phone.database.dao.ChannelDao;
import net.lantetix.phone.database.dao.EventDao;
import net.lantetix.phone.database.dao.FavoriteDao;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.database.dao.HaveReadRecordDao;
import net.lantetix.phone.database.dao.LiveReminderDao;
import net.lantetix.phone.database.dao.NewsBookmarkDao;
import net.lantetix.phone.database.dao.SubcategoryBookmarkDao;
import net.lantetix.phone.database.dao.TagDao;
import net.lantetix.phone.database.dao.VideoBookmarkDao;

/**
 * Concrete EtDataBase whose DAO fields are filled lazily by the accessors at the bottom, each
 * using double-checked locking on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public class EtDataBase_Impl extends EtDataBase {
  // Read without the lock on the fast path of haveReadDao(), so volatile is needed for a DAO built
  // under the lock to be seen fully by other threads.
  private volatile HaveReadDao haveReadDao;

  // Holds the LiveReminderDao returned as EventDao by liveReminderDao(); null until the first
  // call.
  private volatile EventDao liveReminderDao;

  // Holds the NewsBookmarkDao returned as FavoriteDao by newsBookmarkDao(); null until the first
  // call.
  private volatile FavoriteDao newsBookmarkDao;

  // Holds the SubcategoryBookmarkDao returned as ChannelDao by subcategoryBookmarkDao(); null
  // until the first call.
  private volatile ChannelDao subcategoryBookmarkDao;

  // Holds the VideoBookmarkDao returned as TagDao by videoBookmarkDao(); null until the first
  // call.
  private volatile TagDao videoBookmarkDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 9 passed to the Delegate is the schema version. The two strings after the delegate are
    // the identity hash and legacy hash that RoomOpenHelper compares with the value stored in
    // room_master_table.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key order is cid, type, id, and validateMigration expects the same order as key
        // positions 1, 2 and 3. A changed order here must be changed there as well, or validation
        // fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HaveReadRecord` (`id` INTEGER NOT NULL, `cid` INTEGER NOT NULL, `type` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`cid`, `type`, `id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LiveReminder` (`id` INTEGER NOT NULL, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `title` TEXT NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The key spans type and id, so the same id may appear once under each type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NewsBookmark` (`type` INTEGER NOT NULL, `id` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `is_adult` INTEGER NOT NULL, `has_video` INTEGER NOT NULL, `publish_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `favorite_id` INTEGER NOT NULL, PRIMARY KEY(`type`, `id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SubcategoryBookmark` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `description` TEXT NOT NULL, `url` TEXT NOT NULL, `icon` TEXT NOT NULL, `update_time` INTEGER NOT NULL, `video_update_time` INTEGER NOT NULL, `img` TEXT NOT NULL, `create_time` INTEGER NOT NULL, `favorite_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoBookmark` (`id` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `is_adult` INTEGER NOT NULL, `publish_time` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, `favorite_id` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table records which schema the file holds. Its identity_hash must match the
        // first hash string given to RoomOpenHelper, or the open path treats the schema as
        // mismatched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row keyed by id 42, so running createAllTables again
        // rewrites the row instead of adding one.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"71fed472eca4f8c293a26060bdcff23d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. RoomOpenHelper follows a destructive upgrade
        // with createAllTables, which rewrites the identity row, so room_master_table need not be
        // dropped.
        _db.execSQL("DROP TABLE IF EXISTS `HaveReadRecord`");
        _db.execSQL("DROP TABLE IF EXISTS `LiveReminder`");
        _db.execSQL("DROP TABLE IF EXISTS `NewsBookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `SubcategoryBookmark`");
        _db.execSQL("DROP TABLE IF EXISTS `VideoBookmark`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered. An index loop walks the list in
        // registration order.
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker and the callbacks run, so both see the open
        // database.
        mDatabase = _db;
        // Sets up change tracking for the tables named in createInvalidationTracker. It must run
        // on each open, before queries rely on invalidation.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each Column holds a name, an SQL type, a not-null flag and a primary-key position, where
        // 0 means the column is not in the key. The expected values mirror the CREATE statement,
        // and the map capacity equals the column count.
        final HashMap<String, TableInfo.Column> _columnsHaveReadRecord = new HashMap<String, TableInfo.Column>(4);
        _columnsHaveReadRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 3));
        _columnsHaveReadRecord.put("cid", new TableInfo.Column("cid", "INTEGER", true, 1));
        _columnsHaveReadRecord.put("type", new TableInfo.Column("type", "INTEGER", true, 2));
        _columnsHaveReadRecord.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        // These empty sets mean the table must have no foreign keys or indices, because
        // TableInfo.equals compares them too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysHaveReadRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHaveReadRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHaveReadRecord = new TableInfo("HaveReadRecord", _columnsHaveReadRecord, _foreignKeysHaveReadRecord, _indicesHaveReadRecord);
        // Reads the table's real columns, keys and indices from the database as it stands after
        // the migration.
        final TableInfo _existingHaveReadRecord = TableInfo.read(_db, "HaveReadRecord");
        // Any difference in a column, type, nullability or key position stops the open with both
        // descriptions in the message.
        if (! _infoHaveReadRecord.equals(_existingHaveReadRecord)) {
          throw new IllegalStateException("Migration didn't properly handle HaveReadRecord(net.lantetix.phone.database.entity.HaveReadEntity).\n"
                  + " Expected:\n" + _infoHaveReadRecord + "\n"
                  + " Found:\n" + _existingHaveReadRecord);
        }
        // In LiveReminder, id is the only key column, at position 1.
        final HashMap<String, TableInfo.Column> _columnsLiveReminder = new HashMap<String, TableInfo.Column>(5);
        _columnsLiveReminder.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLiveReminder.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0));
        _columnsLiveReminder.put("end_time", new TableInfo.Column("end_time", "INTEGER", true, 0));
        _columnsLiveReminder.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsLiveReminder.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLiveReminder = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLiveReminder = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLiveReminder = new TableInfo("LiveReminder", _columnsLiveReminder, _foreignKeysLiveReminder, _indicesLiveReminder);
        final TableInfo _existingLiveReminder = TableInfo.read(_db, "LiveReminder");
        if (! _infoLiveReminder.equals(_existingLiveReminder)) {
          throw new IllegalStateException("Migration didn't properly handle LiveReminder(net.lantetix.phone.database.entity.LiveReminderEntity).\n"
                  + " Expected:\n" + _infoLiveReminder + "\n"
                  + " Found:\n" + _existingLiveReminder);
        }
        // The positions type 1 and id 2 match PRIMARY KEY(`type`, `id`) in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsNewsBookmark = new HashMap<String, TableInfo.Column>(9);
        _columnsNewsBookmark.put("type", new TableInfo.Column("type", "INTEGER", true, 1));
        _columnsNewsBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 2));
        _columnsNewsBookmark.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsNewsBookmark.put("img", new TableInfo.Column("img", "TEXT", true, 0));
        _columnsNewsBookmark.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", true, 0));
        _columnsNewsBookmark.put("has_video", new TableInfo.Column("has_video", "INTEGER", true, 0));
        _columnsNewsBookmark.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", true, 0));
        _columnsNewsBookmark.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsNewsBookmark.put("favorite_id", new TableInfo.Column("favorite_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsBookmark = new TableInfo("NewsBookmark", _columnsNewsBookmark, _foreignKeysNewsBookmark, _indicesNewsBookmark);
        final TableInfo _existingNewsBookmark = TableInfo.read(_db, "NewsBookmark");
        if (! _infoNewsBookmark.equals(_existingNewsBookmark)) {
          throw new IllegalStateException("Migration didn't properly handle NewsBookmark(net.lantetix.phone.database.entity.NewsBookmarkEntity).\n"
                  + " Expected:\n" + _infoNewsBookmark + "\n"
                  + " Found:\n" + _existingNewsBookmark);
        }
        // Ten columns, with id alone as key, matching the SubcategoryBookmark CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsSubcategoryBookmark = new HashMap<String, TableInfo.Column>(10);
        _columnsSubcategoryBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSubcategoryBookmark.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsSubcategoryBookmark.put("description", new TableInfo.Column("description", "TEXT", true, 0));
        _columnsSubcategoryBookmark.put("url", new TableInfo.Column("url", "TEXT", true, 0));
        _columnsSubcategoryBookmark.put("icon", new TableInfo.Column("icon", "TEXT", true, 0));
        _columnsSubcategoryBookmark.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        _columnsSubcategoryBookmark.put("video_update_time", new TableInfo.Column("video_update_time", "INTEGER", true, 0));
        _columnsSubcategoryBookmark.put("img", new TableInfo.Column("img", "TEXT", true, 0));
        _columnsSubcategoryBookmark.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsSubcategoryBookmark.put("favorite_id", new TableInfo.Column("favorite_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSubcategoryBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSubcategoryBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSubcategoryBookmark = new TableInfo("SubcategoryBookmark", _columnsSubcategoryBookmark, _foreignKeysSubcategoryBookmark, _indicesSubcategoryBookmark);
        final TableInfo _existingSubcategoryBookmark = TableInfo.read(_db, "SubcategoryBookmark");
        if (! _infoSubcategoryBookmark.equals(_existingSubcategoryBookmark)) {
          throw new IllegalStateException("Migration didn't properly handle SubcategoryBookmark(net.lantetix.phone.database.entity.SubcategoryBookmarkEntity).\n"
                  + " Expected:\n" + _infoSubcategoryBookmark + "\n"
                  + " Found:\n" + _existingSubcategoryBookmark);
        }
        // Seven columns, with id alone as key, matching the VideoBookmark CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsVideoBookmark = new HashMap<String, TableInfo.Column>(7);
        _columnsVideoBookmark.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsVideoBookmark.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsVideoBookmark.put("img", new TableInfo.Column("img", "TEXT", true, 0));
        _columnsVideoBookmark.put("is_adult", new TableInfo.Column("is_adult", "INTEGER", true, 0));
        _columnsVideoBookmark.put("publish_time", new TableInfo.Column("publish_time", "INTEGER", true, 0));
        _columnsVideoBookmark.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        _columnsVideoBookmark.put("favorite_id", new TableInfo.Column("favorite_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoBookmark = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoBookmark = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoBookmark = new TableInfo("VideoBookmark", _columnsVideoBookmark, _foreignKeysVideoBookmark, _indicesVideoBookmark);
        final TableInfo _existingVideoBookmark = TableInfo.read(_db, "VideoBookmark");
        if (! _infoVideoBookmark.equals(_existingVideoBookmark)) {
          throw new IllegalStateException("Migration didn't properly handle VideoBookmark(net.lantetix.phone.database.entity.VideoBookmarkEntity).\n"
                  + " Expected:\n" + _infoVideoBookmark + "\n"
                  + " Found:\n" + _existingVideoBookmark);
        }
      }
    }, "71fed472eca4f8c293a26060bdcff23d", "f6887c5ff1875e9f0db0eb0d5fba2091");
    // The database file name comes from Room's configuration. A null name gives an in-memory
    // database in SupportSQLiteOpenHelper.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
            .name(configuration.name)
            .callback(_openCallback)
            .build();
    // The factory from the configuration makes the helper. The file is opened later, on first
    // access, and that is when the delegate callbacks run.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // These names must match the table names in createAllTables. Writes to them notify observers
    // registered with the tracker.
    return new InvalidationTracker(this, "HaveReadRecord", "LiveReminder", "NewsBookmark", "SubcategoryBookmark", "VideoBookmark");
  }

  // Fast path with no lock. On a miss, the second null check inside the lock stops two threads
  // from each building a HaveReadRecordDao.
  @Override
  public HaveReadDao haveReadDao() {
    if (haveReadDao != null) {
      return haveReadDao;
    } else {
      synchronized(this) {
        if(haveReadDao == null) {
          haveReadDao = new HaveReadRecordDao(this);
        }
        return haveReadDao;
      }
    }
  }

  // Same lazy pattern as haveReadDao(), building a LiveReminderDao.
  @Override
  public EventDao liveReminderDao() {
    if (liveReminderDao != null) {
      return liveReminderDao;
    } else {
      synchronized(this) {
        if(liveReminderDao == null) {
          liveReminderDao = new LiveReminderDao(this);
        }
        return liveReminderDao;
      }
    }
  }

  // Same lazy pattern, building a NewsBookmarkDao.
  @Override
  public FavoriteDao newsBookmarkDao() {
    if (newsBookmarkDao != null) {
      return newsBookmarkDao;
    } else {
      synchronized(this) {
        if(newsBookmarkDao == null) {
          newsBookmarkDao = new NewsBookmarkDao(this);
        }
        return newsBookmarkDao;
      }
    }
  }

  // Same lazy pattern, building a SubcategoryBookmarkDao.
  @Override
  public ChannelDao subcategoryBookmarkDao() {
    if (subcategoryBookmarkDao != null) {
      return subcategoryBookmarkDao;
    } else {
      synchronized(this) {
        if(subcategoryBookmarkDao == null) {
          subcategoryBookmarkDao = new SubcategoryBookmarkDao(this);
        }
        return subcategoryBookmarkDao;
      }
    }
  }

  // Same lazy pattern, building a VideoBookmarkDao.
  @Override
  public TagDao videoBookmarkDao() {
    if (videoBookmarkDao != null) {
      return videoBookmarkDao;
    } else {
      synchronized(this) {
        if(videoBookmarkDao == null) {
          videoBookmarkDao = new VideoBookmarkDao(this);
        }
        return videoBookmarkDao;
      }
    }
  }
}
