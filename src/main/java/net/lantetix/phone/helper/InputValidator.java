/*
 * Checks text from form fields against per-type rules and marks the field with an error message
 * and a check or warning icon. A caller passes a numeric type code; getErrorMessage maps it to one
 * of the private checks, each returning a localized message or null for valid input, and
 * validateInput turns that into the field's indicator and a boolean. Codes outside 1 to 12 have no
 * check and count as valid. Separate helpers test digit-only strings and dollar-delimited codes.
 */
package net.lantetix.phone.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.TextView;

import java.util.regex.Pattern;

import net.lantetix.ETStarCN.R;

public class InputValidator {
    /**
     * Null and empty strings are rejected before the pattern, which alone would accept an empty
     * string; only ASCII digits pass.
     */
    public static boolean isDigitsOnly(String seq) {
        return !TextUtils.isEmpty(seq) && DIGITS_PATTERN.matcher(seq).matches();
    }

    /**
     * Six to twelve characters, each a letter, digit or underscore.
     */
    private static final Pattern USERNAME_PATTERN = Pattern.compile("^[\\w]{6,12}$", Pattern.CASE_INSENSITIVE);
    /**
     * At least two characters from Latin letters, digits and the common CJK ideograph range, with
     * at most one whitespace character and never at either end.
     */
    private static final Pattern NAME_WITH_SPACE_PATTERN = Pattern.compile("^[a-zA-Z\\d\\u4e00-\\u9fa5]+[\\s]?[a-zA-Z\\d\\u4e00-\\u9fa5]+$", Pattern.CASE_INSENSITIVE);
    private static final Pattern NON_BLANK_PATTERN = Pattern.compile("^[\\S]+[\\s]?[\\S]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Exactly ten digits.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^[\\d]{10}$", Pattern.CASE_INSENSITIVE);

    /**
     * A dollar sign, one or more letters, one or more digits and a closing dollar sign, for
     * example $ab12$.
     */
    private static final Pattern DOLLAR_CODE_PATTERN = Pattern.compile("^[$][a-z]+[0-9]+[$]$", Pattern.CASE_INSENSITIVE);

    /**
     * Used with matches(), so the whole input must be two runs of non-whitespace joined by at most
     * one space.
     */
    private static final Pattern SPACED_NAME_PATTERN = Pattern.compile("[^\\s]+([ ]?)[^\\s]+$", Pattern.CASE_INSENSITIVE);    //名稱
    private static final Pattern DIGITS_PATTERN = Pattern.compile("^[\\d]*$", Pattern.CASE_INSENSITIVE);

    /**
     * Passes no confirm field, so types 5, 10 and 11, which read a second value, need
     * validateInput directly.
     */
    public static boolean validateView(Context context, int type, TextView input) {
        return validateAndShow(context, type, input, true);
    }

    public static boolean validateAndShow(Context context, int type, TextView input, boolean show) {
        return validateInput(context, type, input, null, show);
    }

    /**
     * The flag show decides whether the indicator is shown or cleared. The return value
     * is computed the same way in both cases.
     */
    public static boolean validateInput(Context context, int type, TextView input, TextView confirm, boolean show) {
        // A missing field counts as invalid and its indicator is left untouched.
        if(input == null) {
            return false;
        }

        final String value1 = input.getText().toString();
        // The confirm text becomes the second value that types 5, 10 and 11 compare against; for
        // those types confirm must not be null.
        final String value2 = confirm != null ? confirm.getText().toString() : null;
        final String error_text = getErrorMessage(context, type, value1, value2);

        if(show) {
            showError(input, error_text);
        }
        else {
            clearError(input);
        }

        return error_text == null;
    }

    public static void clearError(TextView input) {
        setIndicator(input, null, 0);
    }

    private static void showError(TextView input, String error) {
        // A null error shows the check icon; any message shows the warning icon beside the error
        // text.
        final int resId = ((error == null) ? R.drawable.ic_indicator_member_input_check : R.drawable.ic_indicator_member_input_warning);
        setIndicator(input, error, resId);
    }

    /**
     * Sets the error text without an error icon and replaces only the right compound drawable,
     * keeping the other three; a resId of 0 or less removes it. Saving view state is switched off,
     * so the field is not restored from saved state on recreation.
     */
    public static void setIndicator(TextView input, String error, int resId) {
        input.setError(error, null);

        final Drawable drawable = (resId > 0 ? ContextCompat.getDrawable(input.getContext(), resId) : null);
        final Drawable[] drawables = input.getCompoundDrawables();
        input.setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawable, drawables[3]);

        input.setSaveEnabled(false);
    }

    /**
     * Type codes: 1 and 3 required name, 2 optional name, 4 email where empty passes, 5 and 10
     * value must equal the second value with different messages, 6 username, 7 required phone, 8
     * optional phone, 9 required, 11 value must differ from the second value, 12 value must not be
     * empty or the placeholder selection. Any other code returns null.
     */
    public static String getErrorMessage(Context context, int type, String input, String value) {
        String message = null;

        switch(type) {
            case 1:
            case 3:
                message = checkName(context, NAME_WITH_SPACE_PATTERN, input, false);
                break;
            case 2:
                message = checkName(context, NAME_WITH_SPACE_PATTERN, input, true);
                break;
            case 4:
                message = checkEmail(context, input);
                break;
            case 5:
                message = checkMatchWithMessage(context, input, value, R.string.format_verify_11);
                break;
            case 6:
                message = checkUsername(context, input);
                break;
            case 7:
                message = checkPhone(context, input, false);
                break;
            case 8:
                message = checkPhone(context, input, true);
                break;
            case 9:
                message = checkRequired(context, input);
                break;
            case 10:
                message = checkMatchWithMessage(context, input, value, R.string.format_verify_4);
                break;
            case 11:
                message = checkDiffersFromOld(context, input, value);
                break;
            case 12:
                message = checkSelected(context, input);
                break;
        }
        return message;
    }

    private static String checkName(Context context, Pattern pattern, String input, boolean optional) {
        // With optional set, an empty input passes and no other check runs.
        if(optional && TextUtils.isEmpty(input)) {
            return null;
        }

        // Checks run in order, so an empty name reports the required message and a wrong length is
        // reported before illegal characters; the length bounds come from integer resources.
        String message = null;
        //判斷是否為空字串，或名字長度是否超出範圍
        if(TextUtils.isEmpty(input)) {
            message = context.getResources().getString(R.string.format_verify_7);
        }
        else if(input.length() < context.getResources().getInteger(R.integer.name_min_length)
                || input.length() > context.getResources().getInteger(R.integer.name_max_length)) {
            message = context.getResources().getString(R.string.format_verify_1);
        }
        else if(!pattern.matcher(input).matches()) {
            //判斷輸入是否有禁止空格
            if(input.indexOf(' ') >= 0 && SPACED_NAME_PATTERN.matcher(input).matches()){
                //包含空格
                message = context.getResources().getString(R.string.format_verify_13);
            } else {
                //非法字元
                message = context.getResources().getString(R.string.format_verify_12);
            }
        }
        return message;
    }

    private static String checkEmail(Context context, String input) {
        // An empty email passes; otherwise the platform email pattern must match.
        return (!TextUtils.isEmpty(input) && !Patterns.EMAIL_ADDRESS.matcher(input).matches()) ? context.getResources().getString(R.string.format_verify_5) : null;
    }

    private static String checkUsername(Context context, String input) {
        String message = null;
        //判斷是否為空字串
        if(TextUtils.isEmpty(input)) {
            message = context.getResources().getString(R.string.format_verify_7);
        }
        //判斷字串不為空字串或空格且沒有包含非法字元(長度為6~12字)
        else if(!USERNAME_PATTERN.matcher(input).matches()) {
            message = context.getResources().getString(R.string.format_verify_3);
        }
        return message;
    }

    private static String checkPhone(Context context, String input, boolean optional) {
        String message = null;

        // With optional set, an empty phone passes.
        if(optional && TextUtils.isEmpty(input)) {
            return null;
        }

        if(TextUtils.isEmpty(input)) {
            message = context.getResources().getString(R.string.format_verify_7);
        }
        //判斷輸入
        else if(!PHONE_PATTERN.matcher(input).matches()) {
            message = context.getResources().getString(R.string.format_verify_2);
        }
        return message;
    }

    //除了空白還需要判斷兩個字串長度是否相等
    private static String checkMatchWithMessage(Context context, String password, String confirm, int id) {
        // An empty first value gives the required message; otherwise any difference from confirm
        // gives the message id passed in, and equal values give null. confirm must be non-null
        // whenever password is not empty.
        int length = password.length();
        return length == 0 ? context.getResources().getString(R.string.format_verify_7) : (length != confirm.length() || !password.equals(confirm)) ? context.getResources().getString(id) : null;
    }
    //除了空白還需要判斷兩個字串長度是否相等
    private static String checkDiffersFromOld(Context context, String password, String confirm) {
        // Reverse of the match check: equal values give format_verify_6, different values pass,
        // and an empty first value still gets the required message.
        return password.length() == 0 ? context.getResources().getString(R.string.format_verify_7) : (password.length() == confirm.length() && password.equals(confirm)) ? context.getResources().getString(R.string.format_verify_6) : null;
    }

    private static String checkRequired(Context context, String input) {
        return TextUtils.isEmpty(input) ? context.getResources().getString(R.string.format_verify_7) : null;
    }

    private static String checkSelected(Context context, String input) {
        // Text equal to the member_select placeholder string counts as nothing chosen.
        return (TextUtils.isEmpty(input) || input.equals(context.getResources().getString(R.string.member_select))) ? context.getResources().getString(R.string.format_verify_7) : null;
    }

    /**
     * Null, length and end-character checks reject most inputs before the regex runs; letters may
     * be either case. For example $a1$ passes while $1a$ and a1$ fail.
     */
    public static boolean isDollarCode(String text) {
        if(text == null) {
            return false;
        }

        final int length = text.length();
        if(length < 4) {
            // 4 means: first '$' + at least 1 letter + at least 1 digit + last '$'
            return false;
        }

        if('$' == text.charAt(0) && '$' == text.charAt(length - 1)) {
            return DOLLAR_CODE_PATTERN.matcher(text).matches();
        }

        return false;
    }
}
