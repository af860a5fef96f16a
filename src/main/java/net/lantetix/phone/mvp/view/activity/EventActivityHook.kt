package net.lantetix.phone.mvp.view.activity

/**
 * Vote-related behaviour shared by [EventVoteActivity] and [EventMainActivity2]
 */
interface EventActivityHook {

    /**
     * The host activity calls each method from its own lifecycle callback of the same stage, after
     * the super call.
     */
    fun onCreate2()

    fun onResume3()

    fun onDestroy2()

    fun onActivityResult2()
}
