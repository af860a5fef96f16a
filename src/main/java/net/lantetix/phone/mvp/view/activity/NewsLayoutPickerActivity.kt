/*
 * Lets the user choose between a large and a small news list layout and keeps that choice in the
 * app preference. onCreate binds the views and attaches the click listener. onStart reads the
 * stored flag and highlights the matching option. A tap on either option saves the new flag,
 * redraws the highlight and logs an analytics event. updateLayout touches lateinit views, so it
 * only works after bindViews has run in onCreate.
 */
package net.lantetix.phone.mvp.view.activity

import android.os.Bundle
import android.view.View
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.provider.IEtPreference
import net.lantetix.phone.mvp.provider.ProviderRegistry
import net.lantetix.phone.util.Analytics2

class NewsLayoutPickerActivity : MainPageActivity(), View.OnClickListener {
    private lateinit var largeContainer: View
    private lateinit var largeText: View
    private lateinit var largeImg: View
    private lateinit var largeBoard: View
    private lateinit var smallContainer: View
    private lateinit var smallText: View
    private lateinit var smallImg: View
    private lateinit var smallBoard: View

    /**
     * The chosen option is drawn fully opaque and the other faded to 0.6 alpha, on the 0 to 1
     * alpha scale.
     */
    private val selectedAlpha = 1.0f
    private val dimmedAlpha = 0.6f

    /**
     * Lazy, so the registry is first read in onStart or on a click, both after onCreate has
     * finished.
     */
    private val preference: IEtPreference by lazy { ProviderRegistry.preference }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_news_layout_picker)

        setupToolbar()
        header.setVisible(true)
        header.setTitle(this.resources.getString(R.string.generic_settings_news_layout))

        bindViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so coming back to this screen shows whatever value is stored at
        // that moment.
        updateLayout(preference.getAppPreference().isDisplayLargeNewsMode())
    }

    override fun onClick(view: View?) {
        val ga: String
        // Only the two containers register this listener, so any view other than largeContainer is
        // treated as the small option.
        if (view == largeContainer) {
            preference.getAppPreference().setDisplayLargeNewsMode(true)
            updateLayout(true)
            ga = getString(R.string.ga_layout_large)
        } else {
            preference.getAppPreference().setDisplayLargeNewsMode(false)
            updateLayout(false)
            ga = getString(R.string.ga_layout_small)
        }

        // The event name joins the menu-type string and the list-layout string with "-", and the
        // label records which layout was picked.
        Analytics2.logEvent(
            getString(R.string.ga_menu_type_h) + "-" + getString(R.string.ga_list_layout_setup), ga
        )
    }

    private fun bindViews() {
        largeContainer = findViewById(R.id.large_container)
        largeContainer.setOnClickListener(this)
        largeText = findViewById(R.id.large_title)
        largeImg = findViewById(R.id.large_img)
        largeBoard = findViewById(R.id.large_board)
        smallContainer = findViewById(R.id.small_container)
        smallContainer.setOnClickListener(this)
        smallText = findViewById(R.id.small_title)
        smallImg = findViewById(R.id.small_img)
        smallBoard = findViewById(R.id.small_board)
    }

    /**
     * Exactly one option is marked: its text and image at full alpha and its board visible.
     * INVISIBLE keeps the hidden board's space, so the two options do not shift when the choice
     * changes.
     */
    private fun updateLayout(isLarge: Boolean) {
        if (isLarge) {
            largeText.alpha = selectedAlpha
            largeImg.alpha = selectedAlpha
            largeBoard.visibility = View.VISIBLE

            smallText.alpha = dimmedAlpha
            smallImg.alpha = dimmedAlpha
            smallBoard.visibility = View.INVISIBLE
        } else {
            largeText.alpha = dimmedAlpha
            largeImg.alpha = dimmedAlpha
            largeBoard.visibility = View.INVISIBLE

            smallText.alpha = selectedAlpha
            smallImg.alpha = selectedAlpha
            smallBoard.visibility = View.VISIBLE
        }
    }
}
