/*
 * Logs a member in by e-mail. The button validates both fields, shows the host's progress and
 * sends the request through the MemberApi built in onCreate. Its answer comes back in
 * onLoginResult, which either stores the member and shows MemberHomeFragment or shows the error.
 * Requests go through requestManager with their tag, and onDestroy cancels it all.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.InputValidator;
import net.lantetix.phone.mvp.data.bean.MemberXBean;
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean;
import net.lantetix.phone.mvp.data.responsevo.FrMember001RespVo;
import net.lantetix.phone.mvp.model.member.MemberApi;
import net.lantetix.phone.mvp.model.member.MemberModel;
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.MemberEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The legacy e-mail login page of MemberActivity (page 2): e-mail and password are sent with the
 * FrMember001 login; its link opens RegisterFragment's register form, forwarding the arguments.
 */
public class MemberPhotoFragment extends MemberBaseFragment {
    private static final String TAG = MemberPhotoFragment.class.getSimpleName();
    /**
     * One per fragment instance; it is handed to each login call and emptied by cancelAll in
     * onDestroy.
     */
    private final RequestTagManager requestManager = new RequestTagManager();
    private MemberModel memberApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate, before onCreateView wires the button, so login always finds it set.
        memberApi = new MemberApi(TAG, ProviderRegistry.INSTANCE.getRetrofitApi(), ProviderRegistry.INSTANCE.getAppData(),
                ProviderRegistry.INSTANCE.getMemberX(), ProviderRegistry.INSTANCE.getPreference(), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_member_photo, container, false);
        final EditText email = (EditText) view.findViewById(R.id.legacy_login_email);
        final EditText pwd = (EditText) view.findViewById(R.id.legacy_login_pwd);
        view.findViewById(R.id.legacy_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Using &= still runs every check after one fails. The e-mail field goes through
                // two rules (9 and 4) and the password through one, and login runs only when all
                // of them pass.
                boolean valid = InputValidator.validateView(getContext(), 9, email);
                valid &= InputValidator.validateView(getContext(), 4, email);
                valid &= InputValidator.validateView(getContext(), 9, pwd);
                if (valid) {
                    login(email.getText().toString(), pwd.getText().toString());
                }
            }
        });
        view.findViewById(R.id.legacy_login_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's own arguments go to the register page unchanged, and
                // clearBackStack false keeps this page below it.
                switchFragment(RegisterFragment.class, getArguments(), false);
            }
        });
        return view;
    }

    private void login(String email, String pwd) {
        // The same fixed tag is used for every attempt.
        final String tag = "get_member_001";
        showProgress(true);
        memberApi.login(email, pwd, tag, requestManager, new Callback<FrMember001RespVo>() {
            @Override
            public void onResponse(Call<FrMember001RespVo> call, Response<FrMember001RespVo> response) {
                // Retrofit gives a null body for an unsuccessful HTTP status, so such an answer
                // reaches onLoginResult as vo null and ends in the network-error dialog.
                onLoginResult(response.body(), null);
            }

            @Override
            public void onFailure(Call<FrMember001RespVo> call, Throwable t) {
                onLoginResult(null, t);
            }
        });
    }

    private void onLoginResult(FrMember001RespVo vo, Throwable t) {
        // The callback can arrive after the page is closed; then nothing is touched, not even the
        // progress.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        showProgress(false);
        // Return codes 0 and -3 both count as success; any other code, a null body or a transport
        // error goes to showErrorMessage.
        if (t == null && vo != null && (vo.getReturnCode() == 0 || vo.getReturnCode() == -3)) {
            MemberEvents.onLoginSuccess();
            // The member id fills both id fields of MemberXBean, next to an empty response bean.
            // It is saved before the switch because the home page builds its text from MemberX
            // when its view is created.
            ProviderRegistry.INSTANCE.getMemberX().saveMember(
                    new MemberXBean(vo.getMemberId(), vo.getMemberId(), vo.getToken(), 1, new MemberXResponseBean()));
            // Asks the host to clear the back stack while showing the home page, with no
            // arguments.
            switchFragment(MemberHomeFragment.class, null, true);
        } else {
            showErrorMessage(vo, t);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the calls still tracked by this fragment's manager when the page goes away.
        requestManager.cancelAll();
    }

    @Override
    protected String getTitle() {
        // Read by onResume and updateToolbar in the base class; the text is the login button's
        // label.
        return getString(R.string.legacy_login_button);
    }
}
