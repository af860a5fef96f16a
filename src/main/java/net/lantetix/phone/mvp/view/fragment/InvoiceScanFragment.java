/*
 * Runs an invoice barcode scanner that checks each scanned invoice for a prize. onCreate builds a
 * prize checker from the parcelable list in the arguments, adds a sound player and hands both to a
 * BarcodePresenterImpl. onCreateView then gives the presenter a BarcodeCaptureManager set up for
 * QR or Code 39. The presenter reports back through the InvoiceScanView methods, which fill the
 * text views and open dialogs. A result ends in resetResult plus presenter.startScan, either from
 * a dialog click or from the 3-second hideResultRunnable. Lifecycle calls are forwarded to the
 * presenter, and a local settings-permission broadcast restarts scanning once camera permission is
 * granted.
 */
package net.lantetix.phone.mvp.view.fragment;

import com.google.android.gms.analytics.HitBuilders;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.EventIds;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.InvoicePrizeChecker.InvoiceQuery;
import net.lantetix.phone.modules.InvoicePrizeChecker.PrizeResult;
import net.lantetix.phone.modules.SoundPlayer;
import net.lantetix.phone.modules.barcode.BarcodeCaptureManager;
import net.lantetix.phone.modules.barcode.BarcodeFormats;
import net.lantetix.phone.modules.UserDialogs.ImageTextDialog;
import net.lantetix.phone.modules.UserDialogs.SimpleTextDialog;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.presenter.IBarcodePresenter;
import net.lantetix.phone.mvp.presenter.impl.BarcodePresenterImpl;
import net.lantetix.phone.mvp.view.InvoiceScanView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;

/**
 * Invoice scanning screen. It hands the scanner, prize checker and sound player to the presenter
 * and shows the presenter's results as an InvoiceScanView.
 */
public class InvoiceScanFragment extends android.support.v4.app.Fragment implements InvoiceScanView {

    private static final String TAG = "a";
    /**
     * Records the torch state reported by the capture manager in torchOn and invalidates the menu,
     * so onCreateOptionsMenu redraws the flash icon and onOptionsItemSelected knows which way to
     * toggle.
     */
    private DecoratedBarcodeView.TorchListener scanCallback = new DecoratedBarcodeView.TorchListener() {
        @Override
        public void onTorchOn() {
            torchOn = true;
            getActivity().invalidateOptionsMenu();
        }

        @Override
        public void onTorchOff() {
            torchOn = false;
            getActivity().invalidateOptionsMenu();
        }
    };
    private TextView invoiceTermText;
    private TextView invoiceNumberText;
    private TextView prizeResultText;
    private TextView invoiceRecordText;
    private TextView scanLeftCodeText;
    private View rationaleView;
    private InvoiceResBean invoiceRes;
    private BarcodeCaptureManager scannerView;
    private boolean torchOn;

    private IBarcodePresenter presenter;
    private Handler
            handler;
    /**
     * Defaults to 1 when the arguments lack the key; onCreateView picks QR formats only for 2 and
     * Code 39 for any other value.
     */
    private int barcodeType = 1;
    /**
     * Holds only the expired or not-announced dialog, so showMessageDialog can replace it and
     * hideResultRunnable can close it; the prize dialog from showItemDetail is not kept here.
     */
    private SimpleTextDialog messageDialog;

    /**
     * Registered in onCreate and unregistered in onDestroy for EventIds.settingsPermissionEvents.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0; a value equal to this fragment's hashCode marks an event
            // this instance sent itself.
            int target = intent.getIntExtra("key_hash_code", 0);
            int hashCode = InvoiceScanFragment.this.hashCode();
            if (target == hashCode) {
                // ignore - came from self
                return;
            }

            String eventId = intent.getAction();
            Logger.logDebug(TAG, "[onReceive] receive event: ", eventId, ", ", hashCode);

            // Only the settings-permission event, with camera permission now granted, restarts the
            // scan and refreshes the rationale; other events, or a still-denied permission, end
            // after the log line.
            if ("event_id_settings_permission".equals(eventId)
                    && android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED) {
                presenter.startScan();
                updateRationaleView();
            }

        }
    };

    /**
     * Runs 3 seconds after an expired or not-announced result. It closes the message dialog,
     * resumes scanning only when isResumed() is true, and clears the result fields either way.
     */
    private Runnable hideResultRunnable = new Runnable() {
        @Override
        public void run() {
            if (messageDialog != null) {
                messageDialog.dismiss();
                messageDialog = null;
            }
            // The scanner is restarted only while resumed, but the fields are cleared in every
            // case.
            if (isResumed()) {
                presenter.startScan();
            }
            resetResult();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created during onCreate, so hideResultRunnable is posted to the thread that created the
        // fragment and can touch its views.
        handler = new Handler();

        // With null arguments, the filter list stays null, barcodeType stays 1 and invoiceRes
        // stays null, which gives showItemDetail a null image URL.
        ArrayList dataBeenFilter = null;
        Bundle args = getArguments();
        if (args != null) {
            dataBeenFilter = args.getParcelableArrayList("net.lantetix.ETStarCN.DataBean");
            barcodeType = args.getInt("net.lantetix.ETStarCN.BarcodeType", 1);
            invoiceRes = args.getParcelable("net.lantetix.ETStarCN.InvoiceResources");
        }
        InvoicePrizeChecker prizeChecker = new InvoicePrizeChecker(dataBeenFilter);
        SoundPlayer soundPlayer = new SoundPlayer(getActivity());

        // The presenter must exist before onCreateView, which gives it the capture manager and
        // starts the scan.
        presenter = new BarcodePresenterImpl(this);
        presenter.setPrizeChecker(prizeChecker);
        presenter.setMediaPlayerSource(soundPlayer);
        trackScreen();

        //Register for local broadcast message
        LocalBroadcastHelper.register(getActivity(), EventIds.settingsPermissionEvents, resultReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_barcode_scan, container, false);
        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) root.findViewById(R.id.barcode_scanner);
        invoiceNumberText = (TextView) root.findViewById(R.id.invoice_number);
        rationaleView = root.findViewById(R.id.rationale_view);
        invoiceTermText = (TextView) root.findViewById(R.id.invoice_term);
        prizeResultText = (TextView) root.findViewById(R.id.prize_result);
        invoiceRecordText = (TextView) root.findViewById(R.id.invoice_record);
        scanLeftCodeText = (TextView) root.findViewById(R.id.scan_left_code);
        TextView launchSettings = (TextView) root.findViewById(R.id.launch_settings);
        launchSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.support.v4.app.FragmentActivity activity = getActivity();
                if (activity == null || isDetached()) {
                    return;
                }

                ActivityLauncher.openAppSettings(activity, 4102);
            }
        });

        Intent intent;
        // The torch listener is attached before initialization so torch changes update torchOn
        // from the start.
        scannerView = new BarcodeCaptureManager(this, barcodeView, BarcodeCaptureManager.Mode.MULTIPLE);
        scannerView.setTorchListener(scanCallback);

        // Barcode type 2 scans QR codes, anything else Code 39
        intent = new com.google.zxing.integration.android.IntentIntegrator(getActivity()).setDesiredBarcodeFormats(barcodeType == 2 ? Arrays.asList(BarcodeFormats.QR_FORMATS) : Arrays.asList(BarcodeFormats.CODE39_FORMATS)).createScanIntent();

        // The intent is never launched; it only carries the chosen barcode formats into the
        // capture manager.
        scannerView.initializeFromIntent(intent, savedInstanceState);

        presenter.setCaptureManager(scannerView);
        presenter.startScan();
        // Shows zero checked and zero prize counts until the presenter reports its own numbers.
        updateProgress(0, 0);
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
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
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops a pending auto-hide so resetResult cannot run against text views of a destroyed
        // view hierarchy.
        handler.removeCallbacks(hideResultRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();

        //Unregister for local broadcast message
        LocalBroadcastHelper.unregister(getActivity(), EventIds.settingsPermissionEvents, resultReceiver);
    }

    /**
     * Check if the camera permission is granted and the device's camera has a Flashlight.
     *
     * @return true if there is Flashlight, otherwise false.
     */
    private boolean hasTorch() {
        // Without camera permission no torch item is added; updateRationaleView invalidates the
        // menu, so the item appears once permission is granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        Context context = getContext().getApplicationContext();
        return context.getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    @Override
    @SuppressLint("AlwaysShowAction")
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (hasTorch()) {
            // The item has an empty title; it is shown only by its icon, chosen from torchOn.
            MenuItem flashItem = menu.add(0, R.id.et_action_torch, 0, "");
            flashItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (torchOn) {
                flashItem.setIcon(R.drawable.btn_flash_light_on);
            } else {
                flashItem.setIcon(R.drawable.btn_flash_light_off);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // torchOn is not changed here; it changes when scanCallback hears back from the
            // capture manager.
            case R.id.et_action_torch:
                if (torchOn) {
                    scannerView.disableTorch();
                } else {
                    scannerView.enableTorch();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The presenter handles the request result first; the rationale then reflects the
        // permission as it now stands.
        presenter.onPermissionsResult(requestCode, permissions, grantResults);
        updateRationaleView();
    }

    /**
     * Display permission rationale
     */
    private void updateRationaleView() {
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        final boolean granted = (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);

        if (granted) {
            rationaleView.setVisibility(View.GONE);
        } else {
            rationaleView.setVisibility(View.VISIBLE);
        }

        //Update menu status, i.e. torch status
        activity.invalidateOptionsMenu();
    }

    @Override
    public void showItem(InvoiceQuery query) {
        Activity activity = getActivity();
        int startingMonth;
        int endingMonth;

        // Terms pair months, with odd months starting a term: month 3 gives 3–4, month 4 gives
        // 3–4, and month 12 gives 11–12.
        if (query.getMonth() % 2 == 1) {
            startingMonth = query.getMonth();
            endingMonth = startingMonth + 1;
        } else {
            endingMonth = query.getMonth();
            startingMonth = endingMonth - 1;
        }

        String term = String.format(activity.getResources().getString(
                R.string.invoice_issue_term_format),
                query.getYear(), startingMonth, endingMonth);
        invoiceTermText.setText(term);

        // Takes characters 2 through 9. For example, "AB12345678" shows "12345678"; a number
        // shorter than 10 characters makes substring throw.
        String number = query.getNumber().substring(2, 10);
        invoiceNumberText.setText(number);
    }

    @Override
    public void showItemDetail(InvoiceQuery query, PrizeResult prize) {
        // The views are cleared before the early return so they stay consistent even when no
        // dialog is shown.
        prizeResultText.setText(null);
        scanLeftCodeText.setVisibility(View.INVISIBLE);
        Activity activity = getActivity();
        // Without an activity, or when isResumed() is false, there is no dialog and no analytics event,
        // and scanning is not resumed from here.
        if (activity == null || !isResumed()) {
            return;
        }

        // The resource string is HTML-formatted with year, both months, prize name and formatted
        // amount, then parsed by Html.fromHtml below.
        String awardMessage = String.format(activity.getResources()
                .getString(R.string.invoice_dlg_winning_message),
                prize.getYear(), prize.getFirstMonth(), prize.getSecondMonth(),
                InvoicePrizeChecker.getPrizeName(activity, prize.getLevel()),
                InvoicePrizeChecker.formatAmount(activity, prize.getAmount()));

        ImageTextDialog dialog = new ImageTextDialog();
        dialog.setImageUrl(invoiceRes != null ? invoiceRes.getPrizeImg() : null);
        dialog.setMessage(Html.fromHtml(awardMessage));
        // Unlike showError and hideItem, no auto-hide is scheduled, so within this class only this
        // click restarts the scan and clears the fields.
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startScan();
                resetResult();
            }
        });
        dialog.create(activity).show();

        String term = String.format(getContext().getResources()
                .getString(R.string.invoice_prize_term_format),
                prize.getYear(), prize.getFirstMonth(), prize.getSecondMonth());
        // Builds the analytics label as scan-code text, prize term and prize name, joined by
        // slashes.
        String description = String.format("%s/%s/%s",
                activity.getResources().getString(R.string.invoice_scan_code), term,
                InvoicePrizeChecker.getPrizeName(activity, prize.getLevel()));
        Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android")
                .setAction(activity.getResources().getString(R.string.ga_invoice_winning))
                .setLabel(description)
                .build());  // GA: Invoice scan - winning text
    }

    @Override
    public void showLoading(InvoiceQuery query) {
        scanLeftCodeText.setVisibility(View.INVISIBLE);
        prizeResultText.setVisibility(View.VISIBLE);
        // When the text is empty, a placeholder is set and measured at once so the pivot below has
        // a size before layout; otherwise the last measurement is used.
        if (TextUtils.isEmpty(prizeResultText.getText())) {
            prizeResultText.setText(R.string.invoice_sorry_about_that);
            prizeResultText.measure(0, 0);
        }

        float pivotX = prizeResultText.getMeasuredWidth() / 2.0f;
        float pivotY = prizeResultText.getMeasuredHeight() / 2.0f;

        // Shrinks from double size to normal around the text's centre over 500 ms; fillAfter keeps
        // the end scale, and clearAnimation restarts the effect when loading repeats.
        ScaleAnimation animation = new ScaleAnimation(2.0f, 1.0f, 2.0f,
                1.0f, pivotX, pivotY);
        animation.setDuration(500);
        animation.setFillAfter(true);
        prizeResultText.clearAnimation();
        prizeResultText.startAnimation(animation);
    }

    @Override
    public void showError(InvoiceQuery query) {
        // Hides the prize text entirely, whereas hideItem and showItemDetail only clear it.
        prizeResultText.setVisibility(View.INVISIBLE);
        prizeResultText.setText(null);
        scanLeftCodeText.setVisibility(View.INVISIBLE);
        Activity activity = getActivity();

        if (activity == null || !isResumed()) {
            return;
        }

        // With no activity, or when isResumed() is false, neither the dialog nor the auto-hide is set up.
        showMessageDialog(activity.getResources().getString(R.string.invoice_dlg_expired));
        // After 3 seconds the dialog closes and scanning resumes unless the user taps first; the
        // tap calls resetResult, which cancels the pending runnable.
        scheduleHideResult();
    }

    @Override
    public void hideItem(InvoiceQuery query) {
        prizeResultText.setText(null);
        scanLeftCodeText.setVisibility(View.INVISIBLE);
        Activity activity = getActivity();

        if (activity == null || !isResumed()) {
            return;
        }

        showMessageDialog(activity.getResources().getString(R.string.invoice_dlg_not_announced));
        scheduleHideResult();
    }

    @Override
    public void hideAll() {
        prizeResultText.setText(null);
        scanLeftCodeText.setVisibility(View.INVISIBLE);
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        // Only the number field gets the invalid-scan text; no dialog or auto-hide is set up, so
        // scanning is not restarted here.
        invoiceNumberText.setText(activity.getResources().getString(R.string.invoice_invalid_scan_result));
    }

    @Override
    public void updateProgress(int checkCount, int doublePrizeCount) {
        // Fills the record line with both counts, for example updateProgress(5, 1) formats 5 and 1
        // into the resource string.
        String progress = String.format(getActivity().getResources()
                        .getString(R.string.invoice_check_and_prize_numbers),
                checkCount, doublePrizeCount);
        invoiceRecordText.setText(progress);
    }

    private void showMessageDialog(String message) {
        // A previous message dialog is closed first so two never stack; the field then points at
        // the new one.
        if (messageDialog != null) {
            messageDialog.dismiss();
        }
        messageDialog = new SimpleTextDialog();
        messageDialog.setMessage(message);
        messageDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startScan();
                resetResult();
            }
        });
        messageDialog.create(getContext()).show();
    }

    /**
     * Clears term, number and prize text, shows the scan-left hint again and cancels any pending
     * auto-hide; it is called from dialog clicks and from hideResultRunnable itself.
     */
    private void resetResult() {
        invoiceTermText.setText(null);
        invoiceNumberText.setText(null);
        prizeResultText.setText(null);
        scanLeftCodeText.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideResultRunnable);
    }

    private void trackScreen() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Screen name is the screen string and the scan-code string joined by a slash; trackScreen
        // runs once, from onCreate.
        String category = String.format("%s/%s", activity.getResources()
                        .getString(R.string.ga_invoice_screen),
                activity.getResources().getString(R.string.invoice_scan_code));
        Analytics2.logScreen(category);    // GA: Invoice scan - category
    }

    private void scheduleHideResult() {
        // Removing first keeps at most one auto-hide pending, so a second result within 3 seconds
        // restarts the countdown.
        handler.removeCallbacks(hideResultRunnable);
        handler.postDelayed(hideResultRunnable, TimeUnit.SECONDS.toMillis(3));
    }
}
