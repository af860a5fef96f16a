/*
 * Stand-in for navigation 1.0.0's NavHostFragment (not served): declared in a layout with app:navGraph and
 * app:defaultNavHost, it shows the graph's destinations (support-library fragments) and, as default host, takes the back key.
 */
package androidx.navigation.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.Navigation;

public class NavHostFragment extends Fragment {
    private int graphId;
    private boolean defaultNavHost;
    private NavController navController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        String pkg = context.getPackageName();
        int[] names = {context.getResources().getIdentifier("navGraph", "attr", pkg),
                context.getResources().getIdentifier("defaultNavHost", "attr", pkg)};
        TypedArray a = context.obtainStyledAttributes(attrs, names);
        graphId = a.getResourceId(0, 0);
        defaultNavHost = a.getBoolean(1, false);
        a.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        frame.setId(getId() != 0 ? getId() : View.generateViewId());
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (defaultNavHost) requireFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        // A new controller is made on each view creation and its back stack is never saved, unlike
        // the library, which keeps it across recreation through saved state.
        navController = new NavController(requireContext(), getChildFragmentManager(), view.getId());
        Navigation.setViewNavController(view, navController);
        if (getParentFragment() == null && getView() != null && getView().getParent() instanceof View) {
            Navigation.setViewNavController((View) getView().getParent(), navController);
        }
        getChildFragmentManager().addOnBackStackChangedListener(navController::onFragmentBackStackChanged);
        navController.setGraph(NavGraph.inflate(requireContext(), graphId),
                getActivity() != null && getActivity().getIntent() != null ? getActivity().getIntent().getExtras() : null);
    }

    public NavController getNavController() {
        return navController;
    }
}
