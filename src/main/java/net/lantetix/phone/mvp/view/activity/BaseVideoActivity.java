/*
 * Sizes a container view between full-screen and an inline 16:9 box, tracks device orientation,
 * and shows dialogs and toasts for its subclasses. onCreate wires the login-result helper, the
 * orientation detector and a connectivity receiver, and onDestroy disables and unregisters them.
 * onStart applies the first layout from the ScreenMode intent extra. Later orientation changes
 * arrive through onOrientationStabilized, which calls the same enterFullScreen and exitFullScreen
 * pair. Subclasses must assign videoContainer before onStart and must supply
 * createConfirmListener. The other protected methods are hooks whose defaults only log or do
 * nothing.
 */
package net.lantetix.phone.mvp.view.activity;

import android.app.AlertDialog;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.LoginResultHandler;
import net.lantetix.phone.helper.ReceiverHelper;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.modules.ErrorDialogBuilder;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.BaseView;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.OrientationDetector;
import net.lantetix.phone.widget.bar.SettingsPanel;
import net.lantetix.phone.widget.bar.VideoProvider;

public abstract class BaseVideoActivity extends MainPageActivity implements
        VideoPlaybackView.ControlListener,
        BaseView,
        OrientationDetector.OrientationListener,
        SettingsPanel,
        VideoProvider {

    public static final String TAG = "d";
    /**
     * Read from the intent in onCreate. 0 forces full-screen and 1 forces inline portrait. -1
     * (extra missing) or any other value follows the current configuration in onStart.
     */
    private int screenMode;
    protected IEtMemberX memberX;
    /**
     * Fetched from the registry when the instance is constructed, before onCreate runs.
     */
    protected IEtDmpClient dataProvider = ProviderRegistry.INSTANCE.getDmpClient();
    protected OrientationDetector orientationDetector;
    protected ProgressBar progressBar;
    protected FrameLayout videoContainer;
    protected FrameLayout overlayContainer;
    private LoginResultHandler permissionHelper;
    /**
     * Set by enterFullScreen, cleared by exitFullScreen, and reported by isFullScreen.
     */
    private boolean fullscreen = false;
    /**
     * Last toast shown by showWarning, kept so the next warning can cancel it.
     */
    private Toast toast;
    /**
     * Single dialog slot shared by checkState, setCount and showMessage. Each dismisses the
     * current dialog before replacing it, and onDestroy dismisses whatever is left.
     */
    protected AlertDialog dialog;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * True from onPause until the next onResume; checkState skips its dialog while it is set.
     */
    protected boolean paused2;

    /**
     * Registered in onCreate and unregistered in onDestroy. Broadcasts that arrive while the
     * activity is finishing are dropped instead of reaching onConnectivityChanged.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishing()) {
                return;
            }
            onConnectivityChanged(context, intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Metrics are captured once here. exitFullScreen only uses the shorter side, so the result
        // is the same in either orientation.
        display.getMetrics(displayMetrics);

        // Requests a full-screen window for the whole activity, independent of the container
        // sizing done later.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        memberX = ProviderRegistry.INSTANCE.getMemberX();
        // Login results are routed through this helper, and its listener forwards bookmark and
        // follow requests to the two overridable hooks below.
        permissionHelper = new LoginResultHandler(memberX);
        permissionHelper.setListener(new LoginResultHandler.LoginResultListener() {
            @Override
            public void onVideoBookmarkRequested(boolean save) {
                requestVideoBookmarked(save);
            }

            @Override
            public void onSubcategoryFollowRequested(boolean follow) {
                requestSubcategoryFollowed(follow);
            }
        });

        screenMode = getIntent().getIntExtra("net.lantetix.ETStarCN.ScreenMode", -1);
        // The detector starts from the current configuration's orientation and reports back to
        // this activity through onOrientationStabilized.
        orientationDetector = new OrientationDetector(this, getResources().getConfiguration()
                .orientation);
        orientationDetector.addListener(this);
        orientationDetector.enable();

        ReceiverHelper.registerReceiver(this, ReceiverHelper.CONNECTIVITY_ACTIONS,
                connectivityReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Replaces the container's params with a RelativeLayout match-parent pair. enterFullScreen
        // and exitFullScreen then edit these params in place, so the subclass must already have
        // set videoContainer at this point.
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Example: ScreenMode 1 locks the activity to portrait and shrinks the container to the
        // inline 16:9 box. With the extra absent (-1), a landscape configuration enters
        // full-screen without locking the orientation.
        if (screenMode == 0) {
            enterFullScreen(orientationDetector.getRotation());
        } else if (screenMode == 1) {
            exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            Configuration config = getResources().getConfiguration();
            if (Configuration.ORIENTATION_PORTRAIT == config.orientation) {
                exitFullScreen(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            } else {
                enterFullScreen(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused2 = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused2 = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still held in the shared slot before the detector and the receiver
        // are torn down.
        CommonUtils.dismissDialog(dialog);
        if (orientationDetector != null) {
            orientationDetector.disable();
            // Nulling the field makes getOrientationDetector return null after destroy.
            orientationDetector.removeListener(null);
            orientationDetector = null;
        }
        ReceiverHelper.unregisterReceiver(this, ReceiverHelper.CONNECTIVITY_ACTIONS,
                connectivityReceiver);
    }

    @Override
    public void onOrientationStabilized(int orientation) {
        if (videoContainer == null) {
            return;
        }

        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: // 0
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE: // 8
                enterFullScreen(orientation);
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT: // 1
                exitFullScreen(orientation);
                break;

            // These will be ignored.
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT: // 9
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code consumed by the login helper stops here and is not passed to the
        // superclass.
        if (permissionHelper.handleLoginResult(requestCode)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No-op hook, reached when the helper reports onSubcategoryFollowRequested. Subclasses override it.
     */
    protected void requestSubcategoryFollowed(boolean requestState) {
        Logger.logDebug(TAG, "requestSubcategoryFollowed not implement");
    }

    /**
     * No-op hook, reached when the helper reports onVideoBookmarkRequested.
     */
    protected void requestVideoBookmarked(boolean requestState) {
        Logger.logDebug(TAG, "requestVideoBookmarked not implement");
    }


    @Override
    public void enterFullScreen(int newScreenOrientation) {
        // UNSPECIFIED sizes the container without changing the requested orientation; onStart
        // relies on this to follow the current configuration.
        if (newScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(newScreenOrientation);
        }
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        fullscreen = true;
    }

    @Override
    public void exitFullScreen(int newScreenOrientation) {
        if (newScreenOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(newScreenOrientation);
        }
        // Uses the shorter display side captured in onCreate. Example: 1080x1920 gives width 1080
        // and height (int)(1080 * 0.5625) = 607, the same 16:9 box whatever the current rotation.
        int widthPixels = displayMetrics.widthPixels < displayMetrics.heightPixels ?
                displayMetrics.widthPixels : displayMetrics.heightPixels;
        ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
        layoutParams.width = widthPixels;
        layoutParams.height = (int) (widthPixels * 0.5625f);
        fullscreen = false;
    }

    @Override
    public boolean isFullScreen() {
        return fullscreen;
    }

    @Override
    public void onPageStart() {
        getMessageView().show();
    }

    @Override
    public void onPageEnd() {
        getMessageView().hide();
    }

    @Override
    public void showToast(String message) {
        getMessageView().show(message);
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean checkState(boolean downloadInBackground) {
        // The warning dialog is shown only while the activity is resumed and not finishing. It
        // carries a single confirm button whose listener comes from the subclass, and the return
        // value tells the caller whether the dialog was shown.
        if (!paused2 && !isFinishing()) {
            CommonUtils.dismissDialog(dialog);
            UserDialogs.MessageDialog d = new UserDialogs.MessageDialog();
            d.setTitle(getResources().getString(R.string.dlg_title_warning));
            d.setMessage(getResources().getString(R.string.dlg_message_no_wifi_charging));
            d.setButtons(getResources().getString(R.string.dlg_btn_confirm),
                    null, null);
            d.setListener(createConfirmListener(downloadInBackground));
            dialog = d.createDialog(this);
            dialog.show();
            return true;
        }
        return false;
    }

    @Override
    public void setCount(int count) {
        // Requests that arrive before the activity reaches RESUMED, or after it leaves that state,
        // are dropped rather than queued.
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            CommonUtils.dismissDialog(dialog);
            dialog = new UserDialogs.LoginPromptDialog().createDialogForResult(this, count);
            dialog.show();
        }
    }

    @Override
    public void showMessage(String message) {
        if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            CommonUtils.dismissDialog(dialog);
            dialog = new ErrorDialogBuilder(message).createDialog(this);
            dialog.show();
        }
    }

    @Override
    public void showWarning(String message) {
        // Cancelling the previous toast makes a new warning replace the one on screen instead of
        // waiting behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Does nothing when the subclass has no progress bar. Hiding uses INVISIBLE, so the bar keeps
     * its layout space, and the visibility is only written when it actually changes.
     */
    protected final void setProgressVisible(boolean visible) {
        if (progressBar == null) {
            return;
        }
        int newVisibility = visible ? View.VISIBLE : View.INVISIBLE;
        int currentVisibility = progressBar.getVisibility();
        if (newVisibility != currentVisibility) {
            progressBar.setVisibility(newVisibility);
        }
    }

    @Override
    public void setTag(String tag) {

    }

    @Override
    public boolean applyFlag(boolean isBest) {
        return false;
    }

    @Override
    public OrientationDetector getOrientationDetector() {
        return orientationDetector;
    }

    /**
     * Supplies the listener for checkState's confirm button; the argument is the same flag
     * checkState received.
     */
    protected abstract UserDialogs.TripleButtonListener createConfirmListener(boolean downloadInBackground);

    /**
     * Called from the connectivity receiver for each broadcast that arrives while the activity is
     * not finishing; empty by default.
     */
    protected void onConnectivityChanged(Context context, Intent intent) {

    }
}
