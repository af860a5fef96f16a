/* Stand-in for navigation 1.0.0 (not served): an action of a destination, read from the graph. */
package androidx.navigation;

public final class NavAction {
    private final int destinationId;
    private final NavOptions navOptions;

    NavAction(int destinationId, NavOptions navOptions) {
        this.destinationId = destinationId;
        this.navOptions = navOptions;
    }

    public int getDestinationId() {
        return destinationId;
    }

    public NavOptions getNavOptions() {
        return navOptions;
    }
}
