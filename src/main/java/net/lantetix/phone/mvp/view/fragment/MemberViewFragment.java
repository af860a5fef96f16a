package net.lantetix.phone.mvp.view.fragment;

/**
 * A legacy member page of MemberActivity, named by MemberActivity and RegisterFragment only as the
 * page to switch to; it has no content of its own in this build.
 */
public class MemberViewFragment extends android.support.v4.app.Fragment {
}
