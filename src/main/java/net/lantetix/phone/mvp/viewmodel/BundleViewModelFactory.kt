/*
 * Builds each screen's AndroidViewModel from the Application, argument Bundle and log tag given to
 * the constructor. A ViewModelProvider calls create with the requested class, and create hands off
 * to a private builder. Each builder reads only the bundle keys it needs, adds repositories or
 * models where the screen uses them, and returns the view model. The bundle is only read here and
 * never changed, so the same values back every create call. Classes not in the list fail with
 * IllegalArgumentException.
 */
package net.lantetix.phone.mvp.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.content.Context
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import java.util.Locale
import net.lantetix.phone.config.AccountUtils
import net.lantetix.phone.helper.CacheDirUtils
import net.lantetix.phone.mvp.contract.LoadSourceRepo
import net.lantetix.phone.mvp.contract.WeatherSource
import net.lantetix.phone.mvp.repository.SingleChannelRepository
import net.lantetix.phone.mvp.repository.WeatherRepository
import net.lantetix.phone.mvp.data.bean.CoverageBean
import net.lantetix.phone.mvp.data.bean.NEParticipantBean
import net.lantetix.phone.mvp.data.bean.SingleChannelBean
import net.lantetix.phone.mvp.data.bean.SubcategoryBean
import net.lantetix.phone.mvp.data.bean.TabBean
import net.lantetix.phone.mvp.data.bean.VideoBean
import net.lantetix.phone.mvp.model.WeatherDayPeriodModel
import net.lantetix.phone.mvp.model.impl.LauncherModel
import net.lantetix.phone.mvp.viewmodel.impl.BookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.impl.ConnectivityViewModel
import net.lantetix.phone.mvp.viewmodel.impl.CoverAdViewModel
import net.lantetix.phone.mvp.viewmodel.impl.CoverageViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventAlbumViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventBookmarkViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventMainViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantFrameViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventParticipantViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventPlayerViewModel
import net.lantetix.phone.mvp.viewmodel.impl.EventVideosViewModel
import net.lantetix.phone.mvp.viewmodel.impl.LauncherViewModel
import net.lantetix.phone.mvp.viewmodel.impl.MetadataViewModel
import net.lantetix.phone.mvp.viewmodel.impl.ProfileViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SeeAllViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SingleChannelViewModel
import net.lantetix.phone.mvp.viewmodel.impl.SubscriptionListViewModel
import net.lantetix.phone.mvp.viewmodel.impl.VideoChannelCategoryViewModel
import net.lantetix.phone.mvp.viewmodel.impl.VideoNewsViewModel

/**
 * A [ViewModelProvider.Factory] that provides application, bundle, and log tag to the
 * [android.arch.lifecycle.ViewModel]s.
 */
class BundleViewModelFactory(
    private val application: Application,
    private val bundle: Bundle,
    private val logTag: String
) : ViewModelProvider.Factory {

    /**
     * The branches are tested top to bottom, and isAssignableFrom is true when modelClass is the
     * listed class or one of its supertypes. So the first listed type that matches wins. For
     * example, asking for ViewModel itself matches LauncherViewModel and builds a launcher view
     * model. Keep this in mind when reordering or adding branches.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel: AndroidViewModel = when {
            modelClass.isAssignableFrom(LauncherViewModel::class.java) -> createLauncherViewModel()
            modelClass.isAssignableFrom(SingleChannelViewModel::class.java) -> createSingleChannelViewModel()
            modelClass.isAssignableFrom(MetadataViewModel::class.java) -> MetadataViewModel(application, bundle)
            modelClass.isAssignableFrom(CoverAdViewModel::class.java) -> CoverAdViewModel(application, logTag)
            modelClass.isAssignableFrom(CoverageViewModel::class.java) -> createCoverageViewModel()
            modelClass.isAssignableFrom(SubscriptionListViewModel::class.java) -> createSubscriptionListViewModel()
            modelClass.isAssignableFrom(VideoNewsViewModel::class.java) -> createVideoNewsViewModel()
            modelClass.isAssignableFrom(ConnectivityViewModel::class.java) -> ConnectivityViewModel(application)
            modelClass.isAssignableFrom(EventMainViewModel::class.java) -> createEventMainViewModel()
            modelClass.isAssignableFrom(EventVideosViewModel::class.java) -> createEventVideosViewModel()
            modelClass.isAssignableFrom(EventPlayerViewModel::class.java) -> createEventPlayerViewModel()
            modelClass.isAssignableFrom(EventAlbumViewModel::class.java) -> createEventAlbumViewModel()
            modelClass.isAssignableFrom(EventParticipantViewModel::class.java) -> createEventParticipantViewModel()
            modelClass.isAssignableFrom(EventBookmarkViewModel::class.java) -> createEventBookmarkViewModel()
            modelClass.isAssignableFrom(EventParticipantFrameViewModel::class.java) -> createEventParticipantFrameViewModel()
            modelClass.isAssignableFrom(VideoChannelCategoryViewModel::class.java) -> createVideoChannelCategoryViewModel()
            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> createProfileViewModel()
            modelClass.isAssignableFrom(SeeAllViewModel::class.java) -> createSeeAllViewModel()
            modelClass.isAssignableFrom(BookmarkViewModel::class.java) -> createBookmarkViewModel()
            else -> throw IllegalArgumentException("Unknown ViewModel class")
        }
        // The cast cannot be checked because T is erased at runtime. It holds because the chosen
        // branch built an instance of a class that modelClass is assignable from.
        @Suppress("UNCHECKED_CAST")
        return viewModel as T
    }

    private fun createSubscriptionListViewModel(): SubscriptionListViewModel {
        // A missing list makes getParcelableArrayList return null, and the !! turns that into a
        // NullPointerException when the view model is created.
        val array: ArrayList<SubcategoryBean> = bundle.getParcelableArrayList<SubcategoryBean>(
            "net.lantetix.ETStarCN.DataList"
        )!!
        return SubscriptionListViewModel(application, array)
    }

    private fun createCoverageViewModel(): CoverageViewModel {
        // Two things fail at creation time: a missing bean throws through the !!, and a parcelable
        // of another type throws ClassCastException on the next line.
        val beanParcelable: Parcelable = bundle.getParcelable<Parcelable>("net.lantetix.ETStarCN.CoverageBean")!!
        val bean: CoverageBean = beanParcelable as CoverageBean
        // An absent Url becomes an empty string rather than null.
        val url: String = bundle.getString("net.lantetix.ETStarCN.Url", "")
        return CoverageViewModel(application, bean, url)
    }

    private fun createEventMainViewModel(): EventMainViewModel {
        // getLong returns 0 when EventId is absent, so the view model receives event id 0 instead
        // of failing.
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        return EventMainViewModel(application, eventId)
    }

    private fun createEventVideosViewModel(): EventVideosViewModel {
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        // getString with no default returns null when TabName is absent, and that null is passed
        // on as the tab name. The same holds for the other TabName reads below.
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        return EventVideosViewModel(
            application,
            eventId,
            tabName
        )
    }

    private fun createEventPlayerViewModel(): EventPlayerViewModel {
        // The video must be present and be a VideoBean. Otherwise the !! or the cast throws.
        // EventId, TabName and GaScreenName are optional and fall back to 0 or null.
        val eventVideoParcelable: Parcelable = bundle.getParcelable<Parcelable>("net.lantetix.ETStarCN.EventVideo")!!
        val eventVideo: VideoBean = eventVideoParcelable as VideoBean
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        val gaScreenName = bundle.getString("net.lantetix.ETStarCN.GaScreenName")
        return EventPlayerViewModel(
            application,
            eventId,
            eventVideo,
            tabName,
            gaScreenName
        )
    }

    private fun createEventAlbumViewModel(): EventAlbumViewModel {
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        val participantId = bundle.getLong("net.lantetix.ETStarCN.ParticipantId")
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        // There is no !! here, so a missing DataBean reaches EventAlbumViewModel as null.
        val neParticipant = bundle.getParcelable<NEParticipantBean>("net.lantetix.ETStarCN.DataBean")
        return EventAlbumViewModel(
            application,
            eventId,
            participantId,
            tabName,
            neParticipant
        )
    }

    private fun createEventParticipantViewModel(): EventParticipantViewModel {
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        return EventParticipantViewModel(
            application,
            eventId,
            tabName
        )
    }

    private fun createEventBookmarkViewModel(): EventBookmarkViewModel {
        val eventId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        return EventBookmarkViewModel(
            application,
            eventId,
            tabName
        )
    }

    private fun createEventParticipantFrameViewModel(): EventParticipantFrameViewModel {
        // This builder needs only the tab name, with no event id.
        val tabName = bundle.getString("net.lantetix.ETStarCN.TabName")
        return EventParticipantFrameViewModel(application, tabName)
    }

    private fun createVideoChannelCategoryViewModel(): VideoChannelCategoryViewModel {
        // These are the same EventId and TabName keys the event builders use. Here they are passed
        // as the command id and the category name.
        val commandId = bundle.getLong("net.lantetix.ETStarCN.EventId")
        val categoryName = bundle.getString("net.lantetix.ETStarCN.TabName")
        return VideoChannelCategoryViewModel(
            application,
            commandId,
            categoryName
        )
    }

    private fun createLauncherViewModel(): LauncherViewModel {
        // ShowLauncherScreen defaults to true when absent. Only an explicit false skips the
        // LauncherModel and gives the view model a null launcher source.
        val launcher: LoadSourceRepo? = if (bundle.getBoolean(
                "net.lantetix.ETStarCN.ShowLauncherScreen",
                true
            )
        ) {
            // The LauncherModel is rooted at the launch cache directory that CacheDirUtils
            // computes for this application.
            LauncherModel(
                CacheDirUtils.getLaunchCacheDirPath(
                    application
                )
            )
        } else {
            null
        }
        return LauncherViewModel(
            application,
            launcher
        )
    }

    /**
     * The SingleChannelBean must be present and of that type, or the !! or the cast throws.
     */
    private fun createSingleChannelViewModel(): SingleChannelViewModel {
        val beanParcelable: Parcelable = bundle.getParcelable<Parcelable>("net.lantetix.ETStarCN.SingleChannelBean")!!
        val bean: SingleChannelBean = beanParcelable as SingleChannelBean
        // getInt returns 0 when key_launch_type is absent, and 0 takes neither the weather branch
        // nor the disabling branch below.
        val launchType = bundle.getInt("key_launch_type")
        // Only launch type 8 gets a WeatherRepository, which uses the system LocationManager and a
        // Geocoder with the Taiwan locale. Every other type passes null weather.
        val weather: WeatherSource? = if (launchType == 8) {
            WeatherRepository(
                SingleChannelViewModel::class.java.simpleName,
                application.getSystemService(Context.LOCATION_SERVICE) as LocationManager,
                Geocoder(application, Locale.TAIWAN)
            )
        } else {
            null
        }

        // The channel repository is created for every launch type. Launch type 9 still receives
        // it, but with enabled set to false.
        val channelPresenter = SingleChannelRepository(SingleChannelViewModel::class.java.simpleName)
        if (launchType == 9) {
            channelPresenter.enabled = false
        }

        return SingleChannelViewModel(
            application,
            bean,
            weather,
            channelPresenter
        )
    }

    private fun createVideoNewsViewModel(): VideoNewsViewModel {
        val tabBean: TabBean? = bundle.getParcelable<TabBean>("net.lantetix.ETStarCN.TabBean")
        // A missing TabBean counts as not being the focus tab.
        val isFocusFragment = tabBean?.isFocus ?: false
        // When MenuId is absent, getLong returns 0, and that 0 is what gets checked against the
        // main news menu id.
        val isMainNewsMenu = AccountUtils.isMainNewsMenu(bundle.getLong("net.lantetix.ETStarCN.MenuId"))

        // As in the single-channel builder, the bean is required and must be a SingleChannelBean,
        // or creation throws.
        val beanParcelable: Parcelable = bundle.getParcelable<Parcelable>("net.lantetix.ETStarCN.SingleChannelBean")!!
        val bean: SingleChannelBean = beanParcelable as SingleChannelBean
        // A missing position becomes -1, while a missing RootId or ViewPagerId becomes 0.
        val position = bundle.getInt("m2_position", -1)
        val rootId = bundle.getInt("net.lantetix.ETStarCN.RootId")
        val viewPagerId = bundle.getInt("net.lantetix.ETStarCN.ViewPagerId")

        // Weather is attached only when both conditions hold. For example, the main news menu on a
        // tab whose TabBean has isFocus false gets null weather. Unlike the single-channel
        // version, this repository also receives a WeatherDayPeriodModel.
        val weather: WeatherSource? = if (isMainNewsMenu && isFocusFragment) {
            WeatherRepository(
                VideoNewsViewModel::class.java.simpleName,
                application.getSystemService(Context.LOCATION_SERVICE) as LocationManager,
                Geocoder(application, Locale.TAIWAN),
                WeatherDayPeriodModel(WeatherRepository::class.java.simpleName)
            )
        } else {
            null
        }
        return VideoNewsViewModel(
            application,
            bean,
            position,
            rootId,
            viewPagerId,
            weather
        )
    }

    /**
     * The profile and see-all view models read nothing from the bundle and need only the
     * application.
     */
    private fun createProfileViewModel(): ProfileViewModel {
        return ProfileViewModel(application)
    }

    private fun createSeeAllViewModel(): SeeAllViewModel {
        return SeeAllViewModel(application)
    }

    private fun createBookmarkViewModel(): BookmarkViewModel {
        // A missing BookmarkType becomes 0.
        val bookmarkType = bundle.getInt("net.lantetix.ETStarCN.BookmarkType")
        return BookmarkViewModel(application, bookmarkType)
    }
}
