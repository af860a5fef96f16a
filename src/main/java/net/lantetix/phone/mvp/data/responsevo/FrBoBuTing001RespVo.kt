/*
 * Holds a tab list parsed by Gson, each ItemObj carrying an id, title, url and focus flag. Setters
 * store values as given, while getters swap a null field for a default (empty list, 0, empty
 * string, false), so a field set to null reads back as that default.
 */
package net.lantetix.phone.mvp.data.responsevo

class FrBoBuTing001RespVo {
    private var tabs: List<ItemObj?>? = null
    fun getTabs(): List<ItemObj?>? {
        // Elements of the returned list may still be null.
        return if (tabs == null) emptyList() else tabs
    }

    fun setTabs(tabs: List<ItemObj?>?) {
        this.tabs = tabs
    }

    class ItemObj {
        fun getId(): Long? {
            return if (id == null) 0 else id!!
        }

        fun setId(id: Long?) {
            this.id = id
        }

        private var id: Long? = null
        fun getTitle(): String? {
            return if (title == null) "" else title
        }

        fun setTitle(title: String?) {
            this.title = title
        }

        private var title: String? = null
        fun getUrl(): String? {
            return if (url == null) "" else url
        }

        fun setUrl(url: String?) {
            this.url = url
        }

        private var url: String? = null
        fun isFocus(): Boolean? {
            return if (isFocus == null) false else isFocus!!
        }

        fun setFocus(isFocus: Boolean?) {
            this.isFocus = isFocus
        }

        private var isFocus: Boolean? = null
    }
}
