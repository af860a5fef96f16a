/*
 * Declares start, stop and destroy callbacks plus accessors for a read-status store and a
 * have-read DAO.
 */
package net.lantetix.phone.mvp.contract

import net.lantetix.phone.database.dao.HaveReadDao
import net.lantetix.phone.mvp.model.ReadStatusStore

interface MvpBase {

    fun onStart()

    fun onStop()

    fun onDestroy()

    fun getModel(): ReadStatusStore

    fun getDatabase(): HaveReadDao

}
