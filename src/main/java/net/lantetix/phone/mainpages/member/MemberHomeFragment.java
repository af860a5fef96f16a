package net.lantetix.phone.mainpages.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.provider.ProviderRegistry;

/**
 * The legacy member home of MemberActivity, shown after an e-mail login or registration: it names
 * the signed-in member.
 */
public class MemberHomeFragment extends MemberBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        view.setId(R.id.legacy_member_home);
        view.setPadding(48, 48, 48, 48);
        view.setText(getString(R.string.legacy_member_home, ProviderRegistry.INSTANCE.getMemberX().getFixedBean().getUserId()));
        return view;
    }
}
