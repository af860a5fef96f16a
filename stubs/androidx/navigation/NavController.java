/* Stand-in for navigation 1.0.0 (not served): moves between the graph's fragment destinations inside a NavHostFragment. */
package androidx.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class NavController {
    public interface OnNavigatedListener {
        void onNavigated(NavController controller, NavDestination destination);
    }

    private final android.content.Context context;
    private final FragmentManager fragments;
    private final int containerId;
    private final Deque<NavDestination> backStack = new ArrayDeque<>();
    private final List<OnNavigatedListener> listeners = new ArrayList<>();
    private NavGraph graph;

    public NavController(android.content.Context context, FragmentManager fragments, int containerId) {
        this.context = context;
        this.fragments = fragments;
        this.containerId = containerId;
    }

    public NavGraph getGraph() {
        return graph;
    }

    /**
     * If the back stack is not empty, the new graph is stored but the old destinations stay and
     * nothing is shown, unlike the library, which pops the old graph's destinations and shows the
     * new start destination.
     */
    public void setGraph(NavGraph graph, Bundle startArgs) {
        this.graph = graph;
        if (backStack.isEmpty()) show(graph.findNode(graph.getStartDestination()), startArgs, false);
    }

    public NavDestination getCurrentDestination() {
        return backStack.peek();
    }

    public void addOnNavigatedListener(OnNavigatedListener listener) {
        listeners.add(listener);
        if (!backStack.isEmpty()) listener.onNavigated(this, backStack.peek());
    }

    public void removeOnNavigatedListener(OnNavigatedListener listener) {
        listeners.remove(listener);
    }

    public void navigate(int resId) {
        navigate(resId, null, null);
    }

    public void navigate(int resId, Bundle args) {
        navigate(resId, args, null);
    }

    /** resId is an action of the current destination (or of the graph), or a destination id. */
    public void navigate(int resId, Bundle args, NavOptions options) {
        NavDestination current = backStack.peek();
        NavAction action = current != null ? current.getAction(resId) : null;
        if (action == null) action = graph.getAction(resId);
        int destinationId = action != null ? action.getDestinationId() : resId;
        if (options == null && action != null) options = action.getNavOptions();
        NavDestination destination = graph.findNode(destinationId);
        if (destination == null) throw new IllegalArgumentException("navigation destination is unknown to this NavController");
        if (options != null && options.getPopUpTo() != 0) popBackStackInternal(options.getPopUpTo(), options.isPopUpToInclusive());
        show(destination, args, true);
    }

    public void navigate(NavDirections directions) {
        navigate(directions.getActionId(), directions.getArguments(), null);
    }

    public void navigate(NavDirections directions, NavOptions options) {
        navigate(directions.getActionId(), directions.getArguments(), options);
    }

    public boolean navigateUp() {
        return popBackStack();
    }

    public boolean popBackStack() {
        if (backStack.size() <= 1) return false;
        return popBackStack(backStack.peek().getId(), true);
    }

    public boolean popBackStack(int destinationId, boolean inclusive) {
        boolean popped = popBackStackInternal(destinationId, inclusive);
        if (popped) notifyNavigated();
        return popped;
    }

    /** Called when the host's back stack went back by itself (the back key). */
    public void onFragmentBackStackChanged() {
        int entries = fragments.getBackStackEntryCount() + 1;
        boolean changed = false;
        while (backStack.size() > entries) {
            backStack.pop();
            changed = true;
        }
        if (changed) notifyNavigated();
    }

    private boolean popBackStackInternal(int destinationId, boolean inclusive) {
        int count = 0;
        for (NavDestination d : backStack) {
            count++;
            if (d.getId() == destinationId) {
                if (!inclusive) count--;
                if (count == 0) return false;
                for (int i = 0; i < count; i++) {
                    backStack.pop();
                    if (fragments.getBackStackEntryCount() > 0) fragments.popBackStackImmediate();
                }
                return true;
            }
        }
        return false;
    }

    private void show(NavDestination destination, Bundle args, boolean addToBackStack) {
        Fragment fragment = Fragment.instantiate(context, destination.getClassName(), args);
        android.support.v4.app.FragmentTransaction tx = fragments.beginTransaction().replace(containerId, fragment);
        if (addToBackStack && !backStack.isEmpty()) tx.addToBackStack(String.valueOf(destination.getId()));
        tx.commitAllowingStateLoss();
        // The fragment change runs before navigate returns, unlike the library's
        // FragmentNavigator, which commits it to run later.
        fragments.executePendingTransactions();
        backStack.push(destination);
        notifyNavigated();
    }

    private void notifyNavigated() {
        for (OnNavigatedListener l : new ArrayList<>(listeners)) l.onNavigated(this, backStack.peek());
    }
}
