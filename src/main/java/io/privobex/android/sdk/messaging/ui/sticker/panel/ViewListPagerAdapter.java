/*
 * A PagerAdapter over a caller-owned list of Views, where each page's key object is its own view.
 * Pages are added to and removed from the container as the ViewPager asks, while the list itself
 * is never changed here. No page state is saved or restored.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

class ViewListPagerAdapter extends PagerAdapter {

    private static final String TAG = "a";

    private ArrayList<View> views;

    public ViewListPagerAdapter(final ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getItemPosition(final Object object) {
        // A view still in the list reports its current index. A view that is gone returns -2,
        // PagerAdapter.POSITION_NONE, so the ViewPager destroys that page after
        // notifyDataSetChanged.
        int i = views.indexOf(object);
        if (i == -1) {
            return -2;
        } else {
            return i;
        }
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object item) {
        // Removes the view from the container only; it stays in the list and can be added again
        // later.
        container.removeView((View) item);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View v = views.get(position);
        if (v == null) {
            Log.w(TAG, "view is null!! position:" + position);
        }

        // Adds the page view to the container and returns that same view as the page key that
        // isViewFromObject(View, Object) compares by identity.
        container.addView(views.get(position));
        return v;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == (View) object;
    }

    @Override
    public void finishUpdate(final ViewGroup container) {
    }

    @Override
    public void startUpdate(final ViewGroup container) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no adapter state is saved across restores, and restoreState below
        // ignores its input.
        return null;
    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {
    }
}
