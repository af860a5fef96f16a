package net.lantetix.phone.invoice;

import android.app.Dialog;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.SourceData;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.barcode.multi.MultiBarcodeView;
import net.lantetix.phone.modules.barcode.multi.MultiDecodeFactory;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45 scan and check, J46 winning numbers, J47 check by the last digits: against the stub server's periods. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceJobsTest {
    private StubServer server;
    private ArrayList<InvoicePrizeBean.InvoiceBean> periods;
    private InvoiceResBean resources;
    private int loadFailures;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start(0);
        System.setProperty("apilist.url", server.apiListUrl());
        ProviderRegistry.INSTANCE.getAppData().setApiList(new AppApiClient("test", ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData()).fetchApiList(server.apiListUrl()).blockingGet());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** What InvoiceFragment does first: the periods and the prize images from the server. */
    private InvoiceFramePresenterImpl loadPeriods() throws InterruptedException {
        InvoiceFramePresenterImpl presenter = new InvoiceFramePresenterImpl(new InvoiceView() {
            public void showPrizes(ArrayList<InvoicePrizeBean.InvoiceBean> results) { periods = results; }
            public void showInvoiceResult(InvoiceResBean res) { resources = res; }
            public void onLoadMore() { loadFailures++; }
            public void showEmpty() { }
            public void setRefreshing(boolean isRefreshing) { }
        }, ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData());
        presenter.reloadList();
        presenter.loadFirstPage();
        waitFor(() -> (periods != null || loadFailures > 0) && resources != null);
        return presenter;
    }

    private <F extends Fragment> F show(F fragment, Bundle args) {
        fragment.setArguments(args);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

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
        assertEquals(server.baseUrl() + "/img/news1.png", resources.getPrizeImg());

        Bundle args = new Bundle();
        args.putParcelable("net.lantetix.ETStarCN.DataBean", periods.get(0));
        InvoicePrizeFragment page = show(new InvoicePrizeFragment(), args);
        StringBuilder texts = new StringBuilder();
        collect(page.getView(), texts);
        assertTrue(texts.toString(), texts.indexOf("12345678") >= 0);
        assertTrue(texts.toString(), texts.indexOf("87654321") >= 0);
        assertTrue(texts.toString(), texts.indexOf("33334444") >= 0);
        assertTrue(texts.toString(), texts.indexOf("領獎期間:115年12月6日~116年3月5日") >= 0);
    }

    @Test
    public void aFailedCallLeadsToTheReloadPage() throws Exception {
        server.stop();
        loadPeriods();
        assertNull(periods);
        assertEquals(1, loadFailures);
        assertEquals("", resources.getPrizeImg());
        server = StubServer.start(0);
    }

    private static void collect(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }

    /** A camera frame (NV21) holding the invoice's two QR codes side by side, as the printed invoice has them. */
    private static SourceData frame(String left, String right) throws Exception {
        int size = 240, width = size * 2;
        byte[] nv21 = new byte[width * size * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        String[] codes = {left, right};
        for (int c = 0; c < 2; c++) {
            BitMatrix m = new QRCodeWriter().encode(codes[c], BarcodeFormat.QR_CODE, size, size);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) nv21[y * width + c * size + x] = (byte) (m.get(x, y) ? 0 : 255);
            }
        }
        SourceData source = new SourceData(nv21, width, size, ImageFormat.NV21, 0);
        source.setCropRect(new Rect(0, 0, width, size));
        return source;
    }

    /** The left QR code of an e-invoice: number, ROC date, random code, amounts, ids, signature, then items. */
    private static String invoiceQr(String number, String rocDate) {
        return number + rocDate + "1234" + "00000064" + "00000069" + "00000000" + "12345675"
                + "ABCDEFGHIJKLMNOPQRSTUVWX" + ":**********:1:1:1:tea:1:105";
    }

    /** Decodes the frame with the app's multi-decoder and hands the results to the scan view as its decode thread does. */
    private static void scan(InvoiceScanFragment fragment, SourceData frame) throws Exception {
        Result[] decoded = new MultiDecodeFactory().buildDecoder(new HashMap<>()).decode(frame.createSource());
        assertNotNull(decoded);
        ArrayList<BarcodeResult> results = new ArrayList<>();
        for (Result r : decoded) results.add(new BarcodeResult(r, frame));
        MultiBarcodeView view = fragment.getView().findViewById(R.id.zxing_barcode_surface);
        Field field = MultiBarcodeView.class.getDeclaredField("handler");
        field.setAccessible(true);
        Handler handler = (Handler) field.get(view);
        Message.obtain(handler, R.id.zxing_decode_succeeded, results).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedInvoicesAreCheckedAgainstTheirPeriod() throws Exception {
        loadPeriods();
        Bundle args = new Bundle();
        args.putParcelableArrayList("net.lantetix.ETStarCN.DataBean", periods);
        args.putInt("net.lantetix.ETStarCN.BarcodeType", 2);
        args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", resources);
        InvoiceScanFragment scanner = show(new InvoiceScanFragment(), args);
        String progress = scanner.getString(R.string.invoice_check_and_prize_numbers, 0, 0);
        assertEquals(progress, text(scanner, R.id.invoice_record));

        // A QR code that is no invoice changes nothing.
        scan(scanner, frame("https://example.com/not-an-invoice", "**:tea:1:105"));
        assertEquals(progress, text(scanner, R.id.invoice_record));

        // The special prize of Sep-Oct: the result dialog, then scanning goes on after it is closed.
        scan(scanner, frame(invoiceQr("AB87654321", "1150915"), "**:tea:1:105"));
        assertEquals("115年9-10月發票", text(scanner, R.id.invoice_term));
        assertEquals("87654321", text(scanner, R.id.invoice_number));
        assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 1, 1), text(scanner, R.id.invoice_record));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(((TextView) dialog.findViewById(R.id.simple_message)).getText()).contains("200萬元"));
        dialog.findViewById(R.id.simple_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // A losing invoice of Jul-Aug, then one of a period not drawn yet.
        scan(scanner, frame(invoiceQr("XY00000001", "1150702"), "**:tea:1:105"));
        assertEquals(scanner.getString(R.string.invoice_sorry_about_that), text(scanner, R.id.prize_result));
        assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 2, 1), text(scanner, R.id.invoice_record));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scan(scanner, frame(invoiceQr("XY00000002", "1151201"), "**:tea:1:105"));
        assertEquals(scanner.getString(R.string.invoice_dlg_not_announced),
                String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_message)).getText()));
        assertEquals(scanner.getString(R.string.invoice_check_and_prize_numbers, 3, 1), text(scanner, R.id.invoice_record));
    }

    @Test
    public void typedLastDigitsAreMatchedOnTheKeypad() throws Exception {
        loadPeriods();
        Bundle args = new Bundle();
        args.putParcelable("net.lantetix.ETStarCN.DataBean", periods.get(0));
        args.putParcelable("net.lantetix.ETStarCN.InvoiceResources", resources);
        CheckPrizeFragment page = show(new CheckPrizeFragment(), args);
        RecyclerView pad = page.getView().findViewById(R.id.input_pad);
        pad.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pad.layout(0, 0, 1080, 1200);
        // Keys 1..9 sit at positions 0..8; 444 ends a first-prize number, 123 none.
        for (int key : new int[] {4, 4, 4}) pad.findViewHolderForAdapterPosition(key - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("444", text(page, R.id.display_output));
        assertTrue(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.simple_message)).getText()).contains("33334444"));

        for (int key : new int[] {1, 2, 3}) pad.findViewHolderForAdapterPosition(key - 1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.getView().findViewById(R.id.sorry_message).getVisibility());
    }
}
