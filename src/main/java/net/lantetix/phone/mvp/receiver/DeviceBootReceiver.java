/*
 * Restores scheduled work after the device finishes booting. On ACTION_BOOT_COMPLETED it sets the
 * beacon scan alarm, loads every stored live reminder on an IO thread and, on the main thread,
 * reschedules one alarm per reminder. Any other action is ignored.
 */
package net.lantetix.phone.mvp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lantetix.phone.database.bookmark.EventEntity;
import net.lantetix.phone.database.bookmark.EventEntityKt;
import net.lantetix.phone.helper.AlarmManagerHelper;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

/**
 * a receiver for Boot Completed System action
 */

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The action check keeps other broadcasts routed to this receiver from rescheduling
        // anything.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
            // The beacon alarm is set before the reminder query and independently of whether that
            // query succeeds.
            AlarmManagerHelper.INSTANCE.setBeaconScanAlarm(context, "start_by_boot");

            // All reminders are read off the main thread; if the query fails, only an error is
            // logged and nothing is rescheduled.
            ProviderRegistry.INSTANCE.getDataBase().liveReminderDao().queryAll()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<EventEntity>>() {
                        @Override
                        public void accept(List<EventEntity> events) throws Exception {
                            scheduleReminders(EventEntityKt.toEventList(events), context);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Logger.logError("DeviceBootReceiver", "[onReceive]: error " + throwable.getMessage());
                        }
                    });
        }


    }

    /**
     * Each reminder gets an alarm keyed by its id. An empty list schedules nothing.
     */
    private void scheduleReminders(List<LiveReminderBean> reminders, Context context){
        for (LiveReminderBean reminder : reminders) {
            Logger.logDebug("DeviceBootReceiver", "checkLiveReminders: " + reminder.getTitle());
            // For example, with start 10:00 and end 11:00, a boot at 12:00 counts as expired and
            // uses the current time. A boot at 10:30 is not expired and passes 10:00 unchanged.
            long startTime = isExpired(reminder)
                    ? DateTimeHelper.nowMillis()
                    : reminder.getStartTime();

            // The reminder id passed here is what AlarmReceiver later reads back to find the
            // entity.
            AlarmManagerHelper.INSTANCE.scheduleAlarm(context, startTime, reminder.getId());
        }
    }

    /**
     * The comparison is strict, so a boot at exactly the end time is not expired and keeps the
     * original start time.
     */
    private boolean isExpired(LiveReminderBean reminder) {
        return DateTimeHelper.nowMillis() > reminder.getEndTime();
    }


}
