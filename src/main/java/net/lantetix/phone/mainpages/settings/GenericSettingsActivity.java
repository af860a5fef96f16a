/*
 * Sets up the toolbar with an up button and an optional title, then places one
 * GenericSettingsFragment in content_frame; getCurrentFragment reads back whatever that frame
 * holds.
 */
package net.lantetix.phone.mainpages.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mvp.view.fragment.GenericSettingsFragment;

/**
 * Hosts {@link GenericSettingsFragment}; the intent extras (ShowRedDot, m1_title) become its
 * arguments.
 */
public class GenericSettingsActivity extends MainPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_host);
        setupToolbar();
        getHeader().setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("m1_title");
        // A missing or empty extra keeps the default title.
        if (!TextUtils.isEmpty(title)) {
            getHeader().setTitle(title);
        }

        // On recreation the fragment manager restores the fragment itself, so adding one here
        // would stack a second copy.
        if (savedInstanceState == null) {
            Fragment fragment = new GenericSettingsFragment();
            // All extras are passed on, so the fragment reads the same keys; with no extras its
            // arguments are null.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, fragment)
                    .commit();
        }
    }

    @Override
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
