/*
 * Adapts live programme rows for a RecyclerView. Each LiveItem wraps a LiveBean together with a
 * status, a view type, a label flag and a reminder flag. onCreateViewHolder builds a large or a
 * small holder from the item's view type. The holders bind the title, image and label, and format
 * start times against lastRefreshTime, which swapData records. The large holder runs a per-second
 * CountDownTimer for today's programmes and calls the countdown listener when it ends. Both
 * holders pass reminder checkbox changes to the remind listener and log them through Analytics2,
 * while a payload of Integer 1 refreshes only the checkbox, with updatingRemind muting its
 * listener.
 */
package net.lantetix.phone.mainpages.live;

import com.google.android.gms.analytics.HitBuilders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.LiveBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.model.ListDiffModel;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.widget.IndicatorImage;
import net.lantetix.phone.widget.LiveTimeTextView;
import net.lantetix.phone.widget.divider.BaseImageAdapter;
import net.lantetix.phone.widget.divider.DataAdapter;

public class LiveAdapter extends BaseImageAdapter {

    /**
     * Cut-off for the reminder checkbox in bindUpcomingTime: 5 minutes is 300000 ms, so a
     * programme starting 4 minutes (240000 ms) from now hides the checkbox, while one 6 minutes
     * (360000 ms) away shows it.
     */
    private final long thresholdMillis = TimeUnit.MINUTES.toMillis(5);//5 mins

    /**
     * Called from both holders' checkbox listeners with the new checked state, a reminder bean
     * built from the row's id, times and title, and the checkbox that changed.
     */
    public interface OnRemindListener {
        void onRemindChanged(boolean isOn, LiveReminderBean reminderBean, AppCompatCheckBox appCompatCheckBox);
    }

    /**
     * Fired from a LargeViewHolder CountDownTimer's onFinish once the time left until an upcoming
     * programme's start has run out.
     */
    public interface OnCountdownFinishListener {
        void onCountdownFinished();
    }

    private OnCountdownFinishListener countdownListener;
    private OnRemindListener remindListener = null;
    /**
     * Used only by formatStartTime, which passes lastRefreshTime to formatSmart as the reference
     * time.
     */
    private DateTimeHelper dateFormatter = new DateTimeHelper("yyyy-MM-dd HH:mm");
    /**
     * Set in swapData; stays 0 until the first swapData call, so any formatting before then uses 0
     * as the reference.
     */
    private long lastRefreshTime;

    /**
     * Row model; getIdentifier exposes id as the row's identity, while equals compares the fields
     * the holders display, so a change such as remindChecked makes two items with the same id
     * unequal.
     */
    public static class LiveItem implements ListDiffModel.Identifiable {

        /**
         * Read by getLabelText, getIndicatorDrawable and bindData; the default status 0 matches
         * none of these constants.
         */
        public static final int STATUS_LIVE_ING = 1; // 正在直播
        public static final int STATUS_LIVE_END = 2; // 即將下檔
        public static final int STATUS_LIVE_TODAY = 3; // 今日直播
        public static final int STATUS_RECENT_LIVE = 4; // 近期直播節目單

        /**
         * Copied from LiveBean.getId(); indexOfId searches on it.
         */
        private long id; //primary key
        private String title;
        private int viewType;
        private int status = 0;
        private long startTime;
        private long endTime;
        private boolean hasLabel;
        private LiveBean liveBean;
        private boolean selected;
        private boolean remindChecked = false;

        public LiveItem() {
        }

        /**
         * Copies the id, title and times from the bean and leaves status at 0, viewType at 0 and
         * hasLabel false, so the caller must set these before binding or the row shows no label
         * and no time handling.
         */
        public LiveItem(LiveBean liveBean) {
            this.liveBean = liveBean;
            this.id = liveBean.getId();
            this.title = liveBean.getTitle();
            this.status = 0;

            //時間相關
            this.startTime = liveBean.getStartTime();
            this.endTime = liveBean.getEndTime();
        }

        /**
         * Maps status to a string resource; status 0 or any unknown value returns an empty string.
         */
        public String getLabelText(Context context) {
            String labelText = "";
            switch (status) {
                case LiveItem.STATUS_LIVE_ING:
                    labelText = context.getResources().getString(R.string.live_is_playing_now);
                    break;
                case LiveItem.STATUS_LIVE_END:
                    labelText = context.getResources().getString(R.string.upcoming_to_end);
                    break;
                case LiveItem.STATUS_LIVE_TODAY:
                    labelText = context.getResources().getString(R.string.upcoming_to_live);
                    break;
                case LiveItem.STATUS_RECENT_LIVE:
                    labelText = context.getResources().getString(R.string.program_list);
                    break;
            }
            return labelText;
        }

        /**
         * STATUS_LIVE_END has no case here, so it returns null just like status 0 or an unknown
         * value, and the label icon is then cleared.
         */
        public Drawable getIndicatorDrawable(Context context) {
            Drawable drawable = null;
            switch (status) {
                case LiveItem.STATUS_LIVE_ING:
                    drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_indicator_live_ing);
                    break;
                case LiveItem.STATUS_LIVE_TODAY:
                    drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_indicator_live_today);
                    break;
                case LiveItem.STATUS_RECENT_LIVE:
                    drawable = android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_indicator_live_recent);
                    break;
            }
            return drawable;
        }

        public boolean hasLabel() {
            return hasLabel;
        }

        public void setHasLabel(boolean hasLabel) {
            this.hasLabel = hasLabel;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public LiveBean getLiveBean() {
            return liveBean;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getViewType() {
            return viewType;
        }

        public void setViewType(int viewType) {
            this.viewType = viewType;
        }

        public long getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isRemindChecked() {
            return remindChecked;
        }

        public void setRemindChecked(boolean remindChecked) {
            this.remindChecked = remindChecked;
        }

        /**
         * hasLabel, startTime and endTime are not compared; two items differing only in those
         * fields count as equal.
         */
        @Override
        public boolean equals(Object o) {
            boolean equals = false;
            if(o != null && o instanceof LiveItem){
                LiveItem liveItem = (LiveItem) o;
                equals = id == liveItem.getId() &&
                        !CommonUtils.areObjectsDifferent(title, liveItem.title) &&
                        selected == liveItem.isSelected() &&
                        viewType == liveItem.getViewType() &&
                        status == liveItem.getStatus() &&
                        !CommonUtils.areObjectsDifferent(liveBean, liveItem.liveBean) &&
                        remindChecked == liveItem.isRemindChecked();
            }
            return equals;
        }

        /**
         * Returns the same id as getId(), the key indexOfId matches on, while equals compares the
         * displayed fields.
         */
        @Override
        public long getIdentifier() {
            return id;
        }
    }

    /**
     * 大尺寸圖 直播
     */
    public class LargeViewHolder extends DataAdapter.BaseViewHolder<LiveItem> {

        private IndicatorImage indicatorView = null;
        private TextView titleView = null;
        private ConstraintLayout labelContainer = null;
        private TextView labelView = null;
        private TextView liveTimeView = null;
        private ImageView liveHintView = null;
        private LiveTimeTextView countdownView = null;
        private ImageView liveIconView = null;
        private AppCompatCheckBox remindCheckBox = null;
        /**
         * Set by startCountdown and cancelled in onRecycled; each call to startCountdown replaces
         * the stored reference.
         */
        private CountDownTimer countdownTimer = null;
        private OnRemindListener remindListenerRef = null;
        /**
         * True only while onBindData applies a payload, so the checkbox listener skips
         * onRemindChanged and analytics for that change.
         */
        private boolean updatingRemind = false;

        public LargeViewHolder(View itemView, OnRemindListener remindListener) {
            super(itemView);
            //Views
            indicatorView = (IndicatorImage) itemView.findViewById(R.id.indicator_img);
            indicatorView.setModeAndStyle(IndicatorImage.Size.LARGE, IndicatorImage.Theme.LIGHT);
            titleView = (TextView) itemView.findViewById(R.id.title);
            labelContainer = (ConstraintLayout) itemView.findViewById(R.id.label_container);
            liveIconView = (ImageView) itemView.findViewById(R.id.live_icon);
            labelView = (TextView) itemView.findViewById(R.id.label);
            liveTimeView = (TextView) itemView.findViewById(R.id.live_time);
            liveHintView = (ImageView) itemView.findViewById(R.id.live_hint);
            countdownView = (LiveTimeTextView) itemView.findViewById(R.id.live_countdown_time);
            remindCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.live_remind_me);
            remindListenerRef = remindListener;
        }

        @Override
        public void onBindData(LiveItem liveItem, List<Object> payloads) {
            // Only the first payload is examined and the list must hold at least one element; a
            // first element of Integer 1 updates only the reminder checkbox and leaves every other
            // view as bound.
            Object firstObj = payloads.get(0);
            if (firstObj != null && firstObj instanceof Integer &&
                    (int) firstObj == 1) {
                updatingRemind = true;
                remindCheckBox.setChecked(liveItem.isRemindChecked());
                updatingRemind = false;
            }
        }

        @Override
        public void bindData(final LiveItem item) {
            //業務邏輯
            LiveBean liveBean = item.getLiveBean();
            // With no LiveBean the holder returns early and keeps whatever it showed before, or
            // the cleared state left by onRecycled.
            if (null == liveBean) {
                return;
            }

            //業務邏輯
            indicatorView.reset();

            //label_container
            if (item.hasLabel()) {
                // The label text and icon both come from status; with status 0 they are an empty
                // string and a null drawable.
                labelContainer.setVisibility(View.VISIBLE);
                labelView.setText(item.getLabelText(itemView.getContext()));
                liveIconView.setImageDrawable(item.getIndicatorDrawable(itemView.getContext()));
            } else {
                labelContainer.setVisibility(View.GONE);
            }

            // Only LIVE_ING and LIVE_TODAY touch the time views, hint and checkbox visibility;
            // other statuses keep the visibility set by an earlier bind, since onRecycled never
            // resets the checkbox visibility.
            switch (item.getStatus()) {
                case LiveItem.STATUS_LIVE_ING:
                    bindLiveTime(liveBean);
                    break;
                case LiveItem.STATUS_LIVE_TODAY:
                    bindUpcomingTime(liveBean);
                    break;
            }

            titleView.setText(liveBean.getTitle());
            indicatorView.setAdult(liveBean.isAdult());
            indicatorView.setDefaultBackgroundEnabled(true);
            indicatorView.refresh();
            loadImage(indicatorView, liveBean.getImage());
            // refresh remind checkbox
            remindCheckBox.setChecked(item.isRemindChecked());
            // The listener is attached after the checkbox has been set from the item, so restoring
            // the saved state cannot trigger onRemindChanged or an analytics event.
            remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // remindListenerRef is copied when the holder is created, so holders created
                    // before setRemindListener keep null and report nothing.
                    if (remindListenerRef == null || updatingRemind) {
                        return;
                    }
                    LiveReminderBean reminderBean = new LiveReminderBean(item.getId(),
                            item.getStartTime(),item.getEndTime(), item.getTitle());
                    // The listener is told about the change before the analytics event is logged.
                    remindListenerRef.onRemindChanged(isChecked, reminderBean, remindCheckBox);
                    if (isChecked) {
                        reportRemindEvent(PlayerEventCodes.PlayerEvent.REMIND_ON, item);
                    } else {
                        reportRemindEvent(PlayerEventCodes.PlayerEvent.REMIND_OFF, item);
                    }
                }
            });
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            // The pending image load is cancelled before the indicator is reset, so a late load
            // cannot draw into the reused view.
            cancelLoad(indicatorView);
            indicatorView.reset();

            //業務邏輯
            titleView.setText(null);
            liveHintView.setVisibility(View.GONE);
            liveTimeView.setText(null);
            countdownView.setText(null);
            labelView.setText(null);
            liveIconView.setImageDrawable(null);

            // stop count down timer
            if (countdownTimer != null) {
                // Stops the timer so a recycled holder stops writing ticks into countdownView and
                // does not fire the countdown listener for a row it no longer shows.
                countdownTimer.cancel();
            }

            // Detached so that the setChecked call in the next bindData cannot fire the listener
            // that captured the previous item.
            remindCheckBox.setOnCheckedChangeListener(null);
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                // getAdapterPosition() is passed through as is, including RecyclerView.NO_POSITION
                // when the position cannot be resolved.
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onSelectionChanged(boolean isSelected) {
            // Sets selection and redraws only when the state actually changes.
            if (titleView.isSelected() != isSelected) {
                titleView.setSelected(isSelected);
                titleView.invalidate();
            }
        }

        /**
         * Sets up a programme that is already live: countdownView gets the raw start time, the
         * hint is shown and the reminder checkbox is hidden.
         */
        private void bindLiveTime(LiveBean liveBean){
            long startTime = liveBean.getStartTime();
            String formattedStartTime = formatStartTime(startTime);
            countdownView.setStartedTime(startTime);
            liveTimeView.setText(formattedStartTime);
            indicatorView.setVideo(true);
            liveHintView.setVisibility(View.VISIBLE);
            remindCheckBox.setVisibility(View.GONE);
        }

        /**
         * Works out diffTime = start - now; with a start 10 minutes ahead, diff 600000 exceeds
         * 300000, so the checkbox shows and a 600000 ms countdown starts, while a start already
         * passed gives a negative diff that hides the checkbox and starts no timer.
         */
        private void bindUpcomingTime(LiveBean liveBean){
            long startTime = liveBean.getStartTime();
            String formattedStartTime = formatStartTime(startTime);
            liveTimeView.setText(formattedStartTime);
            liveHintView.setVisibility(View.GONE);

            long now = DateTimeHelper.nowMillis();
            long diffTime = startTime - now;
            if (diffTime <= thresholdMillis) {
                remindCheckBox.setVisibility(View.GONE);
            } else {
                remindCheckBox.setVisibility(View.VISIBLE);
            }
            // count down timer
            if (diffTime > 0) {
                startCountdown(diffTime);
            }
        }

        /**
         * Ticks once per second (DateUtils.SECOND_IN_MILLIS, 1000 ms), each time passing the
         * milliseconds left to countdownView.
         */
        private void startCountdown(long diffTime) {
            countdownTimer = new CountDownTimer(diffTime, DateUtils.SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownView.setCountDownTime(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // countdownListener is read from the adapter when the timer finishes, so after
                    // release() or setCountdownListener(null) the finish goes unreported.
                    if (countdownListener != null) {
                        countdownListener.onCountdownFinished();
                    }
                }
            };
            countdownTimer.start();
        }
    }

    /**
     * 小圖 直播
     */
    public class SmallViewHolder extends DataAdapter.BaseViewHolder<LiveItem> {

        private IndicatorImage indicatorView = null;
        private TextView titleView = null;
        private ConstraintLayout labelContainer = null;
        private TextView labelView = null;
        private final ImageView liveIconView;
        private TextView dateTimeView = null;
        private AppCompatCheckBox remindCheckBox = null;
        private OnRemindListener remindListenerRef = null;
        /**
         * Plays the same role as in LargeViewHolder, muting the checkbox listener while onBindData
         * applies a payload.
         */
        private boolean updatingRemind = false;

        /**
         * Has no countdown or live hint; every status shows the formatted start time in
         * dateTimeView.
         */
        public SmallViewHolder(View itemView, OnRemindListener remindListener) {
            super(itemView);
            //Views

            indicatorView = (IndicatorImage) itemView.findViewById(R.id.indicator_img);
            indicatorView.setModeAndStyle(IndicatorImage.Size.SMALL, IndicatorImage.Theme.LIGHT);
            titleView = (TextView) itemView.findViewById(R.id.title);
            labelContainer = (ConstraintLayout) itemView.findViewById(R.id.label_container);
            liveIconView = (ImageView) itemView.findViewById(R.id.live_icon);
            labelView = (TextView) itemView.findViewById(R.id.label);
            dateTimeView = (TextView) itemView.findViewById(R.id.date_time);
            remindCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.live_remind_me);
            remindListenerRef = remindListener;
        }

        @Override
        public void onBindData(LiveItem liveItem, List<Object> payloads) {
            // Same payload rule as LargeViewHolder: the list must be non-empty and only Integer 1
            // is handled.
            Object firstObj = payloads.get(0);
            if (firstObj != null && firstObj instanceof Integer &&
                    (int) firstObj == 1) {
                updatingRemind = true;
                remindCheckBox.setChecked(liveItem.isRemindChecked());
                updatingRemind = false;
            }
        }

        @Override
        public void bindData(final LiveItem item) {
            //業務邏輯
            LiveBean liveBean = item.getLiveBean();
            // With no LiveBean the holder returns early and keeps its previous content.
            if (null == liveBean) {
                return;
            }

            //label_container
            if (item.hasLabel()) {
                labelContainer.setVisibility(View.VISIBLE);
                labelView.setText(item.getLabelText(itemView.getContext()));
                liveIconView.setImageDrawable(item.getIndicatorDrawable(itemView.getContext()));
            } else {
                labelContainer.setVisibility(View.GONE);
            }

            //業務邏輯
            indicatorView.reset();
            indicatorView.setAdult(liveBean.isAdult());
            indicatorView.setDefaultBackgroundEnabled(true);
            indicatorView.refresh();
            titleView.setText(liveBean.getTitle());

            //時間相關
            String formattedTime = formatStartTime(liveBean.getStartTime());
            // Formatted against the adapter's lastRefreshTime, the same reference time the large
            // holder uses.
            dateTimeView.setText(formattedTime);

            loadImage(indicatorView, liveBean.getImage(), false);

            // refresh remind checkbox
            remindCheckBox.setChecked(item.isRemindChecked());
            // Attached after setChecked, as in LargeViewHolder, so restoring the saved state fires
            // no callback.
            remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Skips the callback when no listener was given at creation or during a
                    // payload update.
                    if (remindListenerRef == null || updatingRemind) {
                        return;
                    }
                    LiveReminderBean reminderBean = new LiveReminderBean(item.getId(),
                            item.getStartTime(), item.getEndTime(), item.getTitle());
                    remindListenerRef.onRemindChanged(isChecked, reminderBean, remindCheckBox);
                    if (isChecked) {
                        reportRemindEvent(PlayerEventCodes.PlayerEvent.REMIND_ON, item);
                    } else {
                        reportRemindEvent(PlayerEventCodes.PlayerEvent.REMIND_OFF, item);
                    }
                }
            });
        }

        @Override
        public void onRecycled() {
            super.onRecycled();
            cancelLoad(indicatorView);
            indicatorView.reset();

            //業務邏輯
            titleView.setText(null);
            // Only the title and the listener are cleared here; the label, icon and date text stay
            // until the next bindData replaces them.
            remindCheckBox.setOnCheckedChangeListener(null);
        }

        @Override
        public void onClick(View v) {
            if (null != onItemClickListener) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }

        @Override
        public void onSelectionChanged(boolean isSelected) {
            if (titleView.isSelected() != isSelected) {
                titleView.setSelected(isSelected);
                titleView.invalidate();
            }
        }
    }


    public LiveAdapter(ImageLoader imageLoader) {
        super(imageLoader);
    }

    @Override
    public DataAdapter.BaseViewHolder<LiveItem> onCreateViewHolder(ViewGroup parent, int viewType) {
        DataAdapter.BaseViewHolder<LiveItem> holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView;
        switch (DataAdapter.ItemType.fromValue(viewType)) {
            case ITEM_TYPE_LARGE_VIDEO:
                itemView = inflater.inflate(R.layout.list_item_live_large_item, parent, false);
                // The current remindListener is handed over now, so a later setRemindListener call
                // does not reach holders that already exist.
                holder = new LargeViewHolder(itemView, remindListener);
                break;
            default:
                itemView = inflater.inflate(R.layout.list_item_live_small_item, parent, false);
                holder = new SmallViewHolder(itemView, remindListener);
                break;
        }

        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the ITEM_TYPE_UNKNOWN ordinal when getItem gives null, which onCreateViewHolder
        // then turns into a small holder.
        int viewType = DataAdapter.ItemType.ITEM_TYPE_UNKNOWN.ordinal();
        LiveItem item = (LiveItem) getItem(position);
        if (null != item) {
            viewType = item.getViewType();
        }
        return viewType;
    }

    @Override
    public void swapData(List list) {
        // The new list is stored first, then today's reference time is recorded for later calls to
        // formatStartTime.
        super.swapData(list);
        lastRefreshTime = DateTimeHelper.todayMillis();
    }

    public void setRemindListener(OnRemindListener remindListener) {
        this.remindListener = remindListener;
    }

    public void setCountdownListener(OnCountdownFinishListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    /**
     * Formats against lastRefreshTime instead of the current time, so every row shares one
     * reference point until the next swapData.
     */
    private String formatStartTime(long startTime) {
        return dateFormatter.formatSmart(lastRefreshTime, startTime);
    }

    @Override
    public void release() {
        // Clears the adapter's listener fields; holders created earlier keep their own
        // remindListenerRef copies.
        super.release();
        countdownListener = null;
        remindListener = null;
    }

    /**
     * Linear scan over items that returns the first matching index, so duplicate ids resolve to
     * the earliest row; a null list, an empty list or an unknown id returns
     * RecyclerView.NO_POSITION (-1).
     */
    public int indexOfId(long id) {
        int pos = RecyclerView.NO_POSITION;
        if (items == null || items.size() == 0) {
            return pos;
        }
        for (int i = 0, size = items.size(); i < size; ++i) {
            if (id == ((LiveItem) items.get(i)).getId()) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Logs one analytics event with category "android", an action from GaUtil built from the short
     * 1 and the event, and a slash-joined label; a null item logs nothing.
     */
    private void reportRemindEvent(PlayerEventCodes.PlayerEvent playerEvent, LiveItem item) {
        if (item == null) {
            return;
        }
        String action = GaUtil.getVideoEventName((short) 1, playerEvent);
        // The first field is a literal null, so an item with id 42 and title "News" gives the
        // label "null/42/News".
        String title = String.format("%s/%s/%s",
                null, item.getId(), item.getTitle());
        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(action)
                .setLabel(title)
                .build());
    }

}
