package net.lantetix.phone.mainpages.member;

/**
 * A legacy member page of MemberActivity, named by MemberActivity and RegisterFragment only as the
 * page to switch to; it has no content of its own in this build.
 */
public class MemberSettingsFragment extends MemberBaseFragment {
}
