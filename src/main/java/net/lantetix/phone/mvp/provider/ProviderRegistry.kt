/*
 * Service locator for app-wide providers. init stores the application context, and each provider
 * property builds its instance from that context on first access. lazy with PUBLICATION lets
 * several threads run an initializer at the same time, but only the first value returned is kept.
 * retrofitApi and dataBase instead delegate to their providers on every read. Any access before
 * init throws UninitializedPropertyAccessException from the lateinit field.
 */
package net.lantetix.phone.mvp.provider

import android.annotation.SuppressLint
import android.content.Context
import net.lantetix.phone.database.EtDataBase
import net.lantetix.phone.mvp.model.retrofit.RetrofitProvider
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi

object ProviderRegistry {

    /*
     * 預設的application context, 用來產生所有的agent/provider實體
    */
    private class AppContext(val applicationContext: Context)

    /*
     * -----------------------------------------------------
     * Preference providers
     * -----------------------------------------------------
    */
    val preference: IEtPreference by lazy(LazyThreadSafetyMode.PUBLICATION) { PrefsProvider(instance.applicationContext) }

    /*
     * -----------------------------------------------------
     * Core service providers
     * -----------------------------------------------------
    */
    val connectivityState: ConnectivityState by lazy(LazyThreadSafetyMode.PUBLICATION) { NetworkStateMonitor(instance.applicationContext) }
    val beacon: IEtBeacon by lazy(LazyThreadSafetyMode.PUBLICATION) { BeaconCampaignManager(instance.applicationContext) }
    /**
     * collectAdvertisingId runs inside the initializer; under contention PUBLICATION may run it on
     * extra instances that are then discarded.
     */
    val dmpClient: IEtDmpClient by lazy(LazyThreadSafetyMode.PUBLICATION) { DmpTracker(instance.applicationContext).apply { collectAdvertisingId() } }
    val stringRes: IEtStringRes by lazy(LazyThreadSafetyMode.PUBLICATION) { ResourceProviderImpl(instance.applicationContext) }
    val appData: ApiConfigProvider by lazy(LazyThreadSafetyMode.PUBLICATION) { AppDataProvider(instance.applicationContext) }
    /**
     * MemberProviderImpl's default arguments read preference, so the first memberX access also
     * builds preference if nothing has yet.
     */
    val memberX: IEtMemberX by lazy(LazyThreadSafetyMode.PUBLICATION) { MemberProviderImpl(instance.applicationContext) }
    val dataSourceFactory: CacheDataSourceProvider by lazy(LazyThreadSafetyMode.PUBLICATION) { DefaultCacheDataSourceProvider(instance.applicationContext) }
    /**
     * No lazy here: each read calls RetrofitProvider.getApi, and whether that reuses an instance
     * is up to RetrofitProvider.
     */
    val retrofitApi: IEtRetrofitApi get() = RetrofitProvider.getApi(instance.applicationContext)
    /**
     * Likewise resolved on every read through DatabaseProvider.getDatabase.
     */
    val dataBase: EtDataBase get() = DatabaseProvider.getDatabase(instance.applicationContext)

    /*
     * -----------------------------------------------------
     * Initialization
     * -----------------------------------------------------
    */
    @SuppressLint("StaticFieldLeak")
    private lateinit var instance: AppContext

    fun init(context: Context) {
        // Stores applicationContext rather than the given context, so an Activity passed here is
        // not retained. A later call replaces the context, but providers already built keep the
        // one they were given.
        instance = AppContext(context.applicationContext)
    }
}
