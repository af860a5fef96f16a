package net.lantetix.phone.mainpages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.MainActivity;
import net.lantetix.phone.mvp.view.fragment.FavoriteChannelFragment;

/**
 * Hosts {@link FavoriteChannelFragment}. Launched with BackToParent (from the launcher), back
 * opens MainActivity instead of leaving the app.
 */
public class FavoriteChannelActivity extends MainPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fragment_host);
        setupToolbar();
        getHeader().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState == null) {
            Fragment fragment = new FavoriteChannelFragment();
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

    @Override
    public void onBackPressed() {
        if (getIntent().getBooleanExtra("net.lantetix.ETStarCN.BackToParent", false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
