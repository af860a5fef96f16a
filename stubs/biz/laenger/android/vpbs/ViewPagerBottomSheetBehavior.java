// Stand-in for biz.laenger.android.vpbs.ViewPagerBottomSheetBehavior (vpbs 0.0.6, not served): the design library's
// BottomSheetBehavior, without the library's tracking of the current ViewPager page as the scrolling child.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.util.AttributeSet;
import android.view.View;

public class ViewPagerBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public ViewPagerBottomSheetBehavior() {
    }

    public ViewPagerBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
