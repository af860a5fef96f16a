/*
 * Shows a list of live programmes, each row with a reminder toggle, fed by a presenter that loads
 * pages and keeps reminder records. The adapter is built in onCreate and outlives view recreation;
 * onCreateView attaches it to a new RecyclerView and onDestroyView detaches it. Results arrive
 * through showTabs, onScrollTop and showEmpty, which swap adapter data and pick content, empty or
 * reload page from the count. A toggle goes from onRemindChanged to the presenter, which answers
 * via showHeader to set or cancel an alarm. On destroy a time derived from the items is broadcast
 * before the adapter is released.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.live.LiveAdapter;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.LiveBean;
import net.lantetix.phone.mvp.data.bean.LiveReminderBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.presenter.ILiveListPresenter;
import net.lantetix.phone.mvp.presenter.impl.LiveListPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.MainPageView;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.AlarmManagerHelper;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.NotificationUtils;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.ComponentProvider;
import net.lantetix.phone.widget.bar.SelectBarController;
import net.lantetix.phone.widget.bar.TabContainer;
import net.lantetix.phone.widget.divider.DataAdapter;
import net.lantetix.phone.widget.divider.SeparatorDecoration;

public class LiveChannelFragment extends BaseFragment implements LiveAdapter.OnRemindListener, MainPageView {

    private static final String LOG_TAG = "n";

    private RecyclerView recyclerView;
    private LiveAdapter adapter;
    private ILiveListPresenter presenter;
    private TabContainer navHost;
    private SeparatorDecoration itemDecoration;
    private SelectBarController selectBar;
    private Dialog reminderDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();
        // The activity is cast without a check, so this fragment expects a ComponentProvider host;
        // navHost, selectBar and the presenter's popup manager all come from it.
        ComponentProvider container = (ComponentProvider) activity;
        navHost = container.getTabContainer();
        selectBar = container.getSelectBar();
        presenter = new LiveListPresenterImpl(this,
                ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData(),
                ProviderRegistry.INSTANCE.getDataBase().liveReminderDao(), container.getPopupManager());
        // Created here rather than in onCreateView so the loaded rows survive when only the view
        // is rebuilt.
        adapter = createAdapter();

        // The fragment's hashCode travels with the broadcast, as it also does in
        // updateNextLiveTime.
        LocalBroadcastHelper.sendBroadcast(activity,
                new Intent("event_id_update_navi_event"), hashCode());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Activity activity = getActivity();

        // ListSpacing reads the adapter field each time it measures, so spacing follows whatever
        // data is currently swapped in.
        itemDecoration = new SeparatorDecoration(new ListSpacing(activity));
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.fragment_channel, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        adapter.setRemindListener(this);
        recyclerView.setAdapter(adapter);

        setupViews(view);
        setWarningPage(WarningPageView.PageState.Empty, R.drawable.ic_empty_pic,
                R.string.no_live_program, R.string.see_other_videos);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // navHost is used without a null check, relying on the host set in onCreate.
        navHost.hide();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        presenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the decoration and adapter lets a later onCreateView attach them to a new
        // RecyclerView.
        recyclerView.removeItemDecoration(itemDecoration);
        recyclerView.setAdapter(null);
    }

    @Override
    public void onDestroy() {
        // Must run before adapter is set to null, since updateNextLiveTime skips its broadcast
        // when adapter is null.
        updateNextLiveTime();
        presenter.onDestroy();
        adapter.release();
        adapter = null;
        // Closes an open reminder dialog before the fragment goes; clearing the field lets
        // onRemindChanged treat the dialog as absent.
        if (reminderDialog != null && reminderDialog.isShowing()) {
            reminderDialog.dismiss();
        }
        reminderDialog = null;

        super.onDestroy();
    }

    @Override
    public void onActionDone() {
        // Checked because presenter is only set in onCreate.
        if (presenter != null) {
            presenter.loadFirstPage();
        }
    }

    @Override
    public String getScreenId() {
        return "j";
    }

    @Override
    protected void onGotoVideoClicked() {
        Activity activity = getActivity();
        if (activity != null && !isDetached()) {
            // Switches the host's select bar to the channels mode, using the mode's ordinal as the
            // position.
            selectBar.setSelected(TvWallHostFragment.Mode.CHANNELS.ordinal());

            String gaDest = String.format("%s/%s",
                    activity.getResources().getString(R.string.ga_tv_wall),
                    activity.getResources().getString(R.string.ga_channel));
            Analytics2.logParams(new HitBuilders.EventBuilder()
                    .setCategory("android")
                    .setAction(getString(R.string.ga_action_live_goto_video))
                    .setLabel(gaDest)
                    .build());
        }
    }

    private LiveAdapter createAdapter() {
        final LiveAdapter adapter = new LiveAdapter(ImageLoader.Companion.forFragment(this));
        adapter.setOnItemClickListener(new DataAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Activity activity = getActivity();
                // A click is ignored when the activity is gone or finishing, when the row is a
                // separator, or when the position has no item or no bean; the last two cases are
                // logged.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                LiveAdapter.LiveItem item = (LiveAdapter.LiveItem) adapter.getItem(position);
                if (item == null) {
                    Logger.logWarn(LOG_TAG, "[onClick] no adapter item, pos: " + position);
                    return;
                }

                if (item.getViewType() == DataAdapter.ItemType.ITEM_TYPE_SEPARATOR.ordinal()) {
                    return;
                }

                LiveBean bean = item.getLiveBean();
                if (bean == null) {
                    Logger.logWarn(LOG_TAG, "[onClick] no live bean, pos: " + position);
                    return;
                }

                openLive(bean);
            }
        });

        adapter.setCountdownListener(new LiveAdapter.OnCountdownFinishListener() {
            @Override
            public void onCountdownFinished() {
                // When a row's countdown ends, the list is reloaded from the first page.
                presenter.loadFirstPage();
            }
        });

        return adapter;
    }

    private void openLive(LiveBean bean) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (bean == null) {
            return;
        }

        long nowTime = DateTimeHelper.nowMillis();
        long startTime = bean.getStartTime();
        long endTime = bean.getEndTime();
        // A programme counts as live from five minutes before its start through its end: with
        // start 20:00 and end 21:00, now 19:56 gives 20:01 >= 20:00 and is live, now 19:54 gives
        // 19:59 and is not, and any time after 21:00 fails the end check.
        boolean isOnLive = (endTime >= nowTime) && (((nowTime + (DateUtils.MINUTE_IN_MILLIS * 5)) >= startTime));

        String gaDest = String.format("%s/%s/%s",
                activity.getResources().getString(R.string.ga_tv_wall),
                activity.getResources().getString(R.string.ga_live),
                activity.getResources().getString(R.string.ga_video_type_live));
        ActivityLauncher.openLiveStream(activity, 0, bean.getId(), gaDest, null, isOnLive);
    }

    @Override
    public void showTabs(ArrayList<LiveAdapter.LiveItem> items) {
        adapter.swapData(items);

        updateEmptyState();
    }

    @Override
    public void onScrollTop() {
        // Swaps in an empty list, where showEmpty swaps in null; updateEmptyState then picks the
        // page from the adapter's count.
        ArrayList<LiveAdapter.LiveItem> list = new ArrayList<>(1);
        adapter.swapData(list);

        updateEmptyState();
    }

    @Override
    public void showEmpty() {
        adapter.swapData(null);

        updateEmptyState();
    }

    private void updateEmptyState() {
        int itemCount = adapter.getItemCount();
        // A count of -1 shows the reload page, 0 the empty page, and any positive count hides the
        // warning page and shows the list; onDataLoaded runs in all three cases.
        if (itemCount == -1) {
            showWarningPage(WarningPageView.PageState.Reload, View.VISIBLE);
        } else if (itemCount == 0) {
            showWarningPage(WarningPageView.PageState.Empty, View.VISIBLE);
        } else {
            showWarningPage(WarningPageView.PageState.Reload, View.GONE);
            showContent();
        }

        onDataLoaded();
    }

    @Override
    public void showLives(String from, List<LiveBean> items, String category) {
        // Only logs each programme's start and end, formatted against today's date; the list
        // itself is not changed here.
        Activity activity = getActivity();
        if (activity == null || isDetached()) {
            return;
        }

        DateTimeHelper printFormat = new DateTimeHelper("yyyy-MM-dd HH:mm");
        long baseTime = DateTimeHelper.todayMillis();

        for (LiveBean bean : items) {
            String strStartTime = printFormat.formatSmart(baseTime, bean.getStartTime());
            String strEndTime = printFormat.formatSmart(baseTime, bean.getEndTime());

            Logger.logDebug(LOG_TAG, "[printLiveTimeInfo] ", category,
                    ", live time: ", strStartTime, " -> ", strEndTime,
                    ", live: ", bean.getTitle());
        }
    }

    @Override
    public void showHeader(boolean isToggledOn, LiveReminderBean remindBean) {
        if (isToggledOn) {
            // Switching on schedules an alarm at the programme start keyed by the reminder id, and
            // switching off cancels the alarm with that same id.
            AlarmManagerHelper.INSTANCE.scheduleAlarm(getActivity(), remindBean.getStartTime(), remindBean.getId());
            Toast.makeText(getActivity(), R.string.bobuting_remind_in_five_mins, Toast.LENGTH_SHORT).show();
        } else {
            AlarmManagerHelper.INSTANCE.cancelAlarm(getActivity(), remindBean.getId());
        }

        // The row is looked up by id; if no item is found there the list stays as is, though the
        // alarm change above has already been applied.
        int pos = adapter.indexOfId(remindBean.getId());
        LiveAdapter.LiveItem item = (LiveAdapter.LiveItem) adapter.getItem(pos);
        if (item != null) {
            item.setRemindChecked(isToggledOn);
            adapter.notifyItemChanged(pos, 1);
        }
    }

    @Override
    protected void setupDmpPage() {
        Context context = getContext();
        DmpReqVo.Page.Category category = new DmpReqVo.Page.Category();
        category.setName(context.getResources().getString(R.string.ga_live));
        // dmpPage comes from the base class; only its category name is set here.
        dmpPage.setCategory(category);
    }

    @Override
    protected void trackPageView() {
        Context context = getContext();
        Bundle args = getArguments();

        // Launch type 3 swaps the tv-wall name for the member deep-link screen name; missing
        // arguments or a missing key count as 0.
        int launchType = (args != null) ? args.getInt("key_launch_type", 0) : 0;
        String tvWall = (launchType == 3)
                ? context.getResources().getString(R.string.ga_screen_member_deep_link)
                : context.getResources().getString(R.string.ga_tv_wall);
        String gaDest = String.format("%s/%s", tvWall, getString(R.string.ga_live));

        presenter.setTagId(gaDest);
    }

    private void updateNextLiveTime() {
        if (adapter != null) {
            // The value the presenter derives from the current items is what gets broadcast as the
            // next live time.
            long time = presenter.getVisibleVideoId(adapter.getItems());
            Logger.logDebug(LOG_TAG, "[updateNextLiveTime] startTime: ", time);

            Intent data = new Intent("event_id_next_live_time");
            data.putExtra("net.lantetix.ETStarCN.LiveTime", time);
            LocalBroadcastHelper.sendBroadcast(getActivity(), data, hashCode());
        }
    }

    @Override
    public void onRemindChanged(final boolean isChecked, final LiveReminderBean bean,
                                  final AppCompatCheckBox target) {

        // With the live notification channel off, the toggle is turned back, at most one prompt
        // dialog is open at a time, and the presenter is not called.
        if (!NotificationUtils.INSTANCE.isChannelEnabled(getContext(), getString(R.string.notification_channel_id_live))) {
            if (reminderDialog == null || !reminderDialog.isShowing()) {
                // Notifications are off, so the reminder cannot be set.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        target.setChecked(false);
                    }
                });

                ContextThemeWrapper dialogTheme
                        = new ContextThemeWrapper(getContext(), R.style.EtDialogTheme);
                // The dialog cannot be cancelled by back or an outside touch; OK opens the app's
                // notification settings and Cancel only closes it.
                reminderDialog = new AlertDialog.Builder(dialogTheme)
                        .setMessage(R.string.dlg_msg_please_enable_notification)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityLauncher.openAppNotificationSettings(getActivity());
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .setCancelable(false)
                        .show();
            }
            return;
        }

        if (isChecked) {
            presenter.addLiveReminder(bean);
        } else {
            presenter.removeLiveReminder(bean);
        }
    }

    /**
     * A provider which defines the spacing of list items.
     */
    private class ListSpacing implements SeparatorDecoration.SeparatorProvider {

        /**
         * Stays 0 and is used both as every row's top gap and as the last row's bottom gap.
         */
        private int topMargin = 0;
        private int sectionMargin;
        private int spacingMargin;

        public ListSpacing(Context context) {
            Resources resource = context.getResources();

            sectionMargin = resource.getDimensionPixelSize(R.dimen.basic_margin_x4);
            spacingMargin = resource.getDimensionPixelSize(R.dimen.list_item_spacing);
        }

        @Override
        public boolean isHidden() {
            return true;
        }

        @Override
        public Drawable getSeparatorDrawable(int position) {
            return null;
        }

        @Override
        public int getTopHeight(int position) {
            return topMargin;
        }

        @Override
        public int getBottomHeight(int position) {
            // No gap is added while the adapter is missing or reports zero or fewer items, which
            // covers the -1 count.
            if (adapter == null || adapter.getItemCount() <= 0) {
                return 0;
            }

            // With statuses A, A, B: row 0 gets 0, row 1 gets sectionMargin because the next
            // status differs, and row 2, the last, gets topMargin.
            if (isLastItem(position)) {
                return topMargin;
            } else if (hasGroupGap(position)) {
                return sectionMargin;
            }

            return 0;
        }

        private boolean isLastItem(int position) {
            return (adapter.getItemCount() - 1) == position;
        }

        private boolean hasGroupGap(int position) {
            LiveAdapter.LiveItem thisItem = (LiveAdapter.LiveItem) adapter.getItem(position);
            LiveAdapter.LiveItem nextItem = (LiveAdapter.LiveItem) adapter.getItem(position + 1);

            // A missing row on either side counts as a group boundary, so the section gap is used.
            if (thisItem == null || nextItem == null) {
                return true;
            } else {
                return thisItem.getStatus() != nextItem.getStatus();
            }
        }
    }
}
