/*
 * Exposes a single observable Int count; its named companion is empty.
 */
package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData

/**
 * 通知個數的 ViewModel。
 */
interface CountViewModel {

    val count: LiveData<Int>

    companion object ViewModelHolder
}
