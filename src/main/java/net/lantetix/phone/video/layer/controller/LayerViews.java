/*
 * Inflates the video media controller layout and keeps its child views in public fields for
 * controller code to drive. The constructor inflates rootView first and then binds the top bar,
 * the centre status and playback views, the cast button and the bottom bar, so rootView must exist
 * before either bind method runs. The player mode only changes visibility in the bottom bar. Mode
 * 1 shows the danmaku button and hides the seek bar area, mode 2 shows both, and any other mode
 * shows only the seek bar area.
 */
package net.lantetix.phone.video.layer.controller;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.MediaRouteButton;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;

public class LayerViews {
    //constant in layer
    public ConstraintLayout bottomBar = null;
    public View rootView = null;
    public View progressContainer = null;
    public TextView positionText = null;
    public SeekBar seekBar = null;
    public TextView durationText = null;
    public View topBar = null;
    public ImageView statusImage = null;
    public TextView errorText = null;

    public ImageButton soundButton = null;
    public ImageButton fullScreenButton = null;
    public ImageButton danmakuButton = null;
    public ImageButton shareButton = null;
    public ImageButton bookmarkButton = null;
    public MediaRouteButton castButton = null;

    public ImageButton previousButton = null;
    public ImageButton playButton = null;
    public ImageButton nextButton = null;

    /**
     * The context is used only to get the LayoutInflater.
     */
    public LayerViews(Context applicationContext, int videoPlayerMode) {

        //Inflate constant in layer
        LayoutInflater inflater = LayoutInflater.from(applicationContext);
        // Inflated with no parent, so rootView is not attached anywhere and the caller must add it
        // to a container.
        rootView = inflater.inflate(R.layout.video_layer_media_controller, null);

        bindTopChrome(videoPlayerMode);
        statusImage = rootView.findViewById(R.id.live_status);
        errorText = rootView.findViewById(R.id.status_text);
        previousButton = rootView.findViewById(R.id.previous_btn);
        playButton = rootView.findViewById(R.id.center_btn);
        nextButton = rootView.findViewById(R.id.next_btn);
        // A support-library MediaRouteButton rather than an ImageButton, so it is typed separately
        // from the other buttons.
        castButton = rootView.findViewById(R.id.media_route_button);
        bindBottomChrome(videoPlayerMode);
    }

    private void bindTopChrome(int videoPlayerMode) {
        topBar = rootView.findViewById(R.id.top_chrome);
        shareButton = rootView.findViewById(R.id.share_btn);
        bookmarkButton = rootView.findViewById(R.id.bookmark_btn);
    }

    private void bindBottomChrome(int videoPlayerMode) {
        bottomBar = rootView.findViewById(R.id.bottom_chrome);
        soundButton = rootView.findViewById(R.id.sound_btn);
        fullScreenButton = rootView.findViewById(R.id.fullscreen_btn);
        danmakuButton = rootView.findViewById(R.id.danmaku_btn);
        progressContainer = rootView.findViewById(R.id.seekbar_container);
        positionText = rootView.findViewById(R.id.time_current);
        seekBar = rootView.findViewById(R.id.mediacontroller_progress);
        durationText = rootView.findViewById(R.id.time_duration);

        // These calls override whatever visibility the layout XML gives the danmaku button and the
        // seek bar container.
        if (videoPlayerMode == 1) {
            danmakuButton.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.GONE);
        } else if (videoPlayerMode == 2) {
            danmakuButton.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        } else { //default
            danmakuButton.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
        }
    }
}
