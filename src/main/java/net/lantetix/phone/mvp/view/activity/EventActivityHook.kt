package net.lantetix.phone.mvp.view.activity

/**
 * Vote-related behaviour shared by [EventVoteActivity] and [EventMainActivity2]
 */
interface EventActivityHook {

    /**
     * The host activity calls each method from its own lifecycle callback of the same stage, after
     * the super call.
     */
    fun onCreate()

    fun onResume()

    fun onDestroy()

    fun onActivityResult()
}
