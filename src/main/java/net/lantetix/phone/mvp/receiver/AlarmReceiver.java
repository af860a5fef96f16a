/*
 * Turns a fired live-reminder alarm into a user notification. onReceive reads the video id from
 * the intent and looks up the stored reminder on an IO thread. On the main thread it converts the
 * entity to a LiveReminderBean, shows the notification and then deletes the entity.
 * showReminderNotification builds the analytics action string, the extras bundle and the
 * notification from one reminder, so the message type "j" and group 2 appear in both the action
 * path and the notification.
 */
package net.lantetix.phone.mvp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.database.bookmark.EventEntity;
import net.lantetix.phone.database.dao.EventDao;
import net.lantetix.phone.database.bookmark.EventEntityKt;
import net.lantetix.phone.helper.NotificationHelper;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

/**
 * 直播提醒通知 Alarm Receiver
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        // getLongExtra returns 0L when the extra is absent, so a malformed intent still queries
        // with id 0 rather than throwing.
        Long videoId = intent.getLongExtra("KEY_ALARM_VIDEO_ID", 0L);

        final EventDao eventDao = ProviderRegistry.INSTANCE.getDataBase().liveReminderDao();
        // The query runs on Schedulers.io() and the result is delivered on the main thread, so
        // onReceive itself returns before the lookup completes.
        eventDao.queryById(videoId.longValue())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventEntity>() {
                    @Override
                    public void accept(EventEntity event) throws Exception {
                        // The stored entity is mapped to the bean type that
                        // showReminderNotification expects before any UI work.
                        LiveReminderBean liveReminder = EventEntityKt.toEvent(event);
                        // The notification is shown before the delete is issued below.
                        showReminderNotification(liveReminder, context);
                        // After the notification is shown, the same entity is deleted through
                        // deleteCompletable. The outcome of this delete is not observed here.
                        eventDao.deleteCompletable(new EventEntity[]{event}).subscribeOn(Schedulers.io()).subscribe();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the query or from the success consumer ends here and is
                        // only logged, so no notification is shown.
                        Logger.logWarn("AlarmReceiver", "couldn't find the live reminder.");
                    }
                });
    }

    /**
     * The notification title comes from a fixed string resource, and the reminder's own title
     * becomes the message body; the reminder id is reused as the news id.
     */
    private void showReminderNotification(LiveReminderBean liveReminder, Context context) {
        String title = context.getString(R.string.live_remind_title);
        String message = liveReminder.getTitle();
        long newsId = liveReminder.getId();

        String label = context.getResources().getString(R.string.ga_label_push_received);
        // The action path combines the type "j", the channel id for group 2, the reminder id and
        // message. It must stay in step with msgType "j" in the extras and setGroup(2) below.
        String action = NotificationHelper.joinPath("j" ,
                                                    NotificationHelper.channelIdFor(context, 2),
                                                    newsId,
                                                    message,
                                                    null);

        // The analytics event is sent before the notification is built, using the same action
        // string that later becomes the notification message.
        NotificationHelper.sendAnalyticsEvent(label, action);

        // The capacity of 4 matches the four entries put below.
        Bundle extras = new Bundle(4);
        extras.putString("title", title);
        extras.putString("message", message);
        extras.putString("msgType", "j");
        extras.putLong("msgNews_id", newsId);

        // The tag is liveReminder.toString(), so the notification's identity depends on that
        // bean's string form.
        new NotificationHelper
                .Builder(title, message)
                .setExtras(extras)
                .setMessage(action)
                .setTag(liveReminder.toString())
                .setGroup(2)
                .build().send(context);
    }
}
