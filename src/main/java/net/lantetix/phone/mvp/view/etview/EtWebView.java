package net.lantetix.phone.mvp.view.etview;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.video.modules.ExoVideoPlayer;
import net.lantetix.phone.video.modules.VideoItem;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ComponentCallback;
import net.lantetix.phone.mvp.view.etview.VideoPlaybackView.ControlType;

/**
 * A VideoPlayer whose content is a web page. Most playback calls do nothing, and the lifecycle
 * maps to load, resume and destroy.
 */
public class EtWebView extends WebView implements VideoPlayer {
  private static final String TAG = "l";

  /**
   * Non-null only while a page's fullscreen custom view is shown.
   */
  private WebChromeClient.CustomViewCallback customViewCallback;
  private WebChromeClient chromeClient = new WebChromeClient() {
    private View customView;

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      super.onShowCustomView(view, callback);
      // Acts only once a component callback is set. A second show while one is active hides the
      // current one instead of stacking.
      if (componentCallback != null) {
        if (customViewCallback != null) {
          Logger.logDebug(TAG, "[onShowCustomView] custom view was shown");
          hideCustomView();
        } else {
          Logger.logDebug(TAG, "[onShowCustomView] enter fullscreen");
          componentCallback.onControlVisibilityChanged(ControlType.FULLSCREEN, true);
          // Swaps this WebView out for the page's fullscreen view. onHideCustomView swaps it back.
          CommonUtils.replaceView(EtWebView.this, view);
          this.customView = view;
          customViewCallback = callback;
        }
      }
    }

    @Override
    public void onHideCustomView() {
      super.onHideCustomView();
      if (componentCallback != null) {
        hideCustomView();
        if (customView != null) {
          Logger.logDebug(TAG, "[onHideCustomView] leave fullscreen");
          componentCallback.onControlVisibilityChanged(ControlType.FULLSCREEN, false);
          CommonUtils.replaceView(customView, EtWebView.this);
          customView = null;
        }
      }
    }
  };

  private String url;

  private ComponentCallback componentCallback;

  private boolean urlLoaded;
  // keep screen on
  private boolean keepScreenOn = true;

  private boolean resumed;

  private boolean destroyed;

  private WebViewClient webViewClient = new SafeWebViewClient() {
    @Override
    public void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      // Pages loaded while play() keeps the view hidden fade in once finished.
      if (getVisibility() != View.VISIBLE) {
        Logger.logDebug(TAG, "[onPageFinished] ", hashCode(), ", ", url);
        fadeIn();
      }
    }
  };

  public EtWebView(Context context) {
    super(context);
    configureSettings(context);
  }

  private void configureSettings(Context context) {
    WebSettings s = getSettings();
    s.setDomStorageEnabled(true);
    s.setJavaScriptEnabled(true);
  }

  @Override
  public void setVideo(VideoItem video) {

  }

  @Override
  public void setRepeatMode(int repeatMode) {

  }

  @Override
  public void seekTo(long position) {

  }

  @Override
  public void setImaAdsLoader(com.google.android.exoplayer2.ext.ima.ImaAdsLoader adsLoader) {

  }

  @Override
  public void setAdUiContainer(ViewGroup parent) {

  }

  @Override
  public boolean isAdShowing() {
    return false;
  }

  @Override
  public void setCastSessionListener(ExoVideoPlayer.CastListener listener) {

  }

  @Override
  public void playAd(long startPosition, int userType, String sizeType, int index) {
    // Only stores sizeType as the URL that onStart later loads.
    url = sizeType;
  }

  @Override
  public void onPrepare() {
    if (destroyed) return;
    Logger.logInfo(TAG,
        "[onPrepare] load url ", hashCode(), ", ", urlLoaded, ", ", url);
    resumed = false;
    setWebChromeClient(chromeClient);
    setWebViewClient(webViewClient);
  }

  @Override
  public void onStart() {
    setKeepScreenOn(keepScreenOn);
    if (destroyed) return;
    // Loads once per cycle. onStop clears urlLoaded so the next cycle reloads.
    if (!urlLoaded) {
      urlLoaded = true;
      loadUrl(url);
    }
    onResume();
  }

  @Override
  public void setPlaybackListener(ExoVideoPlayer.PlayerEventListener listener) {

  }

  public void setAutoPlay(boolean autoPlay) {
  }

  @Override
  public void play() {
    // Hidden at zero alpha so the page loads unseen until onPageFinished fades it in.
    if (getVisibility() != INVISIBLE) {
      setVisibility(INVISIBLE);
      setAlpha(0f);
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public boolean isPlaying() {
    return resumed;
  }

  @Override
  public int getPlayerType() {
    return 2;
  }

  @Override
  public boolean isPrepared() {
    return false;
  }

  @Override
  public void setComponentCallback(ComponentCallback componentCallback) {
    this.componentCallback = componentCallback;
  }


  @Override
  public void onResume() {
    super.onResume();
    resumed = true;
  }

  @Override
  public void onPause() {
    super.onPause();
    setKeepScreenOn(false);
    resumed = false;
  }

  @Override
  public void release() {
    hideCustomView();
  }

  @Override
  public void onStop() {
    resumed = false;
    urlLoaded = false;
    stopLoading();
    chromeClient.onHideCustomView();
    hideCustomView();
    setWebChromeClient(null);
  }

  @Override
  public void onDestroy() {
    // Blocks later show and hide calls from touching the destroyed WebView.
    destroyed = true;
    destroy();
  }

  @Override
  public void setMute(boolean isMute) {
  }

  @Override
  public long getDuration() {
    return 0L;
  }

  @Override
  public long getContentPosition() {
    return 0L;
  }

  @Override
  public int getBufferPercentage() {
    return 0;
  }

  private void hideCustomView() {
    if (customViewCallback != null) {
      customViewCallback.onCustomViewHidden();
      customViewCallback = null;
    }
  }

  public void setScreenOn(boolean on) {
    keepScreenOn = on;
  }

  private void fadeIn() {
    if (getVisibility() == VISIBLE) return;
    // VISIBLE is set at animation start so the 100 ms ramp from 0 is seen. A cancel jumps straight
    // to fully shown.
    animate()
        .alpha(1f)
        .setDuration(100)
        .setListener(new Animator.AnimatorListener() {
          @Override
          public void onAnimationStart(Animator animation) {
            setVisibility(VISIBLE);
          }

          @Override
          public void onAnimationEnd(Animator animation) {

          }

          @Override
          public void onAnimationCancel(Animator animation) {
            setAlpha(1f);
            setVisibility(VISIBLE);
          }

          @Override
          public void onAnimationRepeat(Animator animation) {

          }
        });
  }

  @Override
  public View getView() {
    return this;
  }
}
