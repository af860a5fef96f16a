/*
 * Shows the images of an ad bean and, when there are two or more, cycles through them on a
 * Handler. setSource shows the first image right away and preloads the rest; start then posts an
 * ImageCycleTask that swaps the image every file-duration milliseconds and reposts itself. Two
 * flags gate this: stopped, which start clears and stop sets, and paused, which onPause sets and
 * onResume clears; start does nothing while paused. stop releases preloads and queues a delayed
 * clear of the shown image. onMeasure sizes the view to the media's aspect ratio, minus an
 * optional header height derived from a constraint ratio.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.LifecycleView;

public class EtAdImageView extends android.support.v7.widget.AppCompatImageView
        implements LifecycleView<AdBean> {
    private static final String TAG = EtAdImageView.class.getSimpleName();
    /**
     * Identity hash used only to tell instances apart in log lines.
     */
    private int instanceId;

    private ImageLoader imageLoader;
    /**
     * Created on the constructing thread, so the tasks posted below run on that thread's looper.
     */
    private Handler handler = new Handler();

    private AdBean adBean;

    /**
     * Media size from the bean; both must be positive for onMeasure to apply the aspect ratio.
     */
    private float mediaWidth = 0;
    private float mediaHeight = 0;

    /**
     * Parts of a header ratio; both stay 0 unless setHeaderDimensionRatio finds them.
     */
    private int ratioWidth = 0;
    private int ratioHeight = 0;

    private boolean stopped = true;
    private boolean paused = true;

    /**
     * Preload targets for images 2..n. They are cleared in stop.
     */
    private List<com.bumptech.glide.request.target.Target> pendingTargets = new ArrayList<>(3);
    private ImageCycleTask imageCycleTask;

    public EtAdImageView(Context context) {
        super(context);
        init(context);
    }

    public EtAdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EtAdImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        instanceId = hashCode();
        setBackgroundColor(Color.BLACK);
        setId(R.id.et_image_view_container);
        imageLoader = ImageLoader.Companion.forView(this);
    }

    public void setHeaderDimensionRatio(ConstraintLayout.LayoutParams layoutParam) {
        if (layoutParam == null || TextUtils.isEmpty(layoutParam.dimensionRatio)) {
            return;
        }

        String dimenRatio = layoutParam.dimensionRatio;
        // For "H,16:9" the width part is the text between the comma and the colon (16) and the
        // height part the text after the colon (9). Without a comma the width part is 0, so
        // calcHeightForWidth returns 0.
        ratioWidth = parseRatioPart(dimenRatio, dimenRatio.indexOf(","), dimenRatio.indexOf(":"));
        ratioHeight = parseRatioPart(dimenRatio, dimenRatio.indexOf(":"), dimenRatio.length());
    }

    private int parseRatioPart(String dimenStr, int startIdx, int endIdx) {
        // A missing separator or a part that is not a number yields 0 instead of an exception.
        if (startIdx == -1 || endIdx == -1) {
            return 0;
        }

        int result = 0;
        try {
            result = Integer.valueOf(dimenStr.substring(startIdx + 1, endIdx));
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            Logger.logDebug(TAG, e, "[getSubStringToInt] ", instanceId);
        }

        return result;
    }

    public void setSource(AdBean bean) {
        if (!stopped) {
            stop();
        }
        // The delayed clear queued by a previous stop is dropped so it cannot blank the new image.
        handler.removeCallbacks(recycleTask);
        imageLoader.clear(EtAdImageView.this);

        adBean = bean;
        if (adBean != null) {
            // bean not null means let me sync file's resolution.
            // if you feed me a resolution, I will measure as that.
            mediaWidth = adBean.getFileWidth();
            mediaHeight = adBean.getFileHeight();
            Logger.logDebug(TAG, "[setSource] file w:", mediaWidth, ", h: ", mediaHeight, ", last modify time: ", adBean.getLastModifyTime(), ", ", instanceId);

            ArrayList<String> imageList = adBean.getAvailableImageList();
            int imageCount = imageList.size();
            if (imageCount > 0) {
                //show at first
                loadImage(imageList.get(0)).into(EtAdImageView.this);
                //preload later
                for (int i = 1; i < imageCount; i++) {
                    com.bumptech.glide.request.target.Target<Drawable> target = loadImage(imageList.get(i)).preload();
                    // Index i - 1 keeps the targets in the same order as images 2..n.
                    pendingTargets.add(i - 1, target);
                }
            }
        }
    }

    public boolean isActive() {
        return !stopped;
    }

    /**
     * Start loading ad images.<p>
     * MUST call {@link #setSource(AdBean)} first!!!<br>
     * MUST call {@link #stop()} before calling this method again.
     */
    public void start() {
        Logger.logDebug(TAG, "[start] ", stopped, ", ", instanceId);

        // A paused view never starts, and stopped stays true. onResume does not start it either,
        // so start must be called after onResume.
        if (paused) {
            return;
        }

        if (!stopped) {
            Logger.logWarn(TAG, "[start] please call stop() to stop before active worker, and then set source and call start() again.", ", ", instanceId);
            return;
        }

        if (adBean == null) {
            Logger.logError(TAG, "[start] no ad source...", ", ", instanceId);
            return;
        }

        // Cleared before the context and image checks. Even with no images the view counts as
        // active, so stop is still required before the next start.
        stopped = false;

        if (getContext() == null) {
            return;
        }

        ArrayList<String> imageList = adBean.getAvailableImageList();
        int coverCount = imageList.size();
        if (coverCount == 0) {
            Logger.logError(TAG, "[start] no available ad image file...", ", ", instanceId);
            return;
        }

        // An image already shown by setSource is kept; only an empty view loads the first image
        // again.
        if (getDrawable() == null) {
            //show at first
            loadImage(imageList.get(0)).into(EtAdImageView.this);
        }
        Logger.logDebug(TAG, "[start] continuous cover ad count: ", coverCount, ", ", instanceId);
        //count ad covers
        if (coverCount >= 2) {
            imageCycleTask = new ImageCycleTask(imageList, adBean.getFileDuration());
            handler.post(imageCycleTask);
        }
    }

    @Override
    public void onResume() {
        Logger.logDebug(TAG, "[resume] ", stopped, ", ", instanceId);

        boolean waken = paused;
        paused = false;

        if (stopped) {
            return;
        }

        // Only a real transition from paused reposts the task, and it waits a full duration
        // because the current image is already showing.
        if (waken && imageCycleTask != null) {
            handler.postDelayed(imageCycleTask, adBean.getFileDuration());
        }
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG, "[pause] ", stopped, ", ", instanceId);

        paused = true;

        if (stopped) {
            return;
        }

        if (imageCycleTask != null) {
            // The task is removed from the handler but kept, so onResume can repost it at its
            // current index.
            handler.removeCallbacks(imageCycleTask);
        }
    }

    /**
     * Stop image loading.
     */
    public void stop() {
        Logger.logDebug(TAG, "[stop] ", stopped, ", ", instanceId);
        if (stopped) {
            return;
        }

        stopped = true;

        for (com.bumptech.glide.request.target.Target target : pendingTargets) {
            imageLoader.clear(target);
        }
        pendingTargets.clear();
        // The shown image is cleared 200ms later and only if the view is still stopped then, so a
        // start within that delay keeps it on screen.
        scheduleRecycle();

        //stop task cycle.
        if (imageCycleTask != null) {
            // The task is also removed from the handler and dropped, so a later start builds a new
            // one from the current bean.
            imageCycleTask.cancel();
            handler.removeCallbacks(imageCycleTask);
            imageCycleTask = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (MeasureSpec.EXACTLY != heightMode) {
            if (mediaWidth > 0 && mediaHeight > 0) {
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int headerHeight = calcHeightForWidth(widthSize);
                // With 1920x1080 media, a width of 1080 and no header: AT_MOST 1000 gives
                // widthRatio 0.5625 and heightRatio about 0.93, so the height is fixed at 607;
                // AT_MOST 540 gives heightRatio 0.5, the smaller one, so the view becomes exactly
                // 960 by 540.
                int boxHeight = MeasureSpec.getSize(heightMeasureSpec) - headerHeight;
                float widthRatio = widthSize / mediaWidth;
                float heightRatio = boxHeight / mediaHeight;
                if (MeasureSpec.AT_MOST == heightMode) {
                    // A box of exactly zero height, left when the header takes the whole given
                    // height, falls back to fitting the width.
                    if (heightRatio == 0 || heightRatio >= widthRatio) {
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mediaHeight * widthRatio), MeasureSpec.EXACTLY);
                    } else {
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mediaWidth * heightRatio), MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mediaHeight * heightRatio), MeasureSpec.EXACTLY);
                    }
                } else {
                    // With an UNSPECIFIED height only the width constrains the view.
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (mediaHeight * widthRatio), MeasureSpec.EXACTLY);
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private Runnable recycleTask = new Runnable() {
        @Override
        public void run() {
            Logger.logDebug(TAG, "[" + "RecycleOnScreenBitmapWorker] ", stopped, ", ", instanceId);
            if (stopped) {
                imageLoader.clear(EtAdImageView.this);
            }
        }
    };

    private void scheduleRecycle() {
        final int RECYCLE_DELAY_MS = 200;
        handler.postDelayed(recycleTask, RECYCLE_DELAY_MS);
    }

    private int calcHeightForWidth(int width) {
        if (ratioHeight > 0 && ratioWidth > 0) {
            // Integer division happens first: width 1080 with ratio 16:9 gives 1080 / 16 = 67,
            // then 67 * 9 = 603.
            return width / ratioWidth * ratioHeight;
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private ImageLoader.ImageRequestBuilder<Drawable> loadImage(String url) {
        com.bumptech.glide.request.RequestOptions reqOption = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .skipMemoryCache(false);
        return imageLoader.load(url)
                .apply(reqOption);
    }

    private class ImageCycleTask implements Runnable {
        private ArrayList<String> imageUrls;
        private long showDuration;
        /**
         * Index of the next image to show; it wraps to 0 after the last.
         */
        private int index = 0;
        private int count = 0;
        private AnimatedImageViewTarget currentRequest = null;

        public ImageCycleTask(ArrayList<String> imageUrls, final long durationMs) {
            this.imageUrls = imageUrls;
            if (imageUrls != null) {
                count = imageUrls.size();
            }
            this.showDuration = durationMs;
        }

        @Override
        public void run() {
            if (getContext() == null) {
                return;
            }

            if (count == 0) {
                return;
            }

            // The current index is used and the next one stored before loading; with 3 images
            // index goes 0 to 1, 1 to 2, 2 to 0.
            int cur = index;
            if (++index >= count) {
                index = 0;
            }

            // The previous request is cleared so a slow load of the old image cannot overwrite the
            // new one.
            cancelCurrentRequest();

            String src = imageUrls.get(cur);
            AnimatedImageViewTarget target = new AnimatedImageViewTarget(EtAdImageView.this) {
                @Override
                public void setResource(Object resource) {
                    setDrawable((Drawable) resource);
                }

                public void setDrawable(Drawable drawable) {
                    // A null drawable blanks the view only while paused or stopped; otherwise the
                    // previous image stays.
                    if (drawable != null) {
                        ((ImageView) view).setImageDrawable(drawable);
                    } else if(paused || stopped) {
                        ((ImageView) view).setImageDrawable(null);
                    }
                }
            };
            loadImage(src).into(target);
            currentRequest = target;
            // Reposts itself, so the cycle runs until it is removed from the handler or count is
            // 0.
            handler.postDelayed(this, showDuration);
        }

        public void cancel() {
            // Zeroing count makes any later run return early, ending the cycle even if a run is
            // still queued.
            count = 0;
            cancelCurrentRequest();
        }

        private void cancelCurrentRequest() {
            if (currentRequest != null) {
                imageLoader.clear(currentRequest);
            }
        }
    }
}
