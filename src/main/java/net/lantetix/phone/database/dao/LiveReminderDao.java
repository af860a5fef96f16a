/*
 * Stores reminder events in the LiveReminder table, identified by id in its delete and update
 * statements, implementing EventDao by hand on Room's adapters. Inserts and deletions run inside a
 * transaction on the shared RoomDatabase and commit only when the adapter call returns normally.
 * Reads build a pooled query with its bindings up front and return a Single that runs it on
 * subscription, turning cursor rows into EventEntity objects. The single-row lookup signals a
 * missing id as an error, while the full listing returns an empty list.
 */
package net.lantetix.phone.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Single;

import net.lantetix.phone.database.bookmark.EventEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class LiveReminderDao extends EventDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public LiveReminderDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<EventEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, EventEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getStartTime());
                stmt.bindLong(3, value.getEndTime());
                // A null title is stored as SQL NULL through bindNull rather than bindString.
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }

                stmt.bindLong(5, value.getCreateTime());
            }

            @Override
            public String createQuery() {
                // A row whose key conflicts with an existing one replaces it instead of aborting
                // the insert.
                return "INSERT OR REPLACE INTO `LiveReminder`(`id`,`start_time`,`end_time`,`title`,`create_time`) VALUES (?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, EventEntity value) {
                // Only the id is bound, so deletion ignores every other field of the passed
                // entity.
                stmt.bindLong(1, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `LiveReminder` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<EventEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, EventEntity value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getStartTime());
                stmt.bindLong(3, value.getEndTime());
                if (value.getTitle() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getTitle());
                }

                stmt.bindLong(5, value.getCreateTime());
                // Position 6 repeats the id for the WHERE clause, so the update targets the row
                // with the entity's own id.
                stmt.bindLong(6, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `LiveReminder` SET `id` = ?,`start_time` = ?,`end_time` = ?,`title` = ?,`create_time` = ? WHERE `id` = ?";
            }
        };
    }

    @Override
    protected void insertEntity(EventEntity entity) {
        this.database.beginTransaction();

        try {
            // If the insert throws, the transaction ends without being marked successful and the
            // write is rolled back.
            this.insertionAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void insertEntities(List<? extends EventEntity> entitiesList) {
        this.database.beginTransaction();

        try {
            // All entities are written in one transaction, so a failure on any of them stores
            // none.
            this.insertionAdapter.insert(entitiesList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void deleteEntityArray(EventEntity... entities) {
        this.database.beginTransaction();

        try {
            // The delete runs once per element inside the single transaction; an empty array
            // changes nothing.
            this.deletionAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public Single<EventEntity> queryById(final long id) {
        // The id is bound now; the query itself runs each time the returned Single is subscribed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LiveReminder WHERE id= ?", 1);
        _statement.bindLong(1, id);
        return Single.fromCallable(new Callable<EventEntity>() {
            @Override
            public EventEntity call() throws Exception {
                Cursor _cursor = LiveReminderDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
                    int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    EventEntity _result;
                    // Only the first row is mapped, and any further rows are ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new EventEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfStartTime), _cursor.getLong(_cursorIndexOfEndTime), _cursor.getString(_cursorIndexOfTitle), _cursor.getLong(_cursorIndexOfCreateTime));
                    } else {
                        _result = null;
                    }

                    if(_result != null) {
                        return _result;
                    } else {
                        // A missing id becomes EmptyResultSetException, which Single.fromCallable
                        // delivers to the subscriber's onError instead of emitting a value.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query stays held until the callable is finalized, which lets a
                // resubscribed Single run it again with the same binding.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<EventEntity>> queryAll() {
        // The query has no placeholders, so it is acquired with an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LiveReminder", 0);
        return Single.fromCallable(new Callable<List<EventEntity>>() {
            @Override
            public List<EventEntity> call() throws Exception {
                Cursor _cursor = LiveReminderDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfStartTime = _cursor.getColumnIndexOrThrow("start_time");
                    int _cursorIndexOfEndTime = _cursor.getColumnIndexOrThrow("end_time");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    // An empty table gives an empty list, not an error; with no ORDER BY, rows
                    // come back in whatever order SQLite returns.
                    List<EventEntity> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        EventEntity _item=new EventEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getLong(_cursorIndexOfStartTime), _cursor.getLong(_cursorIndexOfEndTime), _cursor.getString(_cursorIndexOfTitle), _cursor.getLong(_cursorIndexOfCreateTime));
                        _result.add(_item);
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
}
