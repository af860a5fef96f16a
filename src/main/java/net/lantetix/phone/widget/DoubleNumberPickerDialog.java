/*
 * Shows one or two NumberPickers in an AlertDialog and reports their values to an optional
 * listener. Each picker is set up from a PickerRange, or hidden when its range is null. Value
 * changes and scroll-state changes are forwarded as they happen, and pressing confirm reports both
 * final values. The shared scrollState field lets the value listener know whether a scroll is in
 * progress. Every callback always reads both pickers' current values rather than the changed
 * values alone.
 */
package net.lantetix.phone.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import java.util.Collection;

import net.lantetix.ETStarCN.R;

public class DoubleNumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * onValuesChanged fires on confirm; the other two fire during interaction with the picker
     * whose index (0 or 1) is given.
     */
    public interface PickerChangeListener {
        void onValuesChanged(int picker1Value, int picker2Value);
        void onValueChanged(int pickerIndex, int picker1Value, int picker2Value);
        void onScrollStateChanged(int pickerIndex, int picker1Value, int picker2Value, int scrollState);
    }

    /**
     * Gives every callback an empty body, so a subclass can override only the callbacks it needs.
     */
    public static class NoOpPickerListener implements PickerChangeListener {

        @Override
        public void onValuesChanged(int picker1Value, int picker2Value) {
            // no ops
        }

        @Override
        public void onValueChanged(int pickerIndex, int picker1Value, int picker2Value) {
            // no ops
        }

        @Override
        public void onScrollStateChanged(int pickerIndex, int picker1Value, int picker2Value, int scrollState) {
            // no ops
        }
    }

    /**
     * When passed to the dialog, displayValues must be non-null, since setupPicker calls size() on
     * it, and should hold one label per value from min to max.
     */
    public static class PickerRange {
        public int min;
        public int max;
        public int value;
        public Collection<String> displayValues;

        public PickerRange(int min, int max, int value, Collection<String> displayValues) {
            this.min = min;
            this.max = max;
            this.value = value;
            this.displayValues = displayValues;
        }
    }

    private class PickerValueListener implements NumberPicker.OnValueChangeListener {
        private int pickerIndex;

        public PickerValueListener(int pickerIndex) {
            this.pickerIndex = pickerIndex;
        }

        @Override
        public void onValueChange(NumberPicker numberPicker, int i1, int i2) {
            if (listener != null) {
                int picker1Value = getPickerValue(0);
                int picker2Value = getPickerValue(1);

                // While no scroll is active, as with a change made by tapping, the listener also
                // gets an idle scroll-state call first, so it sees a settle event even without a
                // fling.
                if (scrollState == NumberPicker.OnScrollListener.SCROLL_STATE_IDLE) {
                    listener.onScrollStateChanged(pickerIndex, picker1Value, picker2Value, scrollState);
                }
                listener.onValueChanged(pickerIndex, picker1Value, picker2Value);
            }
        }
    }

    private class PickerScrollListener implements NumberPicker.OnScrollListener {
        private int pickerIndex;

        public PickerScrollListener(int pickerIndex) {
            this.pickerIndex = pickerIndex;
        }

        @Override
        public void onScrollStateChange(NumberPicker numberPicker, int newState) {
            // Stored before the listener is notified, so value changes that arrive afterwards see
            // the current state.
            scrollState = newState;

            if (listener != null) {
                listener.onScrollStateChanged(pickerIndex, getPickerValue(0), getPickerValue(1), newState);
            }
        }
    }

    private NumberPicker[] pickers;
    private PickerChangeListener listener;

    /**
     * Starts idle, so changes made before any scroll are treated as settled.
     */
    private int scrollState = NumberPicker.OnScrollListener.SCROLL_STATE_IDLE;

    public DoubleNumberPickerDialog(Context context, final PickerRange pickerRange1, final PickerRange pickerRange2) {
        super(context, R.style.EtDialogTheme);
        // Only confirm reports values; the cancel button has no listener and just closes the
        // dialog.
        setButton(context.getResources().getString(R.string.dlg_btn_confirm), this);
        setButton2(context.getResources().getString(R.string.dlg_btn_cancel), (OnClickListener) null);

        View view = LayoutInflater.from(context).inflate(R.layout.dlg_multi_number_picker, null);
        setView(view);

        // Both slots are filled even for a hidden picker, so getPicker(0) and getPicker(1) never
        // return null after construction.
        pickers = new NumberPicker[2];
        setupPicker(0, view.findViewById(R.id.picker1), pickerRange1);
        setupPicker(1, view.findViewById(R.id.picker2), pickerRange2);
    }

    public DoubleNumberPickerDialog(Context context, final PickerRange pickerRange1) {
        // The second picker is hidden, but it still exists and is read by getPickerValue(1).
        this(context, pickerRange1, null);
    }

    private void setupPicker(int index, NumberPicker picker, final PickerRange pickerRange) {
        // A hidden picker gets no listeners and keeps its default range, so it never fires
        // callbacks, yet its value is still reported.
        if (pickerRange != null) {
            picker.setOnValueChangedListener(new PickerValueListener(index));
            picker.setOnScrollListener(new PickerScrollListener(index));
            picker.setMinValue(pickerRange.min);
            picker.setMaxValue(pickerRange.max);
            picker.setValue(pickerRange.value);

            String[] displayValues = new String[pickerRange.displayValues.size()];
            pickerRange.displayValues.toArray(displayValues);
            picker.setDisplayedValues(displayValues);
        }

        picker.setVisibility(pickerRange != null ? View.VISIBLE : View.GONE);
        pickers[index] = picker;
    }

    public void setListener(PickerChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Returns null for any index outside 0 and 1.
     */
    public NumberPicker getPicker(int index) {
        if (index < 0 || index >= pickers.length) {
            return null;
        }

        return pickers[index];
    }

    /**
     * Gives -1 only for an index outside the array; a hidden picker returns its own value.
     */
    private int getPickerValue(int index) {
        NumberPicker picker = getPicker(index);
        if (picker != null) {
            return picker.getValue();
        }

        return -1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onValuesChanged(getPickerValue(0), getPickerValue(1));
        }
    }
}
