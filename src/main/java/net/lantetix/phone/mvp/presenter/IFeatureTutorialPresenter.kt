/*
 * Lifecycle-aware presenter whose one extra action is showFeature.
 */
package net.lantetix.phone.mvp.presenter

interface IFeatureTutorialPresenter : ILifecyclePresenter {
    fun showFeature()
}
