/*
 * Lets the user key in the last three digits of an invoice on a numeric pad and checks them
 * against the prize numbers a presenter supplies. onCreate reads the arguments, builds the pad
 * adapter and a CheckPrizePresenterImpl, and forwards lifecycle events to it. onCreateView lays
 * out the prize table from presenter.getPrizeNumbers(). Each key press appends a digit to
 * inputBuffer and sends the whole buffer to checkInvoice. The presenter answers through
 * updateCount (color matched digits), showResults (win dialog plus an analytics event) or
 * clearResults (a sorry panel that hides itself after one second). inputBuffer, numberViews and
 * handler are shared by these callbacks, and numberViews must be filled before updateCount or
 * clearInput run.
 */
package net.lantetix.phone.mvp.view.fragment;

import com.google.android.gms.analytics.HitBuilders;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.InvoicePrizeChecker;
import net.lantetix.phone.modules.InvoicePrizeChecker.PrizeLevel;
import net.lantetix.phone.modules.InvoicePrizeChecker.PrizeResult;
import net.lantetix.phone.modules.SoundPlayer;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.InvoicePrizeBean;
import net.lantetix.phone.mvp.data.bean.InvoiceResBean;
import net.lantetix.phone.mvp.presenter.ICheckPrizePresenter;
import net.lantetix.phone.mvp.presenter.impl.CheckPrizePresenterImpl;
import net.lantetix.phone.mvp.view.ResultsView;
import net.lantetix.phone.mvp.view.adapter.InvoicePadAdapter;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SpacingDecoration;

public class CheckPrizeFragment extends android.support.v4.app.Fragment implements ResultsView {
    private static final String TAG = "b";

    private ICheckPrizePresenter presenter;

    /**
     * Read from the arguments; its parity (position % 2) is passed to the InvoicePadAdapter
     * constructor and it has no other use here.
     */
    private int position;
    private InvoicePrizeBean.InvoiceBean invoiceBean;
    private InvoiceResBean invoiceResBean;

    /**
     * Holds the digits typed so far. clearInput replaces it with a new builder, and once it holds
     * three or more digits the next key press starts a new entry.
     */
    private StringBuilder inputBuffer = new StringBuilder();
    /**
     * Keyed by cell index n from buildPrizeTable, with numbers running down the columns. It also
     * holds padding cells with empty text, so size() is rows times columns, not the prize count.
     */
    private SparseArray<TextView> numberViews;
    private InvoicePadAdapter adapter;

    private View sorryMessage;
    private RecyclerView inputPad;
    private TextView displayOutput;
    private TableLayout prizeTable;

    /**
     * Created in onCreate, so it posts to that thread's looper. It is used only to delay
     * hideRunnable.
     */
    private Handler handler;

    // Fragment lifecycle callbacks (shrunk support library names).
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, invoiceBean and invoiceResBean stay null and position stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            invoiceBean = bundle.getParcelable("net.lantetix.ETStarCN.DataBean");
            position = bundle.getInt("position");
            invoiceResBean = bundle.getParcelable("net.lantetix.ETStarCN.InvoiceResources");
        }

        // The adapter and its listener are set up before any view exists, and setupInputPad
        // attaches the adapter to the RecyclerView later.
        adapter = new InvoicePadAdapter(position % 2);
        adapter.setClickListener(keyListener);

        handler = new Handler();

        presenter = new CheckPrizePresenterImpl(this);
        // The invoice reaches the presenter here, before onCreateView asks it for prize numbers.
        presenter.showInvoice(invoiceBean);
        presenter.setMediaPlayerSource(new SoundPlayer(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_prize, container, false);

        displayOutput = (TextView) view.findViewById(R.id.display_output);
        sorryMessage = view.findViewById(R.id.sorry_message);
        // Tapping the panel dismisses it early and resets the entry, just as the timed
        // hideRunnable does.
        sorryMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSorryVisible(false);
                clearInput();
            }
        });

        // buildPrizeTable must run before the pad can take input, because it fills the numberViews
        // that later callbacks read.
        buildPrizeTable(view);
        setupInputPad(view);
        loadNoPrizeImage(view);

        return view;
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

        // Drops a pending hide, so the delayed reset cannot touch views that belong to a destroyed
        // layout.
        handler.removeCallbacks(hideRunnable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    private void buildPrizeTable(View view) {
        Context context = getContext();

        prizeTable = (TableLayout) view.findViewById(R.id.prize_last_3digits);

        ArrayList<PrizeResult> prizeNumbers = presenter.getPrizeNumbers();

        int prizeCount = prizeNumbers.size();
        // The column count is prizeCount divided by 2 and rounded up, capped at 7. For example, 9
        // prizes give 5 columns and the middle text size, and 20 prizes would give 10, capped to
        // 7.
        int column = prizeCount % 2 != 0 ? prizeCount / 2 + 1 : prizeCount / 2;
        if (column > 7) {
            column = 7;
        }

        int textSizeId;
        if (column <= 3) {
            textSizeId = R.dimen.invoice_3digits_number_text_large;
        } else if (column <= 5) {
            textSizeId = R.dimen.invoice_3digits_number_text_middle;
        } else {
            textSizeId = R.dimen.invoice_3digits_number_text_small;
        }

        // The row count is prizeCount divided by column, rounded up. With 9 prizes and 5 columns
        // that gives 2 rows, or 10 cells, so one cell stays empty.
        int row = prizeCount / column;
        if (prizeCount % column != 0) {
            row += 1;
        }

        numberViews = new SparseArray<>(prizeCount);
        for (int r = 0; r < row; r++) {
            TableRow tableRow = new TableRow(context);

            TableRow.LayoutParams lastParams = null;
            for (int c = 0; c < column; c++) {
                // Cells fill down each column first. With 2 rows, row 0 shows indices 0, 2, 4, 6,
                // 8 and row 1 shows 1, 3, 5, 7, 9, where index 9 is past the list and stays blank.
                int n = r + c * row;

                TextView textView = new TextView(context);
                textView.setIncludeFontPadding(false);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    context.getResources().getDimension(textSizeId));
                textView.setTextColor(android.support.v4.content.ContextCompat.getColor(context, R.color.invoice_pad_prize_number));
                textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                int padding = context.getResources().getDimensionPixelSize(R.dimen.invoice_table_item_padding);
                textView.setPadding(padding, 0, padding, 0);

                // Zero width with weight 1 gives every column an equal share of the row width.
                TableRow.LayoutParams params = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                tableRow.addView(textView, params);

                String number;
                if (n < prizeCount) {
                    PrizeResult prizeResult = prizeNumbers.get(n);
                    String numberWithZero = prizeResult.getPrizeNo();
                    // Keeps only the last three characters of the prize number. Each prize number
                    // must have at least three characters, or substring throws.
                    number = numberWithZero.substring(numberWithZero.length() - 3, numberWithZero.length());
                } else {
                    number = "";
                    // A blank cell sets span 2 on the preceding cell's params in the same row. The
                    // blank TextView itself is still added and stored.
                    if (lastParams != null) {
                        lastParams.span = 2;
                    }
                }
                textView.setText(number);

                // Blank cells are stored too, so clearInput's loop from 0 to size() covers every
                // cell index.
                numberViews.put(n, textView);
                lastParams = params;
            }

            prizeTable.addView(tableRow);
        }
    }

    private void setupInputPad(View view) {
        final Context context = getContext();

        inputPad = (RecyclerView) view.findViewById(R.id.input_pad);

        // The pad is a 3-column grid, and the key whose digit is 0 spans two columns.
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getDigit(position) == 0) {
                    return 2;
                }
                return 1;
            }
        });
        inputPad.setLayoutManager(layoutManager);

        SpacingDecoration decoration = new SpacingDecoration();
        int divider = getResources().getDimensionPixelSize(R.dimen.invoice_pad_item_divider);
        decoration.setItemMargins((float) divider);
        decoration.setBottomSpacing(getResources().getDimensionPixelSize(R.dimen.invoice_pad_item_divider));
        inputPad.addItemDecoration(decoration);

        inputPad.setAdapter(adapter);
    }

    private void loadNoPrizeImage(View view) {
        ImageView sorryImg = (ImageView) view.findViewById(R.id.sorry_image);

        int prizeRadius =
            getActivity().getResources().getDimensionPixelSize(R.dimen.invoice_radius_check_price_image);
        com.bumptech.glide.load.resource.bitmap.RoundedCorners transformation = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(prizeRadius);
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(transformation);

        // Falls back to the bundled bg_invoice_lost drawable when there is no resource bean or its
        // URL is empty. When a URL is given, the same drawable serves as the error image. Rounded
        // corners apply in both cases.
        if (invoiceResBean == null || TextUtils.isEmpty(invoiceResBean.getNoPrizeImg())) {
            ImageLoader.Companion.forFragment(this).load(R.drawable.bg_invoice_lost).apply(options).into(sorryImg);
        } else {
            ImageLoader.Companion.forFragment(this)
                .load(invoiceResBean.getNoPrizeImg())
                .apply(options.error(R.drawable.bg_invoice_lost))
                .into(sorryImg);
        }
    }

    /**
     * Posted by setSorryVisible(true). It hides the panel and resets the entry once the delay
     * expires.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            setSorryVisible(false);
            clearInput();
        }
    };

    private void setSorryVisible(boolean visible) {
        // Any pending hide is canceled first, so showing the panel again restarts the 1000 ms
        // timer and hiding it leaves no stale callback behind.
        handler.removeCallbacks(hideRunnable);

        int flag = View.GONE;
        if (visible) {
            flag = View.VISIBLE;
            handler.postDelayed(hideRunnable, 1000);
        }
        // Visibility changes only when it differs from the current state.
        if (sorryMessage.getVisibility() != flag) {
            sorryMessage.setVisibility(flag);
        }
    }

    private DataAdapter.OnItemClickListener keyListener = new DataAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A completed entry is discarded on the next press. For example, after "123", pressing
            // 4 clears everything and the buffer becomes "4".
            if (!TextUtils.isEmpty(inputBuffer) && inputBuffer.length() >= 3) {
                setSorryVisible(false);
                clearInput();
            }

            int d = adapter.getDigit(position);
            // A digit of -1 from the adapter only clears the entry; nothing is appended and the
            // presenter is not called.
            if (d == -1) {
                clearInput();
            } else {
                inputBuffer.append(d);
                displayOutput.setText(inputBuffer);
                // The presenter sees every prefix, one, two and then three digits, so partial
                // matches can be highlighted as the user types.
                presenter.checkInvoice(inputBuffer.toString());
            }
        }
    };

    @Override
    public void updateCount(int index, int count) {
        // Taking toString() of the current text drops any earlier span, so each call replaces the
        // previous highlight instead of adding to it.
        CharSequence content = highlightSuffix(numberViews.get(index).getText().toString(), count);
        numberViews.get(index).setText(content);
    }

    @Override
    public void showResults(String number, ArrayList<PrizeResult> prizeResults) {
        final SparseArray<PrizeResult> winPrizes = new SparseArray<>(4);
        // prizeResults must not be empty. topLevel starts at the first result and ends at the
        // highest ordinal, which is used only in the analytics label.
        PrizeLevel topLevel = prizeResults.get(0).getLevel();
        for (PrizeResult result : prizeResults) {
            PrizeLevel level = result.getLevel();
            // AddSixth is filed under Sixth. A First result is filed under both First and Sixth,
            // so the sixth-prize line also appears whenever a first prize matches. Levels outside
            // these branches add no message but still count toward topLevel.
            if (level == PrizeLevel.AddSixth) {
                winPrizes.put(PrizeLevel.Sixth.ordinal(), result);
            } else if (level == PrizeLevel.First) {
                winPrizes.put(PrizeLevel.First.ordinal(), result);
                winPrizes.put(PrizeLevel.Sixth.ordinal(), result);
            } else if (level == PrizeLevel.Super) {
                winPrizes.put(PrizeLevel.Super.ordinal(), result);
            } else if (level == PrizeLevel.Special) {
                winPrizes.put(PrizeLevel.Special.ordinal(), result);
            }

            if (level.ordinal() > topLevel.ordinal()) {
                topLevel = level;
            }
        }

        final Context context = getContext();
        SpannableStringBuilder message = new SpannableStringBuilder();

        // Message parts are appended in the fixed order Sixth, Super, Special, First, whatever
        // order the results arrived in.
        if (winPrizes.get(PrizeLevel.Sixth.ordinal()) != null) {
            CharSequence content = Html.fromHtml(
                context.getResources().getString(R.string.invoice_dlg_last_3digits_sixth_prize));
            message.append(content);
        }

        if (winPrizes.get(PrizeLevel.Super.ordinal()) != null) {
            PrizeResult thredResult = winPrizes.get(PrizeLevel.Super.ordinal());
            String prizeName = InvoicePrizeChecker.getPrizeName(context, InvoicePrizeChecker.PrizeLevel.Super);
            String prizeAmount = InvoicePrizeChecker.formatAmount(context, thredResult.getAmount());
            // prizeName fills two placeholders of the format string, followed by the formatted
            // amount and the full prize number.
            String resultString = context.getResources()
                .getString(R.string.invoice_dlg_last_3digits_super_prize, prizeName, prizeName, prizeAmount,
                    thredResult.getPrizeNo());
            CharSequence content = Html.fromHtml(resultString);
            message.append(content);
        }

        if (winPrizes.get(PrizeLevel.Special.ordinal()) != null) {
            PrizeResult thredResult = winPrizes.get(PrizeLevel.Special.ordinal());
            String prizeName = InvoicePrizeChecker.getPrizeName(context, InvoicePrizeChecker.PrizeLevel.Special);
            String prizeAmount = InvoicePrizeChecker.formatAmount(context, thredResult.getAmount());
            String resultString = context.getResources()
                .getString(R.string.invoice_dlg_last_3digits_special_prize, prizeName, prizeName, prizeAmount,
                    thredResult.getPrizeNo());
            CharSequence content = Html.fromHtml(resultString);
            message.append(content);
        }

        if (winPrizes.get(PrizeLevel.First.ordinal()) != null) {
            PrizeResult thredResult = winPrizes.get(PrizeLevel.First.ordinal());
            String prizeAmount = InvoicePrizeChecker.formatAmount(context, thredResult.getAmount());
            String resultString = context.getResources()
                .getString(R.string.invoice_dlg_last_3digits_first_prize, prizeAmount,
                    thredResult.getPrizeNo());
            CharSequence content = Html.fromHtml(resultString);
            message.append(content);
        }

        UserDialogs.ImageTextDialog dialog = new UserDialogs.ImageTextDialog();
        // With no resource bean the dialog gets a null image URL.
        String imageUrl = invoiceResBean != null ? invoiceResBean.getPrizeImg() : null;
        dialog.setImageUrl(imageUrl);
        dialog.setMessage(message);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearInput();
            }
        });
        dialog.create(context).show();

        // invoiceBean must be non-null here, because its year and two months make up the term
        // text.
        String invoiceTerm =
            String.format(getContext().getResources().getString(R.string.invoice_prize_term_format), invoiceBean.getInvoYear(),
                invoiceBean.getInvoFirstMonth(), invoiceBean.getInvoSecondMonth());

        // The label has the form match text, then the term, then the top level's name, joined by
        // slashes.
        String actionLabel = String.format("%s/%s/%s",
            context.getResources().getString(R.string.invoice_prize_match), invoiceTerm,
            InvoicePrizeChecker.getPrizeName(context, topLevel));

        Analytics2.logParams(new HitBuilders.EventBuilder()
            .setCategory("android")
            .setAction(context.getResources().getString(R.string.ga_invoice_winning))
            .setLabel(actionLabel)
            .build());
    }

    @Override
    public void clearResults() {
        setSorryVisible(true);
    }

    /**
     * Colors length characters starting three from the end of input. For "123" with length 2, the
     * span covers indices 0 to 2, so "12" is colored. When length is above 0, input needs at least
     * three characters and length must not exceed 3, or setSpan gets an invalid range.
     */
    private CharSequence highlightSuffix(String input, int length) {
        CharSequence content = input;
        int start = input.length();
        if (length > 0) {
            SpannableString ss = new SpannableString(input);

            int color = android.support.v4.content.ContextCompat.getColor(getContext(), R.color.invoice_warning);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            ss.setSpan(foregroundColorSpan, start - 3, start - 3 + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            content = ss;
        }

        return content;
    }

    private void clearInput() {
        // A new builder is used rather than clearing the old one, and the key listener reads the
        // field fresh on every press.
        inputBuffer = new StringBuilder();
        displayOutput.setText(null);

        int count = this.numberViews.size();
        // Every cell, blank padding cells included, goes back to plain text through updateCount
        // with a count of 0.
        for (int n = 0; n < count; n++) {
            updateCount(n, 0);
        }
    }
}
