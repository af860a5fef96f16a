/* Stand-in for navigation 1.0.0 (not served): finds the NavController of a view or of a host in an activity. */
package androidx.navigation;

import android.app.Activity;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public final class Navigation {
    private static final Map<View, NavController> HOSTS = new WeakHashMap<>();

    private Navigation() {
    }

    public static void setViewNavController(View view, NavController controller) {
        HOSTS.put(view, controller);
    }

    public static NavController findNavController(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            NavController controller = HOSTS.get(v);
            if (controller != null) return controller;
        }
        throw new IllegalStateException("View " + view + " does not have a NavController set");
    }

    public static NavController findNavController(Activity activity, int viewId) {
        // A missing view id ends in the IllegalStateException below, where the library throws
        // IllegalArgumentException from requireViewById.
        return findNavController(activity.findViewById(viewId));
    }
}
