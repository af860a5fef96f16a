package net.lantetix.phone.mainpages;

/**
 * Base of the member screens: a {@link MainPageActivity} with an activity type and the header
 * reached as the action bar helper.
 */
public class BaseActivity extends MainPageActivity {

    /**
     * The kind of screen; 0 unless a subclass says otherwise.
     */
    protected int getActivityType() {
        return 0;
    }

    protected Header getActionBarHelper() {
        return getHeader();
    }

    /**
     * Gives the current fragment the first chance to consume back.
     */
    protected boolean dispatchBackToFragment(boolean immediate) {
        return handleBackPressed(immediate);
    }
}
