/*
 * Builds and shows a tutorial overlay for a showcase id. The id's section, looked up in
 * ShowcaseKeys.keyToSection, picks a method that adds items to the builder based on the id and on
 * preference flags; if no items are added, nothing is shown and false is returned. When the
 * activity is a ComponentProvider, its PopupManager marks the showcase as shown until the view
 * detaches from its window.
 */
package net.lantetix.phone.util

import android.app.Activity
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.config.ShowcaseKeys
import net.lantetix.phone.config.ShowcaseKeys.ShowcaseSection
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.widget.ShowcaseView
import net.lantetix.phone.widget.bar.ComponentProvider
import net.lantetix.phone.widget.bar.PopupManager

class ShowcaseHelper {

    /**
     * Clears the SHOWCASE_VIEW shown flag when the overlay leaves the window, then unregisters
     * itself so it acts once per view; with a null manager it only unregisters.
     */
    class ShowcaseDetachListener(private val popupManager: PopupManager?) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {}

        override fun onViewDetachedFromWindow(v: View) {
            popupManager?.setShown(PopupManager.PopupType.SHOWCASE_VIEW, false)
            v.removeOnAttachStateChangeListener(this)
        }
    }

    fun showShowcase(activity:Activity?, showcaseId: String) : Boolean {
        // A null or finishing activity returns false before anything is built.
        if (activity == null || activity.isFinishing) return false
        val builder = ShowcaseView.ShowcaseBuilder(activity).setShowcaseId(showcaseId)
        // Ids missing from keyToSection fall to else and leave the builder empty.
        when(ShowcaseKeys.keyToSection[showcaseId]) {
            ShowcaseSection.NEWS_LIST -> addMainTabsShowcase(activity, builder, showcaseId)
            ShowcaseSection.NEWS_CONTENT -> addNewsContentShowcase(activity, builder, showcaseId)
            ShowcaseSection.TV_WALL -> addTvWallShowcase(builder, showcaseId)
            ShowcaseSection.VIDEO_CHANNEL -> addVideoChannelShowcase(builder, showcaseId)
            ShowcaseSection.PROFILE -> addProfileShowcase(builder, showcaseId)
            else -> {}
        }
        // Returning here keeps an empty overlay off the screen and leaves the popup flag
        // untouched.
        if (builder.isEmpty) return false

        val showcaseView = builder.build()
        (activity as? ComponentProvider)?.let {
            val popupManager = it.popupManager
            popupManager.setShown(PopupManager.PopupType.SHOWCASE_VIEW, true)
            showcaseView.addOnAttachStateChangeListener(ShowcaseDetachListener(popupManager))
        }
        showcaseView.show(activity)
        return true
    }

    /**
     * Every NEWS_LIST id, even one not listed below, also gets the layout item unless
     * isShowcaseViewListLayout() is true, so key_showcase_view_list_gesture yields scroll, swipe
     * and layout items.
     */
    private fun addMainTabsShowcase(activity: Activity, builder: ShowcaseView.ShowcaseBuilder, showcaseId: String) {
        val preference = ProviderRegistry.preference
        when(showcaseId) {
            "key_showcase_view_list_button" -> {
                val setting2 = activity.resources.getString(R.string.ga_label_list_tab_settings2)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_list_tab_settings, setting2))

                val drawerText = activity.resources.getString(R.string.ga_label_drawer)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_drawer, drawerText))
            }
            "key_showcase_view_list_button_fav" -> {
                val setting1 = activity.resources.getString(R.string.ga_label_list_tab_settings1)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_add_tabs_update, setting1))

                // The drawer item is added here only while isShowcaseViewListButton() is false.
                if (!preference.getAppPreference().isShowcaseViewListButton()) {
                    val drawer = activity.resources.getString(R.string.ga_label_drawer)
                    builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_drawer, drawer))
                }
            }
            "key_showcase_view_list_gesture" -> {
                val listScroll = activity.resources.getString(R.string.ga_label_list_scroll)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_list_scroll, listScroll))
                val listSwipe = activity.resources.getString(R.string.ga_label_list_swipe)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_list_swipe, listSwipe))
            }
        }
        if (!preference.getAppPreference().isShowcaseViewListLayout()) {
            // This item uses the three-argument ShowcaseItem, passing the key string and null
            // instead of a label read from resources.
            builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_news_layout, "key_showcase_view_list_layout", null))
        }
    }

    /**
     * Only key_showcase_view_news_gesture adds an item; other NEWS_CONTENT ids leave the builder
     * empty, so nothing shows.
     */
    private fun addNewsContentShowcase(activity: Activity, builder: ShowcaseView.ShowcaseBuilder, showcaseId: String) {
        when (showcaseId) {
            "key_showcase_view_news_gesture" -> {
                val newsContent = activity.resources.getString(R.string.ga_label_news_content)
                builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_news, newsContent))
            }
        }
    }

    /**
     * Adds no items for any id, so a PROFILE showcase has nothing to show.
     */
    private fun addProfileShowcase(builder: ShowcaseView.ShowcaseBuilder, showcaseId: String) {
    }

    /**
     * Only key_showcase_view_add_video_channel adds an item, an image-only one with a null second
     * argument.
     */
    private fun addVideoChannelShowcase(builder: ShowcaseView.ShowcaseBuilder, showcaseId: String) {
        when(showcaseId) {
            "key_showcase_view_add_video_channel" -> builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_ch, null))
        }
    }

    /**
     * Both ids use the same image, and each adds it only while its own preference flag is false;
     * otherwise the builder stays empty and showShowcase returns false.
     */
    private fun addTvWallShowcase(builder: ShowcaseView.ShowcaseBuilder, showcaseId: String) {
        val preference = ProviderRegistry.preference
        when(showcaseId) {
            "key_showcase_view_tv_wall_click" -> {
                if (!preference.getAppPreference().isShowcaseViewTvWallClick()) {
                    builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_bobuting_title, null))
                }
            }
            "key_showcase_view_tv_wall_click_chat" -> {
                if (!preference.getAppPreference().isShowcaseViewTvWallClickChat()) {
                    builder.addItem(ShowcaseView.ShowcaseItem(R.drawable.bg_showcase_bobuting_title, null))
                }
            }
        }
    }
}
