/*
 * Gives the member pages helpers that act only when the host activity implements the matching
 * callback interface; otherwise they do nothing or report false. A page calls showProgress around
 * a request, then showErrorMessage or switchFragment with the answer. The two sign-in methods
 * store each delivered profile in a static field, and the matching getter reads it back later, so
 * every instance sees the latest one. The toolbar getters are defaults that pages override, and
 * onResume and updateToolbar read getTitle from them.
 */
package net.lantetix.phone.mainpages.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.BaseUserInfoMedia;
import net.lantetix.phone.modules.DialogHelper;
import net.lantetix.phone.modules.FBLoginWrapper;
import net.lantetix.phone.modules.WeiboLoginWrapper;
import net.lantetix.phone.mvp.data.responsevo.BaseRespVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember009RespVo;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.widget.callback.FragmentSwitcher;
import net.lantetix.phone.widget.callback.ProgressHost;

/**
 * Base of the legacy member pages of MemberActivity: page switching and progress through the host
 * activity (FragmentSwitcher, ProgressHost), error dialogs, the social sign-ins (Facebook "1",
 * Weibo "2") whose profiles prefill the register form, and the toolbar of the page.
 */
public class MemberBaseFragment extends Fragment {

    /**
     * Static, so a profile received while one page is shown stays readable from any later member
     * page. It stays null until a sign-in callback runs and is replaced by each later one.
     */
    private static BaseUserInfoMedia facebookMedia;
    private static BaseUserInfoMedia weiboMedia;

    /**
     * False when the fragment is detached or the host is not a FragmentSwitcher; otherwise it is
     * the switcher's own answer, with clearBackStack passed through unchanged.
     */
    protected boolean switchFragment(Class fragmentCls, Bundle args, boolean clearBackStack) {
        Activity activity = getActivity();
        return activity instanceof FragmentSwitcher && ((FragmentSwitcher) activity).showFragment(fragmentCls, args, clearBackStack);
    }

    protected void setOnProgressCancelListener(DialogInterface.OnCancelListener listener) {
        if (getActivity() instanceof ProgressHost) {
            ((ProgressHost) getActivity()).setProgressCancelListener(listener);
        }
    }

    /**
     * Does nothing when the fragment is detached or the host is not a ProgressHost, so a late call
     * from a callback does not fail here.
     */
    protected void showProgress(boolean show) {
        if (getActivity() instanceof ProgressHost) {
            if (show) {
                ((ProgressHost) getActivity()).showProgress();
            } else {
                ((ProgressHost) getActivity()).hideProgress();
            }
        }
    }

    /**
     * The server's message of a failed answer, or the network error when there is no answer.
     */
    protected void showErrorMessage(BaseRespVo vo, Throwable t) {
        Activity activity = getActivity();
        // A detached or closing activity gets no dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogHelper.Builder builder = new DialogHelper.Builder();
        // With vo null (no answer at all) or an empty server message, the generic network-error
        // title and text are used.
        if (vo == null || vo.getRtnMsg().isEmpty()) {
            builder.setTitle(getString(R.string.dlg_title_network_error));
            builder.setMessage(getString(R.string.dlg_msg_network_error));
        } else {
            // A server message is shown on its own, without a title.
            builder.setMessage(vo.getRtnMsg());
        }
        builder.create(activity).show();
    }

    /**
     * The profile of the last Facebook sign-in, or null.
     */
    protected BaseUserInfoMedia getFacebookUserInfoMedia(Activity activity, boolean refresh) {
        return facebookMedia;
    }

    /**
     * The profile of the last Weibo sign-in, or null.
     */
    protected BaseUserInfoMedia getGoogleUserInfoMedia(Activity activity, boolean refresh) {
        return weiboMedia;
    }

    protected void loginWithFacebook(String tag) {
        FBLoginWrapper wrapper = new FBLoginWrapper();
        wrapper.setUserInfoCallback(new FBLoginWrapper.UserInfoCallback() {
            @Override
            public void onUserInfo(FBLoginWrapper.UserInfoMedia info) {
                // Runs whenever the wrapper delivers the profile, possibly after loginWithFacebook
                // has returned; until then the getter still gives the earlier value.
                facebookMedia = info;
            }
        });
        // The callback is set before the login starts, so a profile delivered during this call is
        // also caught.
        wrapper.loginIfNoAccessToken(getActivity());
    }

    protected void loginWithGoogle(String tag) {
        WeiboLoginWrapper wrapper = new WeiboLoginWrapper(getActivity());
        wrapper.setUserInfoCallback(new WeiboLoginWrapper.UserInfoCallback() {
            @Override
            public void onUserInfo(WeiboLoginWrapper.UserInfoMedia info) {
                weiboMedia = info;
            }
        });
        // As with Facebook, the callback is registered before authorize, and the profile lands in
        // the shared weiboMedia field.
        wrapper.authorize();
    }

    /**
     * The answer of the social-binding check (FrMember009) after a social sign-in.
     */
    protected void onFrMember009Result(FrMember009RespVo vo, Throwable t) {
    }

    /**
     * Lets the host ask the page first: true means the page handled back, while the base
     * handleBackNavigation returns false so the host proceeds.
     */
    public boolean onBackPressed() {
        return handleBackNavigation();
    }

    public boolean handleBackNavigation() {
        return false;
    }

    protected Drawable getToolbarBackground() {
        return null;
    }

    protected String getTitle() {
        return null;
    }

    protected int getToolbarMode() {
        return 0;
    }

    /**
     * Both color getters return resource ids, not color values.
     */
    protected int getStatusBarColor() {
        return R.color.status_bar_standard;
    }

    protected int getToolbarColor() {
        return R.color.toolbar_background;
    }

    protected void trackDmpPage(Activity activity, String page) {
        ProviderRegistry.INSTANCE.getDmpClient().sendPage(page);
    }

    /**
     * Shows the page's title in the activity's action bar.
     */
    protected void updateToolbar() {
        // Both checks are needed: a non-AppCompat host has no support action bar, and an AppCompat
        // one may have none. A null title from getTitle is passed as is.
        if (getActivity() instanceof AppCompatActivity && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages whose getTitle returns null keep the activity's current title. getActivity is
        // non-null here because onResume runs only while the fragment is attached.
        if (getTitle() != null) {
            getActivity().setTitle(getTitle());
        }
    }
}
