/*
 * Wraps an inflated video layout whose VideoTextureView stays fully transparent until the bound
 * player reports its first rendered frame, and is re-measured whenever the player reports a new
 * width-to-height ratio. A caller attaches the root view under a parent and binds a
 * VideoSelectionListener, which receives the layer's two listeners. unbindPlayer removes those
 * listeners again. Both listeners are created with the object and reused, so bind and unbind
 * always pass the same instances.
 */
package net.lantetix.phone.video.layer.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Timeline;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.widget.bar.VideoSelectionListener;

public class VideoLayer {
    private static final String TAG = "a";
    // UI
    private View rootView;
    private VideoTextureView textureView;

    // data
    private ExoVideoPlayer.PlayerEventListener stateListener = new ExoVideoPlayer.PlayerEventListener() {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Logger.logDebug(TAG, "[onStateChanged] ", playWhenReady, ", ", playbackState);
        }

        @Override
        public void onPlayerError(int what) {

        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onTracksChanged() {

        }
    };
    /**
     * Set by bindPlayer and cleared by unbindPlayer; null means no player is bound, which
     * unbindPlayer checks before removing listeners.
     */
    private VideoSelectionListener player;
    private ExoVideoPlayer.VideoSurfaceListener surfaceListener = new ExoVideoPlayer.VideoSurfaceListener() {

        @Override
        public void onRenderedFirstFrame(Surface surface) {
            Logger.logDebug(TAG, "[onRenderedFirstFrame] ");
            // The view becomes opaque only here, so nothing from the surface shows before real
            // video content is drawn.
            textureView.setAlpha(1);
        }

        @Override
        public void onVideoSizeChanged(float widthHeightRatio) {
            Logger.logDebug(TAG, "[onVideoWidthHeightRatioChanged] ratio: ", widthHeightRatio);
            // The texture view re-measures itself to this ratio in VideoTextureView.onMeasure.
            textureView.setVideoWidthHeightRatio(widthHeightRatio);
        }
    };

    public VideoLayer(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.video_layer_video_texture, null);

        textureView = (VideoTextureView) rootView.findViewById(R.id.surface_view);
        // Starts fully transparent; onRenderedFirstFrame restores alpha to 1.
        textureView.setAlpha(0);
    }

    public void attachTo(ViewGroup parent) {
        if (rootView != null) {
            // Android refuses to add a view that already has a parent, so the root is first
            // detached from any previous parent.
            ViewGroup parentView = (ViewGroup) rootView.getParent();
            if (parentView != null) {
                parentView.removeView(rootView);
            }

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            lp.gravity = Gravity.CENTER;
            // Index 0 puts the video beneath views already in parent, so those views draw on top
            // of it.
            parent.addView(rootView, 0, lp);
        }
    }

    public void detachFrom(ViewGroup parent) {
        if (rootView != null) {
            parent.removeView(rootView);
        }
    }

    public View getTextureView() {
        return this.textureView;
    }

    /**
     * Only the player stored here is detached by unbindPlayer, so switching players should go
     * through unbindPlayer first.
     */
    public void bindPlayer(VideoSelectionListener listener) {
        player = listener;
        this.player.addListener(stateListener);
        this.player.addSurfaceListener(surfaceListener);
    }

    public void unbindPlayer() {
        if (player != null) {
            player.removeSurfaceListener(surfaceListener);
            player.removeListener(stateListener);
            player = null;
        }
    }

    public void hide() {
        // INVISIBLE keeps the view's layout space, so showing it again does not shift sibling
        // views.
        if (textureView.getVisibility() != View.INVISIBLE) {
            textureView.setVisibility(View.INVISIBLE);
        }
    }

    public void show() {
        if (textureView.getVisibility() != View.VISIBLE) {
            textureView.setVisibility(View.VISIBLE);
        }
    }

    public void setKeepScreenOn(boolean on) {
        // The flag is set on the root, so it applies only while the root is attached and visible.
        rootView.setKeepScreenOn(on);
    }
}
