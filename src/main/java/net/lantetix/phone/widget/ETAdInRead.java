/*
 * Hosts an ad video view with an image view added after it, and drives both from a single ad bean
 * and the host's lifecycle. bindData hides the video when the bean has no video file but always
 * gives the bean to the image view. On pause the image cycle is stopped while the video is only
 * paused, so on resume each child that is no longer active is started again.
 */
package net.lantetix.phone.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.Lifecycle;
import net.lantetix.phone.widget.bar.ProgressListener;

public class ETAdInRead
        extends RelativeLayout
        implements Lifecycle {
    private static final String TAG = ETAdInRead.class.getSimpleName();
    private EtAdImageView imageView;
    private EtAdVideoView videoView;

    public ETAdInRead(Context context) {
        super(context);
        initChildViews(context);
    }

    public ETAdInRead(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildViews(context);
    }

    public ETAdInRead(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildViews(context);
    }

    private void initChildViews(Context context) {
        videoView = new EtAdVideoView(context);
        // A freshly created view has no layout params, so the full-width, wrap-content params
        // below are the ones used.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        addView(videoView, layoutParams);

        imageView = new EtAdImageView(context);
        layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Places the image view below whichever sibling carries this id; the rule is added
            // only when new params are made here.
            layoutParams.addRule(RelativeLayout.BELOW, R.id.et_video_view_container);
        }
        addView(imageView, layoutParams);
    }

    public void bindData(AdBean adBean) {
        Logger.logDebug(TAG, "onBindData");

        // A null or empty video path hides the video view and skips setSource for it.
        if (TextUtils.isEmpty(adBean.getFileVideo())) {
            videoView.setVisibility(GONE);
        } else {
            videoView.setVisibility(VISIBLE);
            videoView.setSource(adBean);
        }

        imageView.setSource(adBean);
    }

    /**
     * The image view ignores start while it is paused, so onResume must have run first for images
     * to show and cycle.
     */
    public void startAd() {
        Logger.logDebug(TAG, "Ad start");
        imageView.start();
        videoView.start();
    }

    @Override
    public void onResume() {
        Logger.logDebug(TAG, "Ad resume");

        // Each child is resumed before its active check, because the image view ignores start
        // while paused.
        imageView.onResume();
        if (!imageView.isActive()) {
            imageView.start();
        }
        videoView.onResume();
        if (!videoView.isActive()) {
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        Logger.logDebug(TAG, "Ad pause");

        imageView.onPause();
        // Stops the image cycle completely. isActive is then false, so onResume restarts it via
        // start.
        imageView.stop();
        videoView.onPause();
    }

    public void stop() {
        Logger.logDebug(TAG, "Ad stop");

        imageView.stop();
        videoView.stop();
    }

    /**
     * Reflects bindData: GONE when the bean had no video file.
     */
    public boolean isVideoVisible() {
        return videoView.getVisibility() == VISIBLE;
    }

    public void setAdDurationCallback(ProgressListener callback) {
        videoView.setAdDurationCallback(callback);
    }

    public void setTrackingOffset(long offsetSec, int playCount) {
        videoView.setTrackingOffset(offsetSec, playCount);
    }
}
