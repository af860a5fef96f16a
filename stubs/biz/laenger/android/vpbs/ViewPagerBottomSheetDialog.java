// Stand-in for biz.laenger.android.vpbs.ViewPagerBottomSheetDialog (vpbs 0.0.6, not served): puts the content in a
// bottom sheet of a full-window CoordinatorLayout, with a ViewPagerBottomSheetBehavior in the sheet's layout params.
// A tap outside the sheet cancels the dialog.
package biz.laenger.android.vpbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class ViewPagerBottomSheetDialog extends AppCompatDialog {

    public ViewPagerBottomSheetDialog(Context context, int theme) {
        super(context, theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(wrapInBottomSheet(getLayoutInflater().inflate(layoutResId, null)));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapInBottomSheet(view));
    }

    private View wrapInBottomSheet(View view) {
        CoordinatorLayout coordinator = new CoordinatorLayout(getContext());
        View touchOutside = new View(getContext());
        touchOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels even if the dialog is not cancelable, unlike the library, which checks
                // that and the outside-touch setting first.
                cancel();
            }
        });
        coordinator.addView(touchOutside, new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout sheet = new FrameLayout(getContext());
        sheet.setBackgroundColor(Color.WHITE);
        sheet.addView(view);
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Left unhideable with no callback, so dragging the sheet never closes the dialog, while
        // the library's dialog hides and cancels when cancelable.
        params.setBehavior(new ViewPagerBottomSheetBehavior<FrameLayout>());
        coordinator.addView(sheet, params);
        return coordinator;
    }
}
