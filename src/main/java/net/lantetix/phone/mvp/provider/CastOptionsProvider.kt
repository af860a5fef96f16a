/*
 * Gives the Cast framework its options: a fixed receiver application id and, by returning null, no
 * additional session providers.
 */
package net.lantetix.phone.mvp.provider

import android.content.Context
import com.google.android.gms.cast.framework.CastOptions
import com.google.android.gms.cast.framework.OptionsProvider
import com.google.android.gms.cast.framework.SessionProvider

class CastOptionsProvider : OptionsProvider {
    override fun getCastOptions(context: Context): CastOptions {
        val options =
            CastOptions.Builder().setReceiverApplicationId("CC1AD845").build()

        return options
    }

    override fun getAdditionalSessionProviders(context: Context): List<SessionProvider>? {
        return null
    }
}
