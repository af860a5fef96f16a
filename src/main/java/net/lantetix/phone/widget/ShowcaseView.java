/*
 * Shows a sequence of full-screen images over an activity once, remembering in app preferences
 * which showcases and items were seen. ShowcaseBuilder collects items and an id, and build hands
 * them to a new ShowcaseView. show attaches the view to the window's decor view only if the
 * showcase flag is unset and a first item exists; after that each touch release calls showNext,
 * which advances through the items, stores flags, logs an analytics event, and removes the view
 * once the list is exhausted. A switch to landscape also removes it.
 */
package net.lantetix.phone.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ImageUtils;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Analytics2;

public class ShowcaseView extends RelativeLayout {
	@SuppressWarnings("unused")
	private static final String TAG = "f";

	public static class ShowcaseBuilder {
		private Activity activity;
		private ShowcaseView showcase;
		private ArrayList<ShowcaseItem> items;
		private String showcaseId;
		
		public ShowcaseBuilder(Activity activity) {
			this.activity = activity;
		}
		
		public ShowcaseBuilder addItem(ShowcaseItem item) {
			if(items == null) {
				items = new ArrayList<>(3);
			}
			items.add(item);
			return this;
		}

		public ShowcaseBuilder setShowcaseId(String value) {
			showcaseId = value;
			return this;
		}

		/**
		 * Items may still be null here; showNext then dismisses at once and show attaches nothing.
		 */
		public ShowcaseView build() {
			showcase = new ShowcaseView(activity);
			showcase.setShowcaseId(showcaseId);
			showcase.setSequenceItems(items);

			return showcase;
		}
		
		public boolean isEmpty() {
			return items == null || items.size() == 0;
		}
	}
	
	public static class ShowcaseItem {
		private int imageResId;
		private String trackingId;
		private String label;
		
		public ShowcaseItem(int imageResId, String label) {
			this.imageResId = imageResId;
			this.label = label;
		}
		
		/**
		 * The two-argument constructor leaves trackingId null, so markItemShown stores no per-item
		 * flag for that item.
		 */
		public ShowcaseItem(int imageResId, String trackingId, String label) {
			this.imageResId = imageResId;
			this.trackingId = trackingId;
			this.label = label;
		}
		
		public int getImageResId() {
			return imageResId;
		}
		
		public String getLabel() {
			return label;
		}
		
		public String getTrackingId() {
			return trackingId;
		}
	}
	
	private ImageView imageView;
	private IEtPreference showcaseStore;
	private String showcaseId;

	private ArrayList<ShowcaseItem> items;
	private int currentIndex;
	
	public ShowcaseView(Context context) {
		super(context);
		init(context);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig == null) return;

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			dismiss();
		}
	}

	private void init(Context context) {
		setId(R.id.et_showcase_view);

		imageView = new ImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		addView(imageView, params);

		showcaseStore = ProviderRegistry.INSTANCE.getPreference();
	}
	
	private void setShowcaseId(String id) {
		showcaseId = id;
	}
	
	private void setSequenceItems(ArrayList<ShowcaseItem> value) {
		items = value;
	}
	
	public void show(Activity activity) {
		if(activity == null || activity.isFinishing()) return;
		// A stored true under showcaseId means the last item was already shown once, so nothing is
		// attached.
		if (showcaseStore.getAppPreference().getPreference().getBoolean(showcaseId, false)) return;
		
		// The first image is loaded before attaching, so the overlay never appears without an
		// image.
		boolean show = showNext();
		if(show) {
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			decorView.addView(ShowcaseView.this);

			setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						// Advancing on release rather than press means one tap moves exactly one
						// step; after the last item the next release dismisses.
						showNext();
					}
					return true;	// avoid touch passing through
				}
			});
		}
	}

	private void trackItem(ShowcaseItem item) {
		if(item == null) return;
		String label = item.getLabel();
		// Items without a label are shown but not logged.
		if(TextUtils.isEmpty(label)) return;
		Analytics2.logParams(new HitBuilders.EventBuilder().setCategory("android")
				.setAction(getContext().getResources().getString(R.string.ga_action_showcase))
				.setLabel(label)
				.build());
	}

	public boolean showNext() {
		if(items == null || currentIndex >= items.size()) {
			dismiss();
			return false;
		}
		
		ShowcaseItem item = items.get(currentIndex);
		Bitmap bitmap = ImageUtils.decodeArgbResource(imageView.getContext(), item.getImageResId());
		imageView.setImageBitmap(bitmap);
		
		// The index is advanced before markItemShown, whose end check relies on it. With 3 items,
		// showing index 2 raises currentIndex to 3, which equals the size, so the showcase flag is
		// stored as soon as the last image appears, before the user taps it away.
		++currentIndex;
		markItemShown(item);
		trackItem(item);

		return true;
	}

	private void markItemShown(ShowcaseItem item) {
		if(item.getTrackingId() != null) {
			showcaseStore.getAppPreference().getPreference().putBoolean(item.getTrackingId(),true);
		}

		if(currentIndex >= items.size()) {
			showcaseStore.getAppPreference().getPreference().putBoolean(showcaseId, true);
		}
	}
	
	private void dismiss() {
		// Does nothing when the view is not attached, so it can run from showNext before show has
		// added it.
		ViewParent parent = getParent();
		if(parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(ShowcaseView.this);
		}
	}
}
