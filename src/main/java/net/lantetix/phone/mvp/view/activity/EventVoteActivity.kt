/*
 * Adds the shared vote behaviour to a video activity, but only when the launch extras carry a
 * nonzero event id or a subclass supplies one later through initVoteHook. Until then the hook is
 * null, and the lifecycle and login-result forwards do nothing.
 */
package net.lantetix.phone.mvp.view.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import net.lantetix.phone.mvp.viewmodel.BundleViewModelFactory
import net.lantetix.phone.mvp.viewmodel.IEventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import java.lang.ref.WeakReference

/**
 * A [BaseVideoActivity] whose sub-activities can take part in a "vote" through [IEventMainViewModel],
 * using the same [EventMainActivity2.EventVoteHook] as [EventMainActivity2].
 */
abstract class EventVoteActivity : BaseVideoActivity() {

    private var eventActivityHook: EventActivityHook? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        intent.extras?.let {
            // getLong returns 0 when the key is missing, which initVoteHook treats as no event.
            val eventId = it.getLong("net.lantetix.ETStarCN.EventId", 0)
            // false here because onResume follows onCreate and triggers the refresh anyway.
            initVoteHook(eventId, false)
        }
    }

    override fun onResume() {
        super.onResume()

        eventActivityHook?.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        eventActivityHook?.onDestroy()
    }

    private fun createViewModel(): IEventMainViewModel {
        return ViewModelProviders.of(this, BundleViewModelFactory(application, intent.extras ?: Bundle(), javaClass.simpleName))
                .get(EventMainViewModel::class.java)
    }

    /**
     * Subclasses can call this later, once an event id is known; repeat calls keep the first hook
     * and its view model.
     */
    protected fun initVoteHook(eventId: Long, refreshImmediately: Boolean) {
        // Check whether caller invoked it properly
        if (eventId != 0L) {
            // Prevent creating hook multiple times
            if (eventActivityHook == null) {
                eventActivityHook = EventMainActivity2.EventVoteHook(WeakReference(this), createViewModel())
                eventActivityHook?.onCreate()
            }

            // Refresh right away only when the caller asks for it
            if (refreshImmediately) {
                // Needed when called after onResume has already run, since the hook would
                // otherwise refresh only at the next resume.
                eventActivityHook?.onResume()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 4101: login request
        if (4101 == requestCode) {
            // Login results are consumed here even when no hook exists, so super never sees them.
            eventActivityHook?.onActivityResult()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}
