// Stand-in for biz.laenger.android.vpbs.BottomSheetUtils (vpbs 0.0.6, not served). The stand-in behavior does not
// track ViewPager pages, so there is nothing to set up.
package biz.laenger.android.vpbs;

import android.support.v4.view.ViewPager;

public final class BottomSheetUtils {

    private BottomSheetUtils() {
    }

    public static void setupViewPager(ViewPager viewPager) {
    }
}
