/*
 * Static helpers that find the Activity or Context behind a View, compare measured sizes, convert
 * dp to pixels, read the screen width, and show or hide the soft keyboard. No method keeps state
 * between calls.
 */
package net.lantetix.phone.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class ViewUtils {

    /**
     * Unwraps at most one ContextWrapper layer. If that base context is not an Activity, the cast
     * fails, the exception is logged and null is returned.
     */
    @Nullable
    public static Activity getActivity(@NonNull final View view) {
        @Nullable Activity activity = null;
        final Context context = view.getContext();
        // The Activity test must come first, because an Activity is itself a ContextWrapper.
        if(context instanceof Activity) {
            activity = (Activity)context;
        }
        else if(context instanceof ContextWrapper) {
            try {
                activity = (Activity)((ContextWrapper) context).getBaseContext();
            }
            catch (ClassCastException ex) {
                Logger.logInfo(CommonUtils.class.getSimpleName(), ex, "[getActivity] ");
                Logger.logException(ex);
            }
        }
        return activity;
    }

    @Nullable
    public static Context getContext(@NonNull final View view) {
        Context context = view.getContext();
        // An Activity is returned as it is. Any other wrapper is unwrapped by exactly one level.
        if(!(context instanceof Activity) && context instanceof ContextWrapper) {
            try {
                context = ((ContextWrapper)context).getBaseContext();
            }
            catch (ClassCastException ex) {
                Logger.logInfo(CommonUtils.class.getSimpleName(), ex, "[getContext] ");
                Logger.logException(ex);
            }
        }
        return context;
    }

    /**
     * Uses measured sizes, so both helpers give 0 before the view is measured. For a 300 by 500
     * view this returns 300 and getMaxSize returns 500.
     */
    public static int getMinSize(@NonNull final View view) {
        return (view.getMeasuredWidth() < view.getMeasuredHeight()) ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    public static int getMaxSize(@NonNull final View view) {
        return (view.getMeasuredWidth() > view.getMeasuredHeight()) ? view.getMeasuredWidth() : view.getMeasuredHeight();
    }

    public static int dpToPx(final int dp, final DisplayMetrics displayMetrics) {
        // The int cast truncates. At density 1.5, 10 dp gives 15 px and 3 dp gives 4.5, which
        // becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static int getScreenWidth(@NonNull final Context context) {
        final DisplayMetrics displaymetrics = new DisplayMetrics();

        // Stays 0 when no WindowManager is available.
        int screenWidth = 0;
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(manager != null) {
            manager.getDefaultDisplay().getMetrics(displaymetrics);
            screenWidth = displaymetrics.widthPixels;
        }

        return screenWidth;
    }

    public static void hideKeyboard(@Nullable final Activity activity) {
        if(activity == null) {
            return;
        }

        // The window token comes from the focused view, so with no focus nothing is hidden.
        final View view = activity.getCurrentFocus();
        if(view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    public static void showKeyboard(@Nullable final View view) {
        if(view == null) {
            return;
        }

        final InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before the keyboard is shown, and it is requested even when no input
        // manager is available.
        view.requestFocus();

        if(inputManager == null) {
            return;
        }

        inputManager.showSoftInput(view, 0);
    }

}
