/*
 * Rule tests for InvoicePrizeChecker, with no screen or server involved. period builds a response
 * object the way the server would send it and turns it into a bean through InvoicePrizeMapper, the
 * same path real replies take. It then attaches eight prize amounts. checker combines a Sep-Oct
 * period that has added sixth-prize number 789 and a Jul-Aug period that has none. The tests check
 * what the checker derives from a number plus its ROC year and month: the level and matched
 * number, the period or the reason there is none, the record and prize counts, and the Chinese
 * text of amounts and names.
 */
package net.lantetix.phone.invoice;

import android.content.Context;

import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.InvoicePrizeChecker.InvoiceQuery;
import net.lantetix.phone.modules.InvoicePrizeChecker.PrizeLevel;
import net.lantetix.phone.modules.InvoicePrizeChecker.PrizeResult;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean.PrizeItemBean;
import net.lantetix.phone.mvp.data.responsevo.GetInvoiceInfoRespVo;
import net.lantetix.phone.mvp.data.responsevo.InvoicePrizeMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The rules the invoice lottery rests on: which period a scanned invoice falls in, its prize level, the record counts. */
@RunWith(RobolectricTestRunner.class)
public class InvoicePrizeRulesTest {

    /** A period as the server sends it (invoYm = ROC year + the period's second month). */
    private static InvoicePrizeBean.InvoiceBean period(String invoYm, List<String> sixth) {
        GetInvoiceInfoRespVo.InvoiceRespVo vo = new GetInvoiceInfoRespVo.InvoiceRespVo();
        vo.setInvoYm(invoYm);
        vo.setCode("200");
        vo.setSuperPrizeNo(Collections.singletonList("12345678"));
        vo.setSpcPrizeNo(Collections.singletonList("87654321"));
        // Both first-prize numbers end in 4444 and 2222, which the tests below match on their
        // trailing digits.
        vo.setFirstPrizeNo(Arrays.asList("11112222", "33334444"));
        vo.setSixthPrizeNo(sixth);
        InvoicePrizeBean.InvoiceBean bean = InvoicePrizeMapper.toInvoice(vo);
        // The amounts follow the order of the PrizeInfoBean constructor. The Second level reports
        // "40000", which is items[3], so index 0 is the super prize, 1 the special, 2 the first,
        // and 3 onward the second to sixth and the added sixth.
        String[] amounts = {"10000000", "2000000", "200000", "40000", "10000", "4000", "1000", "200"};
        PrizeItemBean[] items = new PrizeItemBean[8];
        for (int i = 0; i < 8; i++) items[i] = new PrizeItemBean(amounts[i], "");
        bean.setPrize(new InvoicePrizeBean.PrizeInfoBean(items[0], items[1], items[2], items[3], items[4], items[5], items[6], items[7]));
        return bean;
    }

    /**
     * The year is the ROC year and the month is the invoice's own month, either month of a period.
     */
    private static InvoiceQuery query(String number, int year, int month) {
        InvoiceQuery q = new InvoiceQuery();
        q.setNumber(number);
        q.setYear(year);
        q.setMonth(month);
        return q;
    }

    /**
     * Sep-Oct is listed before Jul-Aug.
     */
    private static InvoicePrizeChecker checker() {
        return new InvoicePrizeChecker(new ArrayList<>(Arrays.asList(
                period("11510", Collections.singletonList("789")), period("11508", Collections.<String>emptyList()))));
    }

    @Test
    public void levelFollowsTheTrailingDigitsMatched() {
        InvoicePrizeChecker checker = checker();
        // Full eight-digit matches give the top three levels, and either month of a period finds
        // it: month 9 and month 10 both fall in Sep-Oct.
        assertEquals(PrizeLevel.Super, checker.checkPrize(query("AB12345678", 115, 9)).getLevel());
        assertEquals(PrizeLevel.Special, checker.checkPrize(query("AB87654321", 115, 10)).getLevel());
        assertEquals(PrizeLevel.First, checker.checkPrize(query("CD11112222", 115, 9)).getLevel());
        // CD91112222 shares its last seven digits, 1112222, with the first-prize number 11112222.
        // That gives Second, paid as items[3], and getPrizeNo names the first-prize number that
        // was matched.
        PrizeResult second = checker.checkPrize(query("CD91112222", 115, 9));
        assertEquals(PrizeLevel.Second, second.getLevel());
        assertEquals("40000", second.getAmount());
        assertEquals("11112222", second.getPrizeNo());
        // EF99995444 shares only its last three digits, 444, with 33334444. That is the lowest
        // level that the first-prize numbers give.
        PrizeResult sixth = checker.checkPrize(query("EF99995444", 115, 10));
        assertEquals(PrizeLevel.Sixth, sixth.getLevel());
        assertEquals("33334444", sixth.getPrizeNo());
        // The added sixth-prize numbers are the period's own: 789 wins in Sep-Oct, not in Jul-Aug.
        assertEquals(PrizeLevel.AddSixth, checker.checkPrize(query("GH00000789", 115, 10)).getLevel());
        assertEquals(PrizeLevel.None, checker.checkPrize(query("GH00000789", 115, 8)).getLevel());
        // GH00000022 ends in 022, which matches the last three digits of no first-prize number and
        // is no added number, so it wins nothing.
        assertEquals(PrizeLevel.None, checker.checkPrize(query("GH00000022", 115, 9)).getLevel());
    }

    @Test
    public void invoiceOutsideTheAnnouncedPeriodsIsNotAnnouncedOrExpired() {
        InvoicePrizeChecker checker = checker();
        // Jul-Aug is the older period: month 7 falls in it, month 6 is before both.
        assertEquals(7, checker.checkPrize(query("AB12345678", 115, 7)).getFirstMonth());
        // Months before the oldest period given, including an earlier ROC year, count as Expired.
        // Months after the newest count as NotAnnounced, including the next year.
        assertEquals(PrizeLevel.Expired, checker.checkPrize(query("AB12345678", 115, 6)).getLevel());
        assertEquals(PrizeLevel.Expired, checker.checkPrize(query("AB12345678", 114, 12)).getLevel());
        assertEquals(PrizeLevel.NotAnnounced, checker.checkPrize(query("AB12345678", 115, 11)).getLevel());
        assertEquals(PrizeLevel.NotAnnounced, checker.checkPrize(query("AB12345678", 116, 1)).getLevel());
        // With no period list at all, the checker returns no result rather than a level.
        assertNull(new InvoicePrizeChecker(null).checkPrize(query("AB12345678", 115, 9)));
    }

    @Test
    public void recordsCountEachInvoiceOnceAndOnlyWinsAsPrizes() {
        InvoicePrizeChecker checker = checker();
        // Records are keyed by number plus month. Six checks make five records because the
        // repeated AB12345678 in month 9 is not counted again, while month 10 counts as another
        // invoice. Both AB checks win the super prize, hence two prizes. The no-prize,
        // not-announced and expired checks add records but no prizes.
        checker.checkPrize(query("AB12345678", 115, 9));   // super
        checker.checkPrize(query("AB12345678", 115, 9));   // the same invoice again
        checker.checkPrize(query("AB12345678", 115, 10));  // same number, other month: another invoice
        checker.checkPrize(query("XY00000001", 115, 9));   // no prize
        checker.checkPrize(query("XY12345678", 115, 11));  // not announced
        checker.checkPrize(query("XY12345678", 115, 1));   // expired
        assertEquals(5, checker.getRecordCount());
        assertEquals(2, checker.getPrizeCount());
    }

    @Test
    public void amountsAndNamesAreWrittenInChinese() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("1000萬元", InvoicePrizeChecker.formatAmount(context, "10000000"));
        // 12500 is written as 1萬, then 2千, then 500元. In 10500 the empty thousands place is left
        // out.
        assertEquals("1萬2千500元", InvoicePrizeChecker.formatAmount(context, "12500"));
        assertEquals("1萬500元", InvoicePrizeChecker.formatAmount(context, "10500"));
        assertEquals("200元", InvoicePrizeChecker.formatAmount(context, "200"));
        // A string that is not a number comes back unchanged.
        assertEquals("n/a", InvoicePrizeChecker.formatAmount(context, "n/a"));
        // The added sixth prize shows the same name as the sixth prize. Expired, below, has no
        // prize name.
        assertEquals(InvoicePrizeChecker.getPrizeName(context, PrizeLevel.Sixth),
                InvoicePrizeChecker.getPrizeName(context, PrizeLevel.AddSixth));
        assertEquals("", InvoicePrizeChecker.getPrizeName(context, PrizeLevel.Expired));
    }
}
