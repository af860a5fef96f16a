package net.lantetix.phone.widget.callback;

import android.os.Bundle;

/**
 * A host that shows its pages as fragments of the given class.
 */
public interface FragmentSwitcher {

    boolean showFragment(Class fragmentCls, Bundle arg, boolean clearBackStack);

}
