/* Stand-in for navigation 1.0.0 (not served): one fragment destination of a graph, with its actions. */
package androidx.navigation;

import android.util.SparseArray;

public class NavDestination {
    private final int id;
    private final String className;
    private final CharSequence label;
    final SparseArray<NavAction> actions = new SparseArray<>();

    NavDestination(int id, String className, CharSequence label) {
        this.id = id;
        this.className = className;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public CharSequence getLabel() {
        return label;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Looks only at this destination's own actions, unlike the library, which falls back to the
     * parent graph's.
     */
    public NavAction getAction(int actionId) {
        return actions.get(actionId);
    }
}
