package io.privobex.android.sdk.messaging.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import io.privobex.android.sdk.base.internal.ApiFactory;
import io.privobex.android.sdk.messaging.Message;
import io.privobex.android.sdk.messaging.User;
import io.privobex.android.sdk.messaging.ui.sticker.StickerManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.lantetix.ETStarCN.R;

public class MessageViews {
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must only be used from one
     * thread. Its locale is fixed when the class loads. It gives 24-hour output such as "09:05".
     */
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm",
            Locale.getDefault());

    static {
        // Runs once, on first use of this class, so registration happens before any bindAvatar
        // call.
        ApiFactory.registerGlideLoader();
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it reaches an Activity. It
     * returns null if the chain ends without one, as with an application context.
     */
    public static Activity findActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Only Resources.NotFoundException triggers the ContextCompat fallback. Other exceptions
     * propagate.
     */
    public static Drawable loadDrawable(Context context, int resId) {
        try {
            return VectorDrawableCompat.create(context.getResources(), resId, null);
        } catch (Resources.NotFoundException e) {
            return ContextCompat.getDrawable(context, resId);
        }
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * The generic return is an unchecked cast. A wrong E surfaces as ClassCastException at the
     * caller, and a missing id returns null.
     */
    public static <E extends View> E findView(View rootView, int viewId) {
        return rootView.findViewById(viewId);
    }

    /**
     * Buckets are tested from largest to smallest, and all comparisons are strict. For example,
     * 277,200,000 ms (3 days 5 hours) gives "3 " plus days_ago, while exactly 60,000 ms falls
     * through to just_now. Future dates also show just_now.
     */
    private static String formatRelativeTime(final Date date,
                                             final Resources resources) {
        long timeDiff = new Date().getTime() - date.getTime();

        if (timeDiff < 0) {
            return resources.getString(R.string.just_now);
        } else if (timeDiff > YEAR_MILLIS) {
            long year = timeDiff / YEAR_MILLIS;
            return year + " " + (year > 1 ? resources.getString(R.string.years_ago) : resources.getString(R.string.year_ago));
        } else if (timeDiff > MONTH_MILLIS) {
            long month = timeDiff / MONTH_MILLIS;
            return month + " " + (month > 1 ? resources.getString(R.string.months_ago) : resources.getString(R.string.month_ago));
        } else if (timeDiff > WEEK_MILLIS) {
            long week = timeDiff / WEEK_MILLIS;
            return week + " " + (week > 1 ? resources.getString(R.string.weeks_ago) : resources.getString(R.string.week_ago));
        } else if (timeDiff > DAY_MILLIS) {
            long day = timeDiff / DAY_MILLIS;
            return day + " " + (day > 1 ? resources.getString(R.string.days_ago) : resources.getString(R.string.day_ago));
        } else if (timeDiff > HOUR_MILLIS) {
            long hour = timeDiff / HOUR_MILLIS;
            return hour + " " + (hour > 1 ? resources.getString(R.string.hours_ago) : resources.getString(R.string.hour_ago));
        } else if (timeDiff > MINUTE_MILLIS) {
            long min = timeDiff / MINUTE_MILLIS;
            return min + " " + (min > 1 ? resources.getString(R.string.mins_ago) : resources.getString(R.string.min_ago));
        } else {
            return resources.getString(R.string.just_now);
        }
    }

    /**
     * Hides the input keyboard connecting to the given token.
     *
     * @param context     The {@link Context} where the input keyboard is shown
     * @param inputToken  The input keyboard token
     */
    static void hideKeyboard(Context context, IBinder inputToken) {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
        inputManager.hideSoftInputFromWindow(inputToken, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Binds an {@link ImageView} to show the sender's avatar.
     *
     * <p>
     * If the {@link ImageView} exists but the sender's avatar is not available, it will display
     * the placeholder, if any. If {@code showAvatar} is <code>false</code>, the {@link ImageView}
     * will be hidden.
     * </p>
     *
     * @param view        The {@link ImageView} to set the avatar. Nothing is done if it's null
     * @param message     The {@link Message} whose sender's avatar is shown
     * @param placeholder The default image to show when the sender's avatar is not
     *                    available
     * @param showAvatar  <code>true</code> to show the sender's avatar, <code>false</code> to
     *                    hide the {@link ImageView}
     */
    static void bindAvatar(final ImageView view, final Message message,
                           final Drawable placeholder, final boolean showAvatar) {
        if (view == null) {
            return;
        }

        if (showAvatar) {
            view.setVisibility(View.VISIBLE);

            RequestBuilder<Drawable> request =
                    Glide.with(view.getContext()).asDrawable();

            // A null sender and an empty avatar URL are handled the same way: a load still
            // pending for the view is cleared, then the placeholder, if any, is shown.
            String imageUrl = null;
            User sender = message.getSender();
            if (sender != null) {
                imageUrl = sender.getAvatar();
            }

            if (TextUtils.isEmpty(imageUrl)) {
                Glide.with(view.getContext()).clear(view);
                if (placeholder != null) {
                    view.setImageDrawable(placeholder);
                }
            } else {
                request.load(ApiFactory.createCacheKey(imageUrl));
                if (placeholder != null) {
                    request.apply(RequestOptions
                            .placeholderOf(placeholder)
                            .error(placeholder));
                }
                request.into(view);
            }
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a {@link TextView} to show the message content.
     *
     * @param view    The {@link TextView} to show the content. Nothing is done if it's null
     * @param message The {@link Message} to show
     */
    static void bindMessageText(final TextView view, final Message message) {
        if (view == null) {
            return;
        }

        // The auto-link mask applies to text set afterwards, so it has to be set before render.
        view.setAutoLinkMask(Linkify.WEB_URLS);

        StickerManager stickerManager =
                StickerManager.getInstance(view.getContext());
        stickerManager.render(message, view);
    }

    /**
     * Binds a {@link TextView} to show the sender's name with the icon and color of the
     * sender's role.
     *
     * <p>
     * If the sender is not available, the text will be cleared.
     * </p>
     *
     * @param view         The {@link TextView} to set the sender name. Nothing is done if it's null
     * @param message      The {@link Message} whose sender is shown
     * @param defaultColor The text color used for roles without a color of their own
     */
    static void bindRoleLabel(TextView view, final Message message, int defaultColor) {
        if (view == null) {
            return;
        }

        String text = null;
        int iconId = 0;
        User sender = message.getSender();
        if (sender != null) {
            // An anonymous sender shows as the name, one space, then the guest_postfix string.
            text = sender.isAnonymous()
                    ? String.format("%s %s",
                    sender.getName(),
                    view.getResources().getString(
                            R.string.guest_postfix))
                    : sender.getName();
            // Only MASTER and the manager and moderator roles override defaultColor. The parameter
            // itself carries the final color.
            boolean needTextColor = true;
            int textColor = defaultColor;
            switch (sender.getRole()) {
                case MASTER:
                    iconId = R.drawable.ic_host_chatroom;
                    textColor = ContextCompat.getColor(view.getContext(),
                            R.color.color_anchor);
                    break;
                case GLOBAL_MANAGER:
                case LOCAL_MANAGER:
                case MODERATOR:
                    iconId = R.drawable.ic_moderator_chatroom;
                    textColor = ContextCompat.getColor(view.getContext(),
                            R.color.color_moderator);
                    break;
                default:
                    // Other roles keep the default color
                    needTextColor = false;
                    break;
            }

            if (needTextColor) {
                defaultColor = textColor;
            }
        }

        // A null sender clears the text and icon and uses defaultColor, but the view is still made
        // visible.
        view.setText(text);
        view.setVisibility(View.VISIBLE);
        // An iconId of 0 passes null, which removes any icon left over from an earlier binding.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
                view,
                iconId != 0 ? loadDrawable(view.getContext(), iconId) : null,
                null,
                null,
                null);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelSize(
                R.dimen.supervisor_icon_padding));
        view.setTextColor(defaultColor);
    }

    /**
     * Binds a {@link TextView} to show the timestamp of the {@link Message}.
     *
     * @param view     The {@link TextView} to show the timestamp. Nothing is done if it's null
     * @param message  The {@link Message} whose creation time is shown
     * @param relative If <code>true</code>, shows the relative time mode, otherwise, shows
     *                 the absolute time mode
     */
    static void bindTime(TextView view, final Message message, final boolean relative) {
        if (view == null) {
            return;
        }

        // getCreatedAt is taken as epoch milliseconds.
        Date date = new Date(message.getCreatedAt());
        view.setText(
                relative ? formatRelativeTime(date, view.getResources()) : TIME_FORMAT.format(date));
    }

    /**
     * The (long) cast keeps the product in long arithmetic. A month is a flat 30 days and a year
     * is 360 days, so 400 days formats as 1 year.
     */
    private static final long DAY_MILLIS = (long) 24 * 60 * 60 * 1000;
    private static final long WEEK_MILLIS = DAY_MILLIS * 7;
    private static final long MONTH_MILLIS = DAY_MILLIS * 30;
    private static final long YEAR_MILLIS = DAY_MILLIS * 12 * 30;
    private static final long HOUR_MILLIS = 60 * 60 * 1000;
    private static final long MINUTE_MILLIS = 60 * 1000;
}
