/* Stand-in for navigation 1.0.0 (android.arch.navigation, not served): an action id with its arguments. */
package androidx.navigation;

import android.os.Bundle;

public interface NavDirections {
    int getActionId();

    Bundle getArguments();
}
