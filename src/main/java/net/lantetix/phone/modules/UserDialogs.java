/*
 * Groups builders for the app's dialogs as static nested classes. Each keeps its options in fields
 * set through setters, and its create or build method turns them into a platform dialog whose
 * buttons forward to a small listener interface; several also log analytics events. The returned
 * dialog is never shown here, so showing it is left to the caller. Text comes either from the
 * ProviderRegistry string provider or directly from Android resources.
 */
package net.lantetix.phone.modules;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.helper.InputValidator;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.IntentFactory;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.DatePickerAlertDialog;
import net.lantetix.phone.widget.DoubleNumberPickerDialog;

public class UserDialogs {

    /**
     * Builds a non-cancelable login prompt in three variants that differ only in how the positive
     * button opens the member screen: a plain start, a start for result from an activity, or a
     * start for result from a support fragment. In every variant the negative button has no
     * listener and only dismisses.
     */
    public static class LoginPromptDialog {

        /**
         * Optional extras merged into the login intent. It stays null until setExtras is called,
         * and it is read when the button is tapped rather than when the dialog is built, so a
         * later setExtras still takes effect.
         */
        private Bundle extras = null;

        /**
         * Launches with context.startActivity, so no result comes back to the caller.
         */
        public AlertDialog createDialog(final Context context) {
            AlertDialog.Builder builder = buildBaseDialog(context);
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();

            builder.setPositiveButton(resRootProvider.getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.startActivity(createLoginIntent(context));
                }
            });
            builder.setNegativeButton(resRootProvider.getString(R.string.dlg_btn_later), null);

            return builder.create();
        }

        /**
         * The requestCode is handed back to the activity's onActivityResult after the launched
         * screen finishes.
         */
        public AlertDialog createDialogForResult(final Activity activity, final int requestCode) {
            AlertDialog.Builder builder = buildBaseDialog(activity);
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();

            builder.setPositiveButton(resRootProvider.getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.startActivityForResult(createLoginIntent(activity), requestCode);
                }
            });
            builder.setNegativeButton(resRootProvider.getString(R.string.dlg_btn_later), null);

            return builder.create();
        }

        /**
         * Uses the fragment's own startActivityForResult so the result goes to the fragment; the
         * fragment's context is read both here and again when the button is tapped.
         */
        public AlertDialog createDialogForFragment(final android.support.v4.app.Fragment fragment, final int requestCode) {
            AlertDialog.Builder builder = buildBaseDialog(fragment.getContext());
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();

            builder.setPositiveButton(resRootProvider.getString(R.string.dlg_btn_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fragment.startActivityForResult(createLoginIntent(fragment.getContext()), requestCode);
                }
            });
            builder.setNegativeButton(resRootProvider.getString(R.string.dlg_btn_later), null);

            return builder.create();
        }

        /**
         * Shared base for the three variants. It sets the title and an HTML message parsed with
         * Html.fromHtml, and setCancelable(false) keeps back presses and outside taps from
         * dismissing it. The caller then adds the buttons.
         */
        private AlertDialog.Builder buildBaseDialog(Context context) {
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();
            Spanned message = Html.fromHtml(resRootProvider.getString(R.string.member_login_request_dialog_message));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(resRootProvider.getString(R.string.member_title_not_login));
            builder.setMessage(message);
            builder.setCancelable(false);

            return builder;
        }

        private Intent createLoginIntent(Context context) {
            // Builds the member intent with argument 0, whereas PhoneVerifyDialog passes 1.
            Intent intent = IntentFactory.createMemberIntent(context, 0);
            // The flag is put before the optional extras, so a caller Bundle that holds the same
            // key replaces it.
            intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);

            if (extras != null) {
                intent.putExtras(extras);
            }

            return intent;
        }

        public void setExtras(Bundle extras) {
            this.extras = extras;
        }
    }

    /**
     * Builds a date picker seeded from cal. It writes the picked date back into cal and reports it
     * to the listener with a one-based month and a formatted string.
     */
    public static class DatePickerBuilder {

        /**
         * Defaults to the current date. setCalendar stores the caller's instance itself, so a
         * picked date changes that caller-owned Calendar.
         */
        private Calendar cal = Calendar.getInstance();

        private DateSelectListener listener;

        public DatePickerBuilder setListener(DateSelectListener listener) {
            this.listener = listener;
            return this;
        }

        public DatePickerBuilder setCalendar(Calendar cal) {
            this.cal = cal;
            return this;
        }

        public AlertDialog build(final Context context) {
            DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker's month is zero-based like Calendar's, so it is stored unchanged.
                    cal.set(year, month, day);

                    if (listener != null) {
                        // Shifted to a one-based month for the formatter and the listener. For
                        // example, picking 5 March 2020 gives month 2 from the picker and 3 here.
                        int monthNumber = month + 1;
                        String birthdayText = CommonUtils.formatDate(year, monthNumber, day);
                        listener.onDateSelected(year, monthNumber, day, birthdayText);
                    }
                }
            };

            // Both branches pass the same listener and the current year, month and day of cal, and
            // differ only in dialog class and theme. Each branch also exposes its DatePicker
            // (getPicker or getDatePicker) so the date limits below apply to either.
            AlertDialog dialog;
            DatePicker picker;
            // API 24 uses its own picker dialog
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                DatePickerAlertDialog pickerDialog =
                        new DatePickerAlertDialog(context,
                                R.style.EtDialogTheme,
                                pickerListener,
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog = pickerDialog;
                picker = pickerDialog.getPicker();
            } else {
                DatePickerDialog pickerDialog =
                        new DatePickerDialog(context,
                                R.style.EtDatePickerDialogTheme,
                                pickerListener,
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dialog = pickerDialog;
                picker = pickerDialog.getDatePicker();
            }
            long now = new Date().getTime();
            long maxDate =  now + 31449600000L;
            picker.setMaxDate(maxDate);
            picker.setMaxDate(now);

            return dialog;
        }

        public interface DateSelectListener {
            void onDateSelected(int year, int month, int day, String formattedDate);
        }
    }

    public static class SexPickerDialog {

        /**
         * Codes pair with labels by position, because the wheel index is used for both lists. A
         * label array longer than this three-entry list would have no code for its extra entries.
         */
        public static final List<String> sexCodes = Arrays.asList("n", "m", "w");

        private List<String> sexLabels;
        private SexSelectListener listener;
        /**
         * Initial wheel position, 0 by default.
         */
        private int selectedIndex = 0;

        public SexPickerDialog() {
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();
            // Labels come from the sex string array resource at construction time, so they follow
            // the locale active then.
            sexLabels = Arrays.asList(resRootProvider.getStringArray(R.array.sex));
        }

        public SexPickerDialog setListener(SexSelectListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Not range-checked here; it is passed into the picker range as given.
         */
        public SexPickerDialog setSelectedIndex(int index) {
            this.selectedIndex = index;
            return this;
        }

        public DoubleNumberPickerDialog build(Context context) {
            // The range runs from 0 to labels.size()-1 with the labels as display text; with three
            // labels the wheel spans 0 to 2.
            DoubleNumberPickerDialog.PickerRange condition = new DoubleNumberPickerDialog.PickerRange(0, sexLabels.size() - 1, selectedIndex, sexLabels);
            DoubleNumberPickerDialog wheelPicker = new DoubleNumberPickerDialog(context, condition);
            wheelPicker.setListener(new DoubleNumberPickerDialog.NoOpPickerListener() {
                @Override
                public void onValuesChanged(int selected, int unusedSecond) {
                    if (listener != null) {
                        // The wheel value is a list index, so selecting 1 reports code "m"
                        // together with the second label.
                        String code = sexCodes.get(selected);
                        String text = sexLabels.get(selected);
                        listener.onSexSelected(code, text);
                    }
                }
            });
            return wheelPicker;
        }

        public String getSexText(int index) {
            // Out-of-range indexes are logged and fall back to the first label instead of
            // throwing; both -1 and size return label 0.
            if (index < 0 || index >= sexLabels.size()) {
                Logger.logWarn("SexPickerDialog",
                        "[getSexText] IndexOutOfBound: Invalid index ", index, " + 1, size is ", sexLabels.size());
                index = 0;
            }
            return sexLabels.get(index);
        }

        /**
         * Reverse lookup by exact, case-sensitive label text. Null and unmatched text both return
         * 0, so a miss cannot be told apart from a match on the first label.
         */
        public int findIndex(String sexText) {
            if (sexText == null) {
                return 0;
            }

            int ret = 0;
            for (int index = 0; index < sexLabels.size(); ++index) {
                if (sexLabels.get(index).equals(sexText)) {
                    ret = index;
                    break;
                }
            }
            return ret;
        }

        public interface SexSelectListener {
            void onSexSelected(String sexCode, String sexText);
        }
    }

    /**
     * Builds a dialog with one text field that is validated again on each change, and on confirm
     * reports the text together with whether the field shows an error.
     */
    public static class EditTextDialog {

        /**
         * An email-address text field; no setter changes this.
         */
        private int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
        /**
         * Minimum length handed to InputValidator. With 0, non-empty text is not validated at all.
         */
        private int minLength = 4;
        private String hint = "";
        private String initialText = "";

        private TextInputLayout inputLayout;
        /**
         * Set in create and read by validateInput, so validateInput depends on create having run.
         */
        private TextInputEditText inputView;
        private DialogEditListener listener;

        public void setListener(DialogEditListener listener) {
            this.listener = listener;
        }

        public void setHint(String hint) {
            this.hint = hint;
        }

        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }

        public void setInitialText(String initialText) {
            this.initialText = initialText;
        }

        public AlertDialog create(final Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated with no parent because the AlertDialog attaches it through setView.
            View inputLayout = inflater.inflate(R.layout.dlg_edit_text, null, false);

            // The local inputLayout is the inflated root view. The field this.inputLayout is the
            // TextInputLayout inside it, which shows the hint.
            this.inputLayout = (TextInputLayout) inputLayout.findViewById(R.id.input_container);
            this.inputLayout.setHint(hint);

            inputView = (TextInputEditText) inputLayout.findViewById(R.id.input);
            inputView.setInputType(inputType);
            inputView.setText(initialText);
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Validating on every change keeps the field's error current, which the
                    // confirm handler reads.
                    validateInput(context);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            builder.setView(inputLayout);
            builder.setPositiveButton(R.string.dlg_btn_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Validity is whether the field shows an error at tap time, which reflects
                        // the last validateInput run. An empty field has its error cleared and so
                        // reports as valid.
                        String text = inputView.getText() != null ? inputView.getText().toString() : "";
                        listener.onConfirm(dialog, which, text, TextUtils.isEmpty(inputView.getError()));
                    }
                }
            });

            builder.setNegativeButton(R.string.dlg_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel forwards only when a listener is set; either way the dialog closes as
                    // the platform's button does.
                    if (listener != null) {
                        listener.onCancel(dialog, which);
                    }
                }
            });

            // Checks the initial text once before the dialog is built, so prefilled text is
            // validated before the first keystroke.
            validateInput(context);
            return builder.create();
        }

        private void validateInput(Context context) {
            String inputText = inputView.getText() != null ? inputView.getText().toString() : "";
            // Empty text clears any error instead of flagging it. Non-empty text goes to
            // InputValidator only when minLength is not 0.
            if (inputText.equals("")) {
                InputValidator.clearError(inputView);
            } else if (minLength != 0) {
                InputValidator.validateView(context, minLength, inputView);
            }
        }
    }

    /**
     * Used by EditTextDialog. isValid is true when the field showed no error at the moment confirm
     * was tapped.
     */
    public interface DialogEditListener {
        void onConfirm(DialogInterface dialog, int which, String text, boolean isValid);
        void onCancel(DialogInterface dialog, int which);
    }

    public interface TripleButtonListener {
        void onPositive(DialogInterface dialog, int which);
        void onNegative(DialogInterface dialog, int which);
        void onNeutral(DialogInterface dialog, int which);
    }

    /**
     * Builds an alert with up to three buttons. Each button is added only when its text is
     * non-empty, and each forwards to the matching TripleButtonListener method if a listener is
     * set.
     */
    public static class MessageDialog {

        private String title;
        private CharSequence message;
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private TripleButtonListener listener;

        public void setListener(TripleButtonListener listener) {
            this.listener = listener;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public void setButtons(String positiveText, String negativeText, String neutralText) {
            this.positiveText = positiveText;
            this.negativeText = negativeText;
            this.neutralText = neutralText;
        }

        public AlertDialog createDialog(Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder
                    .setTitle(title)
                    .setMessage(message)
                    ;

            // With no button text at all, the dialog stays cancelable so the user can still close
            // it. Once any button exists, it can be dismissed only through its buttons.
            if (TextUtils.isEmpty(positiveText)
                    && TextUtils.isEmpty(negativeText)
                    && TextUtils.isEmpty(neutralText))
            {
                builder.setCancelable(true);
            } else {
                builder.setCancelable(false);

                // Each button is checked on its own. For example, setButtons("OK", null, "Help")
                // gives a positive and a neutral button and no negative one.
                if (!TextUtils.isEmpty(positiveText)) {
                    builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onPositive(dialog, which);
                            }
                        }
                    });
                }

                if (!TextUtils.isEmpty(negativeText)) {
                    builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onNegative(dialog, which);
                            }
                        }
                    });
                }

                if (!TextUtils.isEmpty(neutralText)) {
                    builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onNeutral(dialog, which);
                            }
                        }
                    });
                }
            }

            return builder.create();
        }
    }

    /**
     * Fills in MessageDialog's title, HTML message, two buttons and listener on every createDialog
     * call, replacing whatever the caller set, then hands off to the base builder.
     */
    public static class PhoneVerifyDialog extends MessageDialog {

        @Override
        public AlertDialog createDialog(final Context context) {
            IEtStringRes resRootProvider = ProviderRegistry.INSTANCE.getStringRes();
            setTitle(resRootProvider.getString(R.string.member_mobile_phone_number_verification));
            setMessage(Html.fromHtml(resRootProvider.getString(R.string.member_phone_verification_dialog_message)));

            final String positiveText = resRootProvider.getString(R.string.dlg_verify);
            final String negativeText = resRootProvider.getString(R.string.dlg_next_time);
            // The neutral text is null, so MessageDialog adds no neutral button; that is why
            // onNeutral is empty.
            setButtons(positiveText, negativeText, null);
            setListener(new TripleButtonListener() {
                @Override
                public void onPositive(DialogInterface dialog, int which) {
                    // Opens the member screen with argument 1, while the login prompt uses 0.
                    Intent intent =
                            IntentFactory.createMemberIntent(context, 1);
                    context.startActivity(intent);
                    // Both buttons log the same action, and the label is the visible button text,
                    // which tells the two choices apart.
                    Analytics2.logEvent(context.getString(R.string.ga_action_member_phone_verify), positiveText);
                }

                @Override
                public void onNegative(DialogInterface dialog, int which) {
                    Analytics2.logEvent(context.getString(R.string.ga_action_member_phone_verify), negativeText);
                }

                @Override
                public void onNeutral(DialogInterface dialog, int which) {

                }
            });

            return super.createDialog(context);
        }
    }

    /**
     * Non-cancelable two-button prompt. Unlike AdultRatingPrompt, its positive button turns off
     * the content rating reminder preference itself before notifying the listener, and logs two
     * events.
     */
    public static class AdultChoiceDialog {


        private AdultChoiceListener listener;

        public void setListener(AdultChoiceListener listener) {
            this.listener = listener;
        }

        public AlertDialog create(final Context context) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.adult_dialog_title)
                    .setMessage(R.string.adult_dialog_body)
                    .setCancelable(false)
                    .setNegativeButton(R.string.adult_dialog_negative_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Remind later only notifies the listener and logs; it leaves the
                            // preference unchanged.
                            if(listener != null)
                            {
                                listener.onRemindLater(dialog, which);
                            }
                            // Logs with category "android" and a resource-based action and label.
                            // It runs after the listener call, so the event is recorded whether or
                            // not a listener is set.
                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(context.getResources().getString(R.string.ga_action_adult_rating_remind))
                                            .setLabel(context.getResources().getString(R.string.ga_label_adult_remind))
                                            .build());
                        }
                    })
                    .setPositiveButton(R.string.adult_dialog_position_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The preference is written before the listener runs, so onTurnOff
                            // already sees the reminder disabled.
                            ProviderRegistry.INSTANCE.getPreference().getAppPreference()
                                    .setContentRatingRemind(false);
                            if(listener != null)
                            {
                                listener.onTurnOff(dialog, which);
                            }
                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(context.getResources().getString(R.string.ga_action_adult_settings))
                                            .setLabel(context.getResources().getString(R.string.ga_label_adult_remind_off))
                                            .build());
                            // A second event under the remind action records the same tap with the
                            // got-it label.
                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(context.getResources().getString(R.string.ga_action_adult_rating_remind))
                                            .setLabel(context.getResources().getString(R.string.ga_label_adult_got_it))
                                            .build());
                        }
                    });

            return builder.create();
        }


    }

    /**
     * Same title, body and buttons as AdultChoiceDialog, but it leaves any preference change to
     * the listener and logs one event per button.
     */
    public static class AdultRatingPrompt {


        private AdultChoiceListener listener;

        public void setListener(AdultChoiceListener listener) {
            this.listener = listener;
        }

        public AlertDialog create(final Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.adult_dialog_title)
                    .setMessage(R.string.adult_dialog_body)
                    .setCancelable(false)
                    .setNegativeButton(R.string.adult_dialog_negative_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(listener != null)
                            {
                                listener.onRemindLater(dialog, which);
                            }

                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(activity.getString(R.string.ga_action_adult_rating_remind))
                                            .setLabel(activity.getString(R.string.ga_label_adult_remind))
                                            .build());
                        }
                    })
                    .setPositiveButton(R.string.adult_dialog_position_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(listener != null)
                            {
                                // Unlike AdultChoiceDialog, no preference is written here before
                                // onTurnOff.
                                listener.onTurnOff(dialog, which);
                            }

                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(activity.getString(R.string.ga_action_adult_rating_remind))
                                            .setLabel(activity.getString(R.string.ga_label_adult_got_it))
                                            .build());
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Uses the setting title, body and button texts and logs both choices under the article
     * action, with the label naming the button pressed. Like AdultRatingPrompt, it changes no
     * preference itself.
     */
    public static class AdultSettingDialog {


        private AdultChoiceListener listener;

        public void setListener(AdultChoiceListener listener) {
            this.listener = listener;
        }

        public AlertDialog create(final Activity activity) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.adult_dialog_setting_title)
                    .setMessage(R.string.adult_dialog_setting_body)
                    .setCancelable(false)
                    .setNegativeButton(R.string.adult_dialog_setting_negative_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(listener != null)
                            {
                                listener.onRemindLater(dialog, which);
                            }

                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(activity.getString(R.string.ga_action_adult_article))
                                            .setLabel(activity.getString(R.string.ga_label_adult_under_18))
                                            .build());
                        }
                    })
                    .setPositiveButton(R.string.adult_dialog_setting_position_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(listener != null)
                            {
                                listener.onTurnOff(dialog, which);
                            }

                            Analytics2.logParams(
                                    new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                                            .setCategory("android")
                                            .setAction(activity.getString(R.string.ga_action_adult_article))
                                            .setLabel(activity.getString(R.string.ga_label_adult_over_18))
                                            .build());
                        }
                    });

            return builder.create();
        }
    }

    /**
     * Shared by the three adult dialogs. The negative button always maps to onRemindLater and the
     * positive button to onTurnOff, even where the buttons carry the setting texts.
     */
    public interface AdultChoiceListener {
        void onRemindLater(DialogInterface dialog, int which);
        void onTurnOff(DialogInterface dialog, int which);
    }

    /**
     * Non-cancelable dialog with a single button that forwards to ConfirmListener.
     */
    public static class ConfirmDialog {

        private String title;
        private String message;
        private String buttonText;
        private ConfirmListener listener;

        public void setListener(ConfirmListener listener) {
            this.listener = listener;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setButtonText(String buttonText) {
            this.buttonText = buttonText;
        }

        public AlertDialog create(Context context) {

            // A null button text is replaced by the default confirm string and kept in the field,
            // so later create calls reuse that string even when given another context.
            if (buttonText == null) {
                buttonText = context.getResources().getString(R.string.dlg_btn_confirm);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (listener != null) {
                                listener.onConfirm(dialog, which);
                            }
                        }
                    });

            return builder.create();
        }
    }

    public interface ConfirmListener {
        void onConfirm(DialogInterface dialog, int which);
    }

    /**
     * Builds a borderless, non-cancelable custom dialog with a rounded image, a message and one
     * button. The button dismisses the dialog and then calls the click listener.
     */
    public static class ImageTextDialog {

        private String imageUrl;
        private CharSequence message;
        private View.OnClickListener clickListener;

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public Dialog create(final Context context) {
            final Dialog dialog = new Dialog(context);

            // requestWindowFeature has to come before setContentView, or the platform throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the layout's own shape visible instead
            // of the platform frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dlg_simple_img_text);

            ImageView image = (ImageView)dialog.findViewById(R.id.simple_img);
            // The corner radius is a dimension resource in pixels and applies to both the loaded
            // image and the fallback image.
            com.bumptech.glide.load.resource.bitmap.RoundedCorners imgTransformation = new com.bumptech.glide.load.resource.bitmap.RoundedCorners(
                    context.getResources().getDimensionPixelSize(R.dimen.invoice_radius_check_price_image));
            com.bumptech.glide.request.RequestOptions imgOptions = new com.bumptech.glide.request.RequestOptions().transform(imgTransformation);

            // An empty or null URL loads the bundled drawable directly. Otherwise the same
            // drawable becomes the error image if the URL fails to load.
            if (TextUtils.isEmpty(imageUrl)) {
                ImageLoader.Companion.forContext(context)
                        .load(R.drawable.bg_invoice_won)
                        .apply(imgOptions)
                        .into(image);
            } else {
                ImageLoader.Companion.forContext(context)
                        .load(imageUrl)
                        .apply(imgOptions.error(R.drawable.bg_invoice_won))
                        .into(image);
            }

            ((TextView)dialog.findViewById(R.id.simple_message)).setText(message);
            ((Button)dialog.findViewById(R.id.simple_button)).setOnClickListener(
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the listener runs with the dialog
                    // already closing.
                    dialog.dismiss();
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });

            return dialog;
        }
    }

    /**
     * Like ImageTextDialog without the image, but it keeps the created dialog so the owner can
     * also close it through dismiss.
     */
    public static class SimpleTextDialog {

        private CharSequence message;
        private View.OnClickListener clickListener;
        /**
         * Holds the most recently created dialog. create overwrites it, and dismiss sets it back
         * to null.
         */
        private Dialog dialog;

        /**
         * One listener instance shared by every create call. It goes through dismiss so the stored
         * reference is cleared as well.
         */
        private View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public Dialog create(final Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dlg_simple_text);

            ((TextView)dialog.findViewById(R.id.simple_message)).setText(message);
            ((Button)dialog.findViewById(R.id.simple_button)).setOnClickListener(buttonListener);

            return dialog;
        }

        public void dismiss() {
            // The null check makes repeated calls, or a call before create, do nothing.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
