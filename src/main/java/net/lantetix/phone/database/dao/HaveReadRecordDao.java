/*
 * Persists read-marker rows in the HaveReadRecord table for Room, implementing the HaveReadDao
 * operations by hand. The constructor builds adapters and a shared delete statement, all bound to
 * one RoomDatabase. Every write method wraps its adapter or statement in a database transaction
 * that commits only if the write returns without throwing. The read method binds its arguments at
 * once but runs the query only when the returned Single is subscribed, mapping each cursor row to
 * a HaveReadEntity.
 */
package net.lantetix.phone.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import io.reactivex.Single;

import net.lantetix.phone.database.bookmark.HaveReadEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HaveReadRecordDao extends HaveReadDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Compiled once and handed out through acquire and release, so the expiry delete does not
     * recompile its SQL on every call.
     */
    private final SharedSQLiteStatement deleteExpiredStatement;

    public HaveReadRecordDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HaveReadEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, HaveReadEntity value) {
                // Bind positions 1 to 4 follow the column order in the INSERT text below, so
                // changing either one means changing both.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCid());
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getCreateTime());
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an insert whose key conflicts with an existing row overwrite
                // that row instead of failing.
                return "INSERT OR REPLACE INTO `HaveReadRecord`(`id`,`cid`,`type`,`create_time`) VALUES (?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<HaveReadEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, HaveReadEntity value) {
                // The WHERE clause matches cid, type and id together, so a row is deleted only
                // when all three equal the entity's values, and create_time is ignored.
                stmt.bindLong(1, value.getCid());
                stmt.bindLong(2, value.getType());
                stmt.bindLong(3, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `HaveReadRecord` WHERE `cid` = ? AND `type` = ? AND `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HaveReadEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, HaveReadEntity value) {
                // Positions 5 to 7 repeat cid, type and id for the WHERE clause, so the row
                // updated is the one already carrying the entity's key.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getCid());
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getCreateTime());
                stmt.bindLong(5, value.getCid());
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `HaveReadRecord` SET `id` = ?,`cid` = ?,`type` = ?,`create_time` = ? WHERE `cid` = ? AND `type` = ? AND `id` = ?";
            }
        };
        this.deleteExpiredStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // strftime gives epoch seconds 30 days back and the multiplication turns them into
                // milliseconds, so create_time is compared as milliseconds; with now at
                // 1,000,000,000 s the cutoff is (1,000,000,000 - 2,592,000) * 1000 =
                // 997,408,000,000.
                return "DELETE FROM HaveReadRecord WHERE create_time < strftime('%s', 'now', '-30 day') * 1000";
            }
        };
    }

    @Override
    protected void insertEntity(HaveReadEntity record) {
        this.database.beginTransaction();

        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // write back.
        try {
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void insertEntities(List<? extends HaveReadEntity> recordsList) {
        this.database.beginTransaction();

        try {
            // The whole list goes in under one transaction, so a failure part way leaves none of
            // it stored.
            this.insertionAdapter.insert(recordsList);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void deleteEntityArray(HaveReadEntity... records) {
        this.database.beginTransaction();

        try {
            // handleMultiple runs the delete once per element; an empty array runs nothing and the
            // transaction commits with no change.
            this.deletionAdapter.handleMultiple(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void clearEntities() {
        // The statement is acquired before the transaction and released in finally after it ends,
        // so it returns for reuse even when the delete throws. Only rows older than the 30-day
        // cutoff are removed, and newer rows stay.
        SupportSQLiteStatement stmt = this.deleteExpiredStatement.acquire();
        this.database.beginTransaction();

        try {
            stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteExpiredStatement.release(stmt);
        }

    }

    @Override
    public Single<List<HaveReadEntity>> queryByCidAndType(final short cid, final short type) {
        // The arguments are bound now, while the query runs only on subscription, so each
        // subscription reads the current rows with these same cid and type values.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM HaveReadRecord WHERE cid= ? AND type= ?", 2);
        _statement.bindLong(1, cid);
        _statement.bindLong(2, type);
        return Single.fromCallable(new Callable<List<HaveReadEntity>>() {
            @Override
            public List<HaveReadEntity> call() throws Exception {
                Cursor _cursor = HaveReadRecordDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfCid = _cursor.getColumnIndexOrThrow("cid");
                    int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    // No matching rows yields an empty list rather than an error.
                    List<HaveReadEntity> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        // cid and type come back through getInt and id and create_time through
                        // getLong, matching the constructor's argument order.
                        HaveReadEntity _item=new HaveReadEntity(_cursor.getLong(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfCid), _cursor.getInt(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfCreateTime));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Returns the pooled query once the callable is collected
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }
}
