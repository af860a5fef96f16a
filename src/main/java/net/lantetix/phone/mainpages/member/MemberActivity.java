/*
 * Hosts the member-area screens in one container (member_page), picks the first screen from an int
 * intent extra and finishes at once when that value is not 1 to 6. showFragment is the single way
 * screens are swapped: it trims the back stack, builds the fragment by reflection and replaces the
 * container while pushing a back-stack entry named after the class's simple name. A back press
 * goes first to the current fragment, then pops the stack, or finishes once one entry or fewer
 * remain. Hosted fragments also share a lazily created progress dialog and a bottom button;
 * showProgress does nothing until setProgressCancelListener has created the dialog.
 */
package net.lantetix.phone.mainpages.member;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.mainpages.BaseActivity;
import net.lantetix.phone.mvp.view.fragment.BlacklistFragment;
import net.lantetix.phone.widget.callback.BottomButtonHost;
import net.lantetix.phone.widget.callback.FragmentSwitcher;
import net.lantetix.phone.widget.callback.ProgressHost;
import net.lantetix.phone.widget.toolbar.ToolbarOwner;

public class MemberActivity extends BaseActivity implements FragmentSwitcher, ProgressHost, BottomButtonHost, ToolbarOwner {
    /**********
     * Constants
     **********/
    private static String TAG = MemberActivity.class.getSimpleName();

    /**********
     * Private fields
     **********/
    private ProgressDialog progressDialog;
    /**
     * Stays null if the layout has no bottom_button, which is why every bottom-button setter
     * returns early on null.
     */
    private Button bottomButton;
    private View memberPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_member);
        setupToolbar();

        bottomButton = (Button) findViewById(R.id.bottom_button);
        memberPage = findViewById(R.id.member_page);
        getActionBarHelper().setDisplayHomeAsUpEnabled(true);

        // A missing extra reads as 0 and falls to the default branch, so the activity closes
        // without showing anything; for example, 4 opens RegisterFragment on its TERM page.
        int page = getIntent().getIntExtra("net.lantetix.ETStarCN.MemberPage", 0);
        switch (page) {
            case 1:
                showFragment(MemberInfoFragment.class, null, true);
                break;
            case 2:
                showFragment(MemberPhotoFragment.class, null, true);
                break;
            case 3:
                showFragment(BlacklistFragment.class, null, true);
                break;
            case 4: {
                // The analytics screen name is the menu-type string and the screen string joined
                // by a slash, and it is handed to the fragment in its arguments.
                String gaPageName = String.format("%s/%s", getResources().getString(R.string.ga_menu_type_h), getResources().getString(R.string.ga_screen_term));
                Bundle arg = new Bundle(2);
                arg.putSerializable("key_term_privacy", RegisterFragment.RegisterPage.TERM);
                arg.putString("net.lantetix.ETStarCN.GaScreenName", gaPageName);
                showFragment(RegisterFragment.class, arg, true);
                break;
            }
            case 5: {
                String gaPageName = String.format("%s/%s", getResources().getString(R.string.ga_menu_type_h), getResources().getString(R.string.ga_screen_privacy));
                Bundle arg = new Bundle(2);
                arg.putSerializable("key_term_privacy", RegisterFragment.RegisterPage.PRIVACY);
                arg.putString("net.lantetix.ETStarCN.GaScreenName", gaPageName);
                showFragment(RegisterFragment.class, arg, true);
                break;
            }
            case 6:
                showFragment(MemberSettingsFragment.class, null, true);
                break;
            default:
                // The return keeps the rest of onCreate from running once finish has been
                // requested.
                finish();
                return;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing here keeps a dialog that is still showing from outliving its activity window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the fragment now in the container; super handles them only when the
        // container is empty.
        Fragment fragment = getCurrentFragment();

        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public android.support.v7.widget.Toolbar getToolbar() {
        return (android.support.v7.widget.Toolbar) findViewById(R.id.et_toolbar);
    }

    @Override
    protected int getActivityType() {
        return 2;
    }

    @Override
    public void onBackPressed() {
        // A true return means the fragment consumed the back press, so no popping or finishing
        // happens.
        if (dispatchBackToFragment(false)) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every screen, the first included, is pushed as an entry, so popping the last one would
        // leave an empty container; the activity finishes instead.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.member_page);
    }

    @Override
    public boolean showFragment(Class fragmentCls, Bundle arg, boolean clearBackStack) {
        if (isFinishing()) {
            return false;
        }

        String fragmentName = fragmentCls.getSimpleName();
        FragmentManager fragmentManager = getSupportFragmentManager();
        int fragmentCount = fragmentManager.getBackStackEntryCount();
        // With stack [Info, Photo], clearBackStack true pops from the bottom entry inclusively and
        // empties it, and the new push leaves a count of 1.
        if (fragmentCount > 0) {
            // Either pop back to an existing entry of the same fragment, or clear the whole back stack
            if (!clearBackStack) {
                boolean isContained = false;
                for (int i = 0; i < fragmentCount; ++i) {
                    if (fragmentName.equals(fragmentManager.getBackStackEntryAt(i).getName())) {
                        isContained = true;
                        break;
                    }
                }
                // Inclusive popping by name removes the matching entry and everything above it, so
                // showing Photo over [Info, Photo, Settings] leaves [Info] before Photo is pushed
                // again, with no duplicates.
                if (isContained) {
                    fragmentManager.popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            } else {
                fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }

        Fragment fragment = null;

        try {
            // The class needs an accessible no-argument constructor; if that fails the method
            // returns false, but any pops requested above are already queued.
            fragment = (Fragment) fragmentCls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        if (fragment == null) {
            return false;
        }

        if (arg != null) {
            fragment.setArguments(arg);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.member_page, fragment, fragmentName);
        // The entry name matches the tag, and it is what the back-stack search and the pops above
        // compare against.
        transaction.addToBackStack(fragmentName);
        transaction.commit();

        return true;
    }

    @Override
    public void setProgressCancelListener(DialogInterface.OnCancelListener onCancelListener) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            // Only outside touches are blocked, so the back key can still cancel the dialog and
            // fire the listener set below.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.progress_loading2));
        }
        progressDialog.setOnCancelListener(onCancelListener);
    }

    @Override
    public void showProgress() {
        // The isShowing check stops repeated calls from showing the dialog again.
        if (progressDialog != null && !progressDialog.isShowing()) {
            Logger.logDebug(TAG, "Show progress...");
            progressDialog.show();
        }
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void setBottomButtonEnabled(boolean isEnabled) {
        // With no button in the layout these calls have no effect and raise no error.
        if (bottomButton == null) {
            return;
        }
        bottomButton.setEnabled(isEnabled);
    }

    @Override
    public void setBottomButtonClickListener(View.OnClickListener listener) {
        if (bottomButton == null) {
            return;
        }
        bottomButton.setOnClickListener(listener);
    }

    @Override
    public void setBottomButtonVisibility(int visibility) {
        // When the visibility is unchanged, the padding is not recomputed.
        if (bottomButton == null || visibility == bottomButton.getVisibility()) {
            return;
        }

        // Only GONE drops the bottom padding; INVISIBLE keeps the button-height padding, so the
        // page content keeps clear of the space the button takes.
        int btnHeight = (visibility == View.GONE) ? 0
                : getResources().getDimensionPixelSize(R.dimen.member_profile_save_btn_height);

        memberPage.setPadding(0, 0, 0, btnHeight);
        bottomButton.setVisibility(visibility);
    }
}
