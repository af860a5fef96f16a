/*
 * Shows one invoice prize term as a line with the redeem period and a bordered table of prize
 * rows. onCreate reads the invoice and the page position from the arguments and picks a stripe
 * color from the position's parity. onCreateView fills the term line and then calls
 * fillPrizeTable, which builds each row as a PrizeRow and adds it through addPrizeRow;
 * formatNumbers turns lists of winning numbers into row text. onCreate has to run first because
 * invoice, title and rowColor are set there.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.util.ViewUtils;

public class InvoicePrizeFragment extends Fragment {

    // fragment args
    private InvoicePrizeBean.InvoiceBean invoice;
    /**
     * Index of this page in the pager; it is used only to pick the stripe color.
     */
    private int position;

    // views
    private TextView redeemTermView;

    // misc
    private String title;
    /**
     * A color resource id, not a resolved color. It is resolved with ContextCompat.getColor for
     * the table border and with getDrawable for the divider background.
     */
    private int rowColor;

    /**
     * Holds the finished text for one table row. numbers is a CharSequence so it can carry the
     * spans from formatNumbers or a plain message string.
     */
    private class PrizeRow {
        String title;
        String amount;
        CharSequence numbers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // This key matches the one PrizeTermPagerAdapter.getItem writes, along with
            // "position".
            invoice = arguments.getParcelable("net.lantetix.ETStarCN.DataBean");
            position = arguments.getInt("position");
        }

        Activity activity = getActivity();
        Resources res = activity.getResources();

        // Even positions get color1 and odd positions get color2. For example, position 3 gives 3
        // % 2 = 1, so color2, which means neighboring pages alternate.
        rowColor = (position % 2 == 0) ? R.color.invoice_table_color1 : R.color.invoice_table_color2;
        // The string is passed as the second argument to DateTimeHelper.formatRocDate for both
        // redeem dates.
        title = res.getString(R.string.invoice_redeem_term_format);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prize_numbers, container, false);

        redeemTermView = view.findViewById(R.id.redeem_term);
        Activity activity = getActivity();
        // Produces "label:start~end", with both dates formatted by the same string from onCreate.
        String text = String.format("%s:%s~%s",
                activity.getResources().getString(R.string.invoice_redeem_term),
                DateTimeHelper.formatRocDate(invoice.getRedeemStart(), title),
                DateTimeHelper.formatRocDate(invoice.getRedeemEnd(), title));
        redeemTermView.setText(text);

        fillPrizeTable(inflater, view);
        return view;
    }

    private void fillPrizeTable(LayoutInflater inflater, final View rootView) {
        final Activity activity = getActivity();

        // setup background
        final TableLayout table = rootView.findViewById(R.id.invoice_prize_table);
        // The table gets a white rectangle with a border as thick as list_item_spacing, drawn in
        // the page's stripe color. addPrizeRow uses the same dimension for the divider height, so
        // borders and dividers match.
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.WHITE);
        background.setStroke(activity.getResources().getDimensionPixelSize(R.dimen.list_item_spacing),
                ContextCompat.getColor(activity, rowColor));
        table.setBackground(background);

        final InvoicePrizeBean.PrizeInfoBean prizes = invoice.getPrize();
        PrizeRow row;

        // super prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_super2);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getSuperPrize().getAmt());
        // Super and special prize numbers are listed without highlighting.
        row.numbers = formatNumbers(invoice.getSuperPrizeNo(), false);
        addPrizeRow(inflater, table, row, true);

        // special prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_special);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getSpcPrize().getAmt());
        row.numbers = formatNumbers(invoice.getSpcPrizeNo(), false);
        addPrizeRow(inflater, table, row, true);

        // first prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_first);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getFirstPrize().getAmt());
        // First prize and additional sixth prize numbers get their last three digits colored, and
        // these rows also get a divider.
        row.numbers = formatNumbers(invoice.getFirstPrizeNo(), true);
        addPrizeRow(inflater, table, row, true);

        // additional sixth prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_add_sixth);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getSixthPrize().getAmt());
        row.numbers = formatNumbers(invoice.getSixPrizeNo(), true);
        addPrizeRow(inflater, table, row, true);

        // second prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_second);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getSecondPrize().getAmt());
        // From the second prize down, the row shows the prize's message text instead of a number
        // list. These rows have no divider.
        row.numbers = prizes.getSecondPrize().getMsg();
        addPrizeRow(inflater, table, row, false);

        // third prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_third);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getThirdPrize().getAmt());
        row.numbers = prizes.getThirdPrize().getMsg();
        addPrizeRow(inflater, table, row, false);

        // fourth prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_fourth);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getFourthPrize().getAmt());
        row.numbers = prizes.getFourthPrize().getMsg();
        addPrizeRow(inflater, table, row, false);

        // fifth prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_fifth);
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getFifthPrize().getAmt());
        row.numbers = prizes.getFifthPrize().getMsg();
        addPrizeRow(inflater, table, row, false);

        // sixth prize
        row = new PrizeRow();
        row.title = activity.getResources().getString(R.string.invoice_prize_sixth);
        // This row takes its amount from the same getSixthPrize() source as the additional sixth
        // prize row.
        row.amount = InvoicePrizeChecker.formatAmount(activity, prizes.getSixthPrize().getAmt());
        row.numbers = prizes.getSixthPrize().getMsg();
        addPrizeRow(inflater, table, row, false);
    }

    /**
     * Inflates one of two row layouts, fills its three text views from row, and appends it to
     * table. When addDivider is true, it also appends a divider strip in the page's stripe color
     * directly below the row.
     */
    private void addPrizeRow(LayoutInflater inflater, TableLayout table, final PrizeRow row, boolean addDivider) {
        // setup context
        final Context context = ViewUtils.getContext(table);

        // inflate row item
        final TableRow tableRow;

        if (addDivider) {
            // The divider flag also chooses the row layout: table_row_item_1 for rows with a
            // divider and table_row_item_2 for the rest.
            tableRow = (TableRow) inflater.inflate(R.layout.table_row_item_1, table, false);
        } else {
            tableRow = (TableRow) inflater.inflate(R.layout.table_row_item_2, table, false);
        }

        final TextView title = tableRow.findViewById(R.id.invoice_prize_name);
        final TextView prizeAmout = tableRow.findViewById(R.id.invoice_prize_amount);
        final TextView description = tableRow.findViewById(R.id.invoice_prize_description);

        title.setText(row.title);
        prizeAmout.setText(row.amount);
        description.setText(row.numbers);

        // The row is added before the divider, so the divider sits beneath the row it belongs to.
        table.addView(tableRow);

        if (addDivider) {
            View divider = new View(context);

            // The height comes from the fragment's resources, while the view itself is built with
            // the table's context.
            int dividerHeight = getContext().getResources().getDimensionPixelSize(R.dimen.list_item_spacing);
            divider.setLayoutParams(new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));

            // The color resource id is loaded as a drawable so that it fills the whole strip.
            divider.setBackground(ContextCompat.getDrawable(context, rowColor));
            table.addView(divider);
        }
    }

    // one number per line; when highlighted, the last three digits are colored
    private CharSequence formatNumbers(List<String> numbers, boolean shortHighlight) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // An empty list gives an empty builder, so the row shows no text.
        int size = numbers.size();
        int highlightColor = ContextCompat.getColor(getContext(), R.color.invoice_warning);

        if (shortHighlight) {
            for (int i = 0; i < size; i++) {
                // A newline goes only between entries, so there is no trailing line break. For
                // example, ["11","22"] becomes "11\n22".
                if (i != 0) {
                    builder.append("\n");
                }
                String context = numbers.get(i);
                SpannableString fieldSpan = new SpannableString(context);
                // The span covers the last three characters, so each number needs at least three
                // characters. For example, "12345678" has length 8, so the span runs from 5 to 8
                // and colors "678".
                fieldSpan.setSpan(new ForegroundColorSpan(highlightColor),
                        context.length() - 3, context.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append(fieldSpan);
            }
        } else {
            for (int i = 0; i < size; i++) {
                if (i != 0) {
                    builder.append("\n");
                }
                builder.append(numbers.get(i));
            }
        }
        return builder;
    }
}
