/*
 * Hosts ServiceTermFragment inside a simple container. It reads a privacy-policy flag and an
 * optional screen name from the intent extras, which the nested Builder writes. Both values reach
 * the fragment through ServiceTermFragmentArgs.
 */
package net.lantetix.phone.mvp.view.activity

import android.os.Bundle
import net.lantetix.ETStarCN.R
import net.lantetix.phone.mainpages.MainPageActivity
import net.lantetix.phone.mvp.view.fragment.ServiceTermFragment
import net.lantetix.phone.mvp.view.fragment.ServiceTermFragmentArgs

class ServiceTermActivity : MainPageActivity() {
    class Builder private constructor(private val args: Bundle) {
        fun setGaScreen(gaScreen: String): Builder {
            args.putString("net.lantetix.ETStarCN.GaScreenName", gaScreen)
            return this
        }

        fun build(): Bundle = args

        companion object {
            /**
             * The builder can only be created here, so the privacy-policy flag is always written;
             * setGaScreen is optional.
             */
            fun forPrivacyPolicy(isPrivacyPolicy: Boolean): Builder {
                val args = Bundle()
                args.putBoolean("net.lantetix.ETStarCN.IsPrivacyPolicy", isPrivacyPolicy)
                return Builder(args)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.simple_activity)
        val args = intent.extras
        // Missing extras or a missing key both give false, the terms rather than the privacy
        // policy.
        val isPrivacyPolicy = args?.getBoolean("net.lantetix.ETStarCN.IsPrivacyPolicy") ?: false
        val gaScreen = intent.extras?.getString("net.lantetix.ETStarCN.GaScreenName")

        setupToolbar()
        header.setVisible(true)
        header.setDisplayHomeAsUpEnabled(true)

        val fragment = ServiceTermFragment()
        val sargs = ServiceTermFragmentArgs.Builder(isPrivacyPolicy)
            .setGaScreen(gaScreen)
            .build()
        fragment.arguments = sargs.toBundle()

        val transaction = supportFragmentManager.beginTransaction()
        // The fragment goes into fragment_container with no tag, and commit schedules the change
        // rather than running it at once.
        transaction.replace(R.id.fragment_container, fragment, null)
        transaction.commit()
    }
}
