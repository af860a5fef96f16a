/*
 * A java.util.Observer that can also be asked to refresh directly.
 */
package net.lantetix.phone.widget.bar

import java.util.Observer

interface RefreshObserver : Observer {
    fun refresh()
}
