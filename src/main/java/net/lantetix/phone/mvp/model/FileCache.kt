/*
 * Loads a cached NotificationChannelBean by key, or deletes the file under a key.
 */
package net.lantetix.phone.mvp.model

import net.lantetix.phone.mvp.data.bean.NotificationChannelBean

interface FileCache{
    fun loadBean(key:String): NotificationChannelBean?
    fun deleteFile(key:String)
}
