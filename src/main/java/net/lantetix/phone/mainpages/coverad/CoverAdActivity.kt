/*
 * Shows a full-screen cover ad taken from the "key_cover_ad" intent extra and finishes as soon as
 * it is paused, so each launch shows the ad at most once. bindCoverAd stores the ad and sizes the
 * ad container with a ConstraintLayout width:height ratio. That ratio is built from the image and
 * the optional video scaled to one common width, with their heights added. The image view is
 * always bound, and the video view only when hasVideo allows it. onResume restarts whichever view
 * is inactive, and onNewIntent rebinds a newly delivered ad in place.
 */
package net.lantetix.phone.mainpages.coverad

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import net.lantetix.ETStarCN.R
import net.lantetix.phone.helper.ActivityLauncher
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.data.bean.AdBean
import net.lantetix.phone.util.Analytics2
import net.lantetix.phone.util.Logger
import net.lantetix.phone.widget.EtAdImageView
import net.lantetix.phone.widget.EtAdVideoView

class CoverAdActivity : MainPageActivity() {

    companion object {

        private val TAG = CoverAdActivity::class.java.simpleName
    }

    /**
     * Replaced on every bind and read by the image click listener, so after onNewIntent a click
     * opens the latest ad.
     */
    private lateinit var coverAdBean: AdBean
    private lateinit var adVideoView: EtAdVideoView
    private lateinit var adImageView: EtAdImageView

    override fun resolveLaunchType(): Byte {
        return 0
    }

    override fun getStatusBarColor(): Int {
        return R.color.status_bar_ad_cover
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.main_cover_ad)

        val coverAd: AdBean? = intent.getParcelableExtra<AdBean>("key_cover_ad")
        // Finishing here happens before the views are assigned; onDestroy checks for that case,
        // and calling finish() inside onCreate skips onResume.
        if (coverAd == null) {
            finish()
            return
        }

        adImageView = findViewById<EtAdImageView>(R.id.et_image_view_container)!!
        adImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ActivityLauncher.openAdContent(this@CoverAdActivity, coverAdBean)
            }
        })

        adVideoView = findViewById<EtAdVideoView>(R.id.et_video_view_container)!!

        val closeButton: ImageButton = findViewById<ImageButton>(R.id.close_button)!!
        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        setResult(Activity.RESULT_OK)
        bindCoverAd(coverAd)
    }

    override fun onResume() {
        super.onResume()
        adVideoView.onResume()
        // Skips views already started by bindCoverAd, so playback is not restarted on the first
        // resume.
        if (!adVideoView.isActive()) {
            adVideoView.start()
        }
        adImageView.onResume()
        if (!adImageView.isActive()) {
            adImageView.start()
        }
    }

    override fun onPause() {
        super.onPause()
        adVideoView.onPause()
        adImageView.onPause()
        // Any pause ends the ad, so leaving the app or opening the ad's content does not bring the
        // ad back.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // This is false only when onCreate finished early for a missing ad, and then neither view
        // exists.
        if (!::adVideoView.isInitialized) {
            return
        }
        adVideoView.stop()
        adImageView.stop()
    }

    /**
     * {@inheritDoc}
     *
     * Update the existing intent to allow queries by methods such as [.getIntent]
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.logDebug(TAG, "[onNewIntent]")
        // An intent without an ad is ignored, so the current ad and intent stay in place.
        val coverAd: AdBean = intent.getParcelableExtra("key_cover_ad")
                ?: return
        setIntent(intent)
        setResult(Activity.RESULT_OK)
        bindCoverAd(coverAd)
    }

    /**
     * Set up content views per given [AdBean].
     *
     * @param coverAd [AdBean] that contains data for creating cover ad.
     */
    private fun bindCoverAd(coverAd: AdBean) {
        coverAdBean = coverAd

        // A video counts only with a positive width, a positive height and a non-empty file.
        val hasVideo = hasVideo(coverAd)
        val adWidth = computeAdWidth(coverAd, hasVideo)
        val adHeight = computeAdHeight(coverAd, hasVideo)
        val adViewContainer = findViewById<View>(R.id.et_ad_view_container)!!
        val layoutParams = adViewContainer.layoutParams as ConstraintLayout.LayoutParams
        // For example, an image of 750x1000 with a 1500x500 video gives width 1500 and height 500
        // + 2000, so the ratio is "1500:2500".
        layoutParams.dimensionRatio = "$adWidth:$adHeight"

        if (hasVideo) {
            adVideoView.visibility = View.VISIBLE
            adVideoView.setSource(coverAd)
            adVideoView.start()
        } else {
            adVideoView.visibility = View.GONE
        }

        adImageView.setSource(coverAd)
        adImageView.start()

        // analytics
        Analytics2.logEvent(getString(R.string.ga_action_cover_ad), coverAd.linkUrl)
    }

    private fun hasVideo(coverAd: AdBean): Boolean {
        return (coverAd.fileVideoWidth > 0
                && coverAd.fileVideoHeight > 0
                && !TextUtils.isEmpty(coverAd.fileVideo))
    }

    private fun computeAdWidth(coverAd: AdBean, hasVideo: Boolean): Int {
        val videoWidth = if (hasVideo) coverAd.fileVideoWidth else 0
        // Without a video the width is the image's own, so scaleHeight returns the image height
        // unchanged.
        return Math.max(coverAd.fileWidth, videoWidth)
    }

    private fun computeAdHeight(coverAd: AdBean, hasVideo: Boolean): Int {
        // Both heights are scaled to the same width as computeAdWidth returns, so the summed
        // height matches the ratio's width.
        val adWidth = computeAdWidth(coverAd, hasVideo)
        val videoHeight = if (hasVideo) {
            scaleHeight(adWidth, coverAd.fileVideoWidth, coverAd.fileVideoHeight)
        } else {
            0
        }
        val adHeight = scaleHeight(adWidth, coverAd.fileWidth, coverAd.fileHeight)
        return videoHeight + adHeight
    }

    private fun scaleHeight(targetWidth: Int, width: Int, height: Int): Int {
        // Integer division truncates. Here width must be non-zero unless it equals targetWidth. For
        // example, scaleHeight(1500, 750, 1000) = 2000.
        return if (targetWidth == width) height else height * targetWidth / width
    }
}
