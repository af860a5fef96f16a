/*
 * Robolectric tests that drive the invoice screens against a stub server started on a free port
 * for each test and stopped after it. setUp points the apilist.url property at that server and
 * stores its API list in the shared app data, which the presenter in loadPeriods is given.
 * loadPeriods hands the presenter an anonymous InvoiceView whose callbacks write the periods,
 * resources and loadFailures fields. The UI tests then pass that loaded state as fragment
 * arguments through show, which hosts one fragment in a bare activity. Every wait goes through
 * Rig.waitFor with 15 as its first argument.
 */
package net.lantetix.phone.invoice;

import android.Manifest;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.ResultPoint;

import host.CameraStandIn;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.barcode.multi.DecoratedMultiBarcodeView;
import net.lantetix.phone.modules.barcode.multi.MultiResultListener;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.model.api.AppApiClient;
import net.lantetix.phone.mvp.presenter.impl.InvoiceFramePresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.InvoiceView;
import net.lantetix.phone.mvp.view.fragment.CheckPrizeFragment;
import net.lantetix.phone.mvp.view.fragment.InvoicePrizeFragment;
import net.lantetix.phone.mvp.view.fragment.InvoiceScanFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An invoice's scan and check, the winning numbers, and the check by the last digits: against the stub server's periods. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {
    /**
     * Written only by the anonymous InvoiceView in loadPeriods. JUnit 4 makes a new test instance
     * per test method, so each test starts with these null or zero.
     */
    private StubServer server;
    private ArrayList<InvoicePrizeBean.InvoiceBean> periods;
    private InvoiceResBean resources;
    private int loadFailures;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("apilist.url", server.apiListUrl());
        // blockingGet waits for the fetched API list, so it is stored before any test calls the
        // presenter, which receives this same app data object.
        ProviderRegistry.INSTANCE.getAppData().setApiList(new AppApiClient("test", ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData()).fetchApiList(server.apiListUrl()).blockingGet());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Adapts the Java BooleanSupplier to the Kotlin lambda that Rig.waitFor takes. It returns the
     * wait's outcome, which loadPeriods ignores; a timeout there shows up as failed assertions in
     * the calling test instead.
     */
    private static boolean waitFor(java.util.function.BooleanSupplier done) {
        return net.lantetix.phone.launch.Rig.Companion.waitFor(15, done::getAsBoolean);
    }

    /** What InvoiceFragment does first: the periods and the prize images from the server. */
    private InvoiceFramePresenterImpl loadPeriods() throws InterruptedException {
        // showPrizes, showInvoiceResult and showLoadError store what the presenter delivers in the
        // test's fields. showEmpty and setRefreshing are accepted and ignored.
        InvoiceFramePresenterImpl presenter = new InvoiceFramePresenterImpl(new InvoiceView() {
            public void showPrizes(ArrayList<InvoicePrizeBean.InvoiceBean> results) { periods = results; }
            public void showInvoiceResult(InvoiceResBean res) { resources = res; }
            public void showLoadError() { loadFailures++; }
            public void showEmpty() { }
            public void setRefreshing(boolean isRefreshing) { }
        }, ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData());
        presenter.reloadList();
        presenter.loadFirstPage();
        // The wait ends when either the periods arrived or a failure was counted, and in both
        // cases the resources have arrived. The failure test relies on this, because resources are
        // still delivered when the call fails.
        waitFor(() -> (periods != null || loadFailures > 0) && resources != null);
        return presenter;
    }

    /**
     * Arguments are set before the fragment is added, because Android rejects setArguments once a
     * fragment's state is saved. commitNow adds the fragment synchronously, so its view exists on
     * return. Idling the main looper then runs any work the fragment posted while starting.
     */
    private <F extends Fragment> F show(F fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /**
     * String.valueOf turns the CharSequence into a String for assertEquals, and gives "null" if
     * the view has no text.
     */
    private static String text(Fragment f, int id) {
        return String.valueOf(((TextView) f.getView().findViewById(id)).getText());
    }

    @Test
    public void winningNumbersOfEachPeriodAreShown() throws Exception {
        loadPeriods();
        assertEquals(2, periods.size());
        assertEquals(115, periods.get(0).getInvoYear());
        assertEquals(9, periods.get(0).getInvoFirstMonth());
        assertEquals(10, periods.get(0).getInvoSecondMonth());
        // The prize image URL depends on the port the stub server got, so it is built from baseUrl
        // rather than written out.
        assertEquals(server.baseUrl() + "/img/news1.png", resources.getPrizeImg());

        Bundle args = new Bundle();
        // The prize page takes a single period under this key. The scan test puts the whole list
        // under the same key.
        args.putParcelable("net.lantetix.ETStarCN.DataBean", periods.get(0));
        InvoicePrizeFragment page = show(new InvoicePrizeFragment(), args);
        StringBuilder texts = new StringBuilder();
        // All texts on the page are joined into one string with '|' between them. Each check looks
        // for a substring, and the whole string is passed as the failure message so a miss shows
        // what was on screen.
        collect(page.getView(), texts);
        assertTrue(texts.toString(), texts.indexOf("12345678") >= 0);
        assertTrue(texts.toString(), texts.indexOf("87654321") >= 0);
        assertTrue(texts.toString(), texts.indexOf("33334444") >= 0);
        assertTrue(texts.toString(), texts.indexOf("領獎期間:115年12月6日~116年3月5日") >= 0);
    }

    @Test
    public void aFailedCallLeadsToTheReloadPage() throws Exception {
        // With the server stopped before the first call, both loads fail. Only the periods report
        // a failure (one call to showLoadError), while the resources still arrive with an empty
        // prize image.
        server.stop();
        loadPeriods();
        assertNull(periods);
        assertEquals(1, loadFailures);
        assertEquals("", resources.getPrizeImg());
        // Restarted so that tearDown has a running server to stop.
        server = StubServer.start(0);
    }

    /**
     * Walks the view tree depth first. Each TextView's text is appended with a '|' after it, and
     * every ViewGroup's children are visited in index order.
     */
    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /**
     * Reads the message view of the app's simple dialog layout, the same id the keypad test reads
     * for its prize dialog.
     */
    private static String text(Dialog dialog) {
        return String.valueOf(((TextView) dialog.findViewById(R.id.simple_message)).getText());
    }

    /** The camera (CameraStandIn) sees the pictures of stubs/data/invoice/scan; the app's own scanner decodes them. */
    @Test
    @Config(shadows = {CameraStandIn.class, CameraStandIn.Texture.class})
    public void scannedInvoicesAreCheckedAgainstTheirPeriod() throws Exception {
        // The scanner receives every loaded period, so it can tell a Sep-Oct invoice from a
        // Jul-Aug one, plus barcode type 2 and the prize resources. Camera permission is granted
        // on the application shadow before the fragment starts.
        loadPeriods();
        Bundle args = new Bundle();
        args.putParcelableArrayList("net.lantetix.ETStarCN.DataBean", periods);
        args.putInt("net.lantetix.ETStarCN.BarcodeType", 2);
        args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", resources);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        try {
            // QR codes that are no invoice: the scanner reads them (DecodeThread logs each find) and nothing changes.
            System.setProperty("camera.picture", "stubs/data/invoice/scan/not_invoice.png");
            InvoiceScanFragment scanner = show(new InvoiceScanFragment(), args);
            // Waiting for the decoder's log line proves a frame was actually decoded. Without it,
            // the unchanged 0/0 record below could pass before any frame was read.
            assertTrue(waitFor(() -> ShadowLog.getLogsForTag("d").stream().anyMatch(l -> l.msg.startsWith("Found barcode"))));
            assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 0, 0), text(scanner, R.id.invoice_record));
            assertEquals("", text(scanner, R.id.invoice_number));

            // The special prize of Sep-Oct: the result dialog; scanning stops until it is closed.
            System.setProperty("camera.picture", "stubs/data/invoice/scan/invoice_win.png");
            // Waiting on the number shown rather than on the dialog lets the term, the record (1
            // checked, 1 prize) and the dialog be read once the check has finished.
            assertTrue(waitFor(() -> "87654321".equals(text(scanner, R.id.invoice_number))));
            assertEquals("115年9-10月發票", text(scanner, R.id.invoice_term));
            assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 1, 1), text(scanner, R.id.invoice_record));
            Dialog won = ShadowDialog.getLatestDialog();
            assertTrue(text(won), text(won).contains("200萬元"));

            // A losing invoice of Jul-Aug once the dialog is closed.
            System.setProperty("camera.picture", "stubs/data/invoice/scan/invoice_lose.png");
            // The property is switched before the dialog's button is clicked, so the frames after
            // scanning resumes are the losing picture. The record becomes 2 checked and still 1
            // prize.
            won.findViewById(R.id.simple_button).performClick();
            assertTrue(waitFor(() -> scanner.getString(R.string.invoice_sorry_about_that).equals(text(scanner, R.id.prize_result))));
            assertEquals("00000001", text(scanner, R.id.invoice_number));
            assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 2, 1), text(scanner, R.id.invoice_record));

            // The scanner's view reports the possible result points (the QR codes' finder patterns) of a frame.
            List<ResultPoint> points = new ArrayList<>();
            ((DecoratedMultiBarcodeView) scanner.getView().findViewById(R.id.barcode_scanner)).setMultiResultListener(new MultiResultListener() {
                public void onBarcodes(ArrayList<com.journeyapps.barcodescanner.BarcodeResult> results) { }
                public void onResultPoints(List<ResultPoint> resultPoints) { points.addAll(resultPoints); }
            });
            assertTrue(waitFor(() -> !points.isEmpty()));
        } finally {
            // Cleared in finally because system properties outlive the test and would set the
            // camera picture for later tests.
            System.clearProperty("camera.picture");
        }
    }

    @Test
    public void typedLastDigitsAreMatchedOnTheKeypad() throws Exception {
        loadPeriods();
        Bundle args = new Bundle();
        args.putParcelable("net.lantetix.ETStarCN.DataBean", periods.get(0));
        args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", resources);
        // Given only the first (Sep-Oct) period, whose first-prize numbers include 33334444.
        CheckPrizeFragment page = show(new CheckPrizeFragment(), args);
        RecyclerView pad = page.getView().findViewById(R.id.input_pad);
        // The RecyclerView makes no view holders until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null. Exact specs of 1080 by 1200 give it room
        // for the keys used.
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 1080, 1200);
        // Keys 1..9 sit at positions 0..8; 444 ends a first-prize number, 123 none.
        for (int key : new int[] {4, 4, 4}) pad.findViewHolderForAdapterPosition(key - 1).itemView.performClick();
        // Clicks may post work to the main looper, so the display and the dialog are checked only
        // after it is idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("444", text(page, R.id.display_output));
        // Typing 4, 4, 4 matches the last three digits of 33334444, and the dialog names that
        // number.
        assertTrue(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_message)).getText()).contains("33334444"));

        for (int key : new int[] {1, 2, 3}) pad.findViewHolderForAdapterPosition(key - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The second group, 1 2 3, matches no number of the period, so the sorry message is shown.
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sorry_message).getVisibility());
    }
}
