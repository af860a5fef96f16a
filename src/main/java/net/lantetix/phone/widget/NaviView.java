/*
 * Shows a menu's web page in a WebView, with an ImageView laid over it that takes clicks and can
 * display a fallback image. A page counts as tracked when its URL matches the menu's web URL or
 * the first URL the WebView navigated to. If a tracked page fails to load, gets a 4xx or 5xx HTML
 * response, or finishes with a title other than the menu's title, the overlay loads the menu's
 * selected image through Glide. If it finishes with a matching title, the overlay is cleared. Once
 * destroy sets the destroyed flag, the WebView callbacks and the image target do nothing.
 */
package net.lantetix.phone.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.SafeWebViewClient;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.MenuBean;
import net.lantetix.phone.util.AppUtils;
import net.lantetix.phone.util.Logger;

public class NaviView extends RelativeLayout {
    private static final String TAG = "p";

    private WebView webView;
    private ImageView touchView;
    private MenuBean menu;
    /**
     * Set once, from the first URL passed to shouldOverrideUrlLoading, and never reset, so it
     * stays a match for isRequestUrl for the view's life.
     */
    private String firstUrl = null;
    /**
     * Set only by destroy; WebView and Glide callbacks can still arrive after that and must check
     * it.
     */
    private boolean destroyed = false;

    public NaviView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.layout_navi_view, this);
        touchView = findViewById(R.id.navi_touch_view);
        initWebView();
    }

    private void initWebView() {
        webView = findViewById(R.id.navi_webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        webView.setWebViewClient(new SafeWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.logDebug(TAG, AppUtils.INSTANCE.webRequestTag("[shouldOverrideUrlLoading] "), view.getUrl(), ", ", url);
                if (firstUrl == null) {
                    firstUrl = url;
                    Logger.logDebug(TAG, "shouldOverrideUrlLoading, first load url: ", firstUrl);
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (destroyed) {
                    Logger.logWarn(TAG, "onPageFinished, view was destroyed");
                    return;
                }
                if (!isRequestUrl(url)) {
                    Logger.logDebug(TAG, "onPageFinished, not request url, skip! ");
                    return;
                }
                // A title equal to the menu's title counts as a good load and clears the overlay;
                // any other title shows the fallback image.
                if (menu != null) {
                    if (CommonUtils.areObjectsDifferent(view.getTitle(), menu.getTitle())) {
                        loadErrorImage();
                    } else {
                        touchView.setImageDrawable(null);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (destroyed) {
                    Logger.logWarn(TAG, "onReceivedError, view was destroyed");
                    return;
                }

                if (!isRequestUrl(failingUrl)) {
                    Logger.logDebug(TAG, "onReceivedError, not request url, skip! ");
                    return;
                }

                loadErrorImage();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (destroyed) {
                    Logger.logWarn(TAG, "onReceivedError, view was destroyed");
                    return;
                }
                if (request == null || !isRequestUrl(request.getUrl().toString())) {
                    Logger.logDebug(TAG, "onReceivedError, not request url, skip! ");
                    return;
                }

                loadErrorImage();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (destroyed) {
                    Logger.logWarn(TAG, "onReceivedHttpError, view was destroyed");
                    return;
                }

                // Only HTML responses are checked, so a failing image or script on the page does
                // not trigger the fallback.
                if ("text/html".equals(errorResponse.getMimeType())) {
                    if (request == null || !isRequestUrl(request.getUrl().toString())) {
                        Logger.logDebug(TAG, "onReceivedHttpError, not request url, skip! ");
                        return;
                    }

                    // Integer division gives the status class: 404 becomes 4 and 503 becomes 5;
                    // any other class is ignored.
                    int class100 = errorResponse.getStatusCode() / 100;
                    switch (class100) {
                        case 4: // Client errors
                        case 5: // Server errors
                            loadErrorImage();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Besides answering, this clears the overlay whenever the URL matches neither the menu URL nor
     * firstUrl.
     */
    private boolean isRequestUrl(String url) {
        if ((menu != null && !CommonUtils.areObjectsDifferent(menu.getWebUrl(), url))
                || !CommonUtils.areObjectsDifferent(firstUrl, url)) {
            return true;
        }

        touchView.setImageDrawable(null);
        return false;
    }

    private void loadErrorImage() {
        if (destroyed) {
            Logger.logWarn(TAG, "loadErrorImage, view was destroyed");
            return;
        }
        if (menu == null) {
            return;
        }
        // The image comes from the menu's selected-image URL; with no menu or an empty URL nothing
        // loads.
        String url = menu.getMenuUrlSelected();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Loading is asynchronous, so when the image arrives the target checks destroyed and the
        // title again. If the page title now equals the menu title, it clears the image instead of
        // showing it.
        AnimatedImageViewTarget<ImageView, Drawable> target = new AnimatedImageViewTarget<ImageView, Drawable>(touchView) {
            @Override
            public void setResource(Drawable drawable) {
                view.setImageDrawable(drawable);
            }

            @Override
            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                if (destroyed) {
                    Logger.logWarn(TAG, "onResourceReady, view was destroyed");
                    return;
                }

                if (menu == null || CommonUtils.areObjectsDifferent(webView.getTitle(), menu.getTitle())) {
                    super.onResourceReady(resource, transition);
                } else {
                    setResource(null);
                }
            }
        };

        // Decoded resources are cached on disk and in memory, and hardware bitmaps are not used.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                .skipMemoryCache(false)
                .disallowHardwareConfig()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE);
        Logger.logDebug(TAG, "[loadErrorImage] ", url);
        ImageLoader.Companion.forContext(getContext())
                .load(url)
                .apply(options)
                .into(target);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is always fixed at 75/320 of the width, whatever the parent asks for: 320 gives
        // 75, and 1080 gives 253 after integer division.
        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(width * 75 / 320, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void load(final MenuBean menu) {
        if (destroyed) {
            Logger.logWarn(TAG, "load, view was destroyed");
            return;
        }

        // The page reloads only for a different, non-null menu. The menu is stored even when null,
        // so passing null keeps the current page but drops the menu.
        if (CommonUtils.areObjectsDifferent(menu, this.menu) && menu != null) {
            Logger.logDebug(TAG, "[load] ", menu.getWebUrl());
            webView.loadUrl(menu.getWebUrl());
        }

        this.menu = menu;
    }

    public void clearUrl() {
        Logger.logDebug(TAG, "[clearUrl]");
        // The stored menu is unchanged, so a later load with the same menu does not reload the
        // page.
        webView.loadUrl("about:blank");
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Clicks go to the overlay, which sits over the WebView, not to this layout.
        touchView.setOnClickListener(listener);
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void destroy() {
        // The flag is set first, so callbacks fired while the WebView is torn down return early;
        // onResume and onPause are not guarded by it.
        destroyed = true;
        CommonUtils.replaceView(this, null);
        webView.destroy();
    }
}
