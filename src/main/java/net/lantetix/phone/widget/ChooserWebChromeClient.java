/*
 * Lets a WebView page pick image files and shows page-load progress on an optional bar. When a
 * page asks for a file, the WebView's callback is stored and the host activity opens an image
 * chooser with request code 4105. The activity must later call deliverResult with the picked Uris
 * (or null). That call hands them to whichever callback is stored and clears both callbacks. The
 * activity is held weakly, so the chooser opens only while it is alive and not finishing.
 */
package net.lantetix.phone.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.util.Logger;

public class ChooserWebChromeClient extends WebChromeClient {

    /**
     * Weak, so this client does not keep the activity alive; getActivity returns null once it has
     * been collected.
     */
    private WeakReference<Activity> activityRef;

    private ProgressBar progressBar;

    /**
     * At most one of these is used per delivery: deliverResult prefers the array form and then
     * clears both.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackArray;

    public ChooserWebChromeClient(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Not an override, so nothing in this class calls it; it stores the single-Uri callback that
     * deliverResult falls back to, and ignores acceptType and capture.
     */
    @SuppressWarnings("unused")
    public void openFileChooser(ValueCallback<Uri> uploadCallback, String acceptType, String capture) {
        this.uploadCallback = uploadCallback;
        launchChooser();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true tells the WebView that this callback will be answered later, through
        // deliverResult.
        uploadCallbackArray = filePathCallback;
        launchChooser();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar == null) {
            return;
        }

        // Any value below 100 makes the bar visible; 100 hides it after the final setProgress.
        if (newProgress < 100 && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        progressBar.setProgress(newProgress);
        if (newProgress == 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void launchChooser() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only images are offered, whatever accept types the page asked for.
        intent.setType("image/*");

        String title = activity.getResources().getString(R.string.wv_file_chooser_title);

        try {
            // The host activity's onActivityResult must match this request code and pass the
            // result to deliverResult.
            activity.startActivityForResult(Intent.createChooser(intent, title), 4105);
        } catch (ActivityNotFoundException e) {
            Logger.logError(getClass().getSimpleName(), "openImageChooserActivity: ", e);
        }
    }

    public final void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    protected final Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Looks only at the array callback, so a pending single-Uri callback reports false here.
     */
    public final boolean hasPendingCallback() {
        return uploadCallbackArray != null;
    }

    /**
     * Returns true when a callback received the result. For example, with only the single-Uri
     * callback set and two Uris picked, it gets result[0]; an empty or null result gives it null.
     */
    public final boolean deliverResult(Uri[] result) {
        int count = 0;
        if (uploadCallbackArray != null) {
            uploadCallbackArray.onReceiveValue(result);
            count++;
        } else if (uploadCallback != null) {
            uploadCallback.onReceiveValue(result != null && result.length > 0 ? result[0] : null);
            count++;
        }

        uploadCallbackArray = null;
        uploadCallback = null;

        return count > 0;
    }
}
