/*
 * Plays a video ad inside a RelativeLayout that stacks a black cover, a texture-based player, a
 * speaker icon and a countdown label. setSource stores the ad and start looks up a cached copy on
 * a background AsyncTask; startVideo then plays the local file, or streams the remote file while
 * downloading it into the cache. Player state callbacks show or hide the cover and post a
 * VideoProgressTracker once per second, which updates the countdown and reports quarter-point
 * events. The expected order is setSource, onResume, then start, because start returns while
 * paused, and paused begins as true.
 */
package net.lantetix.phone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.CommonFeatureApi;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.api.MiscApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.etview.VideoTexturePlayer;
import net.lantetix.phone.modules.AdCacheManager;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.widget.bar.CountDownAdView;
import net.lantetix.phone.widget.bar.ProgressListener;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 影片廣告播放 view
 *
 */
public class EtAdVideoView extends RelativeLayout
        implements
        ExoVideoPlayer.PlayerEventListener,
        CountDownAdView<AdBean> {
    private static final String LOG_TAG = "EtAdVideoView";

    /**
     * Delay in milliseconds between two runs of VideoProgressTracker.
     */
    private final long updateInterval = 1000; // 一秒更新一次字幕

    /**
     * stopped is false only between a successful startVideo and the next stop; while paused is
     * true, start does nothing.
     */
    private boolean stopped = true;
    private boolean paused = true;
    /**
     * Set by startVideo; when false, restartIfIdle may restart playback so that a freshly cached
     * file is used.
     */
    private boolean playingLocal = false;

    private AdBean ad;
    private AnimationDrawable speakerAnimation;
    private VideoTexturePlayer player;
    private View blackCover;
    private ImageView speakerIcon;
    private TextView countDownText;
    private VideoProgressTracker progressTracker;
    /**
     * Video size read from the ad in setSource; onMeasure uses it only when both values are above
     * zero.
     */
    private float fileWidth = 0;
    private float fileHeight = 0;
    private int voiceOnColor; // 音量 icon 顏色
    private String countDownFormat;
    /**
     * Kept so start refuses to launch a second lookup while one is unfinished, and so stop can
     * cancel it.
     */
    private AsyncTask<AdBean, String, String> pathTask;
    private AsyncTask<Void, Void, Void> cacheTask;

    private Handler handler = new Handler();

    /**
     * Last state reported by the player; values below 3 make isNotReady true and block speaker
     * clicks.
     */
    private int playbackState = 1;
    /**
     * Counts retries in onPlayerError and is reset to 0 whenever the player reaches the ready
     * state while unpaused.
     */
    private int errorRetryCount = 0;
    /**
     * Identity hash of this view, used in log lines and to build cachePath.
     */
    private int instanceId;
    /**
     * Passed as the request id of the download in postFileVideoRequest, so each view has its own
     * request key.
     */
    private String cachePath;
    /**
     * The default of -2 never blocks reporting, because lastPositionSec is never below -1.
     */
    private long trackingOffset = -2;
    /**
     * Copied into each new tracker's trackedStage; any nonzero value skips t0 to t3 and turns the
     * fourth-point event into loop.
     */
    private int playCount = 0;

    private IEtRetrofitApi retrofitApi;
    private CompositeCall requestHolder = null;
    private ApiConfigProvider provider;
    private ActionReporter trackingApi;
    private AdCacheManager videoCache;
    private MiscApi adApi;
    private ProgressListener adDurationCallback;

    public EtAdVideoView(Context context) {
        super(context);
        init(context);
    }

    public EtAdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EtAdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EtAdVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Children are added as cover, speaker, then countdown; startVideo later inserts the player
     * just above the cover, so the icon and text stay drawn over the video.
     */
    private void init(Context context) {
        requestHolder = new CompositeCall();
        instanceId = hashCode();
        cachePath = AppUtils.INSTANCE.joinTags("video_ad_file", instanceId);
        retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        provider = ProviderRegistry.INSTANCE.getAppData();
        trackingApi = new HitApiClient(LOG_TAG, retrofitApi, provider);
        adApi = new CommonFeatureApi(LOG_TAG, retrofitApi, provider);
        blackCover = new View(context);
        blackCover.setBackgroundColor(Color.BLACK);
        addView(blackCover, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        speakerIcon = new ImageView(context);
        speakerIcon.setId(R.id.et_video_speaker);
        speakerIcon.setImageResource(R.drawable.vol);
        // The cast requires the vol drawable to be an AnimationDrawable; the animation runs only
        // while the video plays.
        speakerAnimation = (AnimationDrawable)speakerIcon.getDrawable();
        speakerAnimation.stop();
        int speakerWidth = context.getResources().getDimensionPixelSize(R.dimen.video_speaker_width);
        int speakerHeight = context.getResources().getDimensionPixelSize(R.dimen.video_speaker_height);
        addView(speakerIcon, new RelativeLayout.LayoutParams(speakerWidth, speakerHeight));

        countDownText = new TextView(context);
        countDownText.setId(R.id.et_video_playing_sec);
        countDownText.setTextColor(Color.WHITE);
        // The label fills the parent, and right gravity with the right margin places the text in
        // the top right corner.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.video_sec_right_margin);
        lp.addRule(ALIGN_PARENT_TOP);
        lp.addRule(ALIGN_PARENT_RIGHT);
        countDownText.setGravity(Gravity.RIGHT);
        addView(countDownText, lp);

        setId(R.id.et_video_view_container);
        // A tap anywhere on the view toggles the sound, not just a tap on the icon.
        setOnClickListener(speakerClickListener);

        voiceOnColor = ContextCompat.getColor(context, R.color.video_voice_on);
        countDownFormat = context.getResources().getString(R.string.ad_countdown_sec);
        videoCache = new AdCacheManager(context, 1);
    }

    /**
     * 由外部指定廣告 source
     * @param ad 廣告資料
     */
    public void setSource(AdBean ad) {
        // Releases the current player first, so it never keeps playing a source that was replaced.
        if (!stopped) {
            stop();
        }
        this.ad = ad;

        // A null ad is stored as is, and start then returns without doing anything.
        if (ad != null) {
            fileWidth = ad.getFileVideoWidth();
            fileHeight = ad.getFileVideoHeight();

            Logger.logDebug(LOG_TAG, "[setSource] file w:", fileWidth, ", h: ", fileHeight,
                    ", last modify time: ", this.ad.getLastModifyTime());
        }
    }

    @Override
    public void setCountDownTime(long time) {
        // For example, time 12 becomes "12 " followed by the localized seconds text.
        String sec = String.format("%s %s", time, countDownFormat);
        countDownText.setText(sec);
    }

    /**
     * 此物件是否正在播放影片中
     * @return {@code true}: 正在播放中
     *          {@code false}: 沒有播放中
     */
    public boolean isActive() {
        return !stopped;
    }

    /**
     * 準備完畢，可以開始播放影片時呼叫
     */
    public void start() {
        Logger.logDebug(LOG_TAG, "[start] ", stopped, ", ", instanceId);
        // Guards run in this order: paused, then already playing, then no ad.
        if (paused) {
            return;
        } else if (!stopped) {
            Logger.logWarn(LOG_TAG, "[start] please call stop() to stop before active worker, and then set source and call start() again.");
            return;
        } else if (ad == null) {
            return;
        }

        // Lets only one cache lookup run at a time; a lookup that is still pending makes this call
        // a no-op.
        if (pathTask != null && pathTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        // onPreExecute runs on the UI thread, doInBackground searches the cache off the UI thread,
        // and onPostExecute hands both paths to startVideo on the UI thread.
        pathTask = new AsyncTask<AdBean, String, String>() {
            private String fileVideoPath;
            private long startTime;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                startTime = System.currentTimeMillis();
            }

            @Override
            protected String doInBackground(AdBean... ads) {
                return resolveCachePath(ads);
            }

            @Override
            protected void onPostExecute(String cachePath) {
                handleResult(cachePath);
            }

            @Override
            protected void onProgressUpdate(String... values) {
                handleProgress(values);
            }

            protected String resolveCachePath(AdBean[] ads) {
                if (ads == null || ads.length == 0 || ads[0] == null) {
                    return null;
                } else if (!isCancelled()) {
                    AdBean ad = ads[0];
                    // Sends the remote path to the UI thread ahead of the result, so
                    // handleProgress has set fileVideoPath before handleResult reads it.
                    publishProgress(ad.getFileVideo());
                    return getAvailablePath(ad);
                }

                return null;
            }

            protected void handleProgress(String... values) {
                super.onProgressUpdate(values);
                // Records the remote path this lookup was made for; startVideo compares it with
                // the current ad to drop stale results.
                fileVideoPath = values[0];
            }

            protected void handleResult(String path) {
                super.onPostExecute(path);
                long cost = System.currentTimeMillis() - startTime;
                Logger.logDebug(LOG_TAG, "read cache, cost: ", cost, ", ", path);
                // Not reached after stop cancels the task, because AsyncTask calls onCancelled
                // instead of onPostExecute for cancelled tasks.
                startVideo(fileVideoPath, path);
            }

            private String getAvailablePath(AdBean ad) {
                if (ad == null) {
                    Logger.logWarn(LOG_TAG, "[getAvailablePath] no ad source...");
                    return null;
                }
                String videoPath = ad.getFileVideo();
                if (TextUtils.isEmpty(videoPath)) {
                    Logger.logError(LOG_TAG, "[getAvailablePath] no available video file...");
                    return null;
                }
                // The match uses both the remote path and the last modify time, so a changed ad
                // file is not served from an older copy; startVideo treats null as no local copy.
                return videoCache.getCachePathByTime(videoPath, ad.getLastModifyTime());
            }
        };
        // Runs on the thread pool rather than the default serial executor, so it is not queued
        // behind other AsyncTasks.
        pathTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, ad);
    }

    /**
     * 繼續
     */
    @Override
    public void onResume() {
        Logger.logDebug(LOG_TAG, "[resume] ", stopped, ", ", instanceId);
        // paused is cleared even while stopped, which lets a later start proceed.
        paused = false;
        if (stopped) {
            return;
        }
        player.play();
    }

    /**
     * 暫停
     */
    @Override
    public void onPause() {
        Logger.logDebug(LOG_TAG, "[pause] ", stopped, ", ", instanceId);
        paused = true;
        if (stopped) {
            return;
        }

        // Stops the once-per-second ticks; onPlayerStateChanged posts them again when playback is
        // ready and unpaused.
        if (progressTracker != null) {
            handler.removeCallbacks(progressTracker);
        }
        player.onPause();
        // Mutes and stops the speaker animation, so a resumed ad starts silent.
        mute(true);
    }

    /**
     * 停止
     */
    public void stop() {
        Logger.logDebug(LOG_TAG, "[stop] ", stopped, ", ", instanceId);
        if (stopped) {
            return;
        }
        // Reports the final position and stage to the listener before the tracker is dropped.
        if (progressTracker != null && adDurationCallback != null) {
            progressTracker.notifyProgress(adDurationCallback);
        }
        stopped = true;

        // release worker
        progressTracker = null;
        // Clears every pending tracker tick, not just the current tracker.
        handler.removeCallbacksAndMessages(null);
        // Detaches this view before release, so the player's state callbacks no longer reach it.
        player.setPlaybackListener(null);
        player.onStop();
        player.release();
        mute(true);
        countDownText.setText(null);
        // Cancels the pending download so its callback does not start a cache write after stop.
        requestHolder.cancelAll();
        if (pathTask != null) {
            pathTask.cancel(true);
        }
    }

    private void startVideo(String videoPath, String localPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }

        if (ad == null) {
            return;
        }

        // Drops the result when the ad was replaced while the lookup ran.
        String availablePath = ad.getFileVideo();
        if (!videoPath.equals(availablePath)) {
            return;
        }

        // With a cached file the player reads it locally; without one it streams the remote path
        // while postFileVideoRequest downloads the same file to the cache.
        if (localPath != null) {
            playingLocal = true;
            Logger.logDebug(LOG_TAG, "[startVideo] AD source -> local");
            videoPath = localPath;
        } else {
            playingLocal = false;
            Logger.logDebug(LOG_TAG, "[startVideo] AD source -> online");
            postFileVideoRequest(getContext(), videoPath, ad.getLastModifyTime(), cachePath);
        }

        // Cleared before the player is built, so callbacks raised by playAd are handled instead of
        // ignored.
        stopped = false;
        progressTracker = new VideoProgressTracker(this, ad.getLinkUrl());
        // stop releases the old player but leaves its view attached, so it is removed here.
        if (player != null) {
            removeView(player);
        }

        player = new VideoTexturePlayer(ViewUtils.getContext(this));
        int coverZIndex = indexOfChild(blackCover);
        // Index cover + 1 puts the player directly above the black cover and below the icon and
        // countdown.
        addView(player, coverZIndex + 1);
        player.setAutoPlay(true);
        player.setMute(true);
        player.setRepeatMode(2);
        player.playAd(ad.getKindId(), 0, videoPath, 3);
        player.setPlaybackListener(this);
        // The player is held paused and only played when the view is not paused, so a paused view
        // loads the source without playing it.
        player.pause();
        player.onPrepare();
        if (!paused) {
            player.play();
        }
    }

    private void postFileVideoRequest(Context context, String path, long time, String id) {
        if (context == null) {
            Logger.logError(LOG_TAG, "[postFileVideoRequest] no content...");
            return;
        }
        Logger.logInfo(LOG_TAG, id + ", [postFileVideoRequest] video path: " + path);
        final long startTime = System.currentTimeMillis();
        // The call is registered in requestHolder, which lets stop cancel it.
        adApi.loadGeoCodeRaw(path, id, requestHolder, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The whole body is read into memory on the callback thread before any of it
                    // is written.
                    byte[] bytes = response.body().bytes();
                    if (bytes == null || bytes.length == 0) {
                        Logger.logWarn(LOG_TAG, id + ", [onResponse] result is empty");
                        return;
                    }

                    // The write runs in a background task; cacheTask is also what restartIfIdle
                    // checks before restarting.
                    cacheTask = new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            return writeCache(voids);
                        }

                        protected Void writeCache(Void... voids) {
                            if (!isCancelled()) {
                                // Stored under the remote path and modify time, which are the keys
                                // getCachePathByTime looks up in start.
                                videoCache.writeCacheWithTime(path, time, bytes);
                            }

                            return null;
                        }
                    };
                    cacheTask.execute();
                } catch (IOException e) {
                    long duration = System.currentTimeMillis() - startTime;
                    Logger.logError(LOG_TAG, id, ", [onResponse] cost: ", duration, e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                long duration = System.currentTimeMillis() - startTime;
                Logger.logError(LOG_TAG, id, ", [onErrorResponse] cost: ", duration, t.getMessage());
            }
        });
    }

    private View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored while paused or before the player is ready, since the player may
            // not be loaded yet.
            if (paused || isNotReady()) {
                return;
            }
            // Selected means sound is on, so the click mutes, but mute(false) keeps the speaker
            // animation running.
            if (speakerIcon.isSelected()) {
                mute(false);
            } else {
                unmute();
            }
        }
    };

    private void mute(boolean stopAnimation) {
        speakerIcon.setSelected(false);
        speakerIcon.clearColorFilter();
        // Each animation frame has its own filter, so every frame is cleared along with the icon.
        int count = speakerAnimation.getNumberOfFrames();
        for (int i = 0; i < count; i++) {
            speakerAnimation.getFrame(i).clearColorFilter();
        }
        if (stopAnimation) {
            speakerAnimation.stop();
        }
        player.setMute(true);
    }

    private void unmute() {
        speakerIcon.setSelected(true);
        // SRC_ATOP tints only the opaque pixels of the icon with the voice-on color.
        speakerIcon.setColorFilter(voiceOnColor, PorterDuff.Mode.SRC_ATOP);
        player.setMute(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int specMode = MeasureSpec.getMode(heightMeasureSpec);

        // Height follows the video's aspect ratio only when the parent does not fix it; for
        // example, width 1080 with a 1920x1080 file gives (1080 / 1920) * 1080 = 607 after
        // truncation.
        if (specMode != MeasureSpec.EXACTLY) {
            if (fileWidth > 0 && fileHeight > 0) {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = (int)((width / fileWidth) * fileHeight);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean isNotReady() {
        return playbackState < 3;
    }

    @Override
    public void onTracksChanged() {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onTimelineChanged(com.google.android.exoplayer2.Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Logger.logDebug(LOG_TAG, "[onStateChanged] playWhenReady: ", playWhenReady,
                ", state: ", this.playbackState, " -> ", playbackState, ", ", instanceId);
        // Stored before the stopped check, so isNotReady stays current even while stopped.
        this.playbackState = playbackState;
        if (stopped) {
            return;
        }

        // 3: ready to play
        boolean init = paused || playbackState != 3;
        // The tracker is removed before it is posted again, so repeated ready states do not stack
        // several tickers.
        handler.removeCallbacks(progressTracker);
        if (init) {
            blackCover.setVisibility(VISIBLE);
            speakerAnimation.stop();
        } else {
            blackCover.setVisibility(INVISIBLE);
            speakerAnimation.start();
            // Track points are computed here because the duration is known once the player is
            // ready.
            progressTracker.computeTrackPoints();
            handler.post(progressTracker);
            errorRetryCount = 0;
        }
    }

    @Override
    public void onPlayerError(int error) {
        Logger.logWarn(LOG_TAG, error, "[onError] ", instanceId);
        // Retries at most 3 times, and the count resets once state 3 is reached. The paused flag
        // is saved first because onPause sets paused to true, and start returns while
        // paused. Restoring paused = false lets the retry reload the source.
        if (error == 200 && errorRetryCount < 3 && !stopped) {
            errorRetryCount++;
            Logger.logDebug(LOG_TAG, "[onError] try to resume immediately, ", errorRetryCount);
            boolean wasPaused = paused;
            onPause();
            // stop sets stopped and releases the player; start then resolves the source again and
            // builds a new player.
            stop();
            if (!wasPaused) {
                paused = false;
                start();
            }
        }
    }

    /**
     * Runnable that, while the player plays, moves the countdown and sends t0 to t4 and loop
     * events for the current ad.
     */
    private class VideoProgressTracker implements Runnable {
        /**
         * Four points at quarters of the whole-second duration; for example, 30000 ms gives 30 / 4
         * = 7, so 7, 14, 21 and 28.
         */
        private long[] trackPointsSec;
        private long lastPositionSec;
        private int trackedStage;
        private CountDownAdView<AdBean> countDownListener;
        private String bid;
        private String bannerId;

        VideoProgressTracker(CountDownAdView<AdBean> countDownListener, String linkUrl) {
            this.countDownListener = countDownListener;
            parseLinkInfo(linkUrl);
            // Starts at the count given through setTrackingOffset, so an ad already played reports
            // only the fourth point, and as loop.
            trackedStage = playCount;
        }

        @Override
        public void run() {
            // Returns without posting again, which ends the ticks until the next ready state posts
            // the tracker.
            if (!player.isPlaying()) {
                return;
            }
            // Posted again before the other checks, so ticks continue even when there is nothing
            // to report.
            handler.postDelayed(this, updateInterval);

            if (trackPointsSec == null) {
                return;
            }

            long videoDuration = player.getDuration();
            long positionSec = player.getContentPosition() / 1000;

            // A tick that lands in the same second as the last one does nothing, so each second is
            // handled once.
            if (positionSec == lastPositionSec) {
                return;
            }
            // For example, duration 30500 ms at second 12 gives 30 - 12 = 18.
            long countDownTime = (videoDuration / 1000) - positionSec;

            if (countDownListener != null) {
                countDownListener.setCountDownTime(countDownTime);
            }
            lastPositionSec = positionSec;

            // Within the threshold only the countdown moves; nothing is reported.
            if (isBeforeThreshold()) {
                return;
            }

            // t0 is sent at second 1, and t1 to t3 at the first three points, only on the first
            // play.
            if (positionSec == 1 && trackedStage == 0) {
                Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":", 0);
                trackingApi.reportEvent(bid, bannerId, "t0");
            } else if (positionSec == trackPointsSec[0] && trackedStage == 0) {
                Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":", trackPointsSec[0]);
                trackingApi.reportEvent(bid, bannerId, "t1");
            } else if (positionSec == trackPointsSec[1] && trackedStage == 0) {
                Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":", trackPointsSec[1]);
                trackingApi.reportEvent(bid, bannerId, "t2");
            } else if (positionSec == trackPointsSec[2] && trackedStage == 0) {
                Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":", trackPointsSec[2]);
                trackingApi.reportEvent(bid, bannerId, "t3");
            } else if (positionSec == trackPointsSec[3]) {
                if (trackedStage == 0) {
                    trackedStage++;
                    Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":", trackPointsSec[3], " ", trackedStage);
                    trackingApi.reportEvent(bid, bannerId, "t4");
                } else {
                    Logger.logDebug(LOG_TAG, "讀秒:", positionSec, ":loop");
                    trackingApi.reportEvent(bid, bannerId, "loop");
                }

                // Runs after every fourth-point hit, whether t4 or loop was sent.
                restartIfIdle();
            }
        }

        public void restartIfIdle() {
            // Restarts only for online playback, and only once no cache write is running. The next
            // start can then find the downloaded file and switch to local playback. While
            // a write is still running, the player keeps repeating the online stream.
            if (!playingLocal && (cacheTask == null || cacheTask.getStatus() == AsyncTask.Status.FINISHED || cacheTask.isCancelled())) {
                // stop then start needs paused to be false, which holds because ticks run only
                // while unpaused; onResume then clears paused again.
                stop();
                start();
                onResume();
            }
        }

        /**
         * Sends the last second and stage to the listener unless the position is still within the
         * threshold.
         */
        public void notifyProgress(ProgressListener listener) {
            if (!isBeforeThreshold()) {
                listener.onProgress(lastPositionSec, trackedStage);
            }
        }

        /**
         * For example, with offset 5 and stage 0, positions up to 5 count as before the threshold;
         * with stage 1 or more, the check never blocks.
         */
        private boolean isBeforeThreshold() {
            return lastPositionSec <= trackingOffset && trackedStage == 0;
        }

        private void computeTrackPoints() {
            long videoDuration = player.getDuration();
            if (videoDuration > 0) {
                trackPointsSec = new long[4];
                for (int i = 0; i < 4; i++) {
                    long sec = videoDuration / 1000;
                    trackPointsSec[i] = (sec / 4) * (i + 1);
                }
            } else {
                trackPointsSec = null;
            }
            // Set to -1 so that second 0 of the next tick counts as a new position.
            lastPositionSec = -1;
        }

        /**
         * Needs a URL with at least two '=' signs: for "p?a=X&b=Y" the pieces are "p?a", "X&b" and
         * "Y", so bid is X and bannerId is Y.
         */
        private void parseLinkInfo(String url) {
            String[] linkSplit = url.split("=");
            bannerId = linkSplit[2];
            bid = linkSplit[1].split("&")[0];
            Logger.logInfo(LOG_TAG, "[parseLinkInfo] bannerId: ", bannerId, ", bid: ", bid, ", url: ", url);
        }
    }

    /**
     * The listener is called from stop with the last position and stage.
     */
    public void setAdDurationCallback(ProgressListener adDurationCallback) {
        this.adDurationCallback = adDurationCallback;
    }

    /**
     * 設定回報廣告觀看進度用的秒數門檻與已播放次數
     * @param offsetSec 播放秒數超過此值後才回報
     * @param playCount 已播放次數
     */
    public void setTrackingOffset(long offsetSec, int playCount) {
        // trackingOffset is read on each tick, but playCount only reaches a tracker that
        // startVideo creates later.
        this.trackingOffset = offsetSec;
        this.playCount = playCount;
    }
}
