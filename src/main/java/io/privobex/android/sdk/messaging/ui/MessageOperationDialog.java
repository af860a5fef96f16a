/*
 * Shows a bottom sheet listing the actions available on one chat message and reports the chosen
 * action to a listener. The caller sets the message, the listener and the operation type before
 * the dialog is created; onCreateDialog then builds a list whose rows come from OperationAdapter.
 * Each operation is an index into three parallel arrays giving a row's icon, title and view id,
 * and the click handler reads that view id back to pick the listener call.
 */
package io.privobex.android.sdk.messaging.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import io.privobex.android.sdk.messaging.Message;

import net.lantetix.ETStarCN.R;

/**
 * The {@link MessageOperationDialog} is a {@link BottomSheetDialogFragment}
 * for showing operations that user can take on a {@link Message}.
 */
public class MessageOperationDialog extends BottomSheetDialogFragment {
    /**
     * ICONS, TITLES and IDS must keep the same length and order, since one operation index reads
     * all three; pin and unpin share an icon.
     */
    private static final int[] ICONS
            = {R.drawable.ic_pin_message, R.drawable.ic_pin_message,
            R.drawable.ic_delete};
    private static final int[] TITLES
            = {R.string.pin_message, R.string.unpin_message,
            R.string.delete_message};
    private static final int[] IDS
            = {R.id.pin_message, R.id.unpin_message,
            R.id.delete_message};

    /**
     * Stays null until setListener runs, and the click handler calls it directly, so it must be
     * set before any row can be clicked.
     */
    private MessageOperationDialog.OperationListener listener;
    private Message message;
    private int[] operations;

    /**
     * Retrieves the device height in pixels.
     *
     * @return The device height in pixels
     */
    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay()
                .getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    void setMessage(Message message) {
        this.message = message;
    }

    void setListener(MessageOperationDialog.OperationListener listener) {
        this.listener = listener;
    }


    /**
     * Dispatches on the view id that getView assigned from IDS, not on the list position. dismiss() is
     * called after every click, including clicks on ids that match no branch.
     */
    private AdapterView.OnItemClickListener itemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            int viewId = view.getId();
            if (viewId == R.id.pin_message) {
                listener.onPin(message);
            } else if (viewId == R.id.unpin_message) {
                listener.onUnpin();
            } else if (viewId == R.id.delete_message) {
                listener.onDelete(message);
            }
            dismiss();
        }
    };

    /**
     * setOperationType must run before this. A dialog the system recreates (e.g. after a rotation)
     * has no operations, message or listener, so it is dismissed instead of showing the list.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (operations == null) {
            dismiss();
            return dialog;
        }
        View contentView = View.inflate(getContext(),
                R.layout.message_operation_dialog, null);
        dialog.setContentView(contentView);
        OperationAdapter adapter =
                new MessageOperationDialog.OperationAdapter(getContext(), operations);
        ListView listView = MessageViews.findView(contentView, android.R.id.list);
        listView.setDivider(null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        // After setContentView the inflated view sits inside the bottom sheet dialog's container,
        // whose layout params carry the BottomSheetBehavior read below.
        CoordinatorLayout.LayoutParams params =
                (CoordinatorLayout.LayoutParams) ((View)
                        contentView.getParent()).getLayoutParams();
        BottomSheetBehavior behavior = (BottomSheetBehavior) params.getBehavior();
        behavior.setHideable(false);
        // A peek height equal to the full screen height opens the sheet completely rather than
        // partly, and with hiding disabled a drag cannot slide it off screen.
        behavior.setPeekHeight(getScreenHeight());
        return dialog;
    }

    void setOperationType(int type) {
        // Operations are indexes into ICONS, TITLES and IDS: 0 pin, 1 unpin, 2 delete.
        switch (type) {
            // Type 0 lists pin then delete, type 1 lists delete only, type 2 lists unpin only; any
            // other value throws before operations is assigned, leaving any earlier list in place.
            case 0:
                operations = new int[]{
                        0,
                        2
                };
                break;
            case 1:
                operations = new int[]{
                        2
                };
                break;
            case 2:
                operations = new int[]{
                        1
                };
                break;
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * The ArrayAdapter holds no items of its own; getCount and getView read the operations array,
     * so row positions map one to one onto its entries.
     */
    private static class OperationAdapter extends ArrayAdapter {
        private int[] operations;
        private LayoutInflater inflater;

        private OperationAdapter(Context context, int[] operations) {
            super(context, R.layout.message_operation_item);
            this.operations = operations;
        }

        @Override
        public int getCount() {
            return operations.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // With operations {0, 2}, position 1 gives operation 2, so the row shows the delete
            // icon, title and id.
            int operation = operations[position];
            if (convertView == null) {
                // Created once from the first parent's context and reused for later rows.
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.message_operation_item,
                        parent, false);
                // The id is assigned only when a row is inflated; a recycled row keeps the id it
                // got then, while the icon and title below are set on every call.
                convertView.setId(IDS[operation]);
                viewHolder = new ViewHolder();
                viewHolder.icon = MessageViews.findView(convertView, android.R.id.icon);
                viewHolder.title = MessageViews.findView(convertView, android.R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.icon.setImageResource(ICONS[operation]);
            viewHolder.title.setText(
                    parent.getContext().getResources().getString(TITLES[operation]));
            return convertView;
        }

        /**
         * Kept in the row's tag so a recycled row skips the findView lookups.
         */
        private static class ViewHolder {
            private ImageView icon;
            private TextView title;
        }
    }

    interface OperationListener {
        void onPin(Message message);

        /**
         * Unlike the other two callbacks, unpin receives no message.
         */
        void onUnpin();

        void onDelete(Message message);
    }
}
