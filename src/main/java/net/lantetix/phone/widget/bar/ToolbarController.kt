/*
 * Lets clients set a title and run configuration blocks on a CollapsingToolbarLayout.
 */
package net.lantetix.phone.widget.bar

import android.support.design.widget.CollapsingToolbarLayout

interface ToolbarController {
    fun configureToolbar(block: (CollapsingToolbarLayout) -> Unit)
    fun setTitle(title: String)
}
