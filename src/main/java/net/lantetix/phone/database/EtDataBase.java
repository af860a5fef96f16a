package net.lantetix.phone.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.RoomDatabase;

import net.lantetix.phone.database.dao.ChannelDao;
import net.lantetix.phone.database.dao.EventDao;
import net.lantetix.phone.database.dao.FavoriteDao;
import net.lantetix.phone.database.dao.HaveReadDao;
import net.lantetix.phone.database.dao.TagDao;

/**
 * The Room database of the app. Room.databaseBuilder loads the generated EtDataBase_Impl, which
 * builds each DAO once on first use.
 */
public abstract class EtDataBase extends RoomDatabase {

    /** Read records (HaveReadRecord). */
    public abstract HaveReadDao haveReadDao();

    /** Live reminders (LiveReminder). */
    public abstract EventDao liveReminderDao();

    /** News bookmarks (NewsBookmark). */
    public abstract FavoriteDao newsBookmarkDao();

    /** Subcategory bookmarks (SubcategoryBookmark). */
    public abstract ChannelDao subcategoryBookmarkDao();

    /** Video bookmarks (VideoBookmark). */
    public abstract TagDao videoBookmarkDao();

    /**
     * Deletes every row of the five tables in one transaction (RoomDatabase declares this since
     * Room 1.1; EtDataBase_Impl was generated without it).
     */
    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            db.execSQL("DELETE FROM `HaveReadRecord`");
            db.execSQL("DELETE FROM `LiveReminder`");
            db.execSQL("DELETE FROM `NewsBookmark`");
            db.execSQL("DELETE FROM `SubcategoryBookmark`");
            db.execSQL("DELETE FROM `VideoBookmark`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }
}
