/*
 * Shows the app's general settings as a RecyclerView list and routes every row click through one
 * listener that switches on the row's stable item id, which is a string resource id, then logs the
 * click as an analytics event. onCreate builds a presenter from providers taken from
 * ProviderRegistry, and each lifecycle callback is forwarded to it. The presenter answers through
 * the SettingsView methods to swap in the list, redraw single rows and set switch states. Push
 * switches write the app preference and re-register the cached push token. A local broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, refreshes that token and redraws
 * the list.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.logging.CollectionUtilsKt;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.database.EtDataBase;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.PushRegistrar;
import net.lantetix.phone.modules.cloudmessage.FcmTokenManager;
import net.lantetix.phone.modules.UserDialogs.AdultChoiceListener;
import net.lantetix.phone.modules.UserDialogs.MessageDialog;
import net.lantetix.phone.modules.UserDialogs.TripleButtonListener;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.NotificationChannelBean;
import net.lantetix.phone.mvp.data.bean.SettingItemBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.model.ChannelSettingsManager;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IGenericSettingsPresenter;
import net.lantetix.phone.mvp.presenter.impl.GenericSettingsPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.mvp.view.SettingsView;
import net.lantetix.phone.mvp.view.activity.FeatureTutorialActivity;
import net.lantetix.phone.mvp.view.activity.FontSettingsActivity;
import net.lantetix.phone.mvp.view.activity.NewsLayoutPickerActivity;
import net.lantetix.phone.mvp.view.activity.PushChannelActivity;
import net.lantetix.phone.mvp.view.activity.ServiceTermActivity;
import net.lantetix.phone.mvp.view.adapter.SettingsAdapter2;
import net.lantetix.phone.mvp.view.cache.CacheClearTask;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.CookieUtils;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.NotificationUtils;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.TabContainer;
import net.lantetix.phone.widget.divider.DataAdapter;

/**
 * A fragment containing all generic application settings.
 */
public class GenericSettingsFragment extends Fragment implements SettingsView {
    /**
     * Log tag, also passed as the tag to HitApiClient and ChannelSettingsManager in onCreate.
     */
    private static final String TAG = "GSFragment";

    /**
     * Assigned only in onActivityCreated when the inflated root view is a RecyclerView; the click
     * listener, showAccount, showSettings, showMessage and refreshItem dereference it without a
     * null check.
     */
    private RecyclerView recyclerView;
    /**
     * Taken from the host activity in onCreate by casting it to ComponentProvider, so a host that
     * does not implement that interface throws ClassCastException; hidden on every resume.
     */
    private TabContainer navigator;
    /**
     * First dialog of the restricted-content flow; the previous instance is passed back into
     * CommonUtils.createAdultSettingDialog, and onPause cancels and clears it.
     */
    private AlertDialog adultDialog;
    /**
     * Holds the prompt built by showAdultWarning, the second step of the restricted-content flow;
     * onPause cancels and clears it.
     */
    private AlertDialog pushDialog;
    /**
     * Mobile-loading warning from showMobileLoadingWarning; dismissed before a new one is shown
     * and in onPause.
     */
    private AlertDialog mobileDialog;
    /**
     * Last cache clear task started from the list; onPause cancels it but leaves the field set.
     */
    private CacheClearTask cacheClearTask;

    /**
     * Push token read in onCreate and re-read when the token-registered broadcast arrives;
     * setPushEnabled sends this cached value, not a fresh fetch.
     */
    private String pushRegisterId;

    /**
     * The same object as the app data provider obtained in onCreate; used here only to look up the
     * expose phone number and mail address.
     */
    private ApiConfigProvider exposeConfigProvider;
    /**
     * Preference provider whose app preference holds the push notification and push UI
     * notification flags read and written below.
     */
    private IEtPreference settingsProvider;
    /**
     * Built in onCreate from the Retrofit API and config provider; the only call made on it here
     * is endSession in onViewCreated.
     */
    private ActionReporter settingsApi;

    /**
     * Created in onCreate; the click listener, lifecycle callbacks and logout dialog all call into
     * it, so none of them may run before onCreate.
     */
    private IGenericSettingsPresenter presenter;
    /**
     * Fetched in the constructor, so it is available before onCreate; used only by reportCategory.
     */
    private IEtDmpClient dmpTracker;

    public GenericSettingsFragment() {
        // Only the DMP client is fetched here; every other provider is looked up in onCreate, once
        // the fragment has an activity.
        dmpTracker = ProviderRegistry.INSTANCE.getDmpClient();
    }

    /**
     * Handles clicks for every row. Each case may set an analytics action and label; after the
     * switch Analytics2.logEvent is called once with them, even when both stay null for rows that
     * set nothing. Only the early returns skip that call.
     */
    private DataAdapter.OnItemClickListener itemClickListener
            = new DataAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            final Activity activity = getActivity();
            // Clicks delivered while detached or not resumed, for example during a screen
            // transition, are dropped without logging an event.
            if (activity == null) {
                Logger.logWarn(TAG, "mOnItemClickListener, not attached to Activity");
                return;
            }
            if (!isResumed()) {
                return;
            }

            String action = null;
            String label = null;

            // The adapter has stable ids, and each id is the row's string resource id, so clicking
            // the font size row yields R.string.generic_settings_font_size and picks that case.
            int itemId = (int) recyclerView.getAdapter().getItemId(position);
            Resources r = activity.getResources();
            switch (itemId) {
                case R.string.generic_settings_push_notification: {
                    // Switch rows deliver clicks both for the row and for its switch; only the
                    // switch itself, with id switch_btn, is handled, which is what makes the cast
                    // to Switch valid.
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    Switch pushSwitch = (Switch) view;
                    boolean enabled = pushSwitch.isChecked();
                    // With the default channel enabled, the new state is saved and sent with the
                    // push token. With it disabled, switching on opens the system notification
                    // settings and returns at once, so there is no reload and no analytics event.
                    // Switching off with the channel disabled only reloads.
                    if (NotificationUtils.INSTANCE.isChannelEnabled(activity, getString(R.string.notification_channel_id_default))) {
                        settingsProvider.getAppPreference().setPushUiNotification(enabled);
                        setPushEnabled(ViewUtils.getContext(view), enabled);
                    } else {
                        if (enabled){
                            ActivityLauncher.openAppNotificationSettings(activity);
                            return;
                        }
                    }
                    // Reloads the list so rows that depend on the push state are rebuilt.
                    presenter.loadSettings();
                    Logger.logDebug(TAG, "[onClick] push switch: " + enabled);
                    action = r.getString(R.string.ga_action_push_setup);
                    label = enabled ? r.getString(R.string.ga_label_push_on) : r.getString(R.string.ga_label_push_off);
                }
                break;
                case R.string.generic_settings_push_channels: {
                    // The channels row is disabled while push is off (see showAccount), and clicks
                    // on it are then ignored.
                    if (!view.isEnabled()) {
                        break;
                    }
                    Intent intent = new Intent(activity, PushChannelActivity.class);
                    // The presenter's push channels are copied into an ArrayList because the
                    // Intent extra API needs an ArrayList of Parcelables.
                    intent.putParcelableArrayListExtra("net.lantetix.ETStarCN.MediaList",
                            CollectionUtilsKt.toArrayList(presenter.getPushChannels()));
                    activity.startActivity(intent);
                }
                break;
                case R.string.generic_settings_font_size: {
                    Intent intent = new Intent(activity, FontSettingsActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.string.generic_settings_news_layout: {
                    Intent intent = new Intent(activity, NewsLayoutPickerActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.string.generic_settings_member_settings:
                    action = r.getString(R.string.ga_action_member_generic_settings_login);
                    // Request code -1 goes to IntentFactory, but the intent is started with
                    // startActivity, so no result comes back here.
                    openMemberSettings(activity, -1);
                    break;
                case R.string.generic_settings_logout:
                    showLogoutDialog();
                    break;
                case R.string.generic_settings_reset_showcase:
                    presenter.resetSettings();
                    Toast.makeText(activity, "導引已重置", Toast.LENGTH_SHORT).show();
                    break;
                case R.string.generic_settings_feature_tutorials: {
                    Intent intent = new Intent(activity, FeatureTutorialActivity.class);
                    activity.startActivity(intent);
                }
                break;
                case R.string.generic_settings_clear_cache:
                    // The row is disabled through its view holder when that holder is a switch
                    // holder; nothing in this listener enables it again.
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(view);
                    if (vh instanceof SettingsAdapter2.SwitchItemViewHolder) {
                        SettingsAdapter2.SwitchItemViewHolder switchItemViewHolder =
                                (SettingsAdapter2.SwitchItemViewHolder) vh;
                        switchItemViewHolder.setItemEnabled(false);
                    }
                    // Kept in the field so onPause can cancel it; the toast is shown from the
                    // completion callback using the captured activity.
                    cacheClearTask = new CacheClearTask(activity, new CacheClearTask.OnCacheClearedListener() {
                        @Override
                        public void onCacheCleared() {
                            Toast.makeText(activity, R.string.generic_settings_cache_cleared,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    cacheClearTask.execute();

                    // Cookies are removed right away, alongside the task rather than after it
                    // finishes.
                    CookieUtils.removeAllCookies(activity.getApplicationContext(), true);
                    // Action has the form "menu type-action", so a menu type H and action X give
                    // "H-X"; the same pattern is used for the expose, mobile loading and light
                    // rows.
                    action = String.format("%s-%s",
                            r.getString(R.string.ga_menu_type_h),
                            r.getString(R.string.ga_action_clear_cache));
                    break;
                case R.string.generic_settings_about:
                    presenter.setVibrationEnabled(true);
                    break;
                case R.string.generic_settings_privacy_policy:
                    // The privacy and terms rows report the row title as a DMP category view
                    // before opening the terms screen, with the flag choosing which document.
                    reportCategory(r.getString(itemId));
                    openTermsScreen(activity, true);
                    break;
                case R.string.generic_settings_service_terms:
                    reportCategory(r.getString(itemId));
                    openTermsScreen(activity, false);
                    break;
                case R.string.generic_settings_contact_us:
                    ActivityLauncher.sendCustomerServiceMail(activity);
                    action = r.getString(R.string.ga_contact_us);
                    break;
                case R.string.generic_settings_fans:
                    ActivityLauncher.openFbFansPage(activity);
                    action = r.getString(R.string.ga_action_fans);
                    break;
                case R.string.generic_settings_expose_call: {
                    // ACTION_DIAL only opens the dialer with the number filled in. Failures to
                    // start it are logged, and the click is still sent to analytics.
                    final String tel = exposeConfigProvider.getApiUrl(AccountUtils.ApiEndpoint.TEL_ET_EXPOSE);
                    final Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        activity.startActivity(intent);
                    } catch(SecurityException e) {
                        Logger.logError(TAG, e.getMessage(), e);
                    } catch(ActivityNotFoundException e) {
                        Logger.logError(TAG, e.getMessage(), e);
                    }
                    action = String.format("%s-%s",
                            r.getString(R.string.ga_menu_type_h),
                            r.getString(R.string.ga_expose_call));
                    break;
                }
                case R.string.generic_settings_expose_mail: {
                    // The configured address is used both in the mailto URI and as the recipient,
                    // and the intent is wrapped in a chooser; start failures are only logged.
                    final String to = exposeConfigProvider.getApiUrl(AccountUtils.ApiEndpoint.MAIL_ET_EXPOSE);
                    final String subject = r.getString(R.string.generic_settings_expose_subject);
                    final Intent intent
                            = IntentFactory.createMailIntent(Uri.parse("mailto:" + to), to, null, subject, null);
                    try {
                        Intent wrapperIntent = Intent.createChooser(intent,
                                r.getString(R.string.mail_chooser_title));
                        activity.startActivity(wrapperIntent);
                    } catch (ActivityNotFoundException e) {
                        Logger.logWarn(TAG, "[onClick] send expose mail failed, " + e);
                    } catch (SecurityException e) {
                        Logger.logWarn(TAG, "[onClick] send expose mail failed, " + e);
                    }

                    action = String.format("%s-%s",
                            r.getString(R.string.ga_menu_type_h),
                            r.getString(R.string.ga_expose_mail));
                    break;
                }
                case R.string.generic_settings_push_vibration: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    // Only the analytics action and label are set here; this case writes no
                    // preference.
                    boolean isOn = ((Switch) view).isChecked();
                    Logger.logDebug(TAG, "[onClick] vibration switch: " + isOn);
                    action = r.getString(R.string.ga_action_push_setup);
                    label = isOn ? r.getString(R.string.ga_label_push_vibrate_on)
                            : r.getString(R.string.ga_label_push_vibrate_off);
                }
                break;
                case R.string.generic_settings_push_sound: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    // As with vibration, only analytics is recorded for the sound switch here.
                    boolean isOn = ((Switch) view).isChecked();
                    Logger.logDebug(TAG, "[onClick] sound switch: " + isOn);
                    action = r.getString(R.string.ga_action_push_setup);
                    label = isOn ? r.getString(R.string.ga_label_push_sound_on)
                            : r.getString(R.string.ga_label_push_sound_off);
                }
                break;
                case R.string.generic_settings_push_sys_setting: {
                    if (isResumed()) {
                        // Opens the system settings page of the default notification channel, with
                        // the activity resolved from the fragment's view.
                        ActivityLauncher.openNotificationSettings(ViewUtils.getActivity(getView()),getString(R.string.notification_channel_id_default));
                    }
                }
                break;
                case R.string.generic_settings_mobile_loading: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    // Turning mobile loading on also shows a warning dialog; turning it off is
                    // only logged. This listener stores nothing.
                    boolean isMobileLoadingEnabled = ((Switch) view).isChecked();
                    action = String.format("%s-%s",
                            r.getString(R.string.ga_menu_type_h),
                            r.getString(R.string.ga_action_mobile_loading_video));
                    if (isMobileLoadingEnabled) {
                        label = r.getString(R.string.ga_label_settings_on);
                        showMobileLoadingWarning();
                    } else {
                        label = r.getString(R.string.ga_label_settings_off);
                    }
                }
                break;
                case R.string.generic_settings_push_light: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    boolean isOn = ((Switch) view).isChecked();
                    Logger.logDebug(TAG, "[onClick] light switch: " + isOn);
                    action = String.format("%s-%s",
                            r.getString(R.string.ga_menu_type_h),
                            r.getString(R.string.ga_action_push_light));
                    label = isOn ? r.getString(R.string.ga_label_push_light_on)
                                 : r.getString(R.string.ga_label_push_light_off);
                }
                break;
                case R.string.generic_settings_restricted_tip: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    // Turning the reminder on is logged and ends the case. Turning it off opens a
                    // confirmation: remind-later or cancel puts the switch back on, while turn-off
                    // opens the second prompt if still resumed. The off label is recorded as soon
                    // as the dialog shows, before the user chooses.
                    final Switch switchView = (Switch) view;
                    boolean isChecked = switchView.isChecked();
                    Logger.logDebug(TAG, "[onClick] content protection switch: " + isChecked);

                    action = r.getString(R.string.ga_action_adult_settings);
                    if (isChecked) {
                        label = r.getString(R.string.ga_label_adult_remind_on);
                        break;
                    }

                    adultDialog = CommonUtils.createAdultSettingDialog(
                            activity,
                            adultDialog,
                            new AdultChoiceListener() {
                        @Override
                        public void onRemindLater(DialogInterface di, int which) {
                            switchView.setChecked(true);
                        }

                        @Override
                        public void onTurnOff(DialogInterface di, int which) {
                            if (isResumed()) {
                                showAdultWarning(switchView);
                            }
                        }
                    });
                    // Set after the dialog is created, so back or outside-tap cancellation also
                    // restores the switch; onPause cancelling the dialog triggers this too.
                    adultDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            switchView.setChecked(true);
                        }
                    });
                    adultDialog.show();
                    label = r.getString(R.string.ga_label_adult_remind_off);
                }
                break;
                case R.string.generic_settings_clear_member_vote:
                    presenter.clearCache();
                    break;
                case R.string.generic_settings_show_push_register_id: {
                    // The token is fetched afresh and shown in a long toast; the copy case below
                    // puts the same value on the clipboard under the label "Register Id".
                    final String pushId = FcmTokenManager.fetchToken();
                    Logger.logInfo(TAG, "Show Push Register Id -> ", pushId);
                    Toast.makeText(activity, pushId, Toast.LENGTH_LONG).show();
                }
                break;
                case R.string.generic_settings_copy_push_register_id: {
                    final String pushId = FcmTokenManager.fetchToken();
                    Logger.logInfo(TAG, "Copy Push Register Id -> ", pushId);
                    AppUtils.INSTANCE.copyToClipboard(activity, "Register Id", pushId);
                }
                break;
                case R.string.generic_settings_china_filter: {
                    if (!(view.getId() == R.id.switch_btn)) {
                        break;
                    }
                    boolean isOn = ((Switch) view).isChecked();
                    // Forwards the switch state to the presenter without any analytics label.
                    presenter.setVibrationEnabled(isOn);
                }
                break;
            }
            // The single analytics call for the click, using whatever action and label the case
            // set.
            Analytics2.logEvent(action, label);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentActivity hostActivity = getActivity();
        // Cast required by the navigator field; the host activity must implement
        // ComponentProvider.
        navigator = ((ComponentProvider) hostActivity).getTabContainer();

        // Cached for setPushEnabled; replaced when the token-registered broadcast arrives.
        pushRegisterId = FcmTokenManager.fetchToken();

        settingsProvider = ProviderRegistry.INSTANCE.getPreference();

        IEtRetrofitApi gson = ProviderRegistry.INSTANCE.getRetrofitApi();
        final ApiConfigProvider configProvider = ProviderRegistry.INSTANCE.getAppData();
        exposeConfigProvider = configProvider;
        IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
        IEtStringRes stringRes = ProviderRegistry.INSTANCE.getStringRes();
        EtDataBase dataBase = ProviderRegistry.INSTANCE.getDataBase();

        // The same Retrofit API and config provider also go to the presenter below.
        settingsApi = new HitApiClient(TAG, gson, configProvider);

        Bundle arguments = getArguments();
        // Defaults to false when the fragment has no arguments or the key is missing.
        boolean notificationEnabled = false;
        if (arguments != null) {
            notificationEnabled = arguments.getBoolean("net.lantetix.ETStarCN.ShowRedDot", false);
        }

        NotificationManager notificationManager = (NotificationManager)hostActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(hostActivity);
        // Wraps both the platform and the compat notification managers with the preference
        // provider and is handed to the presenter.
        ChannelSettingsManager channelSettingsManager = new ChannelSettingsManager(TAG, notificationManager, notificationManagerCompat, settingsProvider);
        presenter = new GenericSettingsPresenterImpl(this,
                gson,
                configProvider,
                settingsProvider,
                memberProvider,
                dataBase,
                channelSettingsManager,
                stringRes);
        // The presenter gets the red-dot flag and, through setDeviceToken, the default
        // notification channel id.
        presenter.setNotificationEnabled(notificationEnabled);
        presenter.setDeviceToken(getString(R.string.notification_channel_id_default));

        if (!"etstarcn".equals("etstarcn")
                && !PushRegistrar.isRegistered()) {
            Logger.logException(new Exception("FCM service not available"));
            PushRegistrar.register(hostActivity);
        }

        Resources r = hostActivity.getResources();
        // Logged once per fragment creation, not on each resume.
        Analytics2.logScreen(r.getString(R.string.ga_menu_type_h));

        // Registered against the host activity for the token events; onDestroy unregisters the
        // same receiver.
        LocalBroadcastHelper.register(hostActivity,
                EventIds.cmTokenEvents,
                registrationReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; onActivityCreated configures the list only if this root is a
        // RecyclerView.
        return inflater.inflate(R.layout.generic_settings_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Called on every view creation, including after the view is recreated.
        settingsApi.endSession();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final View view = getView();
        // Stable ids are required: the click listener reads getItemId and refreshItem uses
        // findViewHolderForItemId, both relying on ids being the row string resource ids.
        if (view instanceof RecyclerView) {
            final FragmentActivity hostActivity = getActivity();
            final SettingsAdapter2 adapter = new SettingsAdapter2(
                    ImageLoader.Companion.forFragment(this));
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setHasStableIds(true);
            adapter.setOnItemAttachedListener(new SettingsAdapter2.AttachListener() {
                @Override
                public void onItemAttached(int position) {
                    // A row attached to the window passes its setting index to the presenter; positions
                    // without an item are ignored.
                    SettingItemBean item = (SettingItemBean) adapter.getItem(position);
                    if (item != null) {
                        presenter.setSoundMode(item.getSettingIndex());
                    }
                }
            });

            recyclerView = (RecyclerView)view;
            // Background, layout manager and adapter are applied only after the adapter is fully
            // configured.
            recyclerView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.common_w1));
            recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Forwards onStart to the presenter.
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is hidden each time this screen resumes.
        navigator.hide();

        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The presenter is paused first. cancel() on the adult and push dialogs fires their cancel
        // listeners, so a pause with either one showing turns the restricted-content switch back
        // on. The mobile dialog is dismissed through CommonUtils instead.
        presenter.onPause();

        if (adultDialog != null) {
            if (adultDialog.isShowing()) {
                adultDialog.cancel();
            }
            adultDialog = null;
        }

        if (pushDialog != null) {
            if (pushDialog.isShowing()) {
                pushDialog.cancel();
            }
            pushDialog = null;
        }

        if (mobileDialog != null) {
            CommonUtils.dismissDialog(mobileDialog);
            mobileDialog = null;
        }

        if (cacheClearTask != null) {
            // Cancels the last started cache task with the interrupt flag set; the field is not
            // cleared.
            cacheClearTask.cancel(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Forwards onStop to the presenter.
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The presenter is destroyed before the token receiver is unregistered from the activity.
        presenter.onDestroy();

        LocalBroadcastHelper.unregister(getActivity(),
                EventIds.cmTokenEvents,
                registrationReceiver);
    }

    /**
     * Starts the member screen built by IntentFactory; the request code is passed through but no
     * result is awaited.
     */
    private void openMemberSettings(Activity activity, int requestCode) {
        final Intent intent = IntentFactory.createMemberIntent(activity, requestCode);
        activity.startActivity(intent);
    }

    /**
     * true opens the privacy policy and false the service terms; the flag also picks the analytics
     * screen name passed to ServiceTermActivity through its builder extras.
     */
    private void openTermsScreen(Activity activity, boolean isPrivacy) {
        String gaScreen = isPrivacy
                        ? getString(R.string.ga_screen_member_privacy_from_settings)
                        : getString(R.string.ga_screen_member_term_from_settings);
        Intent intent = new Intent(activity, ServiceTermActivity.class);
        Bundle extras = ServiceTermActivity.Builder.Companion.forPrivacyPolicy(isPrivacy)
                        .setGaScreen(gaScreen)
                        .build();
        intent.putExtras(extras);
        activity.startActivity(intent);
    }

    /**
     * Yes/no confirmation with no neutral button. Only yes acts: it shows a toast, calls
     * presenter.saveSettings and logs a logout event in category "android". The dialog is not kept
     * in a field, so onPause does not close it.
     */
    private void showLogoutDialog() {
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setMessage(getActivity().getString(R.string.generic_settings_dlg_logout));
        messageDialog.setButtons(getString(R.string.dlg_btn_yes), getString(R.string.dlg_btn_no), null);
        messageDialog.setListener(new TripleButtonListener() {
            @Override
            public void onPositive(DialogInterface dialog, int which) {
                Activity activity = getActivity();
                Toast.makeText(activity,
                        R.string.generic_settings_logout_done,
                        Toast.LENGTH_SHORT).show();
                presenter.saveSettings();

                String resTag = activity.getString(R.string.ga_action_member_logout);
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(resTag)
                        .build());
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {}

            @Override
            public void onNeutral(DialogInterface dialog, int which) {}
        });
        AlertDialog dialog = messageDialog.createDialog(getActivity());
        dialog.show();
    }

    @Override
    public void showAccount(NotificationChannelBean updatedChannel) {
        boolean isEnabled = settingsProvider.getAppPreference().isPushUiNotification();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // getChildCount counts attached child views, so off-screen rows are skipped.
        int itemCount = recyclerView.getChildCount();
        for (int idx = 0; idx < itemCount; ++idx) {
            View itemView = recyclerView.getChildAt(idx);
            if (itemView == null) {
                continue;
            }
            RecyclerView.ViewHolder holder = recyclerView.findContainingViewHolder(itemView);
            if (!(holder instanceof SettingsAdapter2.SwitchItemViewHolder)) {
                continue;
            }

            SettingsAdapter2.SwitchItemViewHolder switchItemViewHolder
                    = (SettingsAdapter2.SwitchItemViewHolder) holder;
            long itemId = holder.getItemId();
            boolean enabled;
            if (itemId == R.string.generic_settings_push_sound ||
                itemId == R.string.generic_settings_push_vibration ||
                itemId == R.string.generic_settings_push_light) {
                enabled = isEnabled;
            } else if (itemId == R.string.generic_settings_push_notification) {
                enabled = true;
            } else if (itemId == R.string.generic_settings_push_channels) {
                enabled = isEnabled;
            } else {
                // Rows other than the push rows keep their current state.
                continue;
            }

            // The switch is only updated when it exists and is visible; setItemEnabled below still
            // applies to the whole row.
            if (switchItemViewHolder.toggle != null &&
                switchItemViewHolder.toggle.getVisibility() == View.VISIBLE) {
                // Without channel data the switch follows the global push state
                boolean checked;
                if (updatedChannel != null) {
                    if (itemId == R.string.generic_settings_push_sound) {
                        checked = updatedChannel.isSoundEnable();
                    } else if (itemId == R.string.generic_settings_push_vibration) {
                        checked = updatedChannel.isVibrateEnable();
                    } else if (itemId == R.string.generic_settings_push_light) {
                        checked = updatedChannel.isShowLights();
                    } else {
                        checked = isEnabled;
                    }
                } else {
                    checked = isEnabled;
                }
                switchItemViewHolder.toggle.setChecked(checked);
                switchItemViewHolder.toggle.setEnabled(enabled);
            }

            switchItemViewHolder.setItemEnabled(enabled);
        }
    }

    /**
     * Does nothing unless PushRegistrar reports registration; otherwise it sends the cached token
     * with the new enabled state under a tag from AppUtils.requestTag.
     */
    private void setPushEnabled(Context context, boolean enabled) {
        if (!PushRegistrar.isRegistered()) {
            Logger.logWarn(TAG, "[pushSwitchChanged] Illegal FCM register id: ", pushRegisterId);
            return;
        }

        PushRegistrar pushRegistrar = new PushRegistrar(context);
        String tag = AppUtils.INSTANCE.requestTag("test_push_settings");
        pushRegistrar.registerToken(tag, pushRegisterId, enabled);
    }

    /**
     * Returns when the fragment is detached or the activity is finishing. Remind-later restores
     * the switch unless the activity is finishing, turn-off leaves it off, and cancel always
     * restores it.
     */
    private void showAdultWarning(final Switch switchView) {
        final FragmentActivity hostActivity = getActivity();
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }

        // The previous prompt is passed back into CommonUtils so it can be reused or replaced.
        pushDialog = CommonUtils.createAdultRatingPrompt(hostActivity, pushDialog,
                new AdultChoiceListener() {
                    @Override
                    public void onRemindLater(DialogInterface di, int which) {
                        if (hostActivity.isFinishing()) {
                            return;
                        }
                        switchView.setChecked(true);
                    }

                    @Override
                    public void onTurnOff(DialogInterface di, int which) {
                    }
                });
        pushDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                switchView.setChecked(true);
            }
        });
        pushDialog.show();
    }

    /**
     * Ignores broadcasts whose key_hash_code extra equals this fragment's hashCode, with 0 when
     * the extra is missing. For the token-registered action it re-reads the token and redraws
     * every row; other actions are only logged.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null) {
                Logger.logWarn(TAG, "[onReceive], not attached to activity! ");
                return;
            }
            int intentId = intent.getIntExtra("key_hash_code", 0);
            final int hashCode = GenericSettingsFragment.this.hashCode();
            if (intentId == hashCode) {
                return;
            }

            String action = intent.getAction();
            Logger.logDebug(TAG, "[onReceive], receive event ", action, ", ", hashCode);
            if ("event_id_cm_token_registered".equals(action)) {
                pushRegisterId = FcmTokenManager.fetchToken();
                Logger.logDebug(TAG, "Update cm register id: ", pushRegisterId);
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * Sends one DMP category view named after the given text.
     */
    private void reportCategory(String categoryName) {
        DmpReqVo.Page.Category category = new DmpReqVo.Page.Category();
        category.setName(categoryName);
        dmpTracker.sendCategoryView(category);
    }

    @Override
    public void showSettings(ArrayList<SettingItemBean> items) {
        if (NotificationUtils.INSTANCE.isChannelEnabled(getContext(), getString(R.string.notification_channel_id_default))) {
            boolean enabled = settingsProvider.getAppPreference().isPushNotification();
            settingsProvider.getAppPreference().setPushNotification(enabled);
        } else {
            settingsProvider.getAppPreference().setPushNotification(false);
        }

        SettingsAdapter2 adapter = (SettingsAdapter2) recyclerView.getAdapter();
        // Before onActivityCreated sets an adapter, the new items are dropped.
        if (adapter != null) {
            adapter.swapData(items);
        }
    }

    @Override
    public void showMessage(String message) {
        SettingsAdapter2 adapter = (SettingsAdapter2) recyclerView.getAdapter();
        SettingItemBean item = adapter.findItemById(R.string.generic_settings_push_channels);
        if (item != null) {
            item.setSubtitle(message);
            refreshItem(R.string.generic_settings_push_channels);
        }
    }

    @Override
    public void hideSettings() {
        refreshItem(R.string.generic_settings_push_notification);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            refreshItem(R.string.generic_settings_push_sys_setting);
        } else {
            refreshItem(R.string.generic_settings_push_sound);
            refreshItem(R.string.generic_settings_push_vibration);
            refreshItem(R.string.generic_settings_push_light);
        }
    }

    @Override
    public void showSettingChanged(int messageId) {
        Toast.makeText(getContext(), messageId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Redraws one row by its stable id. It returns without effect when the row is not attached,
     * when there is no adapter, or when the holder has no adapter position, for example while a
     * layout update is pending.
     */
    private void refreshItem(final int id) {
        SettingsAdapter2 adapter = (SettingsAdapter2) recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForItemId((long) id);
        if (holder == null || (adapter == null)) {
            return;
        }

        int position = holder.getAdapterPosition();
        if (RecyclerView.NO_POSITION == position) {
            return;
        }

        adapter.notifyItemChanged(position);
    }

    /**
     * Only shown while resumed. Any earlier warning is dismissed first so the field tracks a
     * single dialog, which has only a confirm button and is closed in onPause.
     */
    private void showMobileLoadingWarning() {
        if (!isResumed()) {
            return;
        }

        CommonUtils.dismissDialog(mobileDialog);
        Resources r = getContext().getResources();
        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setTitle(r.getString(R.string.dlg_title_warning));
        messageDialog.setMessage(r.getString(R.string.dlg_msg_mobile_loading_enabled));
        messageDialog.setButtons(r.getString(R.string.dlg_btn_confirm), null, null);
        mobileDialog = messageDialog.createDialog(getContext());
        mobileDialog.show();
    }

}
