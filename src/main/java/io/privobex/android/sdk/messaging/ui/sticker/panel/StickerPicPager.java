/*
 * A sticker tab pager that fixes its view pager id and adds pack tabs whose icons load
 * asynchronously. Each pack tab first shows a placeholder icon. Glide then fetches the pack image,
 * which replaces the placeholder with a selector showing the image in full color when the tab is
 * selected and in grayscale otherwise.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.View;

import io.privobex.android.sdk.base.internal.ApiFactory;

import net.lantetix.ETStarCN.R;

class StickerPicPager extends StickerTabView {

    public StickerPicPager(Context context) {
        super(context);
    }

    public StickerPicPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getViewPagerId() {
        // Identifies the view pager inside this layout; the dialog also uses it to align its
        // loading view.
        return R.id.sticker_pic_view_pager;
    }

    /**
     * Returns a new bitmap of the same size and config, drawn through a saturation-zero color
     * matrix; the source bitmap is left unchanged.
     */
    private static Bitmap grayscale(Bitmap src) {
        final int height = src.getHeight();
        Bitmap gray = Bitmap.createBitmap(src.getWidth(), height, src.getConfig());
        Canvas canvas = new Canvas(gray);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(src, 0, 0, paint);
        return gray;
    }

    void addPackTab(final String path, final int placeHolderId, View contentView) {
        addTabWithIconRes(placeHolderId, R.layout.sticker_tab_icon, contentView);
        // The new tab is captured right away as the last one; by the time the async load finishes,
        // more tabs may have been added after it.
        final TabLayout.Tab tabTag = getTabLayout().getTabAt(getTabLayout().getTabCount() - 1);

        com.bumptech.glide.Glide.with(getContext())
                .asBitmap()
                .load(ApiFactory.createCacheKey(path))
                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(final Bitmap resource,
                                  final com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                        // The tab layout may be gone by the time the image arrives; in that case
                        // the result is dropped.
                        if (getTabLayout() == null) {
                            return;
                        }

                        final Bitmap gray = grayscale(resource);

                        final StateListDrawable selector = new StateListDrawable();
                        // The selected state must be added before EMPTY_STATE_SET, because a
                        // StateListDrawable uses the first matching entry and the empty set
                        // matches every state.
                        selector.addState(SELECTED_STATE_SET,
                                new BitmapDrawable(getResources(), resource));
                        selector.addState(EMPTY_STATE_SET,
                                new BitmapDrawable(getResources(), gray));
                        tabTag.setIcon(selector);

                        // If this is the only tab, it is selected once its icon is ready.
                        if (getTabLayout().getTabCount() == 1) {
                            selectTab(0);
                        }
                    }
                });
    }
}
