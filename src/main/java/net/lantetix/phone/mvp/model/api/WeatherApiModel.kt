/*
 * Builds RxJava Singles for the weather channel and the weather data. Each one takes its endpoint
 * URL from the config provider, calls the Retrofit API and tags the request. It then runs on the
 * io scheduler, delivers on the Android main thread and maps the response.
 */
package net.lantetix.phone.mvp.model.api

import net.lantetix.phone.config.AccountUtils.ApiEndpoint
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.WeatherBean
import net.lantetix.phone.mvp.data.queryvo.WeatherQueryVo
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi
import net.lantetix.phone.mvp.provider.ApiConfigProvider
import net.lantetix.phone.mvp.provider.ProviderRegistry
import io.reactivex.Single

/**
 * 天氣模組 api
 */
class WeatherApiModel(
    logTag: String,
    private val api: IEtRetrofitApi = ProviderRegistry.retrofitApi,
    private val appData: ApiConfigProvider = ProviderRegistry.appData
) : ApiModelBase(logTag), WeatherApi {
    /**
     * The tags include this instance's hashCode and are built when first read.
     */
    private val weatherChannelTag by lazy { buildTag("weather_channel") }
    private val weatherTag by lazy { buildTag("weather") }

    /**
     * map comes after observeOn, so ChannelMapper runs on the main thread. If it throws, the error
     * reaches subscribers through onError.
     */
    override fun fetchWeatherChannel(): Single<SingleChannelBean> =
        appData.getApiUrl(ApiEndpoint.GET_WEATHER_NEWS_FEED)
            .let { api.getWeatherChannelRx(it) }
            .setLogTag(logger.getTag())
            .setRequestTag(weatherChannelTag).build()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map(ChannelMapper)

    /**
     * WeatherQueryVo turns the endpoint URL into the full query URL before the API call.
     */
    override fun fetchWeather(): Single<WeatherBean> =
        appData.getApiUrl(ApiEndpoint.GET_WEATHER_INFO)
            .let { WeatherQueryVo().build(it) }
            .let { api.getWeatherItemRx(it) }
            .setLogTag(logger.getTag())
            .setRequestTag(weatherTag).build()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .map(WeatherMapper)
}
