package net.lantetix.phone.mvp.data.bean

import java.io.Serializable
import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * [FavoriteChannelBean]
 *
 * @property id 分類ID
 * @property imgResId 分類圖片的resource id
 * @property frameResId 分類外框的(顯示選中/非選中用)resource id
 * @property title 分類名稱
 */
data class FavoriteChannelBean(
        var id: Long,
        var imgResId: Int,
        var frameResId: Int,
        var title: String
) : Serializable, ListDiffModel.Identifiable {

    /**
     * Set once from id when the object is built, so later changes to id do not update identifier.
     */
    override val identifier: Long = id
}
