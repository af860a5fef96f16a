/*
 * Loads the feature tutorial through the misc API and gives the view one flat list of settings
 * items. showFeature starts the request with requestHandle, which onDestroy releases. The callback
 * maps each section to adapter items, joins them in section order, keeps two styles and passes the
 * result on. A failure logs the message and shows the load error, but a missing body or section
 * list leaves the view untouched.
 */
package net.lantetix.phone.mvp.presenter.impl

import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialMapper
import net.lantetix.phone.mvp.data.responsevo.FeatureTutorialRespVo
import net.lantetix.phone.mvp.model.api.CommonFeatureApi
import net.lantetix.phone.mvp.model.api.MiscApi
import net.lantetix.phone.mvp.model.retrofit.CompositeCall
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.presenter.IFeatureTutorialPresenter
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.view.TutorialView
import net.lantetix.phone.mvp.view.adapter.SettingsAdapter
import net.lantetix.phone.util.Logger
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeatureTutorialPresenterImpl(
    private val api: IEtRetrofitApi,
    private val appData: ApiConfigProvider,
    val view: TutorialView
) : IFeatureTutorialPresenter {

    private val apiRequest: MiscApi = CommonFeatureApi(TAG)
    private val requestHandle: CompositeCall = CompositeCall()

    override fun onCreate() {
    }

    override fun onStart() {
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun onStop() {
    }

    override fun onDestroy() {
        requestHandle.release()
    }

    override fun showFeature() {

        apiRequest.loadFeatureTutorial(requestHandle, object : Callback<FeatureTutorialRespVo> {
            override fun onFailure(call: Call<FeatureTutorialRespVo>?, t: Throwable?) {
                Logger.logError(TAG, t?.message)
                view.showLoadError()
            }

            override fun onResponse(call: Call<FeatureTutorialRespVo>?, response: Response<FeatureTutorialRespVo>?) {
                // A null response or body, or a body whose sections are null, returns with no view
                // update at all, unlike a failure.
                val vo = response?.body() ?: return
                val sections = vo.sections ?: return
                // This case is handled on its own because reduce throws on an empty collection, so
                // the view gets an empty list instead.
                if (sections.isEmpty()) {
                    view.showSections(ArrayList())
                    return
                }

                // The per-section lists are joined in order, so sections of 2 and 3 items give 5
                // items, and only DEFAULT_STYLE or DEFAULT_SORT items are kept.
                sections.map { section ->
                    FeatureTutorialMapper.toAdapterItems(section)
                }.reduce { all, items ->
                    all + items
                }.filter {
                    it.style == SettingsAdapter.SettingsItem.DEFAULT_STYLE ||
                    it.style == SettingsAdapter.SettingsItem.DEFAULT_SORT
                }.let {
                    view.showSections(ArrayList(it))
                }
            }
        })
    }

    companion object {
        private val TAG = FeatureTutorialPresenterImpl::class.java.simpleName

    }
}
