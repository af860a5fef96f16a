package net.lantetix.phone.mainpages;

import android.content.Intent;

/**
 * A {@link MainPageActivity} that leaves upward: back goes to the parent activity given by
 * getParentActivityIntent.
 */
public class BaseMainPageActivity extends MainPageActivity {

    /**
     * The pull-to-refresh helper of the page.
     */
    protected Progress getPageHelper() {
        return getProgress();
    }

    /**
     * Opens the parent activity (with the extras getParentActivityIntent adds) and closes this
     * one; without a parent it only closes.
     */
    protected void navigateUp() {
        Intent up = getParentActivityIntent();
        if (up == null) {
            finish();
        } else {
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            navigateUpTo(up);
        }
    }
}
