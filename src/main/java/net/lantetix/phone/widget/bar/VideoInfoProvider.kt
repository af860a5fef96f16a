/*
 * For a given video, returns its description text and its subcategory, which may be null.
 */
package net.lantetix.phone.widget.bar

import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.VideoBean

interface VideoInfoProvider {
    fun getDescription(video: VideoBean): String
    fun getSubcategory(video: VideoBean): SubcategoryBean?
}
