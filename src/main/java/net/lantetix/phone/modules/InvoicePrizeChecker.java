/*
 * Checks invoice numbers against a list of prize periods, each with a year, a month range, winning
 * numbers and prize amounts. checkPrize finds the period holding the query's year and month and
 * compares the number's trailing digits with that period's winning numbers; a query outside every
 * period gets NotAnnounced or Expired instead. Each distinct query is kept as a record, and the
 * checker counts how many records won, so one instance holds the tally for a session of checks.
 * The static helpers turn a level and an amount into display text from string resources.
 */
package net.lantetix.phone.modules;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;

public class InvoicePrizeChecker {

    /**
     * Prize periods; when null, checkPrize returns null and records nothing.
     */
    private ArrayList<InvoicePrizeBean.InvoiceBean> invoices;
    /**
     * Holds at most one record per number, year and month.
     */
    private ArrayList<PrizeRecord> records;
    /**
     * Counts records whose level is a real prize, so None, Expired, NotAnnounced and null results
     * are left out.
     */
    private int prizeCount;

    public InvoicePrizeChecker(ArrayList<InvoicePrizeBean.InvoiceBean> invoices) {
        this.invoices = invoices;
        this.records = new ArrayList<>();
    }

    /**
     * A repeat query is dropped before it is added or counted, so checking the same invoice twice
     * leaves both counts unchanged.
     */
    private void addRecord(PrizeRecord record) {
        if (containsQuery(record.query)) {
            return;
        }
        records.add(record);
        if (record.result != null && isUnresolved(record.result.level)) {
            return;
        }
        PrizeResult result = record.getResult();
        if (result != null && result.getLevel() != PrizeLevel.None) {
            prizeCount++;
        }
    }

    /**
     * True for results that mean the query fell outside every period rather than that the number
     * was compared.
     */
    private boolean isUnresolved(PrizeLevel level) {
        return (level == PrizeLevel.NotAnnounced || level == PrizeLevel.Expired);
    }

    private boolean containsQuery(InvoiceQuery query) {
        boolean result = false;
        for (PrizeRecord r : records) {
            InvoiceQuery q = r.getQuery();
            if (q.getNumber().equals(query.getNumber()) &&
                    q.getYear() == query.getYear() &&
                    q.getMonth() == query.getMonth()) {
                result = true;
                break;
            }
        }
        return result;
    }

    public int getRecordCount() {
        return records.size();
    }

    public int getPrizeCount() {
        return prizeCount;
    }

    /**
     * Returns the prize result for the query, NotAnnounced or Expired when no period holds its
     * date, or null when the list is empty; every non-null list also adds a record.
     */
    public PrizeResult checkPrize(InvoiceQuery query) {
        if (invoices == null) {
            return null;
        }

        PrizeResult prizeResult = null;

        boolean newerDate = false;
        boolean olderDate = false;
        for (InvoicePrizeBean.InvoiceBean invoiceBean : invoices) {
            int year = invoiceBean.getInvoYear();
            int firstMonth = invoiceBean.getInvoFirstMonth();
            int secondMonth = invoiceBean.getInvoSecondMonth();

            // Example with periods 2023 months 1-2 and 3-4: a query for 2023 month 5 sets
            // newerDate on both and no period matches; 2022 month 12 sets olderDate; 2023 month 3
            // sets newerDate on the first, then matches the second, which clears it.
            if (query.getYear() >= year) {
                if (query.getYear() > year) {
                    newerDate = true;
                } else {
                    if (query.getMonth() >= firstMonth) {
                        if (query.getMonth() <= secondMonth) {
                            prizeResult = buildPrizeResult(invoiceBean, query.getNumber());
                            // a matching period overrides earlier date flags
                            newerDate = false;
                            olderDate = false;
                            break;
                        } else {
                            newerDate = true;
                        }
                    } else {
                        olderDate = true;
                    }
                }
            } else {
                olderDate = true;
            }
        }

        // newerDate is checked first, so a query later than one period and earlier than another,
        // such as month 3 between months 1-2 and 5-6, comes out NotAnnounced.
        if (newerDate) {
            prizeResult = new PrizeResult();
            prizeResult.level = PrizeLevel.NotAnnounced;
        } else if (olderDate) {
            prizeResult = new PrizeResult();
            prizeResult.level = PrizeLevel.Expired;
        }

        PrizeRecord record = new PrizeRecord();
        record.query = query;
        record.result = prizeResult;
        addRecord(record);

        return prizeResult;
    }

    /**
     * Tries the super and special numbers first, each needing 8 matching trailing digits, then the
     * best first-prize match, and last the additional sixth numbers; with no match the level stays
     * None but the period fields are still filled.
     */
    private PrizeResult buildPrizeResult(InvoicePrizeBean.InvoiceBean invoiceBean, String invoiceNumber) {
        PrizeResult result = new PrizeResult();
        result.level = PrizeLevel.None;

        result.year = invoiceBean.getInvoYear();
        result.firstMonth = invoiceBean.getInvoFirstMonth();
        result.secondMonth = invoiceBean.getInvoSecondMonth();
        result.redeemStart = invoiceBean.getRedeemStart();
        result.redeemEnd = invoiceBean.getRedeemEnd();

        InvoicePrizeBean.PrizeInfoBean prizeInfoBean = invoiceBean.getPrize();
        for (String iterNumber : invoiceBean.getSuperPrizeNo()) {
            if (countMatchingDigits(iterNumber, invoiceNumber) == 8) {
                result.level = PrizeLevel.Super;
                result.prizeNo = iterNumber;
                result.amount = prizeInfoBean.getSuperPrize().getAmt();
                return result;
            }
        }

        for (String iterNumber : invoiceBean.getSpcPrizeNo()) {
            if (countMatchingDigits(iterNumber, invoiceNumber) == 8) {
                result.level = PrizeLevel.Special;
                result.prizeNo = iterNumber;
                result.amount = prizeInfoBean.getSpcPrize().getAmt();
                return result;
            }
        }

        // Starting at 2 means only a match of 3 or more trailing digits can replace it, and the
        // strict greater-than keeps the earliest number among ties.
        int matchingDigits = 2;
        String matchingNumber = null;
        List<String> firstPrizeNo = invoiceBean.getFirstPrizeNo();
        for (String iterNumber : firstPrizeNo) {
            int countDigits = countMatchingDigits(iterNumber, invoiceNumber);
            if (countDigits > matchingDigits) {
                matchingDigits = countDigits;
                matchingNumber = iterNumber;
            }
        }

        // Example: number "12345678" against first-prize "99945678" shares the trailing "45678", 5
        // digits, which gives Fourth.
        if (matchingDigits >= 3) {
            result.prizeNo = matchingNumber;
            if (matchingDigits == 3) {
                result.level = PrizeLevel.Sixth;
                result.amount = prizeInfoBean.getSixthPrize().getAmt();
            } else if (matchingDigits == 4) {
                result.level = PrizeLevel.Fifth;
                result.amount = prizeInfoBean.getFifthPrize().getAmt();
            } else if (matchingDigits == 5) {
                result.level = PrizeLevel.Fourth;
                result.amount = prizeInfoBean.getFourthPrize().getAmt();
            } else if (matchingDigits == 6) {
                result.level = PrizeLevel.Third;
                result.amount = prizeInfoBean.getThirdPrize().getAmt();
            } else if (matchingDigits == 7) {
                result.level = PrizeLevel.Second;
                result.amount = prizeInfoBean.getSecondPrize().getAmt();
            } else if (matchingDigits == 8) {
                result.level = PrizeLevel.First;
                result.amount = prizeInfoBean.getFirstPrize().getAmt();
            }
        } else {
            // Reached only when no first-prize number shares 3 trailing digits; an additional
            // number must then match exactly 3 and pays the sixth-prize amount.
            for (String iterNumber : invoiceBean.getSixPrizeNo()) {
                if (countMatchingDigits(iterNumber, invoiceNumber) == 3) {
                    result.level = PrizeLevel.AddSixth;
                    result.prizeNo = iterNumber;
                    result.amount = prizeInfoBean.getSixthPrize().getAmt();
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Counts equal characters walking back from both ends until one differs or either string runs
     * out; "12345678" and "345678" give 6, and a null gives 0.
     */
    private int countMatchingDigits(String srcStr, String dstStr) {
        int count = 0;
        if (srcStr == null || dstStr == null) {
            return count;
        }

        int srcLen = srcStr.length(), dstLen = dstStr.length();
        int srcIter = srcLen - 1, dstIter = dstLen - 1;

        while (srcIter >= 0 && dstIter >= 0 && srcStr.charAt(srcIter) == dstStr.charAt(dstIter)) {
            count++;
            srcIter--;
            dstIter--;
        }
        return count;
    }

    /**
     * Sixth and AddSixth share one name; None, Expired, NotAnnounced and null give an empty
     * string.
     */
    public static String getPrizeName(Context context, PrizeLevel level) {
        if (level == PrizeLevel.Super) {
            return context.getResources().getString(R.string.invoice_prize_super);
        } else if (level == PrizeLevel.Special) {
            return context.getResources().getString(R.string.invoice_prize_special);
        } else if (level == PrizeLevel.First) {
            return context.getResources().getString(R.string.invoice_prize_first);
        } else if (level == PrizeLevel.Second) {
            return context.getResources().getString(R.string.invoice_prize_second);
        } else if (level == PrizeLevel.Third) {
            return context.getResources().getString(R.string.invoice_prize_third);
        } else if (level == PrizeLevel.Fourth) {
            return context.getResources().getString(R.string.invoice_prize_fourth);
        } else if (level == PrizeLevel.Fifth) {
            return context.getResources().getString(R.string.invoice_prize_fifth);
        } else if (level == PrizeLevel.Sixth || level == PrizeLevel.AddSixth) {
            return context.getResources().getString(R.string.invoice_prize_sixth);
        }
        return "";
    }

    /**
     * Returns the input unchanged if it is not an integer. Otherwise ten-thousands and thousands
     * become a count with a unit word and the rest stays in digits: 12345 gives 1, ten-thousand
     * unit, 2, thousand unit, 345, currency; 20000 gives 20, ten-thousand unit, currency.
     */
    public static String formatAmount(Context context, String amount) {
        int intValue = 0;
        try {
            intValue = Integer.valueOf(amount);
        } catch (NumberFormatException e) {
            return amount;
        }

        StringBuilder builder = new StringBuilder();
        if (intValue >= 10000) {
            int num = intValue / 10000;
            intValue = intValue % 10000;
            builder.append(num);
            builder.append(context.getString(R.string.digits_ten_thousand));
        }
        if (intValue >= 1000) {
            int num = intValue / 1000;
            intValue = intValue % 1000;
            builder.append(num);
            builder.append(context.getString(R.string.digits_thousand));
        }
        // A zero remainder is left out, so round amounts end on their unit word before the
        // currency text.
        if (intValue != 0) {
            builder.append(intValue);
        }
        builder.append(context.getString(R.string.digits_currency));

        return builder.toString();
    }

    /**
     * The first nine values are prize levels; None means the number was checked in a period and
     * won nothing, and Expired and NotAnnounced mean no period held the query's date.
     */
    public enum PrizeLevel {
        Super,
        Special,
        First,
        Second,
        Third,
        Fourth,
        Fifth,
        Sixth,
        AddSixth,
        None,
        Expired,
        NotAnnounced
    }

    /**
     * One checked query with its result, which may be null when the period list was empty.
     */
    public static class PrizeRecord {
        private InvoiceQuery query;
        private PrizeResult result;

        public InvoiceQuery getQuery() {
            return query;
        }

        public PrizeResult getResult() {
            return result;
        }
    }

    public static class InvoiceQuery {
        private String number;
        private int year;
        private int month;

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }
    }

    /**
     * Year, months and redeem times come from the matched period; a result built only for Expired
     * or NotAnnounced carries just its level.
     */
    public static class PrizeResult {
        private PrizeLevel level;
        private String prizeNo;
        private String amount;
        private int year;
        private int firstMonth;
        private int secondMonth;
        private long redeemStart;
        private long redeemEnd;

        public int getYear() {
            return year;
        }

        public int getFirstMonth() {
            return firstMonth;
        }

        public int getSecondMonth() {
            return secondMonth;
        }

        public PrizeLevel getLevel() {
            return level;
        }

        public String getPrizeNo() {
            return prizeNo;
        }

        public String getAmount() {
            return amount;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public void setFirstMonth(int firstMonth) {
            this.firstMonth = firstMonth;
        }

        public void setSecondMonth(int secondMonth) {
            this.secondMonth = secondMonth;
        }

        public void setRedeemStart(long redeemStart) {
            this.redeemStart = redeemStart;
        }

        public void setRedeemEnd(long redeemEnd) {
            this.redeemEnd = redeemEnd;
        }

        public void setLevel(PrizeLevel level) {
            this.level = level;
        }

        public void setPrizeNo(String prizeNo) {
            this.prizeNo = prizeNo;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
