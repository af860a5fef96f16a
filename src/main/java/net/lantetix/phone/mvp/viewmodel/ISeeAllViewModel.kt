package net.lantetix.phone.mvp.viewmodel

import android.arch.lifecycle.LiveData
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean

/**
 * See-all screen: videos loaded by category, their ids and the subcategories, each exposed
 * read-only as LiveData.
 */
interface ISeeAllViewModel : IBaseViewModel, CountViewModel {
    /**
     * Emits the current content list
     */
    val videoList : LiveData<List<VideoBean>>

    /**
     * Refreshes the list
     */
    fun refreshVideos()

    /**
     * Loads videos by category
     */
    fun loadVideos(category: String)

    /**
     * Emits a list of the read video IDs
     */
    val readVideoIds : LiveData<List<Long>>

    /**
     * Get list of subcategories
     */
    val subcategories : LiveData<List<SubcategoryBean>>
}
