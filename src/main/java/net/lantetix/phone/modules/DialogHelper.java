/*
 * Builds a single-button AlertDialog from a title, message and optional listener that a mutable
 * Builder collects through plain setters. create(context) copies title and message into a platform
 * AlertDialog.Builder at that moment, labels the button from a string resource and wraps the
 * listener in a platform click callback.
 */
package net.lantetix.phone.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import net.lantetix.ETStarCN.R;

/**
 * A one-button message dialog (title optional); the button runs the listener, if any, and closes it.
 */
public class DialogHelper {

    public interface ButtonListener {
        void onClick(DialogInterface dialog, int which);
    }

    public static class Builder {
        private String title;
        private String message;
        private ButtonListener listener;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setButtonListener(ButtonListener listener) {
            this.listener = listener;
        }

        public AlertDialog create(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
            builder.setPositiveButton(context.getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The listener field is read at click time, not inside create, so a listener
                    // set or cleared later still applies to dialogs already built.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return builder.create();
        }
    }
}
