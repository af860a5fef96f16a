/*
 * Shows a DatePicker inside an AlertDialog and reports the chosen date to a
 * DatePickerDialog.OnDateSetListener when the confirm button is pressed, while cancel only closes
 * the dialog. The constructor stores the listener, inflates the picker and then seeds it with the
 * starting date, and onClick reads the picker's current values at the moment of the press.
 */
package net.lantetix.phone.widget;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import net.lantetix.ETStarCN.R;

public class DatePickerAlertDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private DatePicker picker;
    private DatePickerDialog.OnDateSetListener dateSetListener = null;

    public DatePickerAlertDialog(Context context, int theme, DatePickerDialog.OnDateSetListener listener, int year, int month, int day) {
        super(context, theme);
        setDateSetListener(listener);
        initView(context);
        // Must follow initView, which assigns picker; no change listener is set, so only the
        // confirm press reports a date.
        picker.init(year, month, day, null);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.dlg_date_picker, null);
        setView(view);
        picker = (DatePicker) view.findViewById(R.id.picker);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.dlg_btn_confirm), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.dlg_btn_cancel), (DialogInterface.OnClickListener) null);
    }

    public DatePicker getPicker() {
        return picker;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        dateSetListener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dateSetListener != null) {
            dateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }
}
