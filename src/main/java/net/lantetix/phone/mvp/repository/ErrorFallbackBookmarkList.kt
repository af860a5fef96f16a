/*
 * An RxJava error handler that drops any Throwable and yields an empty bookmark entity list, so a
 * failed load still emits.
 */
package net.lantetix.phone.mvp.repository

import io.reactivex.functions.Function
import net.lantetix.phone.database.bookmark.SubcategoryBookmarkEntity

internal object ErrorFallbackBookmarkList: Function<Throwable, List<SubcategoryBookmarkEntity>> {

    override fun apply(it: Throwable): List<SubcategoryBookmarkEntity> {

        return emptyList()
    }

}
