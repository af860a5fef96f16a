/*
 * Reads and writes rows of the VideoBookmark table, where a favorite_id of 0 marks a row as
 * unfavorited and any other value marks it as favorited. The constructor builds one statement
 * adapter per kind of write, and every write method runs its adapter inside its own transaction on
 * the shared database. Each read returns an RxJava Single that runs its query only when subscribed
 * and maps each cursor row into a VideoBookmarkEntity. The protected insert and delete methods
 * override hooks of TagDao.
 */
package net.lantetix.phone.database.dao;

import android.database.Cursor;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.lantetix.phone.database.bookmark.VideoBookmarkEntity;

public class VideoBookmarkDao extends TagDao {

    /**
     * Shared by every adapter and query here; each write begins and ends its transaction on this
     * database.
     */
    private final android.arch.persistence.room.RoomDatabase db;
    /**
     * Uses INSERT OR REPLACE, so inserting an entity whose id already exists overwrites that row
     * instead of failing.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter<VideoBookmarkEntity> insertionAdapter;
    /**
     * Matches rows by id only, so the other fields of the entity passed in are ignored.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<VideoBookmarkEntity> deletionAdapter;
    /**
     * Uses UPDATE OR ABORT, so a constraint violation aborts the statement instead of replacing a
     * row.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter<VideoBookmarkEntity> updateAdapter;

    /**
     * These statements have no parameters, so each is compiled once and lent out through acquire
     * and release.
     */
    private final android.arch.persistence.room.SharedSQLiteStatement deleteFavoritedAdapter;
    private final android.arch.persistence.room.SharedSQLiteStatement deleteNonFavoritedAdapter;

    /**
     * All adapters are built once per DAO and reused by every later call.
     */
    public VideoBookmarkDao(final android.arch.persistence.room.RoomDatabase database) {
        this.db = database;
        this.insertionAdapter = new android.arch.persistence.room.EntityInsertionAdapter<VideoBookmarkEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `VideoBookmark`(`id`,`title`,`img`,`is_adult`,`publish_time`,`create_time`,`favorite_id`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, VideoBookmarkEntity value) {
                // Bind positions follow the column order in createQuery, and null strings are
                // bound as SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getImg() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImg());
                }
                // The boolean is stored as 1 or 0; the read methods treat any non-zero value as
                // true.
                stmt.bindLong(4, value.isAdult() ? 1L : 0L);
                stmt.bindLong(5, value.getPublishTime());
                stmt.bindLong(6, value.getCreateTime());
                stmt.bindLong(7, value.getFavoriteId());
            }
        };
        this.deletionAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<VideoBookmarkEntity>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VideoBookmark` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, VideoBookmarkEntity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<VideoBookmarkEntity>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `VideoBookmark` SET `id` = ?,`title` = ?,`img` = ?,`is_adult` = ?,`publish_time` = ?,`create_time` = ?,`favorite_id` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, VideoBookmarkEntity value) {
                stmt.bindLong(1, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTitle());
                }
                if (value.getImg() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImg());
                }
                stmt.bindLong(4, value.isAdult() ? 1L : 0L);
                stmt.bindLong(5, value.getPublishTime());
                stmt.bindLong(6, value.getCreateTime());
                stmt.bindLong(7, value.getFavoriteId());
                // The eighth placeholder is the WHERE id, bound to the same id as the SET, so the
                // row is found by its id and the id never changes.
                stmt.bindLong(8, value.getId());
            }
        };

        this.deleteFavoritedAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM VideoBookmark WHERE favorite_id!=0";
                return query;
            }
        };
        this.deleteNonFavoritedAdapter = new android.arch.persistence.room.SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String query = "DELETE FROM VideoBookmark WHERE favorite_id=0";
                return query;
            }
        };
    }

    @Override
    protected void insertEntity(VideoBookmarkEntity entity) {
        // The insert is committed only when setTransactionSuccessful runs; if insert throws,
        // endTransaction in finally rolls it back.
        this.db.beginTransaction();
        try {
            this.insertionAdapter.insert(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    protected void deleteEntityArray(VideoBookmarkEntity... entity) {
        this.db.beginTransaction();
        try {
            // handleMultiple deletes each entity in turn, and all of them share this transaction,
            // so a failure part way rolls back every delete.
            this.deletionAdapter.handleMultiple(entity);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    protected void insertEntities(List<? extends VideoBookmarkEntity> entityList) {
        this.db.beginTransaction();
        try {
            // The cast is unchecked; the adapter inserts each element of the list within this one
            // transaction.
            this.insertionAdapter.insert((List<VideoBookmarkEntity>) entityList);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteFavoritedRaw() {
        // The statement is acquired before the transaction and released in finally, so it returns
        // to the pool even when the delete throws; the result is the number of rows deleted.
        final android.arch.persistence.db.SupportSQLiteStatement stmt = deleteFavoritedAdapter.acquire();
        this.db.beginTransaction();
        try {
            final int _result = stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            deleteFavoritedAdapter.release(stmt);
        }
    }

    @Override
    public int deleteByFavoriteIdsRaw(List<Long> idList) {
        // The SQL is built on each call because the placeholder count follows the list size; for
        // example, three ids give "IN (?,?,?)".
        StringBuilder stringBuilder = android.arch.persistence.room.util.StringUtil.newStringBuilder();
        stringBuilder.append("DELETE FROM VideoBookmark WHERE favorite_id IN (");
        final int _inputSize = idList.size();
        android.arch.persistence.room.util.StringUtil.appendPlaceholders(stringBuilder, _inputSize);
        stringBuilder.append(")");
        final String _sql = stringBuilder.toString();
        // This statement is compiled fresh for each call and is not pooled like the shared
        // statements above.
        final android.arch.persistence.db.SupportSQLiteStatement stmt = db.compileStatement(_sql);
        int _argIndex = 1;
        for (Long _item : idList) {
            // A null id is bound as NULL, and under SQL rules favorite_id IN (NULL) matches
            // nothing, so null entries delete no rows.
            if (_item == null) {
                stmt.bindNull(_argIndex);
            } else {
                stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            // Returns the number of rows removed.
            final int _result = stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteUnfavoritedRaw() {
        // Same acquire, transaction and release order as deleteFavoritedRaw, but for rows whose
        // favorite_id is 0.
        final android.arch.persistence.db.SupportSQLiteStatement stmt = deleteNonFavoritedAdapter.acquire();
        this.db.beginTransaction();
        try {
            final int _result = stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            deleteNonFavoritedAdapter.release(stmt);
        }
    }

    @Override
    public Single<VideoBookmarkEntity> queryById(final long id) {
        // The id is bound at once, but the query runs on each subscription; a matching id whose
        // favorite_id is 0 still counts as not found.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM VideoBookmark WHERE id= ? AND favorite_id!=0", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // fromCallable defers the query until subscription, so every subscriber runs it again and
        // sees current rows.
        return Single.fromCallable(new Callable<VideoBookmarkEntity>() {
            @Override
            public VideoBookmarkEntity call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    // Column indexes are looked up by name once per run, so the column order of
                    // SELECT * does not matter; a missing column throws.
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    final int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    final VideoBookmarkEntity _result;
                    // Only the first row is read; for example, id 5 with favorite_id 3 yields an
                    // entity, while id 5 with favorite_id 0 yields no row.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpImg;
                        _tmpImg = _cursor.getString(_cursorIndexOfImg);
                        final boolean _tmpIsAdult;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = _tmp != 0;
                        final long _tmpPublishTime;
                        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = _cursor.getLong(_cursorIndexOfFavoriteId);
                        _result = new VideoBookmarkEntity(_tmpId, _tmpTitle, _tmpImg, _tmpIsAdult, _tmpPublishTime, _tmpCreateTime, _tmpFavoriteId);
                    } else {
                        _result = null;
                    }
                    // A Single cannot emit null, so an empty result is signalled as an
                    // EmptyResultSetException error.
                    if (_result == null) {
                        throw new android.arch.persistence.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                    return _result;
                } finally {
                    // Closed in finally so the cursor is freed even when mapping or the empty
                    // check throws.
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
    public Single<List<VideoBookmarkEntity>> queryAllFavorited() {
        // Newest rows first by create_time; only rows with a non-zero favorite_id.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM VideoBookmark WHERE favorite_id!=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<VideoBookmarkEntity>>() {
            @Override
            public List<VideoBookmarkEntity> call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    final int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    // The list is presized to the row count so it does not grow while rows are
                    // added.
                    final List<VideoBookmarkEntity> _result = new ArrayList<VideoBookmarkEntity>(_cursor.getCount());
                    // moveToNext starts before the first row, so an empty table gives an empty
                    // list, not an error.
                    while (_cursor.moveToNext()) {
                        final VideoBookmarkEntity _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpImg;
                        _tmpImg = _cursor.getString(_cursorIndexOfImg);
                        final boolean _tmpIsAdult;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = _tmp != 0;
                        final long _tmpPublishTime;
                        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = _cursor.getLong(_cursorIndexOfFavoriteId);
                        _item = new VideoBookmarkEntity(_tmpId, _tmpTitle, _tmpImg, _tmpIsAdult, _tmpPublishTime, _tmpCreateTime, _tmpFavoriteId);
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

    @Override
    public Single<List<VideoBookmarkEntity>> queryAllUnfavorited() {
        // Mirror of queryAllFavorited for rows whose favorite_id is 0, also newest first.
        final android.arch.persistence.room.RoomSQLiteQuery _statement = android.arch.persistence.room.RoomSQLiteQuery.acquire("SELECT * FROM VideoBookmark WHERE favorite_id=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<VideoBookmarkEntity>>() {
            @Override
            public List<VideoBookmarkEntity> call() throws Exception {
                final Cursor _cursor = db.query(_statement);
                try {
                    final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    final int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    final int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    final int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    final int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    final List<VideoBookmarkEntity> _result = new ArrayList<VideoBookmarkEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final VideoBookmarkEntity _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        final String _tmpImg;
                        _tmpImg = _cursor.getString(_cursorIndexOfImg);
                        final boolean _tmpIsAdult;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsAdult);
                        _tmpIsAdult = _tmp != 0;
                        final long _tmpPublishTime;
                        _tmpPublishTime = _cursor.getLong(_cursorIndexOfPublishTime);
                        final long _tmpCreateTime;
                        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                        final long _tmpFavoriteId;
                        _tmpFavoriteId = _cursor.getLong(_cursorIndexOfFavoriteId);
                        _item = new VideoBookmarkEntity(_tmpId, _tmpTitle, _tmpImg, _tmpIsAdult, _tmpPublishTime, _tmpCreateTime, _tmpFavoriteId);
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
