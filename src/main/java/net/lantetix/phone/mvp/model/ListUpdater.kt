/*
 * Accepts Identifiable data for a list and supplies the DiffUtil callback that compares it.
 */
package net.lantetix.phone.mvp.model

/**
 * 更新清單的介面。
 */
interface ListUpdater {

    /**
     * 接收資料並更新清單。
     *
     * @param rawData 原始資料
     */
    fun submitList(rawData: List<ListDiffModel.Identifiable>?)

    fun getUpdateCallback(): android.support.v7.util.DiffUtil.Callback

}
