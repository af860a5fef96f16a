/*
 * Maps SubcategoryBookmarkEntity objects to rows of the SubcategoryBookmark table and back through
 * Room's low-level statement and query classes. The constructor builds every insert, update and
 * delete statement once over the given RoomDatabase, and the write methods reuse them inside their
 * own transaction: begin, mark successful, then end in a finally block, so a thrown exception ends
 * the transaction without committing. The read methods bind their query when called but return an
 * RxJava Single that only touches the database when subscribed. Each read resolves column
 * positions by name and builds entities with the ten-argument constructor in table column order.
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity;

/**
 * Room access to the SubcategoryBookmark table. The methods split rows into two groups by
 * favorite_id: zero, and nonzero. Each query or delete below touches only one group.
 */
public class SubcategoryBookmarkDao extends ChannelDao {
    /**
     * Shared by every adapter and statement below and used directly for transactions and raw
     * queries, so all of this DAO's work goes through one database.
     */
    private final RoomDatabase database;
    /**
     * Writes all ten columns with INSERT OR REPLACE, so inserting an entity that conflicts with an
     * existing row on a unique column replaces that row instead of failing.
     */
    private final EntityInsertionAdapter<SubcategoryBookmarkEntity> insertionAdapter;
    /**
     * Deletes by id only; the other fields of the entity passed in are not bound and do not affect
     * which row goes.
     */
    private final EntityDeletionOrUpdateAdapter<SubcategoryBookmarkEntity> deletionAdapter;
    /**
     * Rewrites every column of the row whose id matches the entity's id.
     */
    private final EntityDeletionOrUpdateAdapter<SubcategoryBookmarkEntity> updateAdapter;
    /**
     * The three shared statements hold fixed SQL and are reused across calls; each use must
     * acquire, bind if needed, execute, then release.
     */
    private final SharedSQLiteStatement deleteFavoritedStatement;
    private final SharedSQLiteStatement updateVideoTimeStatement;
    private final SharedSQLiteStatement deleteUnfavoritedStatement;

    /**
     * Only builds adapter objects here and runs no SQL; each createQuery string is compiled by
     * Room when the statement is first needed.
     */
    public SubcategoryBookmarkDao(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<SubcategoryBookmarkEntity>(database) {
            @Override
            public void bind(final SupportSQLiteStatement stmt, final SubcategoryBookmarkEntity entity) {
                // Bind positions must follow the column order listed in the INSERT text below,
                // from id at 1 to favorite_id at 10; reordering either side silently writes values
                // into the wrong columns.
                stmt.bindLong(1, entity.getId());
                // Nullable text fields are bound as SQL NULL explicitly instead of being passed to
                // bindString.
                if (entity.getTitle() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, entity.getDescription());
                }
                if (entity.getUrl() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, entity.getUrl());
                }
                if (entity.getIcon() == null) {
                    stmt.bindNull(5);
                }
                else {
                    stmt.bindString(5, entity.getIcon());
                }
                // Time and favorite id values are bound as longs with no null branch, unlike the
                // text fields.
                stmt.bindLong(6, entity.getUpdateTime());
                stmt.bindLong(7, entity.getVideoUpdateTime());
                if (entity.getImg() == null) {
                    stmt.bindNull(8);
                }
                else {
                    stmt.bindString(8, entity.getImg());
                }
                stmt.bindLong(9, entity.getCreateTime());
                stmt.bindLong(10, entity.getFavoriteId());
            }

            @Override
            public String createQuery() {
                // The column list here fixes the meaning of each index bound in bind above.
                return "INSERT OR REPLACE INTO `SubcategoryBookmark`(`id`,`title`,`description`,`url`,`icon`,`update_time`,`video_update_time`,`img`,`create_time`,`favorite_id`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<SubcategoryBookmarkEntity>(database) {
            @Override
            public void bind(final SupportSQLiteStatement stmt, final SubcategoryBookmarkEntity entity) {
                // Index 1 feeds the single placeholder in the WHERE clause below.
                stmt.bindLong(1, entity.getId());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `SubcategoryBookmark` WHERE `id` = ?";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<SubcategoryBookmarkEntity>(database) {
            @Override
            public void bind(final SupportSQLiteStatement stmt, final SubcategoryBookmarkEntity entity) {
                // Indexes 1 to 10 fill the SET list in column order and index 11 fills the WHERE
                // clause; both carry the entity's id, so the id column is rewritten to the same
                // value.
                stmt.bindLong(1, entity.getId());
                if (entity.getTitle() == null) {
                    stmt.bindNull(2);
                }
                else {
                    stmt.bindString(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    stmt.bindNull(3);
                }
                else {
                    stmt.bindString(3, entity.getDescription());
                }
                if (entity.getUrl() == null) {
                    stmt.bindNull(4);
                }
                else {
                    stmt.bindString(4, entity.getUrl());
                }
                if (entity.getIcon() == null) {
                    stmt.bindNull(5);
                }
                else {
                    stmt.bindString(5, entity.getIcon());
                }
                stmt.bindLong(6, entity.getUpdateTime());
                stmt.bindLong(7, entity.getVideoUpdateTime());
                if (entity.getImg() == null) {
                    stmt.bindNull(8);
                }
                else {
                    stmt.bindString(8, entity.getImg());
                }
                stmt.bindLong(9, entity.getCreateTime());
                stmt.bindLong(10, entity.getFavoriteId());
                stmt.bindLong(11, entity.getId());
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict abort this statement; if no row has the
                // given id, nothing changes and no error is raised.
                return "UPDATE OR ABORT `SubcategoryBookmark` SET `id` = ?,`title` = ?,`description` = ?,`url` = ?,`icon` = ?,`update_time` = ?,`video_update_time` = ?,`img` = ?,`create_time` = ?,`favorite_id` = ? WHERE `id` = ?";
            }
        };
        this.deleteFavoritedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row whose favorite_id is nonzero, in one statement with no
                // parameters.
                return "DELETE FROM SubcategoryBookmark WHERE favorite_id!=0";
            }
        };
        this.updateVideoTimeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new video time and parameter 2 the favorite id, matching the
                // bind order in updateVideoUpdateTimeRaw.
                return "UPDATE SubcategoryBookmark SET video_update_time= ? WHERE favorite_id= ?";
            }
        };
        this.deleteUnfavoritedStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row whose favorite_id is exactly zero.
                return "DELETE FROM SubcategoryBookmark WHERE favorite_id=0";
            }
        };
    }

    @Override
    protected void insertEntity(final SubcategoryBookmarkEntity entity) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(entity);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    protected void insertEntities(final List<? extends SubcategoryBookmarkEntity> entities) {
        this.database.beginTransaction();
        try {
            // The cast only widens the element type for the adapter, which iterates the list and
            // binds each element; all rows go in one transaction, so a failure part way rolls back
            // the whole batch.
            this.insertionAdapter.insert((List<SubcategoryBookmarkEntity>) entities);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    protected void deleteEntityArray(final SubcategoryBookmarkEntity... entities) {
        this.database.beginTransaction();
        try {
            // Runs the id-keyed delete once per entity inside one transaction; an empty array
            // deletes nothing and still commits.
            this.deletionAdapter.handleMultiple(entities);
            this.database.setTransactionSuccessful();
        }
        finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteFavoritedRaw() {
        // The statement is acquired before the transaction and released in the finally block after
        // it ends, so it returns to the shared slot even when execution throws.
        final SupportSQLiteStatement stmt = this.deleteFavoritedStatement.acquire();
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted, which is zero when no row has a nonzero
            // favorite_id.
            final int result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        }
        finally {
            this.database.endTransaction();
            this.deleteFavoritedStatement.release(stmt);
        }
    }

    @Override
    public int updateVideoUpdateTimeRaw(final long favoriteId, final long videoUpdateTime) {
        // Binding happens on every call because the shared statement is reused. For example,
        // favoriteId 7 and videoUpdateTime 1000 set video_update_time to 1000 on every row with
        // favorite_id 7 and return how many rows that was.
        final SupportSQLiteStatement stmt = this.updateVideoTimeStatement.acquire();
        this.database.beginTransaction();
        try {
            stmt.bindLong(1, videoUpdateTime);
            stmt.bindLong(2, favoriteId);
            final int result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        }
        finally {
            this.database.endTransaction();
            this.updateVideoTimeStatement.release(stmt);
        }
    }

    @Override
    public int deleteUnfavoritedRaw() {
        // Same acquire, execute, release pattern as deleteFavoritedRaw, but for rows with
        // favorite_id zero.
        final SupportSQLiteStatement stmt = this.deleteUnfavoritedStatement.acquire();
        this.database.beginTransaction();
        try {
            final int result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        }
        finally {
            this.database.endTransaction();
            this.deleteUnfavoritedStatement.release(stmt);
        }
    }

    @Override
    public Single<SubcategoryBookmarkEntity> queryById(final long id) {
        // The id is bound now, when queryById is called, not when the Single is subscribed. The
        // query object is released only when the callable is finalized, so subscribing to the same
        // Single again reruns the same bound query.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SubcategoryBookmark WHERE id= ? AND favorite_id!=0", 1);
        query.bindLong(1, id);
        return Single.fromCallable(new Callable<SubcategoryBookmarkEntity>() {
            @Override
            protected void finalize() {
                query.release();
            }

            public SubcategoryBookmarkEntity queryEntity() throws Exception {
                // Runs on whatever thread subscribes to the Single; nothing here switches threads.
                final Cursor cursor = SubcategoryBookmarkDao.this.database.query(query);
                try {
                    // Column positions are looked up by name once, before any row is read;
                    // getColumnIndexOrThrow throws if the result lacks one of these columns.
                    final int idIndex = cursor.getColumnIndexOrThrow("id");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    final int descriptionIndex = cursor.getColumnIndexOrThrow("description");
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int iconIndex = cursor.getColumnIndexOrThrow("icon");
                    final int updateTimeIndex = cursor.getColumnIndexOrThrow("update_time");
                    final int videoUpdateTimeIndex = cursor.getColumnIndexOrThrow("video_update_time");
                    final int imgIndex = cursor.getColumnIndexOrThrow("img");
                    final int createTimeIndex = cursor.getColumnIndexOrThrow("create_time");
                    final int favoriteIdIndex = cursor.getColumnIndexOrThrow("favorite_id");
                    SubcategoryBookmarkEntity entity = null;
                    // Only the first row is read; any further matching rows are ignored.
                    if (cursor.moveToFirst()) {
                        final long id = cursor.getLong(idIndex);
                        final String titleStr = cursor.getString(titleIndex);
                        final String descriptionStr = cursor.getString(descriptionIndex);
                        final String urlStr = cursor.getString(urlIndex);
                        final String iconStr = cursor.getString(iconIndex);
                        final long updateTimeLong = cursor.getLong(updateTimeIndex);
                        final long videoUpdateTimeLong = cursor.getLong(videoUpdateTimeIndex);
                        final String imgStr = cursor.getString(imgIndex);
                        final long createTimeLong = cursor.getLong(createTimeIndex);
                        final long favoriteIdLong = cursor.getLong(favoriteIdIndex);
                        entity = new SubcategoryBookmarkEntity(id, titleStr, descriptionStr, urlStr, iconStr, updateTimeLong, videoUpdateTimeLong, imgStr, createTimeLong, favoriteIdLong);
                    }
                    // A missing id, or an id whose row has favorite_id zero, reaches here with no
                    // entity, and the exception becomes the Single's error rather than a null
                    // success value.
                    if (entity == null) {
                        throw new EmptyResultSetException("Query returned empty result set: " + query.getSql());
                    }
                    return entity;
                }
                finally {
                    // The cursor is closed on both the success path and the exception path.
                    cursor.close();
                }
            }

            @Override
            public SubcategoryBookmarkEntity call() throws Exception {
                // call simply delegates, so all cursor work and its exceptions come from
                // queryEntity.
                return this.queryEntity();
            }
        });
    }

    @Override
    public Single<List<SubcategoryBookmarkEntity>> queryAllFavorited() {
        // Takes no parameters; rows come back newest create_time first.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SubcategoryBookmark WHERE favorite_id!=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<SubcategoryBookmarkEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            public List<SubcategoryBookmarkEntity> queryEntities() throws Exception {
                final Cursor cursor = SubcategoryBookmarkDao.this.database.query(query);
                try {
                    final int idIndex = cursor.getColumnIndexOrThrow("id");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    final int descriptionIndex = cursor.getColumnIndexOrThrow("description");
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int iconIndex = cursor.getColumnIndexOrThrow("icon");
                    final int updateTimeIndex = cursor.getColumnIndexOrThrow("update_time");
                    final int videoUpdateTimeIndex = cursor.getColumnIndexOrThrow("video_update_time");
                    final int imgIndex = cursor.getColumnIndexOrThrow("img");
                    final int createTimeIndex = cursor.getColumnIndexOrThrow("create_time");
                    final int favoriteIdIndex = cursor.getColumnIndexOrThrow("favorite_id");
                    // The list is presized to the row count; an empty result gives an empty list,
                    // not an error as in queryById.
                    final ArrayList<SubcategoryBookmarkEntity> entities = new ArrayList<>(cursor.getCount());
                    // moveToNext starts before the first row, so the loop reads every row in the
                    // query's order.
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(idIndex);
                        final String titleStr = cursor.getString(titleIndex);
                        final String descriptionStr = cursor.getString(descriptionIndex);
                        final String urlStr = cursor.getString(urlIndex);
                        final String iconStr = cursor.getString(iconIndex);
                        final long updateTimeLong = cursor.getLong(updateTimeIndex);
                        final long videoUpdateTimeLong = cursor.getLong(videoUpdateTimeIndex);
                        final String imgStr = cursor.getString(imgIndex);
                        final long createTimeLong = cursor.getLong(createTimeIndex);
                        final long favoriteIdLong = cursor.getLong(favoriteIdIndex);
                        entities.add(new SubcategoryBookmarkEntity(id, titleStr, descriptionStr, urlStr, iconStr, updateTimeLong, videoUpdateTimeLong, imgStr, createTimeLong, favoriteIdLong));
                    }
                    return entities;
                }
                finally {
                    cursor.close();
                }
            }

            @Override
            public List<SubcategoryBookmarkEntity> call() throws Exception {
                // Each subscription runs queryEntities afresh and produces a new list.
                return this.queryEntities();
            }
        });
    }

    @Override
    public Single<List<SubcategoryBookmarkEntity>> queryAllUnfavorited() {
        // Same shape as queryAllFavorited, but selects the favorite_id zero rows, newest
        // create_time first.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM SubcategoryBookmark WHERE favorite_id=0 ORDER BY create_time DESC", 0);
        return Single.fromCallable(new Callable<List<SubcategoryBookmarkEntity>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            public List<SubcategoryBookmarkEntity> queryEntities() throws Exception {
                final Cursor cursor = SubcategoryBookmarkDao.this.database.query(query);
                try {
                    final int idIndex = cursor.getColumnIndexOrThrow("id");
                    final int titleIndex = cursor.getColumnIndexOrThrow("title");
                    final int descriptionIndex = cursor.getColumnIndexOrThrow("description");
                    final int urlIndex = cursor.getColumnIndexOrThrow("url");
                    final int iconIndex = cursor.getColumnIndexOrThrow("icon");
                    final int updateTimeIndex = cursor.getColumnIndexOrThrow("update_time");
                    final int videoUpdateTimeIndex = cursor.getColumnIndexOrThrow("video_update_time");
                    final int imgIndex = cursor.getColumnIndexOrThrow("img");
                    final int createTimeIndex = cursor.getColumnIndexOrThrow("create_time");
                    final int favoriteIdIndex = cursor.getColumnIndexOrThrow("favorite_id");
                    // An empty result gives an empty list, so subscribers never see an error for
                    // "no rows" here.
                    final ArrayList<SubcategoryBookmarkEntity> entities = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        final long id = cursor.getLong(idIndex);
                        final String titleStr = cursor.getString(titleIndex);
                        final String descriptionStr = cursor.getString(descriptionIndex);
                        final String urlStr = cursor.getString(urlIndex);
                        final String iconStr = cursor.getString(iconIndex);
                        final long updateTimeLong = cursor.getLong(updateTimeIndex);
                        final long videoUpdateTimeLong = cursor.getLong(videoUpdateTimeIndex);
                        final String imgStr = cursor.getString(imgIndex);
                        final long createTimeLong = cursor.getLong(createTimeIndex);
                        final long favoriteIdLong = cursor.getLong(favoriteIdIndex);
                        entities.add(new SubcategoryBookmarkEntity(id, titleStr, descriptionStr, urlStr, iconStr, updateTimeLong, videoUpdateTimeLong, imgStr, createTimeLong, favoriteIdLong));
                    }
                    return entities;
                }
                finally {
                    cursor.close();
                }
            }

            @Override
            public List<SubcategoryBookmarkEntity> call() throws Exception {
                return this.queryEntities();
            }
        });
    }

    @Override
    public int deleteByFavoriteIdsRaw(final List<Long> idList) {
        // Builds the IN list with one placeholder per element. For example, ids [3, 5] give "IN
        // (?,?)" with 3 bound at position 1 and 5 at position 2. An empty list gives "IN ()",
        // which SQLite accepts and which matches no rows.
        final StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("DELETE FROM SubcategoryBookmark WHERE favorite_id IN (");
        StringUtil.appendPlaceholders(stringBuilder, idList.size());
        stringBuilder.append(")");
        final String sql = stringBuilder.toString();
        // Compiled on each call rather than shared because the SQL text changes with the list
        // size.
        final SupportSQLiteStatement stmt = this.database.compileStatement(sql);
        // Placeholder positions are 1-based, so the counter starts at 1 and moves in step with the
        // list order.
        int stringIndex = 1;
        for (final Long item : idList) {
            // A null element is bound as NULL, and since NULL never compares equal inside IN, that
            // position matches no rows.
            if (item == null) {
                stmt.bindNull(stringIndex);
            }
            else {
                stmt.bindLong(stringIndex, item);
            }
            ++stringIndex;
        }
        // Binding finishes before the transaction starts; only the execution is inside it, and the
        // return value is the count of rows removed.
        this.database.beginTransaction();
        try {
            final int result = stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
            return result;
        }
        finally {
            this.database.endTransaction();
        }
    }
}
