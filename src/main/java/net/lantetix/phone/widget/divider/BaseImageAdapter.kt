/*
 * Forwards RecyclerView scroll-state changes to an overridable hook and wraps ImageLoader calls
 * for subclasses. The same listener object is added when the adapter is attached and removed when
 * it is detached, so removal finds it. The loadImage overloads add defaults in a chain: cache on,
 * then placeholder 0. Loads and clears are skipped once isReleased() returns true.
 */
package net.lantetix.phone.widget.divider

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import net.lantetix.phone.logging.loadImage
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.mvp.model.ListDiffModel

/**
 * 一個負責自動處理圖片載入事件的Adapter抽象類別
 * 此抽象類別在一些圖片相關的事件中會空出方法，需要由子類別覆蓋實作的，例如滾動事件後回調 [.onScrollStateChanged] 。
 */
abstract class BaseImageAdapter<BEAN : ListDiffModel.Identifiable, HOLDER : DataAdapter.BaseViewHolder<BEAN>>
(protected val imageLoader: ImageLoader)
    : DataAdapter<BEAN, HOLDER>() {

    /**
     * Kept as one field so the instance removed on detach is the instance that was added on
     * attach.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            this@BaseImageAdapter.onScrollStateChanged(newState)
        }
    }

    /**
     * @param newState
     * [RecyclerView.OnScrollListener.onScrollStateChanged] 回調給使用者的滾動狀態

     * @see [android.support.v7.widget.RecyclerView.SCROLL_STATE_IDLE]

     * @see [android.support.v7.widget.RecyclerView.SCROLL_STATE_DRAGGING]

     * @see [android.support.v7.widget.RecyclerView.SCROLL_STATE_SETTLING]
     */
    protected open fun onScrollStateChanged(newState: Int) {}

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // An adapter attached to several RecyclerViews registers this listener on each, and all of
        // them report to the same hook.
        recyclerView.addOnScrollListener(scrollListener)
    }

    /**
     * Undoes the attach override in reverse order: removeOnScrollListener runs before super,
     * where attaching ran super first.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeOnScrollListener(scrollListener)
        super.onDetachedFromRecyclerView(recyclerView)
    }

    protected fun loadImage(image: ImageView, path: String) {
        // Defaults to caching enabled.
        loadImage(image, path, true)
    }

    protected fun loadImage(image: ImageView, path: String, isCacheEnable: Boolean) {
        // Defaults to placeholder 0.
        loadImage(image, path, isCacheEnable, 0)
    }

    protected fun loadImage(image: ImageView, path: String, isCacheEnable: Boolean, placeHolder: Int) {
        if (isReleased()) return
        imageLoader.loadImage(image, path, isCacheEnable, placeHolder)
    }

    protected fun cancelLoad(view: View) {
        if (isReleased()) return
        imageLoader.clear(view)
    }
}
