/*
 * Keeps news bookmark rows in the NewsBookmark table, identified by type and id in its delete and
 * update statements, and splits them into two sets by favorite_id. Non-zero rows count as
 * favorited and rows at zero as unfavorited. The constructor compiles an insert adapter, a delete
 * adapter, an update adapter and two shared bulk-delete statements, one per set. Each write method
 * runs inside a transaction on the shared RoomDatabase that commits only when the write returns
 * normally, and the bulk deletes return how many rows they removed. Read methods bind arguments at
 * once and run the query when the returned Single is subscribed.
 */
package net.lantetix.phone.database.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EmptyResultSetException;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.arch.persistence.room.util.StringUtil;
import android.database.Cursor;

import io.reactivex.Single;

import net.lantetix.phone.database.bookmark.NewsBookmarkEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class NewsBookmarkDao extends FavoriteDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertionAdapter;
    private final EntityDeletionOrUpdateAdapter deletionAdapter;
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Each shared statement is compiled once, handed out by acquire and given back by release, so
     * the bulk deletes do not rebuild their SQL on every call.
     */
    private final SharedSQLiteStatement deleteFavoritesStatement;
    private final SharedSQLiteStatement deleteNonFavoritesStatement;

    public NewsBookmarkDao(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<NewsBookmarkEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, NewsBookmarkEntity value) {
                // Bind positions follow the column list in the INSERT text, starting with type and
                // then id.
                stmt.bindLong(1, value.getType());
                stmt.bindLong(2, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }

                // A null img is bound as SQL NULL, as is a null title above.
                if (value.getImg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImg());
                }

                // Booleans are stored as 1 for true and 0 for false; reads turn them back with !=
                // 0, so any non-zero stored value reads as true.
                stmt.bindLong(5, (long)(value.isAdult()?1:0));
                stmt.bindLong(6, (long)(value.getHasVideo()?1:0));
                stmt.bindLong(7, value.getPublishTime());
                stmt.bindLong(8, value.getCreateTime());
                // favorite_id decides the set a row falls in: 0 puts it with the unfavorited rows
                // and any other value with the favorited ones.
                stmt.bindLong(9, value.getFavoriteId());
            }

            @Override
            public String createQuery() {
                // OR REPLACE makes an insert whose key conflicts with an existing row overwrite it
                // instead of failing.
                return "INSERT OR REPLACE INTO `NewsBookmark`(`type`,`id`,`title`,`img`,`is_adult`,`has_video`,`publish_time`,`create_time`,`favorite_id`) VALUES (?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<NewsBookmarkEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, NewsBookmarkEntity value) {
                // Only type and id are bound, so a delete removes the row holding both values
                // whatever its favorite_id or other fields.
                stmt.bindLong(1, value.getType());
                stmt.bindLong(2, value.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `NewsBookmark` WHERE `type` = ? AND `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<NewsBookmarkEntity>(database) {
            @Override
            public void bind(SupportSQLiteStatement stmt, NewsBookmarkEntity value) {
                stmt.bindLong(1, value.getType());
                stmt.bindLong(2, value.getId());
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }

                if (value.getImg() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImg());
                }

                stmt.bindLong(5, (long)(value.isAdult()?1:0));
                stmt.bindLong(6, (long)(value.getHasVideo()?1:0));
                stmt.bindLong(7, value.getPublishTime());
                stmt.bindLong(8, value.getCreateTime());
                stmt.bindLong(9, value.getFavoriteId());
                // Positions 10 and 11 repeat type and id for the WHERE clause, so the updated row
                // is the one already holding the entity's key.
                stmt.bindLong(10, value.getType());
                stmt.bindLong(11, value.getId());
            }

            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `NewsBookmark` SET `type` = ?,`id` = ?,`title` = ?,`img` = ?,`is_adult` = ?,`has_video` = ?,`publish_time` = ?,`create_time` = ?,`favorite_id` = ? WHERE `type` = ? AND `id` = ?";
            }
        };
        this.deleteFavoritesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every favorited row, including any with a negative favorite_id, since
                // the test is only != 0.
                return "DELETE FROM NewsBookmark WHERE favorite_id!=0";
            }
        };
        this.deleteNonFavoritesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM NewsBookmark WHERE favorite_id=0";
            }
        };
    }

    @Override
    protected void insertEntity(NewsBookmarkEntity record) {
        this.database.beginTransaction();

        try {
            // If the insert throws, the transaction ends without being marked successful and
            // nothing is kept.
            this.insertionAdapter.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void insertEntities(List<? extends NewsBookmarkEntity> records) {
        this.database.beginTransaction();

        try {
            // The whole list is written in one transaction, so a failure on any record leaves none
            // of them stored.
            this.insertionAdapter.insert(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    protected void deleteEntityArray(NewsBookmarkEntity... records) {
        this.database.beginTransaction();

        try {
            // handleMultiple runs the delete once per record; an empty array commits with no
            // change.
            this.deletionAdapter.handleMultiple(records);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public int deleteFavoritedRaw() {
        // The statement is acquired before the transaction and released in finally after
        // endTransaction, so it is returned for reuse even if the delete throws.
        SupportSQLiteStatement stmt = this.deleteFavoritesStatement.acquire();
        this.database.beginTransaction();

        int deletedCount;
        try {
            // executeUpdateDelete reports how many rows were removed; with three favorited rows
            // and two unfavorited ones it returns 3 and leaves the two.
            deletedCount = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteFavoritesStatement.release(stmt);
        }

        // Reached only when the try block completes normally; if the delete throws, the exception
        // propagates and no count is returned.
        return deletedCount;
    }

    @Override
    public int deleteUnfavoritedRaw() {
        // This uses the same acquire and release order as deleteFavoritedRaw. It removes only rows
        // whose favorite_id is exactly 0.
        SupportSQLiteStatement stmt = this.deleteNonFavoritesStatement.acquire();
        this.database.beginTransaction();

        int deletedCount;
        try {
            // With the same three favorited and two unfavorited rows, this returns 2 and leaves
            // the three favorited ones.
            deletedCount = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteNonFavoritesStatement.release(stmt);
        }

        return deletedCount;
    }

    @Override
    public Single<NewsBookmarkEntity> queryByIdAndType(final long nid, final short type) {
        // Because of the favorite_id!=0 filter, a row with matching id and type but favorite_id 0
        // is treated as absent.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NewsBookmark WHERE id= ? AND type= ? AND favorite_id!=0", 2);
        // nid fills the first placeholder and type the second, matching id= ? AND type= ? in that
        // order.
        _statement.bindLong(1, nid);
        _statement.bindLong(2, type);
        return Single.fromCallable(new Callable<NewsBookmarkEntity>() {
            @Override
            public NewsBookmarkEntity call() throws Exception {
                Cursor _cursor = NewsBookmarkDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("has_video");
                    int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    NewsBookmarkEntity _result;
                    // Only the first row is mapped into an entity, and later rows are ignored.
                    if(_cursor.moveToFirst()) {
                        _result = new NewsBookmarkEntity(_cursor.getInt(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfImg), _cursor.getInt(_cursorIndexOfIsAdult) != 0, _cursor.getInt(_cursorIndexOfHasVideo) != 0, _cursor.getLong(_cursorIndexOfPublishTime), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfFavoriteId));
                    } else {
                        _result = null;
                    }

                    if(_result != null) {
                        return _result;
                    } else {
                        // No favorited match becomes EmptyResultSetException, which reaches the
                        // subscriber through onError rather than as a value.
                        throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
                    }
                } finally {
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Holding the pooled query until finalization lets every subscription of this
                // Single rerun it with the same two bindings.
                _statement.release();
            }
        });
    }

    @Override
    public Single<List<NewsBookmarkEntity>> queryAllFavorited() {
        // Newest create_time comes first; rows with equal create_time come back in no defined
        // order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NewsBookmark WHERE favorite_id!=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<NewsBookmarkEntity>>() {
            @Override
            public List<NewsBookmarkEntity> call() throws Exception {
                Cursor _cursor = NewsBookmarkDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("has_video");
                    int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    // An empty result gives an empty list; column indexes are looked up once
                    // before the loop and reused for every row.
                    List<NewsBookmarkEntity> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        NewsBookmarkEntity _item=new NewsBookmarkEntity(_cursor.getInt(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfImg), _cursor.getInt(_cursorIndexOfIsAdult) != 0, _cursor.getInt(_cursorIndexOfHasVideo) != 0, _cursor.getLong(_cursorIndexOfPublishTime), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfFavoriteId));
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
    public Single<List<NewsBookmarkEntity>> queryAllUnfavorited() {
        // This mirrors queryAllFavorited for the rows whose favorite_id is 0, also newest first.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM NewsBookmark WHERE favorite_id=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<NewsBookmarkEntity>>() {
            @Override
            public List<NewsBookmarkEntity> call() throws Exception {
                Cursor _cursor = NewsBookmarkDao.this.database.query(_statement);
                try {
                    int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
                    int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
                    int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow("title");
                    int _cursorIndexOfImg = _cursor.getColumnIndexOrThrow("img");
                    int _cursorIndexOfIsAdult = _cursor.getColumnIndexOrThrow("is_adult");
                    int _cursorIndexOfHasVideo = _cursor.getColumnIndexOrThrow("has_video");
                    int _cursorIndexOfPublishTime = _cursor.getColumnIndexOrThrow("publish_time");
                    int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("create_time");
                    int _cursorIndexOfFavoriteId = _cursor.getColumnIndexOrThrow("favorite_id");
                    List<NewsBookmarkEntity> _result = new ArrayList<>(_cursor.getCount());

                    while (_cursor.moveToNext()) {
                        // Every row here carries favorite_id 0, which the constructor still
                        // receives as its last argument.
                        NewsBookmarkEntity _item=new NewsBookmarkEntity(_cursor.getInt(_cursorIndexOfType), _cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfTitle), _cursor.getString(_cursorIndexOfImg), _cursor.getInt(_cursorIndexOfIsAdult) != 0, _cursor.getInt(_cursorIndexOfHasVideo) != 0, _cursor.getLong(_cursorIndexOfPublishTime), _cursor.getLong(_cursorIndexOfCreateTime), _cursor.getLong(_cursorIndexOfFavoriteId));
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
    public int deleteByFavoriteIdsRaw(List<Long> nids) {
        // One placeholder per id inside the IN clause
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // A null list throws NullPointerException at nids.size() before any SQL is compiled.
        _stringBuilder.append("DELETE FROM NewsBookmark WHERE favorite_id IN (");
        // appendPlaceholders writes one ? per id, separated by commas, so three ids give IN
        // (?,?,?).
        StringUtil.appendPlaceholders(_stringBuilder, nids.size());
        _stringBuilder.append(")");
        String _sql = _stringBuilder.toString();
        // The statement is compiled on each call because its SQL text changes with the list size,
        // unlike the shared statements above.
        SupportSQLiteStatement stmt = this.database.compileStatement(_sql);
        int _argIndex = 1;

        // Ids bind in list order from position 1; a null entry binds NULL, which under SQL
        // comparison equals no favorite_id, so it matches no row.
        for (Long _item : nids) {
            if(_item == null) {
                stmt.bindNull(_argIndex);
            } else {
                stmt.bindLong(_argIndex, _item.longValue());
            }
            _argIndex++;
        }

        // Binding happens before the transaction starts, and only the delete itself runs inside
        // it.
        this.database.beginTransaction();

        int deletedCount;
        try {
            // Returns the number of rows removed; ids with no matching row add nothing, and an id
            // listed twice still removes its rows once.
            deletedCount = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return deletedCount;
    }
}
