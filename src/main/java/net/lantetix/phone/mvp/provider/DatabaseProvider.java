/*
 * Lazily builds one process-wide Room database and returns that same instance to every caller.
 * Only the first caller's context is used to open it, with the full chain of schema migrations
 * registered.
 */
package net.lantetix.phone.mvp.provider;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import net.lantetix.phone.database.DatabaseMigrations;
import net.lantetix.phone.database.EtDataBase;

public class DatabaseProvider {

    // ///////////////////////////////////////////////////////////////
    // fields
    // ///////////////////////////////////////////////////////////////

    private static volatile EtDataBase database;

    // ///////////////////////////////////////////////////////////////
    // public methods
    // ///////////////////////////////////////////////////////////////

    public static synchronized EtDataBase getDatabase(Context context) {
        // The method is synchronized, so two threads racing on first access cannot both build a
        // database, and the volatile field publishes the finished instance.
        if (database == null) {
            database =
                    Room.databaseBuilder(context, EtDataBase.class, "LanteTix_phone.db")
                            .addMigrations(getMigrations())
                            .build();
        }
        return database;
    }

    // ///////////////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////////////

    private static Migration[] getMigrations() {
        // Each entry covers one version step. A new schema version needs its migration appended
        // here, or Room will fail to open a file written at the older version.
        return new Migration[]{
                DatabaseMigrations.INSTANCE.getMigration1To2(),
                DatabaseMigrations.INSTANCE.getMigration2To3(),
                DatabaseMigrations.INSTANCE.getMigration3To4(),
                DatabaseMigrations.INSTANCE.getMigration4To5(),
                DatabaseMigrations.INSTANCE.getMigration5To6(),
                DatabaseMigrations.INSTANCE.getMigration6To7(),
                DatabaseMigrations.INSTANCE.getMigration7To8(),
                DatabaseMigrations.INSTANCE.getMigration8To9()
        };
    }


}
