/*
 * Hosts one of three video pages (channel categories, TV wall or live channels) in the
 * tvwall_frame container and switches them from the activity's select bar. onCreate picks the
 * starting Mode from the "m1_type" argument and has the presenter load TV walls. onCreateView
 * fills the bar, and onViewCreated selects the matching button and shows the page through setMode.
 * Bar indexes map to modes through Mode.modes, which omits TV_WALL when isTvWallEnabled is false.
 * Swipes are forwarded to the current child, the next live time is broadcast, and a refresh shows
 * a network warning once.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.UserDialogs.MessageDialog;
import net.lantetix.phone.mvp.presenter.ITvWallFramePresenter;
import net.lantetix.phone.mvp.presenter.impl.TvWallFramePresenterImpl;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.ActionView;
import net.lantetix.phone.mvp.view.NextLiveTimeView;
import net.lantetix.phone.util.EtAppController;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.MessageView;
import net.lantetix.phone.widget.bar.PopupManager;
import net.lantetix.phone.widget.bar.Refreshable;
import net.lantetix.phone.widget.bar.SelectBarController;
import net.lantetix.phone.widget.bar.Swipeable;
import net.lantetix.phone.widget.selectbar.SingleSelectBar;

public class TvWallHostFragment extends android.support.v4.app.Fragment implements NextLiveTimeView, Refreshable,
        Swipeable {

    //Type value that opens the live page
    private static final String LIVE_URL_ENDING = "j";
    //Type value that opens the channel page
    private static final String CHANNEL_URL_ENDING = "k";
    private final String TAG = TvWallHostFragment.class.getSimpleName();
    /**
     * Mode.modes maps select-bar indexes to modes: values() (CHANNELS, TV_WALL, LIVE, UNKNOWN)
     * when the TV wall is enabled, otherwise CHANNELS and LIVE. It is computed once, when the enum
     * class initializes.
     */
    enum Mode {
        CHANNELS,
        TV_WALL,
        LIVE,
        UNKNOWN;
        private static Mode[] modes;

        static {
            modes = isTvWallEnabled() ? values() : new Mode[]{CHANNELS, LIVE};
        }

        /**
         * For example, index 1 gives TV_WALL when the wall is enabled and LIVE otherwise; index 5
         * or -1 gives UNKNOWN.
         */
        public static Mode fromIndex(int index) {
            Mode mode = UNKNOWN;

            if (index >= 0 && index < modes.length) {
                mode = modes[index];
            }
            return mode;
        }

        /**
         * Returns -1 for a mode not in the array, such as TV_WALL when the wall is disabled;
         * buttonBar.setSelected then receives -1.
         */
        public static int indexOf(Mode m) {
            int index = -1;
            for (int i = 0; i < modes.length; i++) {
                if (modes[i] == m) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    private Mode currentMode = Mode.UNKNOWN;
    private SelectBarController buttonBar;
    private MessageView messageView;
    private AlertDialog warningDialog;
    private IEtPreference userSettings;
    private ITvWallFramePresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity must implement ComponentProvider, or the cast throws ClassCastException;
        // the bar and message view come from it.
        ComponentProvider provider = (ComponentProvider) getActivity();
        buttonBar = provider.getSelectBar();
        messageView = provider.getMessageView();

        // Arguments must be non-null here. Any other type value, including null, starts on TV_WALL
        // when enabled, else on CHANNELS.
        String urlEnding = getArguments().getString("m1_type");
        if (LIVE_URL_ENDING.equals(urlEnding)) {
            currentMode = Mode.LIVE;
        } else if (CHANNEL_URL_ENDING.equals(urlEnding)){
            currentMode = Mode.CHANNELS;
        } else {
            if (isTvWallEnabled()) {
                currentMode = Mode.TV_WALL;
            } else {
                currentMode = Mode.CHANNELS;
            }
        }

        userSettings = ProviderRegistry.INSTANCE.getPreference();
        // Switches this sound-effect preference off each time the fragment is created.
        userSettings.getAppPreference().setBobutingSoundEffectOn(false);

        presenter = new TvWallFramePresenterImpl(this,
                ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getAppData());
        presenter.loadTvWalls();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tvwall_frame, container, false);
        // Runs here so the items and select listener exist before onViewCreated selects a button.
        setupButtonBar();
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Because currentMode already equals the mode, setMode takes the refresh path if a child
        // with that tag exists, and otherwise creates a new one.
        buttonBar.setSelected(Mode.indexOf(currentMode));
        setMode(currentMode);
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
        // The message view's error is hidden on start for every mode except CHANNELS.
        if (currentMode != Mode.CHANNELS) {
            messageView.hideError();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
        // Closes the network warning so it does not outlive the paused screen.
        CommonUtils.dismissDialog(warningDialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void notifyNextLiveTime(long milliseconds) {
        Logger.logDebug(TAG, "[notifyNextLiveTime] nextLiveTime: ", milliseconds);
        Intent intent = new Intent("event_id_next_live_time");
        intent.putExtra("net.lantetix.ETStarCN.LiveTime", milliseconds);
        // Passes this fragment's hashCode along with the intent, the value receivers such as
        // InvoiceScanFragment's compare with their own hashCode to skip self-sent events.
        LocalBroadcastHelper.sendBroadcast(getActivity(), intent, hashCode());
    }

    private void setupButtonBar() {
        final String[] videoButtonBarArray = getResources().getStringArray(R.array.video_button_bar);
        List<CharSequence> videoButtonBarList = new ArrayList<CharSequence>(Arrays.asList(videoButtonBarArray));
        if (!isTvWallEnabled()) {
            // Removing by title keeps the button order matching Mode.modes; without the wall,
            // index 1 becomes the live button.
            videoButtonBarList.remove(getResources().getString(R.string.bobuting_tvwall));
        }
        buttonBar.setItems(videoButtonBarList);

        //Setup button selection by button key, independent to button list index
        for (int index = 0; index < videoButtonBarList.size(); index++) {
            CharSequence title = videoButtonBarList.get(index);
            if (title.equals(getResources().getString(R.string.bobuting_channel))) {
                // Each title gets a fixed button id whatever its position, so selection follows
                // the button key, not the list index.
                buttonBar.setSelectedRange(index, R.id.et_button_bar_button_1);
            } else if (title.equals(getResources().getString(R.string.bobuting_tvwall))) {
                buttonBar.setSelectedRange(index, R.id.et_button_bar_button_2);
            } else if (title.equals(getResources().getString(R.string.bobuting_live))) {
                buttonBar.setSelectedRange(index, R.id.et_button_bar_button_3);
            }
        }

        buttonBar.setOnSelectListener(new SingleSelectBar.OnSelectListener() {
            @Override
            public void onSelect(int index, View view) {
                // An index outside Mode.modes gives UNKNOWN; setMode then stores UNKNOWN but finds
                // no tag and creates no fragment, so the frame keeps its old child.
                Mode mode = Mode.fromIndex(index);
                setMode(mode);
            }
        });
        buttonBar.setExpanded(true);
    }

    private void setMode(Mode mode) {
        final android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        // Selecting the mode already shown counts as a refresh rather than a switch.
        boolean refresh = (currentMode == mode);
        currentMode = mode;

        String modeFragmentTag = modeFragmentName(mode);
        android.support.v4.app.FragmentManager fragmentManager = getChildFragmentManager();
        android.support.v4.app.Fragment fragment = fragmentManager.findFragmentByTag(modeFragmentTag);

        // Refresh keeps the existing child and only calls onActionDone on it; a child that is not
        // an ActionView is replaced instead.
        if (refresh && fragment != null && fragment instanceof ActionView) {
            ((ActionView) fragment).onActionDone();
            Logger.logNotice(TAG, "[setTvWallItem] refresh content: ", mode, " -> ", modeFragmentTag);
        } else {    //Always use replace to guarantee a complete new view
            Logger.logNotice(TAG, "[setTvWallItem] new content: ", mode, " -> ", modeFragmentTag);

            // Popup flags are reset only when an existing child is being replaced, not for the
            // first page.
            if (fragmentManager.findFragmentById(R.id.tvwall_frame) != null) {
                if (activity instanceof ComponentProvider) {
                    //Reset popup related flags so they can be displayed again
                    PopupManager popupManager = ((ComponentProvider) activity).getPopupManager();
                    popupManager.setShown(PopupManager.PopupType.DEEP_LINK, false);
                    popupManager.setShown(PopupManager.PopupType.PUSH, false);
                }
            }

            fragment = createModeFragment(mode);
            if (fragment != null) {
                Bundle args = getArguments();
                Bundle copy = null;
                if (args != null) {
                    // The clone is made before the removal, so the child still receives
                    // key_launch_type while later children do not.
                    copy = (Bundle) args.clone();
                    // The new child gets a full copy; the launch type is dropped from
                    // this fragment's own arguments so it is handled only once.
                    args.remove("key_launch_type");
                }
                fragment.setArguments(copy);

                android.support.v4.app.FragmentTransaction transactions = fragmentManager.beginTransaction();
                transactions.replace(R.id.tvwall_frame, fragment, modeFragmentTag);
                transactions.setTransition(4099);    // fade transition
                // commit is asynchronous, so findCurrentChild may still return the old child right
                // after this.
                transactions.commit();
            }
        }
    }

    private
    String modeFragmentName(Mode mode) {
        String name = null;

        // UNKNOWN has no case and yields null; createModeFragment below handles it the same way.
        switch (mode) {
            case CHANNELS:
                name = VideoChannelCategoryFragment.class.getSimpleName();
                break;
            case TV_WALL:
                name = TvWallFragment.class.getSimpleName();
                break;
            case LIVE:
                name = LiveChannelFragment.class.getSimpleName();
                break;
        }

        return name;
    }

    private
    android.support.v4.app.Fragment createModeFragment(Mode mode) {
        android.support.v4.app.Fragment fragment = null;

        switch (mode) {
            case CHANNELS:
                fragment = new VideoChannelCategoryFragment();
                break;
            case TV_WALL:
                fragment = new TvWallFragment();
                break;
            case LIVE:
                fragment = new LiveChannelFragment();
                break;
        }

        return fragment;
    }

    @Override
    public void onRefresh() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }
        if (!isResumed()) {
            return; // Give up popping dialog
        }

        // Once this preference flag is true every later refresh returns here, so the warning
        // appears at most once.
        if (userSettings.getAppPreference().isVideoPlayerShouldShowNetworkWarning()) {
            return; // Already alerted once
        }
        userSettings.getAppPreference().setVideoPlayerShouldShowNetworkWarning(true);    // Only alert once

        MessageDialog dialog = new MessageDialog();
        dialog.setTitle(getResources().getString(R.string.dlg_title_warning));
        dialog.setMessage(getResources().getString(R.string.dlg_message_no_wifi_charging));
        dialog.setButtons(getResources().getString(R.string.dlg_btn_confirm), null, null);
        CommonUtils.dismissDialog(warningDialog);   // To avoid having successive dialog show up on top of each other
        warningDialog = dialog.createDialog(activity);
        warningDialog.show();
    }

    @Override
    public boolean onSwipeRight() {
        return dispatchSwipe(true);
    }

    @Override
    public boolean onSwipeLeft() {
        return dispatchSwipe(false);
    }

    /**
     * A right swipe calls onSwipeRight on the child, a left swipe onSwipeLeft, and the child's
     * return value is passed back.
     */
    protected final boolean dispatchSwipe(boolean swipeRight) {
        boolean handled = false;
        // Forwards the swipe to the child in tvwall_frame. Returns false when there is no child or
        // it is not a Swipeable.
        android.support.v4.app.Fragment fragment = findCurrentChild();
        // instanceof is false for null, which covers an empty frame.
        if (fragment instanceof Swipeable) {
            Swipeable swipeable = (Swipeable) fragment;
            handled = swipeRight ? swipeable.onSwipeRight() : swipeable.onSwipeLeft();
        }
        return handled;
    }

    private android.support.v4.app.Fragment findCurrentChild() {
        return getChildFragmentManager().findFragmentById(R.id.tvwall_frame);
    }

    private static boolean isTvWallEnabled() {
        // Read each time it is called for the bar and start mode, while Mode.modes keeps the value
        // from class initialization.
        return EtAppController.INSTANCE.isVisibleMenu("l", ProviderRegistry.INSTANCE.getAppData());
    }
}
