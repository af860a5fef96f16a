/*
 * Shows a horizontally paged banner of ad images whose height is fixed at 5/16 of its width, with
 * a circle indicator and timed auto-advance. The page count and each page's data are read from a
 * BannerStateCallback every time the adapter is queried, and setBannerStateCallback triggers that
 * refresh. While the autoScrolling flag is set, a Handler re-posts one runnable every 3000 ms.
 * startAutoScroll and stopAutoScroll toggle the flag and are driven by touch events and by the
 * onResume and onPause lifecycle calls. Taps on a page are passed to the BannerClickListener.
 */
package net.lantetix.phone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.relex.circleindicator.CircleIndicator;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.AdBannerBean;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.Lifecycle;

@SuppressWarnings("WeakerAccess")
public class EtBanner extends RelativeLayout implements Lifecycle {

    private static final String TAG = EtBanner.class.getSimpleName();

    // UI
    private ViewPager viewPager;

    // Data
    private BannerPagerAdapter adapter;
    private BannerStateCallback stateCallback;
    private BannerClickListener clickListener;

    // Auto scroll
    private Handler handler = new Handler();
    /**
     * Stops startAutoScroll from scheduling twice. It also lets a runnable that was already
     * dequeued return after stopAutoScroll has run.
     */
    private boolean autoScrolling = false;
    /**
     * Advances one page and then re-posts itself, so a single pending post keeps the loop going.
     * With 4 pages the items go 0, 1, 2, 3, 0 at 3000 ms steps.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (!autoScrolling) {
                return;
            }
            if (viewPager == null) {
                return;
            }
            int count = adapter.getCount();
            // If the data has shrunk to one page or none, the loop ends and clears the flag so a
            // later startAutoScroll can restart it.
            if (count <= 1) {
                autoScrolling = false;
                return;
            }
            // Wraps from the last page back to the first instead of running past the end.
            int nextIndex = viewPager.getCurrentItem() + 1;
            if (nextIndex >= count)
                nextIndex = 0;
            viewPager.setCurrentItem(nextIndex);
            handler.postDelayed(this, 3000L);
        }
    };

    public EtBanner(Context context) {
        super(context);
        init(context);
    }

    public EtBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EtBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EtBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The inflated layout must contain banner_pager and circle_indicator, since both views are
        // used below without null checks.
        inflate(context, R.layout.layout_etbanner, this);

        viewPager = (ViewPager) findViewById(R.id.banner_pager);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // A move pauses auto-scroll, and every other action, such as up or cancel, starts it
        // again. Returning false leaves the event to the pager so swiping still works.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    stopAutoScroll();
                } else {
                    startAutoScroll();
                }
                return false;
            }
        });
        CircleIndicator circleIndicator = (CircleIndicator) findViewById(R.id.circle_indicator);
        circleIndicator.setViewPager(viewPager);
        // Lets the indicator redraw its dots when notifyDataSetChanged changes the page count.
        adapter.registerDataSetObserver(circleIndicator.getDataSetObserver());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height follows the width at a 16:5 ratio
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Forces an exact height whatever the parent asked for. A 1080 px width gives 1080*5/16 =
        // 337 px, because integer division drops the half.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize * 5 / 16, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onResume() {
        startAutoScroll();
    }

    /**
     * Schedules only when more than one page exists. Removing before posting keeps at most one
     * pending runnable.
     */
    public void startAutoScroll() {
        if (autoScrolling)
            return;
        int count = adapter.getCount();
        if (count > 1) {
            autoScrolling = true;
            handler.removeCallbacks(autoScrollRunnable);
            handler.postDelayed(autoScrollRunnable, 3000L);
        }
    }

    @Override
    public void onPause() {
        stopAutoScroll();
    }

    /**
     * Clears the flag first so a runnable that is already running returns without re-posting.
     */
    public void stopAutoScroll() {
        autoScrolling = false;
        handler.removeCallbacks(autoScrollRunnable);
    }

    public void setBannerStateCallback(BannerStateCallback callback) {
        stateCallback = callback;
        // Refreshes the pager, and through the registered observer the indicator, because getCount
        // now reads the new callback.
        adapter.notifyDataSetChanged();
    }

    public void setBannerOnClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 0 pages when there is no callback, the banner is disabled or no bean is
            // available, and that also keeps auto-scroll from starting.
            if (stateCallback == null) {
                return 0;
            }
            if (!stateCallback.isBannerEnabled()) {
                return 0;
            }
            AdBannerBean bean = stateCallback.getAdBean();
            if (bean == null) {
                return 0;
            }
            return bean.getSize();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are the IndicatorImage views themselves, so the object returned by
            // instantiateItem is the view to remove.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Context context = getContext();
            IndicatorImage banner = new IndicatorImage(context);
            banner.setDefaultBackgroundEnabled(true);
            banner.setModeAndStyle(IndicatorImage.Size.LARGE, IndicatorImage.Theme.LIGHT);
            // Requires the callback to still return a bean whose banner list has an entry for
            // every position below getSize.
            final AdBannerBean.BannerBean bannerBean = stateCallback.getAdBean().getBannerList().get(position);
            if (TextUtils.isEmpty(bannerBean.getImageUrl())) {
                Logger.logWarn(TAG, "Empty image url!");
            } else {
                // Disk caching is turned off and the modify date is appended to the URL. For
                // example, img.png with 1000 gives img.png?rr=1000, so a new date yields a new
                // URL.
                String bannerUrl = buildImageUrl(bannerBean.getImageUrl(), bannerBean.getModifyDate());
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE);
                ImageLoader.Companion.forContext(context)
                        .load(bannerUrl)
                        .apply(options)
                        .into(banner);
            }
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after the page was built still
                    // receives clicks.
                    if (clickListener != null) {
                        clickListener.onBannerClick(bannerBean);
                    }
                }
            });
            container.addView(banner, new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            return banner;
        }

        private String buildImageUrl(String rawUrl, long dateMs) {
            return String.format("%s?rr=%s", rawUrl, dateMs);
        }
    }

    @SuppressWarnings("SameReturnValue")
    public interface BannerStateCallback {
        AdBannerBean getAdBean();

        boolean isBannerEnabled();
    }

    public interface BannerClickListener {
        void onBannerClick(AdBannerBean.BannerBean banner);
    }

}
