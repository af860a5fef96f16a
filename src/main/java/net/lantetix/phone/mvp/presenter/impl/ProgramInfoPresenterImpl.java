/*
 * Drives a player control view from a video's schedule. showVideoInfo hands the video to the view,
 * records its type and start and end times, and sets a first live state. loadProgramInfo is then
 * called again and again to move that state on as the clock passes those times and to refresh a
 * countdown. Each state change goes to the view as a fixed set of buffering, playing, progress,
 * mute and fullscreen flags. The other handlers insert, delete or look up a reminder row through
 * the DAO on the io scheduler, report the result on the main thread, and sit in one composite that
 * onDestroy disposes after it clears the view.
 */
package net.lantetix.phone.mvp.presenter.impl;

import android.os.SystemClock;
import android.text.format.DateUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import net.lantetix.phone.database.bookmark.EventEntity;
import net.lantetix.phone.database.dao.EventDao;
import net.lantetix.phone.helper.EtCompositeDisposable;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBeanKt;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.presenter.ProgramInfoPresenter;
import net.lantetix.phone.mvp.view.PlayerControlView;
import net.lantetix.phone.util.Logger;

public class ProgramInfoPresenterImpl implements ProgramInfoPresenter {
    private static final String LOG_TAG = ProgramInfoPresenterImpl.class.getSimpleName();

    private PlayerControlView view;
    private EventDao reminderDao;

    /**
     * Last state pushed to the view; loadProgramInfo compares against it so the view flags change
     * only on a transition.
     */
    private LiveState liveState = LiveState.DEFAULT;
    /**
     * Latest reminder lookup from onWatchLater, kept so the next call can take it out of the
     * composite before replacing it.
     */
    private Disposable reminderDisposable = null;
    private EtCompositeDisposable disposables;

    private short videoType;
    /**
     * Wall-clock start and end in milliseconds, compared with DateTimeHelper.nowMillis; both are
     * zeroed whenever the video has no pending or running schedule, which makes loadProgramInfo
     * return early.
     */
    private long startTime;
    private long endTime;
    /**
     * Start time moved onto the SystemClock.elapsedRealtime clock; updateCountdown measures the
     * time left against it.
     */
    private long countdownDeadline;

    /**
     * States in time order: FOR_A_WHILE is more than five minutes before start, START_SOON within
     * five minutes of it, ONLINE between start and end, and END at or after end; DEFAULT is used
     * when no schedule applies.
     */
    private enum LiveState {
        DEFAULT, FOR_A_WHILE, START_SOON, ONLINE, END
    }

    public ProgramInfoPresenterImpl(PlayerControlView view, EventDao reminderDao) {
        this.view = view;
        this.reminderDao = reminderDao;
        this.disposables = new EtCompositeDisposable(new CompositeDisposable(), null);
    }

    @Override
    public void showVideoInfo(VideoBean video) {
        view.showVideo(video);

        // Local variable shadowing the field; the field changes only through setLiveState below.
        LiveState liveState = LiveState.DEFAULT;

        videoType = video.getVideoType();
        // only live video types carry a schedule
        if (videoType == 1 || videoType == 2) {
            startTime = video.getStartTime();
            endTime = video.getEndTime();
            liveState = computeLiveState();
        }
        // Only a pending or running schedule keeps its times; DEFAULT and END zero them, so a
        // later loadProgramInfo stops at its second check instead of working from stale times.
        if (liveState != LiveState.FOR_A_WHILE &&
                liveState != LiveState.START_SOON && liveState != LiveState.ONLINE) {
            startTime = 0;
            endTime = 0;
        }
        setLiveState(liveState);
        Logger.logDebug(LOG_TAG, "[setPrepareData] video type: ", videoType,
                ", live state: ", this.liveState);
    }

    @Override
    public void loadProgramInfo() {
        if (videoType == 0) {
            return;
        }

        // Zero times mean the video has no schedule or one that has already ended, so there is
        // nothing to track.
        if (startTime <= 0 || endTime <= 0) {
            return;
        }

        LiveState newState = computeLiveState();
        if (liveState != newState) {
            Logger.logDebug(LOG_TAG, "[syncCountdownState] video type: ", videoType,
                    ", live state: ", liveState, " -> ", newState);

            setLiveState(newState);
            if (newState == LiveState.ONLINE) {
                view.hideControls();
            }
        }

        // Turns the gap to start into an elapsed-realtime deadline: with start 90 000 ms ahead and
        // elapsedRealtime at 1 000 000, the deadline is 1 090 000. Once start has passed the gap
        // is negative and the deadline lies in the past.
        long now = DateTimeHelper.nowMillis();
        long timeToLive = startTime - now;
        countdownDeadline = SystemClock.elapsedRealtime() + timeToLive;
        // END clears the times so later calls stop at the early return; every other state
        // refreshes the countdown.
        if (newState == LiveState.END) {
            startTime = 0;
            endTime = 0;
        } else {
            updateCountdown();
            // Applied on every call, not only on the transition, so the progress bar stays hidden
            // for as long as the start is within five minutes.
            if (newState == LiveState.START_SOON) {
                view.setShowProgress(false);
            }
        }
    }

    /**
     * Builds a reminder from the video's id, times and title and inserts it; the overlay is shown
     * with true whether the insert succeeds or fails.
     */
    @Override
    public void onShare(VideoBean video) {
        final VideoBean copy = video;
        LiveReminderBean liveReminderBean = new LiveReminderBean(
                video.getId(),
                video.getStartTime(),
                video.getEndTime(),
                video.getTitle());

        disposables.add(reminderDao
                .insert(LiveReminderBeanKt.toLiveReminderEntity(liveReminderBean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventEntity>() {
                    @Override
                    public void accept(EventEntity eventEntity) throws Exception {
                        view.showVideoOverlay(true, copy);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showVideoOverlay(true, copy);
                    }
                }));
    }

    /**
     * Deletes the reminder that matches the video; a successful delete shows the overlay with
     * false, a failed one with true, the same value onShare reports.
     */
    @Override
    public void onFavoriteClick(VideoBean video) {
        final VideoBean copy = video;
        LiveReminderBean liveReminderBean = new LiveReminderBean(
                video.getId(),
                video.getStartTime(),
                video.getEndTime(),
                video.getTitle());

        disposables.add(reminderDao
                .deleteArray(new EventEntity[]{LiveReminderBeanKt.toLiveReminderEntity(liveReminderBean)})
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<EventEntity>>() {
                    @Override
                    public void accept(List<EventEntity> eventEntities) throws Exception {
                        view.showVideoOverlay(false, copy);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.showVideoOverlay(true, copy);
                    }
                }));
    }

    /**
     * Looks up a reminder by the video id; a found entity shows the video with true, and an error
     * is logged and shows it with false.
     */
    @Override
    public void onWatchLater(VideoBean video) {
        final VideoBean copy = video;
        // The previous lookup leaves the composite first, so repeated calls keep only the latest
        // one tracked.
        disposables.remove(reminderDisposable);
        reminderDisposable = reminderDao
                .queryById(video.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<EventEntity>() {
                    @Override
                    public void accept(EventEntity eventEntity) throws Exception {
                        view.showVideoWithState(true, copy);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger.logError(LOG_TAG, "[checkReminder]: error " +
                                throwable.getMessage());
                        view.showVideoWithState(false, copy);

                    }
                });
        disposables.add(reminderDisposable);
    }

    @Override
    public void setFavorite(boolean favorite) {
        view.setAdMode(favorite);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // The view is cleared here, so no method that touches it may run after onDestroy.
        view = null;
        disposables.dispose();
    }

    /**
     * Stores the state and pushes its flag set to the view. END and DEFAULT share one branch that
     * turns every flag off; ONLINE is the only state that sets buffering and mute, and it leaves
     * fullscreen as it was.
     */
    private void setLiveState(LiveState state) {
        liveState = state;
        switch (state) {
            case FOR_A_WHILE:
                view.setBuffering(false);
                view.setPlaying(true);
                view.setShowProgress(true);
                view.setFullscreen(true);
                break;
            case START_SOON:
                view.setBuffering(false);
                view.setPlaying(true);
                view.setShowProgress(false);
                view.setFullscreen(true);
                break;
            case ONLINE:
                view.setBuffering(true);
                view.setPlaying(true);
                view.setShowProgress(false);
                view.setMuted(true);
                break;
            case END:
            case DEFAULT:
                view.setBuffering(false);
                view.setPlaying(false);
                view.setShowProgress(false);
                view.setMuted(false);
                view.setFullscreen(false);
                break;
            default:
                break;
        }
    }

    /**
     * Time left to start on the monotonic clock. At zero or below the controls are shown; from one
     * second up the view is seeked to the remaining milliseconds, for example 42 000; a remainder
     * of 1 to 999 ms changes nothing.
     */
    private void updateCountdown() {
        long timeToLive = countdownDeadline - SystemClock.elapsedRealtime();
        if (timeToLive <= 0) {
            view.showControls();
            return;
        }
        if (timeToLive >= DateUtils.SECOND_IN_MILLIS) {
            view.seekTo(timeToLive);
        }
    }

    /**
     * The checks run in order, so END wins over ONLINE. With start at minute 60 and end at minute
     * 120: minute 50 gives FOR_A_WHILE, minute 57 START_SOON, exactly minute 60 still START_SOON
     * because now is not greater than start, minute 90 ONLINE, and minute 120 onward END.
     */
    private LiveState computeLiveState() {
        long now = DateTimeHelper.nowMillis();
        if (now >= endTime) {
            return LiveState.END;
        }
        if (now > startTime) {
            return LiveState.ONLINE;
        }
        if (startTime - now <= 5 * DateUtils.MINUTE_IN_MILLIS) {
            return LiveState.START_SOON;
        }
        return LiveState.FOR_A_WHILE;
    }
}
