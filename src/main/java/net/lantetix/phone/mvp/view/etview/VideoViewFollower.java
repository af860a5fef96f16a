package net.lantetix.phone.mvp.view.etview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.OrientationDetector;
import net.lantetix.phone.widget.divider.PositionSnapHelper;

/**
 * <p/>
 * 告訴 Player 使用的界面元件及行為.
 * <p/>
 * 行為:
 * 1. 跟隨 component 在 list 上移動
 * 2. 點 full screen   -> 全螢幕，橫屏顯示
 * 3. 點 normal screen -> component 繼續跟隨 list 上移動
 * 4. 橫屏時按手機的返回鍵 -> 回到直屏, 點進此 vdieo 的 list 位置.
 */
public class VideoViewFollower implements VideoViewHost, OrientationDetector.OrientationListener,
    PositionSnapHelper.OnSnapPositionChangeListener {

  private static final String TAG = "VideoViewFollower";

  // 相對播放器視頻位置
  private int position = -1;
  // 相對播放器視頻 頁 位置
  private int pagePosition = 0;

  /**
   * Last value from onOrientationStabilized. exitFullscreen reads it to pick the orientation to
   * request.
   */
  private int orientation;
  // 是否已全螢幕
  private boolean fullScreen = false;

  // 已要求進行全螢幕
  private boolean requestedFullScreen = false;

  /**
   * Held weakly so this host does not keep the Activity alive. Every use re-reads it and skips the
   * work when it is gone.
   */
  private WeakReference<Activity> activityRef;
  private FullscreenListener listener;
  private OrientationDetector orientationListener;

  private RecyclerView recyclerView;

  private ViewPager viewPager;

  private View followerView;

  private AppBarLayout appBarLayout;

  private int viewId;

  private int buttonBarHeight = 0;
  /**
   * Visible part of the app bar in pixels. For example, a range of 200 with an offset of -150
   * gives 50, and fully collapsed gives 0.
   */
  private int appBarOffset = 0;
  private int screenHeight = 0;

  /**
   * Fed by both the RecyclerView and the item's ViewPager. The scroll-changed listener moves the
   * follower only while this is not idle.
   */
  private int scrollState = 0;

  /**
   * Geometry from the last moveFollowerView, or the attached size when a resume starts in
   * landscape. leaveFullScreenMode puts the follower back here.
   */
  private float savedX;
  private float savedY;
  private int savedWidth;
  private int savedHeight;

  private PositionSnapHelper positionController = null;

  @Override
  public void setCustomView(View customView) {
    if (customView != null) {
      viewId = customView.getId();
    }
  }

  @Override
  public void setPosition(int position) {
    int previousIndex = this.position;
    int previousSubIndex = pagePosition;
    this.position = position;
    pagePosition = 0;
    positionController.setSnapPosition(position);
    unregisterPageListener();
    registerPageListener();
    if (listener != null) {
      listener.onLayoutChanged(previousIndex, previousSubIndex, this.position);
    }
  }

  @Override
  public void setFullscreenListener(FullscreenListener listener) {
    this.listener = listener;
  }

  @Override
  public void attachActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }

  @Override
  public void onConfigChanged(Configuration newConfig) {
    if (activityRef.get() != null) {
      Logger.logWtf(TAG, "[onConfigurationChanged]: ", newConfig.orientation);
      if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        enterFullScreenMode();
      } else {
        leaveFullScreenMode();
      }
      notifyFullScreenModeChanged();
    }
  }

  @Override
  public void onResume() {
    positionController.setListener(this);
    onPositionChanged(getPosition());
    final View itemView = findPageView(position);
    Activity activity = activityRef.get();
    if (itemView != null && activity != null) {
      Logger.logWtf(TAG, "[follow]: ");
      buttonBarHeight = activity.getResources().getDimensionPixelSize(R.dimen.button_bar_height);
      int shortCutHeight = activity.getResources().getDimensionPixelSize(R.dimen.shortcut_height);
      DisplayMetrics dm = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
      // For example, a 1920 px display minus a 144 px shortcut bar gives 1776, the bottom limit
      // used by moveFollowerView.
      screenHeight = dm.heightPixels - shortCutHeight;
      // 當app bar layout完全移回上方時 (即 bottom = buttonBarHeight)
      int offset = 0;
      // Only the two extremes are set here. Later changes come from the offset listener.
      if (appBarLayout.getBottom() == buttonBarHeight) {
        offset = 0;
      } else {
        offset = appBarLayout.getTotalScrollRange();
      }

      appBarOffset = offset;
      // Lets the device rotate freely while resumed. onPause locks it back to portrait.
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      int orientation = activity.getResources().getConfiguration().orientation;
      if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        // No move runs in landscape, so leaving restores the size the follower was attached with.
        savedWidth = followerView.getLayoutParams().width;
        savedHeight = followerView.getLayoutParams().height;
        enterFullScreenMode(); // ## 進入全螢幕狀態 ##
      } else {
        // Must run before leaveFullScreenMode so the geometry it restores is current.
        moveFollowerView(followerView, itemView, false);
        leaveFullScreenMode();  // ## 離開全螢幕狀態 ##
      }

      notifyFullScreenModeChanged();

      enableOrientationListener();
      registerAppBarListener();
      registerRecyclerListener();
    }
  }

  @Override
  public void onPause() {
    Logger.logWtf(TAG, "[unFollow]: ");
    detachFollowerView();
    disableOrientationListener();
    Activity activity = activityRef.get();
    if (activity != null) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    unregisterAppBarListener();
    unregisterRecyclerListener();
    // Must run before position is reset below, because it finds its view by the current position.
    unregisterScrollListener();
    unregisterPageListener();
    listener = null;
    position = RecyclerView.NO_POSITION;
    pagePosition = 0;
    fullScreen = false;
    requestedFullScreen = false;
    scrollState = RecyclerView.SCROLL_STATE_IDLE;
    positionController.resetSnapPosition();
    positionController.setListener(null);
  }

  private void enableOrientationListener() {
    Activity activity = activityRef.get();
    if (activity != null) {
      // Created once and reused. addListener and enable are paired with disableOrientationListener
      // in onPause.
      if (orientationListener == null) {
        orientationListener = new OrientationDetector(
            activity, SensorManager.SENSOR_DELAY_FASTEST);
      }
      orientationListener.addListener(this);
      orientationListener.enable();
    }
  }

  /**
   * Check if current is Fullscreen.
   *
   * @return If current state is fullscreen, returns true.<br/>
   * If current state is not fullscreen, returns false.
   */
  @Override
  public boolean isFullscreen() {
    return fullScreen;
  }

  private void disableOrientationListener() {
    if (activityRef.get() != null && orientationListener != null) {
      orientationListener.removeListener(this);
      orientationListener.disable();
    }
  }

  /**
   * Attach follower view to the parent of the RecyclerView.
   */
  private View attachFollowerView() {
    Activity activity = activityRef.get();
    View itemView = findPageView(position);

    if (itemView != null && activity != null) {
      ViewGroup rawLayout = (ViewGroup) recyclerView.getParent();
      // Already attached, so only the height is resynced, and only when the item was measured
      // differently.
      if (followerView.getParent() != null) {
        if (itemView.getMeasuredHeight() != followerView.getMeasuredHeight()) {
          ViewGroup.LayoutParams layoutParams = followerView.getLayoutParams();
          layoutParams.height = itemView.getHeight();
          followerView.requestLayout();
        }
      } else {
        // Full width at the item's height. Both fullscreen mode methods cast these back to
        // FrameLayout.LayoutParams.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            itemView
                .getMeasuredHeight());

        rawLayout.addView(followerView, layoutParams);
      }
    } else {
      Logger.logError(TAG, "attachFollowerView: itemView or activity is null!");
    }

    return itemView;
  }

  @Override
  public void enterFullscreen() {
    Logger.logDebug(TAG, "requestFullScreen: current=" + orientation);

    Activity activity = activityRef.get();
    if (activity != null) {
      int rotation = orientationListener.getRotation();
      if (rotation == Surface.ROTATION_0) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
      }
      requestedFullScreen = true;
    }
  }

  @Override
  public void exitFullscreen() {
    Logger.logDebug(TAG, "requestNormalScreen: current=" + orientation);

    Activity activity = activityRef.get();
    if (activity != null) {
      if (orientation == Configuration.ORIENTATION_PORTRAIT) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
      } else {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      }
      requestedFullScreen = false;
    }
  }

  /**
   * Detach follower view from the parent of the RecyclerView.
   */
  private void detachFollowerView() {
    if (activityRef.get() != null) {
      ViewGroup rawLayout = (ViewGroup) recyclerView.getParent();
      rawLayout.removeView(followerView);
    }
  }

  /**
   * Get position to find target view.
   *
   * @return adapter position of the target item.
   */
  @Override
  public int getPosition() {
    // 優先順序：
    // 1.current position
    // 2.no snap position: visible view from the layout manager
    // 3.otherwise 0
    int flags = 0;

    // -1 equals RecyclerView.NO_POSITION, which onPause stores.
    if (position != -1) {
      flags = position;
    } else {
      int snapPosition = positionController.getSnapPosition();
      if (snapPosition == -1) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (layoutManager.findViewByPosition(lastIndex) == null) {
          lastIndex = layoutManager.findFirstVisibleItemPosition();
        }
        flags = lastIndex;
      }
    }

    return flags;
  }

  @Override
  public int getPagePosition() {
    return pagePosition;
  }

  private void registerScrollListener() {
    // Each call replaces the field with a new listener, so the previous one must be removed first.
    // Idle states are handled by the RecyclerView listener instead.
    View viewAtTop = findPageView(position);
    if (viewAtTop != null) {
      scrollPositionListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
          if (fullScreen) {
            return;
          }
          if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            final View itemView = findPageView(position);
            moveFollowerView(followerView, itemView, fullScreen);
          }
        }
      };
      viewAtTop.getViewTreeObserver().addOnScrollChangedListener(scrollPositionListener);
    }
  }

  private void unregisterScrollListener() {
    // ### remove scroll changed listener from the item view ###
    View viewAtTop = findPageView(position);
    if (viewAtTop != null) {
      viewAtTop.getViewTreeObserver().removeOnScrollChangedListener(scrollPositionListener);
    }
  }

  private ViewTreeObserver.OnScrollChangedListener scrollPositionListener;

  /**
   * ### register offset listener on AppBarLayout ###
   */
  private void registerAppBarListener() {
    // The null check keeps repeated resumes from stacking listeners.
    if (appBarLayout != null && appBarListener == null) {
      appBarListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
          int totalScrollRange = VideoViewFollower.this.appBarLayout.getTotalScrollRange();

          VideoViewFollower.this.appBarOffset = totalScrollRange + verticalOffset;
        }
      };
      appBarLayout.addOnOffsetChangedListener(appBarListener);
    }
  }

  private void unregisterAppBarListener() {
    // ### unregister appbar size listener ###
    if (appBarLayout != null && appBarListener != null) {
      appBarLayout.removeOnOffsetChangedListener(appBarListener);
      appBarListener = null;
    }
  }

  private AppBarLayout.OnOffsetChangedListener appBarListener;

  /**
   * ### register scroll state listener on RecyclerView ###
   */
  private void registerRecyclerListener() {
    // The null check keeps repeated resumes from stacking listeners.
    if (recyclerView != null && recyclerListener == null) {
      recyclerListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
          super.onScrollStateChanged(recyclerView, newState);
          Logger.logDebug(TAG, "onScrollStateChanged: " + newState);
          if (fullScreen) {
            return;
          }
          // While fullscreen the follower stays put, so the state is not tracked.
          scrollState = newState;
          Logger.logDebug(TAG, "onScrollStateChanged: scrollState=" + scrollState);
          // When scrolling settles, the follower snaps once to the item's final position.
          if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            final View itemView = findPageView(position);
            moveFollowerView(followerView, itemView, fullScreen);
          }
        }
      };
      recyclerView.addOnScrollListener(recyclerListener);
    }
  }

  private void unregisterRecyclerListener() {
    // ### remove scroll state listener from RecyclerView ###
    if (recyclerView != null && recyclerListener != null) {
      recyclerView.removeOnScrollListener(recyclerListener);
      recyclerListener = null;
    }
  }

  private RecyclerView.OnScrollListener recyclerListener;

  /**
   * ### register page listener on the ViewPager of the current item ###
   */
  private void registerPageListener() {
    final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
    if (itemView != null && pageListener == null) {
      viewPager = (ViewPager) itemView.findViewById(R.id.tv_program_view_pager);
      pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
          // Shares scrollState with the RecyclerView listener, so the scroll-changed listener
          // reacts to this value too.
          scrollState = state;
        }

        @Override
        public void onPageScrolled(int i, final float v, int i_) {
          // do nothing
        }

        @Override
        public void onPageSelected(int i) {
          int previousSubIndex = VideoViewFollower.this.pagePosition;
          // Only an actual change of page index is stored and reported.
          if (previousSubIndex != i) {
            VideoViewFollower.this.pagePosition = i;
            if (listener != null) {
              listener.onScrollChanged(previousSubIndex, VideoViewFollower.this.pagePosition);
            }
          }
        }
      };
      viewPager.addOnPageChangeListener(pageListener);
    }
  }

  private void unregisterPageListener() {
    // ### remove vp listener from the ViewPager ###
    if (viewPager != null && pageListener != null) {
      viewPager.removeOnPageChangeListener(pageListener);
      pageListener = null;
    }
  }

  private ViewPager.OnPageChangeListener pageListener;

  /**
   * this function is for finding view which is playing video, including some nest views in it.
   */
  private View findPageView(int position) {
    // Find the item view at the position using the LayoutManager.
    final View itemView = recyclerView.getLayoutManager().findViewByPosition(position);
    if (itemView != null) {
      viewPager = (ViewPager) itemView.findViewById(R.id.tv_program_view_pager);
      if (viewPager != null) {
        View pageView = viewPager.findViewWithTag(viewPager.getCurrentItem());
        if (pageView != null) {
          return pageView.findViewById(viewId);
        }
      }
    }

    return null;
  }

  /**
   * Stick the floating window player with another view.
   */
  private void moveFollowerView(View fromView, View toView, boolean isFullScreen) {

    if (isFullScreen) {
      Logger.logDebug(TAG, "[moveFollowerView] isFullScreen is true, no need to adjust player position");
      return;
    }

    Activity activity = activityRef.get();
    if (activity != null && toView != null) {
      int[] location = new int[2];
      toView.getLocationOnScreen(location);

      Rect boundRect = new Rect();
      toView.getLocalVisibleRect(boundRect);

      int statusBarHeight = getStatusBarHeight(activity);
      // Top boundary for item view scrolling
      int limit = appBarOffset + statusBarHeight + buttonBarHeight;

      // For example, an item at screen y 400 with limit 50 + 24 + 56 = 130 gives 270.
      int offsetYValue = location[1] - limit;
      int halfHeight = toView.getMeasuredHeight() / 2;
      // Top boundary for making follower view sticking with item view
      boolean restrictTop = (limit - location[1]) > halfHeight;
      // Final boundary for stopping the scrolling of item view
      // when close to the buttom
      boolean restrictBottom = (screenHeight - location[1]) < halfHeight;

      // Show player view only when visible section are larger than half width
      boolean isVisibleHeightHalf = boundRect.width() < (toView.getMeasuredWidth() / 2);
      // Hidden cases still update the saved geometry below.
      if (restrictTop || restrictBottom || isVisibleHeightHalf) {
        notifyFullScreenChanged(false);
      } else {
        // setClipBounds exists from API 18, so older devices show the follower unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          fromView.setClipBounds(boundRect);
        }

        fromView.setX(location[0]);
        fromView.setY(offsetYValue);
        notifyFullScreenChanged(true);
      }

      savedX = location[0];
      savedY = offsetYValue;
      savedWidth = toView.getMeasuredWidth();
      savedHeight = toView.getMeasuredHeight();
    } else {
      Logger.logError(TAG, "moveFollowerView: activity or toView is null!");
    }
  }

  // Get height of status bar.
  private int getStatusBarHeight(Activity activity) {
    View decorView = activity.getWindow().getDecorView();
    ViewGroup content = (ViewGroup) decorView;
    View view = content.getChildAt(0);
    return view.getPaddingTop();
  }

  private void notifyFullScreenChanged(boolean status) {
    if (listener != null) {
      listener.onVisibilityChanged(status);
    }
  }

  @Override
  public View getContentView() {
    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    return layoutManager.findViewByPosition(position);
  }

  @Override
  public boolean handleBackPressed() {
    Activity activity = activityRef.get();
    boolean handled = false;
    if (fullScreen && activity != null) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
      leaveFullScreenMode();
      handled = true;
    }

    return handled;
  }

  /**
   * Fills the parent and drops the clip set by moveFollowerView. The saved geometry is kept for
   * leaveFullScreenMode.
   */
  private void enterFullScreenMode() {
    Logger.logDebug(TAG, "enterFullScreenMode: ");

    fullScreen = true;

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) followerView.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    followerView.setX(0.0f);
    followerView.setY(0.0f);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      followerView.setClipBounds(null);
    }
  }

  private void leaveFullScreenMode() {
    Logger.logDebug(TAG, "leaveFullScreenMode: ");

    fullScreen = false;

    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) followerView.getLayoutParams();
    if (layoutParams != null) {
      layoutParams.width = savedWidth;
      layoutParams.height = savedHeight;
    }

    followerView.setX(savedX);
    followerView.setY(savedY);
  }


  private void notifyFullScreenModeChanged() {
    if (listener != null) {
      Logger.logWtf(TAG, "[notifyFullScreenModeChanged]: isFullScreen=", fullScreen);
      listener.onStateChanged(fullScreen);
    }
  }

  @Override
  public void onOrientationStabilized(int orientation) {
    Logger.logDebug(TAG, "onActivityOrientationChanged: current=" + this.orientation + ", new=" + orientation);
    Logger.logWtf(TAG, "onActivityOrientationChanged: current=" + this.orientation + ", new=" + orientation);
    this.orientation = orientation;

    Activity activity = activityRef.get();
    if (activity == null) {
      return;
    }

    if (orientation != Configuration.ORIENTATION_PORTRAIT) {
      if (requestedFullScreen) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        requestedFullScreen = false;
      }
    } else if (!requestedFullScreen) {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
  }

  @Override
  public void onSnapPositionChange(int previousIndex, int position) {
    onPositionChanged(position);
  }

  private void onPositionChanged(int position) {
    // While fullscreen, a repeated position is ignored so the player is not re-attached. The old
    // item's scroll listener is removed using the old position, so it must be removed before the
    // field changes.
    Logger.logDebug(TAG, "onPositionChanged: " + this.position + "->" + position);
    int previousIndex = this.position;
    int previousSubIndex = pagePosition;
    if (fullScreen) {
      if (previousIndex == position) {
        return;
      }
    }
    View viewAtTop = findPageView(this.position);
    if (viewAtTop != null) {
      viewAtTop.getViewTreeObserver().removeOnScrollChangedListener(scrollPositionListener);
    }
    unregisterPageListener();
    this.position = position;
    attachFollowerView();
    registerPageListener();
    registerScrollListener();
    // pagePosition follows the page that item's frame view is showing, not the 0 set by
    // setPosition.
    final EtVideoFrameView etView = (EtVideoFrameView) getContentView();
    if (etView != null) {
      pagePosition = etView.getCurrentVideoPosition();
    }
    if (listener != null) {
      listener.onLayoutChanged(previousIndex, previousSubIndex, this.position);
    }
  }

  public static class Builder {

    private AppBarLayout appBarLayout;
    private EtVideoPlayer player;
    private int viewId;
    private RecyclerView recyclerView;
    private FullscreenListener listener;
    private PositionSnapHelper positionController;

    public Builder setAppBarLayout(AppBarLayout appBarLayout) {
      this.appBarLayout = appBarLayout;
      return this;
    }

    public Builder setPlayer(EtVideoPlayer player) {
      this.player = player;
      return this;
    }

    public Builder setRecyclerView(RecyclerView recyclerView) {
      this.recyclerView = recyclerView;
      return this;
    }

    public Builder setListener(FullscreenListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setPositionController(PositionSnapHelper positionController) {
      this.positionController = positionController;
      return this;
    }

    public VideoViewHost build() {
      return new VideoViewFollower(appBarLayout, player, viewId, recyclerView, listener, positionController);
    }
  }

  public VideoViewFollower(
      AppBarLayout appBarLayout,
      EtVideoPlayer player,
      int viewId,
      RecyclerView recyclerView,
      FullscreenListener listener,
      PositionSnapHelper positionController) {

    this.appBarLayout = appBarLayout;
    // The player is the view moved over list items and expanded in fullscreen.
    this.followerView = player;
    this.viewId = viewId;
    this.recyclerView = recyclerView;
    this.listener = listener;
    this.positionController = positionController;
  }
}
