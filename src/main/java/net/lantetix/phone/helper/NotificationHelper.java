/*
 * Callers fill a Builder, build a helper whose fields are final, and call send, which builds the
 * notification and posts it under the tag and a derived id. The same id serves as the request code
 * of the tap PendingIntent, so each notification id keeps its own intent. On Android O and later
 * the channels need createChannels before a post can show. channelIdFor maps a group to its
 * channel id string, both there and when building.
 */
package net.lantetix.phone.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Analytics2;

/**
 * Posts the app's notifications. Group 1 is push, group 2 the live reminder and group 3 the
 * beacon campaign; each group has its own channel. Tapping a notification opens
 * ExtLauncherActivity with the uri as data and the extras under "push_bundle".
 */
public class NotificationHelper
{
    /**
     * The activity is named by string and set with setClassName, so this class needs no
     * compile-time reference to it.
     */
    private static final String LAUNCHER_CLASS = "net.lantetix.phone.ExtLauncherActivity";

    private final String title;
    private final String text;
    private final Bundle extras;
    private final String message;
    private final int defaults;
    private final String tag;
    private final int group;
    /**
     * Boxed so that an unset request id, null, can be told apart from any int value.
     */
    private final Integer requestId;
    private final Uri uri;

    /**
     * Copies every builder field, so later builder setters do not change this helper.
     */
    private NotificationHelper(Builder builder)
    {
        title = builder.title;
        text = builder.text;
        extras = builder.extras;
        message = builder.message;
        defaults = builder.defaults;
        tag = builder.tag;
        group = builder.group;
        requestId = builder.requestId;
        uri = builder.uri;
    }

    /**
     * Creates the three channels; below Android O there are none to create.
     */
    public static void createChannels(Context context)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push and live reminder channels get high importance; the beacon channel gets default
        // importance.
        manager.createNotificationChannel(new NotificationChannel(channelIdFor(context, 1),
                context.getString(R.string.notification_channel_name_default), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(channelIdFor(context, 2),
                context.getString(R.string.notification_channel_name_live), NotificationManager.IMPORTANCE_HIGH));
        manager.createNotificationChannel(new NotificationChannel(channelIdFor(context, 3),
                context.getString(R.string.notification_channel_name_beacon), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /**
     * Any group other than 2 and 3 posts to the default channel.
     */
    public static String channelIdFor(Context context, int group)
    {
        switch(group)
        {
            case 2:
                return context.getString(R.string.notification_channel_id_live);
            case 3:
                return context.getString(R.string.notification_channel_id_beacon);
            default:
                return context.getString(R.string.notification_channel_id_default);
        }
    }

    /**
     * Joins the parts with "/", a null part counting as empty. For example, ("j", "live", 42, "Hi",
     * null) gives "j/live/42/Hi/".
     */
    public static String joinPath(Object... parts)
    {
        StringBuilder path = new StringBuilder();
        for(int i = 0; i < parts.length; i++)
        {
            if(i > 0)
                path.append('/');
            if(parts[i] != null)
                path.append(parts[i]);
        }
        return path.toString();
    }

    /**
     * Passes action as the first argument to Analytics2.logEvent and label as the second, the
     * reverse of this method's parameter order.
     */
    public static void sendAnalyticsEvent(String label, String action)
    {
        Analytics2.logEvent(action, label);
    }

    /**
     * The notification id is the request id when one was set, otherwise the hash of the message,
     * so a repeated message replaces its earlier notification.
     */
    private int notificationId()
    {
        if(requestId != null)
            return requestId;
        // Without a message the id is 0, so each such notification under the same tag replaces the
        // previous one.
        return message == null ? 0 : message.hashCode();
    }

    public Notification buildNotification(Context context)
    {
        Intent intent = new Intent();
        intent.setClassName(context, LAUNCHER_CLASS);
        // CLEAR_TOP finishes the activities above an existing ExtLauncherActivity in its task
        // instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setData(uri);
        if(extras != null)
            intent.putExtra("push_bundle", extras);
        // The request code is the notification id; with FLAG_UPDATE_CURRENT, a later notification
        // sharing that id replaces the extras and data of the earlier intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // BigTextStyle shows the full text when expanded, and auto-cancel removes the notification
        // once it is tapped. defaults stays 0, meaning no default sound, vibration or lights,
        // unless setDefaults was called.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelIdFor(context, group))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .setDefaults(defaults);
        return builder.build();
    }

    public void send(Context context)
    {
        // Notifications are keyed by tag and id together, so the same id under different tags
        // shows separately.
        NotificationManagerCompat.from(context).notify(tag, notificationId(), buildNotification(context));
    }

    /**
     * Title and text are fixed at construction; every other field is optional, and group starts at
     * 1, the default channel.
     */
    public static class Builder
    {
        private final String title;
        private final String text;
        private Bundle extras;
        private String message;
        private int defaults;
        private String tag;
        private int group = 1;
        private Integer requestId;
        private Uri uri;

        public Builder(String title, String text)
        {
            this.title = title;
            this.text = text;
        }

        public Builder setExtras(Bundle extras)
        {
            this.extras = extras;
            return this;
        }

        public Builder setMessage(String message)
        {
            this.message = message;
            return this;
        }

        /**
         * Notification.DEFAULT_SOUND, DEFAULT_VIBRATE and DEFAULT_LIGHTS flags.
         */
        public Builder setDefaults(int defaults)
        {
            this.defaults = defaults;
            return this;
        }

        public Builder setTag(String tag)
        {
            this.tag = tag;
            return this;
        }

        public Builder setGroup(int group)
        {
            this.group = group;
            return this;
        }

        /**
         * Once set, the request id overrides the message hash as the notification id.
         */
        public Builder setRequestId(int requestId)
        {
            this.requestId = requestId;
            return this;
        }

        public Builder setUri(Uri uri)
        {
            this.uri = uri;
            return this;
        }

        public NotificationHelper build()
        {
            return new NotificationHelper(this);
        }
    }
}
