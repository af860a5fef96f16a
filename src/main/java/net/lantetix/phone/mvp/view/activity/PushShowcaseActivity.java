/*
 * Shows an introduction to push channels. As soon as it is created, it records in the app
 * preferences that the showcase was shown, so leaving by any route counts. The main button logs an
 * analytics event and opens the general settings screen, while the skip link and the back key both
 * open the main activity. Every exit finishes this activity.
 */
package net.lantetix.phone.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.MainActivity;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mainpages.settings.GenericSettingsActivity;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Analytics2;

public class PushShowcaseActivity extends MainPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_push_showcase);

        AppCompatButton button = (AppCompatButton) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //  GA
                Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder().setCategory("android")
                        .setAction(PushShowcaseActivity.this.getString(R.string.ga_showcase_goto_push_channels)).build());

                Intent intent = new Intent(PushShowcaseActivity.this, GenericSettingsActivity.class);
                startActivity(intent);

                //  finish
                PushShowcaseActivity.this.finish();
            }
        });

        // Skip and back share startMainActivity, so both leave the same way.
        TextView skipBtn = (TextView) findViewById(R.id.skip_btn);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startMainActivity();
            }
        });

        //  save the showcase flag
        ProviderRegistry.INSTANCE.getPreference().getAppPreference().setShowcaseViewPagePushChannel(true);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling never runs and back behaves exactly
        // like skip.
        startMainActivity();
    }

    private void startMainActivity() {
        //  start the activity
        startActivity(new Intent(this, MainActivity.class));

        //  finish
        PushShowcaseActivity.this.finish();
    }
}
