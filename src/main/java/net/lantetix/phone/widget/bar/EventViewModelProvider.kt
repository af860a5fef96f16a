/*
 * Contract for handing an IEventMainViewModel to whatever view asks for it.
 */
package net.lantetix.phone.widget.bar

import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel

interface EventViewModelProvider {
    fun getViewModel(): IEventMainViewModel
}
