// Stand-in for biz.laenger.android.vpbs.ViewPagerBottomSheetDialogFragment (vpbs 0.0.6, not served): a dialog
// fragment whose dialog is a ViewPagerBottomSheetDialog.
package biz.laenger.android.vpbs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;

public class ViewPagerBottomSheetDialogFragment extends AppCompatDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new ViewPagerBottomSheetDialog(getContext(), getTheme());
    }
}
