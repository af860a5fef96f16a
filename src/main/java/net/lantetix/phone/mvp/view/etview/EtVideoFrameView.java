/*
 * Displays one TV wall cover: its time as HH:mm in the GMT+8 zone with the Taiwan locale, and a
 * ViewPager of its videos backed by a single VideoPagerAdapter and a page indicator. The setters
 * for the read tracker, RefreshGate, ProgramIndex and live-state listener only store references.
 * bindData copies them into the pager adapter, so they must be set before it. unbindData resets
 * per-cover state so the view can take another cover. The view also keeps a current page index and
 * a seek position per page for its callers.
 */
package net.lantetix.phone.mvp.view.etview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.mvp.data.bean.TvWallCoverBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.view.adapter.VideoPagerAdapter;
import net.lantetix.phone.mvp.view.fragment.TvWallFragment;
import net.lantetix.phone.util.Logger;

/**
 * Shows the time of a TV wall program and a pager of its videos.
 */
public class EtVideoFrameView extends FrameLayout{

    private static final String TAG = "EtVideoFrameView";

    private TvWallCoverBean coverBean;
    private TextView programTimeView;
    private ViewPager viewPager;
    private IndefinitePagerIndicator pagerIndicator;
    private VideoPagerAdapter programPagerAdapter;
    private OnClickListener clickListener;

    private SimpleDateFormat timeFormat;

    private ProgramInfoView.LiveStateListener liveStateListener;
    /**
     * Seek positions keyed by page index; unbindData empties it.
     */
    private SparseArray<Long> videoPositions = new SparseArray<>();
    /**
     * Page index kept for callers. This class only stores it, returns it and resets it to 0 in
     * unbindData.
     */
    private int currentVideoPosition = 0;

    private ReadStatusTracker haveReadModel;
    private TvWallFragment.RefreshGate adultMaskMonitor;
    private TvWallFragment.ProgramIndex subcategoryModel;
    /**
     * Identity hash, used only to tell instances apart in log lines.
     */
    private int viewId;

    public EtVideoFrameView(Context context) {
        super(context);
        initView(context);
    }

    public EtVideoFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EtVideoFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EtVideoFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void setCurrentVideoPosition(int position) {
        this.currentVideoPosition = position;
    }

    public void setLiveStateListener(ProgramInfoView.LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    public int getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    /**
     * Creates the one pager adapter that is reused across every bind of this view.
     */
    private void initView(Context context) {
        viewId = this.hashCode();
        inflate(context, R.layout.layout_et_video_frame, this);
        programTimeView = findViewById(R.id.tv_program_time);
        viewPager = findViewById(R.id.tv_program_view_pager);
        pagerIndicator = findViewById(R.id.pager_indicator);
        programPagerAdapter = new VideoPagerAdapter();
        initTimeFormat();
    }

    private void initTimeFormat() {
        timeFormat = new SimpleDateFormat("HH:mm", DateTimeHelper.LOCALE_TAIWAN);
        timeFormat.setTimeZone(DateTimeHelper.TIMEZONE_GMT8);
    }

    /**
     * Requires coverBean to be set. getTime() is taken as epoch milliseconds by Date.
     */
    private void updateProgramTime() {
        Date date = new Date(coverBean.getTime());
        String timeStr = timeFormat.format(date);
        programTimeView.setText(timeStr);
    }

    /**
     * Does not call super, so the listener goes to the pager's items and the frame itself gets no
     * click listener.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        programPagerAdapter.setItemClickListener(clickListener);
    }

    /**
     * Bind the video frame with TvWallCoverBean.
     *
     * @param bean the cover to show
     */
    public void bindData(TvWallCoverBean bean) {
        // The adapter is fully configured before setAdapter so the pager builds its pages from
        // current data. updatePagerVisibility must follow setVideos because it reads the adapter's
        // count.
        Logger.logDebug(TAG, "[onBindData] ", viewId);
        coverBean = bean;
        updateProgramTime();
        programPagerAdapter.setVideos(coverBean.getVideoList());
        programPagerAdapter.setPageTag(coverBean.getTitle());
        programPagerAdapter.setLiveStateListener(liveStateListener);
        programPagerAdapter.setDataModel(haveReadModel);
        programPagerAdapter.setAdultModeSource(adultMaskMonitor);
        programPagerAdapter.setFavoriteSource(subcategoryModel);
        updatePagerVisibility();
        viewPager.setAdapter(programPagerAdapter);
        pagerIndicator.attachToViewPager(viewPager);
    }

    /**
     * Clears per-cover state and stops the adapter's observing. It keeps the read tracker,
     * RefreshGate and ProgramIndex references, which callers clear through the setters.
     */
    public void unbindData() {
        Logger.logDebug(TAG, "[onUnBindData] ", viewId);
        currentVideoPosition = 0;
        videoPositions.clear();
        programPagerAdapter.setLiveStateListener(null);
        liveStateListener = null;
        programPagerAdapter.unobserveAll();
    }

    /**
     * Unbinds only the page currently shown, and does nothing when the adapter has no current
     * view.
     */
    public void pauseLive() {
        ProgramInfoView itemView = programPagerAdapter.getCurrentView();
        if (itemView != null) {
            itemView.unbind();
        }
    }

    /**
     * Hides the indicator row unless there are at least two videos: one video gives GONE, three
     * give VISIBLE.
     */
    private void updatePagerVisibility() {
        View pagerView = findViewById(R.id.pager_indicator_root);
        pagerView.setVisibility(programPagerAdapter.getCount() > 1 ? VISIBLE : GONE);
    }

    /**
     * Needs bindData first. Indexes past the end of the bound cover's list are ignored; with three
     * videos, position 3 does nothing.
     */
    public void setPrepareData(int position) {
        if (position < coverBean.getVideoList().size()) {
            viewPager.setCurrentItem(position);
        }
    }

    public void putVideoPosition(int position, long seekPosition) {
        videoPositions.put(position, seekPosition);
    }

    /**
     * Returns 0 for pages that have no stored position.
     */
    public long getVideoPosition(int position) {
        Long contentPosition = videoPositions.get(position);
        if (contentPosition == null) {
            return 0;
        } else
            return contentPosition;
    }

    public void setHaveReadIdModel(ReadStatusTracker haveReadModel) {
        this.haveReadModel = haveReadModel;
    }

    public void setAdultMaskMonitor(TvWallFragment.RefreshGate adultMaskMonitor) {
        this.adultMaskMonitor = adultMaskMonitor;
    }

    public void setSubcategoryModel(TvWallFragment.ProgramIndex subcategoryModel) {this.subcategoryModel = subcategoryModel;}
}
