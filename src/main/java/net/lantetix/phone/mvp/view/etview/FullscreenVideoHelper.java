/*
 * Shows a web page's fullscreen video view over the activity and undoes it afterwards, as a chrome
 * client. onShowCustomView adds the page's view to a container found in the activity, collapses
 * the app bar, turns the status bar black on API 21 and up, adds a back button and lets the screen
 * rotate freely. onHideCustomView reverses those steps and requests portrait. customView,
 * customViewCallback and savedStatusBarColor carry state from show to hide, so a hide does its
 * work only after a show has stored them.
 */
package net.lantetix.phone.mvp.view.etview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.widget.ChooserWebChromeClient;

/**
 * Helper {@link android.webkit.WebChromeClient} for playing fullscreen video
 */
public class FullscreenVideoHelper extends ChooserWebChromeClient {
    /**
     * Both -1 values are MATCH_PARENT, so the video view fills the container.
     */
    private ViewGroup.LayoutParams fullscreenParams = new ViewGroup.LayoutParams(-1, -1);
    /**
     * Null while no fullscreen view is up; both show and hide use it as their guard.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    /**
     * Color read just before blackening the bar, written back on hide; used on API 21 and up only.
     */
    private int savedStatusBarColor;

    public FullscreenVideoHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A second show while one is already up is refused by reporting the new view hidden at
        // once, keeping the first.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }

        customView = view;
        customView.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(activity, android.R.color.black));
        ViewGroup container = findContainer(activity);
        AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.et_app_bar_layout);
        appBar.setExpanded(false);
        container.addView(view, fullscreenParams);

        // black status bar while in fullscreen
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Read before setStatusBarColor so the original color, not black, is restored.
            savedStatusBarColor = window.getStatusBarColor();
            window.setStatusBarColor(Color.BLACK);
        }

        // Casts the page's view to ViewGroup, so it must be one for the button to be added.
        addBackButton((ViewGroup) customView);
        customViewCallback = callback;
        // FULL_SENSOR allows every rotation the sensor reports while the video is fullscreen.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        // A hide with no view shown does nothing, so repeated hide calls are harmless.
        if (customView == null) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup container = findContainer(activity);
        container.removeView(customView);
        // The button is found by the id addBackButton gave it and taken off the page's view.
        View backBtn = customView.findViewById(R.id.back_btn);
        if (backBtn != null) {
            ((ViewGroup) customView).removeView(backBtn);
        }

        // restore the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(savedStatusBarColor);
        }

        // Tells the page the view is gone, then clears customView so the next show is accepted.
        customViewCallback.onCustomViewHidden();
        customView = null;
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Tries the coordinator layout first and the drawer content second; returns null if neither id
     * is in the activity.
     */
    private ViewGroup findContainer(Activity activity) {
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.coordinator_layout);
        if (container == null) {
            container = (ViewGroup) activity.findViewById(R.id.drawer_content);
        }
        return container;
    }

    /**
     * The id set below is what onHideCustomView searches for; a click runs the same hide path as
     * the page leaving fullscreen.
     */
    void addBackButton(ViewGroup control) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageButton btn = new ImageButton(activity);
        btn.setImageResource(R.drawable.btn_video_back);
        btn.setId(R.id.back_btn);
        control.addView(btn, params);
        // A null background leaves only the drawable visible.
        btn.setBackground(null);

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHideCustomView();
            }
        });
    }
}
