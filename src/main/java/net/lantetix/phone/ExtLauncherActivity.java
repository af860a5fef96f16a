/*
 * Handles external entries, deep links and push notifications, on top of Main's startup, answering
 * false to shouldShowLauncherScreen and true to shouldSkipLoadingTask. readLaunchIntent runs
 * before super.onCreate and again on each new intent. It records the data URI or, when the URI
 * yields no deep link, the push bundle, and performs side effects: beacon bookkeeping for
 * deep-link type 16, or a DMP push event. launchMainScreen then clears the task and starts the
 * deep-link target, MainActivity carrying the push bundle, or plain MainActivity.
 */
package net.lantetix.phone;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.deeplink.DeepLinkBean;
import net.lantetix.phone.modules.deeplink.DeepLinkLauncher;
import net.lantetix.phone.modules.deeplink.DeepLinkUtil;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.BeaconReporter;
import net.lantetix.phone.util.Logger;

/**
 * Launcher for external entries: deep links and push notifications.
 */
public class ExtLauncherActivity extends Main {
    private static final String TAG = "ExtLauncherActivity";
    private Uri dataUri;
    private Bundle pushBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so dataUri and pushBundle are filled before any of Main's
        // startup code runs.
        readLaunchIntent();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readLaunchIntent();
    }

    @Override
    protected boolean shouldShowLauncherScreen() {
        return false;
    }

    @Override
    protected boolean shouldSkipLoadingTask() {
        return true;
    }

    private void readLaunchIntent() {
        Intent intent = getIntent();
        // A push bundle is looked at only when the URI yields no deep-link data, so a deep link
        // takes priority.
        dataUri = intent.getData();
        DeepLinkBean deepLinkBean = DeepLinkUtil.getDeepLinkData(this, dataUri);
        if (deepLinkBean != null) {
            // Type 16 names the campaign the launcher loads and makes current, and logs location
            // permission and Bluetooth status; the beacon scan itself is restarted by
            // DeepLinkLauncher in launchMainScreen.
            if (deepLinkBean.getType() == 16) {
                ProviderRegistry.INSTANCE.getBeacon().setLastUpdateTime(deepLinkBean.getId());
                logBeaconStatus();
            }
        } else {
            pushBundle = intent.getBundleExtra("push_bundle");
            if (pushBundle != null) {
                Logger.logDebug(TAG, "launch from push notification");

                // DMP log with the push code key.
                IEtDmpClient dmpClient = ProviderRegistry.INSTANCE.getDmpClient();
                // Sends the push event under the client's own DMP id.
                dmpClient.sendEvent(dmpClient.getDmpId(), getResources().getString(R.string.dmp_push));
            }
        }
    }

    @Override
    protected void launchMainScreen(boolean checkUpdate) {
        // Finishes this activity and the ones below it in the same affinity before the chosen
        // screen starts.
        finishAffinity();

        // Deep link is checked first, then push, with plain MainActivity as the fallback.
        if (DeepLinkUtil.isDeepLink(this, dataUri)) {
            DeepLinkLauncher launcher = new DeepLinkLauncher();
            launcher.launch(this, dataUri);
            Logger.logDebug(TAG, "[startNewsActivity] deep link");
        } else if (pushBundle != null) {
            Intent newsIntent = new Intent(this, MainActivity.class);
            newsIntent.putExtra("push_bundle", pushBundle);
            startActivity(newsIntent);
            // Logs the push's type, news id and message for tracing which notification opened the
            // app.
            Logger.logNotice(TAG, "[startNewsActivity] push type: ", pushBundle.getString("msgType"), ", id: ", pushBundle.getLong("msgNews_id"), ", title: ", pushBundle.getString("message"));
        } else {
            startActivity(new Intent(this, MainActivity.class));
            Logger.logDebug(TAG, "[startNewsActivity] external");
        }

    }

    private void logBeaconStatus() {
        BeaconReporter.INSTANCE.logPermissionStatus(this, Manifest.permission.ACCESS_FINE_LOCATION);
        BeaconReporter.INSTANCE.logBluetoothSupport();
        BeaconReporter.INSTANCE.logBluetoothState();
    }
}
