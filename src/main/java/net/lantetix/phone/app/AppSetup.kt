/*
 * Holds a check on the application that ignores its argument and does nothing.
 */
package net.lantetix.phone.app

import android.app.Application

object AppSetup {
    fun checkApplication(application: Application) {
        // a noop function
    }
}
