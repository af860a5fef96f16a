/*
 * Keeps a list of selected beans and a selection-mode flag alongside the image adapter; subclasses
 * read and change the list from their holders and report counts through the SelectionListener.
 */
package net.lantetix.phone.mvp.view.adapter

import net.lantetix.phone.mvp.model.ListDiffModel.Identifiable
import net.lantetix.phone.modules.image.ImageLoader
import net.lantetix.phone.widget.divider.BaseImageAdapter
import net.lantetix.phone.widget.divider.DataAdapter

/**
 * An image adapter that can display selectable objects.
 */
abstract class SelectableAdapter<BEAN : Identifiable, VH : DataAdapter.BaseViewHolder<BEAN>> : BaseImageAdapter<BEAN, VH> {

    private val selectedItems = ArrayList<BEAN>()
    private var selectionListener: SelectionListener? = null

    /**
     * Leaving selection mode empties the selection, and any assignment rebinds every row so
     * holders can show or hide their selection controls.
     */
    var isSelectionMode = false
        set(mode) {
            field = mode
            if (!mode) {
                clearSelection()
            }
            notifyDataSetChanged()
        }

    constructor(imageLoader: ImageLoader) : super(imageLoader)


    /**
     * Returns the live list, so changes made by callers affect the adapter's selection.
     */
    fun getSelectedItems(): ArrayList<BEAN> {
        return selectedItems
    }

    fun setSelectionListener(selectionListener: SelectionListener?) {
        this.selectionListener = selectionListener
    }

    fun getSelectionListener(): SelectionListener? {
        return selectionListener
    }

    /**
     * A bean already present by equals is ignored, so the list holds each bean at most once.
     */
    fun selectItem(item: BEAN) {
        if (selectedItems.contains(item)) {
            return
        }
        selectedItems.add(item)
    }

    fun deselectItem(item: BEAN) {
        selectedItems.remove(item)
    }

    fun clearSelection() {
        selectedItems.clear()
    }

    interface SelectionListener {
        fun onSelectionCountChanged(count: Int)
    }
}
