/*
 * Drives a member sign-up screen that can also show the service terms or privacy policy in an
 * embedded WebView, either in place of the form or as a standalone page chosen by fragment
 * arguments. The field pageType decides which view is visible and feeds the toolbar getters, so
 * showPage is where it changes after creation. Submitting checks every field and calls the
 * register API. On a return code of 0 or -3 it logs in with the same email and password, saves the
 * session and shows a success dialog whose button continues to social login or the member home
 * page. Each network call carries a tag in requestManager, so cancelling the progress dialog or
 * destroying the fragment can cancel it.
 */
package net.lantetix.phone.mainpages.member;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.AccountUtils;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.InputValidator;
import net.lantetix.phone.modules.BaseUserInfoMedia;
import net.lantetix.phone.modules.DialogHelper;
import net.lantetix.phone.modules.ValidationCounter;
import net.lantetix.phone.mvp.data.responsevo.FrMember001RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember007RespVo;
import net.lantetix.phone.mvp.data.responsevo.FrMember009RespVo;
import net.lantetix.phone.mvp.model.member.MemberApi;
import net.lantetix.phone.mvp.model.member.MemberModel;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.model.retrofit.RequestTagManager;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.data.bean.MemberXBean;
import net.lantetix.phone.mvp.data.bean.MemberXResponseBean;
import net.lantetix.phone.mvp.model.SessionStore;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.fragment.MemberViewFragment;
import com.google.android.gms.analytics.HitBuilders;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.MemberEvents;
import net.lantetix.phone.util.TextFormatter;
import net.lantetix.phone.widget.toolbar.ToolbarOwner;

/**
 * Extends MemberBaseFragment, whose showProgress, switchFragment, social login helpers, error
 * display and toolbar hooks are used or overridden here.
 */
public class RegisterFragment extends MemberBaseFragment
{

    private static final String TAG = RegisterFragment.class.getSimpleName();

    /**
     * Orders the validation slots: each constant's ordinal is the index passed to
     * inputValidator.setResult, so adding a field means growing the ValidationCounter size as
     * well.
     */
    private enum InputField
    {
        NICKNAME,
        EMAIL,
        EMAIL_RECONFIRM,
        PWD,
    }

    /**
     * Which content is on screen: the form, or the WebView with terms or privacy. Arguments can
     * pass TERM or PRIVACY under key_term_privacy to open that page standalone.
     */
    public enum RegisterPage
    {
        REGISTER,
        TERM,
        PRIVACY,
    }

    /**
     * Carries the typed password alongside the name and email inherited from BaseUserInfoMedia, so
     * one object flows from the submit click through registration into the follow-up login.
     */
    public static class RegisterUserInfoMedia extends BaseUserInfoMedia
    {
        private String pwd;

        public String getPwd()
        {
            return pwd;
        }

        public void setPwd(String pwd)
        {
            this.pwd = pwd;
        }
    }

    /**
     * Sized 4 to hold one result per InputField constant; validateInputs fills every slot before
     * the submit handler reads hasError.
     */
    private ValidationCounter inputValidator = new ValidationCounter(4);
    /**
     * Set in onCreateView and changed later only through showPage; the toolbar, title and back
     * handling all branch on it.
     */
    private RegisterPage pageType;
    /**
     * True when TERM or PRIVACY came from the arguments; back navigation then leaves the fragment
     * instead of returning to the form.
     */
    private boolean standalonePage;
    private View registerPageView;
    private WebView termPrivacyWebView;
    private EditText nicknameInput;
    private EditText emailInput;
    private EditText emailAgainInput;
    private EditText pwdInput;
    private IEtRetrofitApi api;
    private MemberModel memberApi;
    private ApiConfigProvider settings;
    private IEtMemberX memberSession;
    private RequestTagManager requestManager;
    /**
     * Nested bundle from the arguments; supplies the social type for prefill and for the route
     * after success, plus the old-member flag forwarded by the login button.
     */
    private Bundle autoLoginData;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        api = ProviderRegistry.INSTANCE.getRetrofitApi();
        settings = ProviderRegistry.INSTANCE.getAppData();
        memberSession = ProviderRegistry.INSTANCE.getMemberX();
        IEtPreference store = ProviderRegistry.INSTANCE.getPreference();
        SessionStore sessionStore = null; // no session store is provided in this build
        // Built once here from the registry's providers; register and login both go through it,
        // with requestManager for tagging.
        memberApi = new MemberApi(TAG, api, settings, memberSession, store, sessionStore);
        requestManager = new RequestTagManager();

        Bundle args = getArguments();
        if (args != null)
        {
            // Stays null when absent; every reader checks for null before use.
            autoLoginData = args.getBundle("key_auto_login_data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView;

        rootView = inflater.inflate(R.layout.fragment_register, container, false);
        registerPageView = rootView.findViewById(R.id.register_page);
        termPrivacyWebView = (WebView) rootView.findViewById(R.id.term_privacy_page);
        // Intercepts mailto links in the terms and privacy pages and hands them to
        // ActivityLauncher.sendMailTo; other URLs fall through to the default behaviour, which
        // lets the WebView load them itself.
        termPrivacyWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                boolean result;
                // TextUtils.isEmpty keeps a null or empty URL away from MailTo.isMailTo.
                if (!TextUtils.isEmpty(url) && MailTo.isMailTo(url))
                {
                    ActivityLauncher.sendMailTo(TAG, getActivity(), Uri.parse(url));
                    result = true;
                }
                else
                {
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }

            // Same mailto routing for the request-based overload that newer platform versions
            // call; the null check guards request before its URL is read.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                boolean result;
                if (request != null && MailTo.isMailTo(request.getUrl().toString()))
                {
                    ActivityLauncher.sendMailTo(TAG, getActivity(), request.getUrl());
                    result = true;
                }
                else
                {
                    result = super.shouldOverrideUrlLoading(view, request);
                }
                return result;
            }
        });

        String gaScreenName = null;
        Bundle args;
        args = getArguments();
        if (args != null)
        {
            // A missing or unknown value leaves pageType null, which the final else branch turns
            // into REGISTER.
            pageType = (RegisterPage) args.getSerializable("key_term_privacy");
            gaScreenName = args.getString("net.lantetix.ETStarCN.GaScreenName");
        }
        if (pageType == RegisterPage.TERM)
        {
            if (gaScreenName != null)
            {
                Analytics2.logScreen(gaScreenName);
            }
            // Standalone pages skip setupViews, so the form's inputs and buttons are never wired
            // on this path.
            standalonePage = true;
            showPage(RegisterPage.TERM);
        }
        else if (pageType == RegisterPage.PRIVACY)
        {
            if (gaScreenName != null)
            {
                Analytics2.logScreen(gaScreenName);
            }
            standalonePage = true;
            showPage(RegisterPage.PRIVACY);
        }
        else
        {
            // Only the form path wires the inputs and buttons; its screen-view event is logged
            // inside setupViews.
            pageType = RegisterPage.REGISTER;
            setupViews(rootView);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Only the form path calls endSession on a fresh HitApiClient; the terms and privacy pages
        // skip it.
        if (pageType == RegisterPage.REGISTER)
        {
            HitApiClient gtm = new HitApiClient(TAG, api, settings);
            gtm.endSession();
        }
    }

    private void setupViews(View view)
    {
        Analytics2.logScreen(getActivity().getResources().getString(R.string.ga_screen_member_register));

        ProviderRegistry.INSTANCE.getDmpClient().sendPage(getString(R.string.dmp_member_register));

        // Prefill comes from the social profile chosen by getSocialMedia; with no auto-login data
        // both fields get null text and stay empty.
        String nick = null, email = null;
        BaseUserInfoMedia socialMedia = getSocialMedia();
        if (socialMedia != null)
        {
            nick = socialMedia.getName();
            email = socialMedia.getEmail();
        }

        nicknameInput = (EditText) view.findViewById(R.id.register_nickname);
        nicknameInput.setText(nick);
        emailInput = (EditText) view.findViewById(R.id.register_email);
        emailInput.setText(email);
        emailAgainInput = (EditText) view.findViewById(R.id.register_email_again);
        pwdInput = (EditText) view.findViewById(R.id.register_pwd);

        // The rule text is a heading line followed by the password_rule array formatted as a list
        // by TextFormatter.
        TextView rule = (TextView) view.findViewById(R.id.register_pwd_rule);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getString(R.string.member_pwd_rule))
                .append("\n")
                .append(TextFormatter.Companion.formatList(getResources().getStringArray(R.array.password_rule)));
        rule.setText(builder);

        TextView term = (TextView) view.findViewById(R.id.register_term);
        // LinkMovementMethod is needed for the ClickableSpans from buildPrivacyTermsText to
        // receive taps.
        term.setText(buildPrivacyTermsText(), TextView.BufferType.SPANNABLE);
        term.setMovementMethod(LinkMovementMethod.getInstance());

        TextView submit = (TextView) view.findViewById(R.id.register_button);
        submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                // A click can arrive while the activity is finishing; it then does nothing.
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                {
                    return;
                }

                // validateInputs records a result for every field; any failure stops here, before
                // the keyboard is hidden or a request is made.
                validateInputs();
                if (inputValidator.hasError())
                {
                    return;
                }

                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // view is the submit button, whose window token lets the keyboard be dismissed.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                RegisterUserInfoMedia media = new RegisterUserInfoMedia();
                media.setName(nicknameInput.getText().toString());
                media.setEmail(emailInput.getText().toString());
                media.setPwd(pwdInput.getText().toString());

                // submit register
                submitRegister(media);

                // Logged right after the asynchronous request starts, so it records the attempt,
                // not its outcome.
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_member_register))
                        .setLabel(getString(R.string.ga_label_register))
                        .build());
            }
        });

        ImageView login = (ImageView) view.findViewById(R.id.register_login);
        login.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Activity activity = getActivity();
                if (activity == null || activity.isFinishing())
                {
                    return;
                }

                // Looks for a MemberPhotoFragment entry by name on the back stack; popBackStack
                // with flag 0 returns to that entry and keeps it, otherwise a new one is pushed.
                final String tag = MemberPhotoFragment.class.getSimpleName();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                int count = fm.getBackStackEntryCount();
                boolean isMatched = false;
                for (int i = 0; i < count; i++)
                {
                    if (tag.equals(fm.getBackStackEntryAt(i).getName()))
                    {
                        isMatched = true;
                        break;
                    }
                }

                if (isMatched)
                {
                    fm.popBackStack(tag, 0);
                }
                else
                {
                    Bundle args;
                    args = new Bundle(1);
                    // Only old members get the auto-login bundle forwarded; others get an empty
                    // Bundle.
                    if (isOldFbMember())
                    {
                        args.putBundle("key_auto_login_data", autoLoginData);
                    }
                    switchFragment(MemberPhotoFragment.class, args, true);
                }
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancels every request still tagged in requestManager when the fragment is destroyed.
        requestManager.cancelAll();
    }

    private boolean isOldFbMember()
    {
        // False when there is no auto-login bundle or the flag is missing.
        return autoLoginData != null && autoLoginData.getBoolean("key_is_old_fb_member", false);
    }

    /**
     * Maps key_social_type "1" to the Facebook profile and "2" to the Google one; any other value,
     * a missing key or no bundle gives null.
     */
    private BaseUserInfoMedia getSocialMedia()
    {
        BaseUserInfoMedia med = null;
        if (autoLoginData != null)
        {
            String socialType = autoLoginData.getString("key_social_type", null);
            if (socialType != null)
            {
                if ("1".equals(socialType))
                {
                    med = getFacebookUserInfoMedia(getActivity(), false);
                }
                else if ("2".equals(socialType))
                {
                    med = getGoogleUserInfoMedia(getActivity(), false);
                }
            }
        }
        return med;
    }

    private void submitRegister(final RegisterUserInfoMedia media)
    {
        Activity activity = getActivity();
        if (activity == null || media == null)
        {
            return;
        }

        // The same tag names the request and the cancel listener, so cancelling the progress
        // dialog cancels exactly this call.
        final String tag = "get_member_007";
        setOnProgressCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                requestManager.cancel(tag);
            }
        });
        showProgress(true);

        // Both outcomes go through handleRegisterResponse: a reply passes its body, which may be
        // null, and a failure passes the Throwable.
        memberApi.register(media.getEmail(), media.getPwd(), media.getName(), tag, requestManager, new Callback<FrMember007RespVo>()
        {
            @Override
            public void onResponse(Call<FrMember007RespVo> call, Response<FrMember007RespVo> response)
            {
                handleRegisterResponse(response.body(), null, media, tag);
            }

            @Override
            public void onFailure(Call<FrMember007RespVo> call, Throwable t)
            {
                handleRegisterResponse(null, t, media, tag);
            }
        });
    }

    /**
     * Return codes 0 and -3 chain straight into login without hiding progress, since
     * requestMemberLogin shows it again. Any other code shows the already-exists dialog when
     * isAlreadyExist is true, or the generic error otherwise; for example t == null and a body
     * with code 5 and isAlreadyExist false sets success to false and calls showErrorMessage(vo,
     * null).
     */
    private void handleRegisterResponse(FrMember007RespVo vo, Throwable t, final RegisterUserInfoMedia media, String tag)
    {
        Activity activity = getActivity();
        // The reply may arrive after the user has left; without a live activity no dialog can be
        // shown.
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        int retCode;
        // A network failure or a null body leaves success false without reading any return code.
        boolean success = t == null && vo != null;
        if (success)
        {
            retCode = vo.getReturnCode();
            switch (retCode)
            {
                case 0:
                case -3:
                    MemberEvents.onRegisterSuccess();

                    requestMemberLogin(media);
                    return;
                default:
                    // an existing account gets its own dialog instead of the generic error
                    if (vo.isAlreadyExist())
                    {
                        showAlreadyExistsDialog(activity);
                    }
                    else
                    {
                        success = false;
                    }
                    break;
            }
        }

        if (!success)
        {
            showErrorMessage(vo, t);
        }

        // Reached on every path except the login chain, including the already-exists case, hiding
        // the dialog shown in submitRegister.
        showProgress(false);
    }

    private void showAlreadyExistsDialog(Context context)
    {
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setMessage(context.getResources().getString(R.string.member_register_fail_already_exists));
        builder.create(context).show();
    }

    /**
     * Uses the email and password just registered, so the new account is signed in without
     * retyping.
     */
    private void requestMemberLogin(final RegisterUserInfoMedia media)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || media == null)
        {
            return;
        }

        // A new tag and cancel listener replace the register ones on the same progress dialog.
        final String tag = "get_member_001";
        setOnProgressCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                requestManager.cancel(tag);
            }
        });
        showProgress(true);

        memberApi.login(media.getEmail(), media.getPwd(), tag, requestManager, new Callback<FrMember001RespVo>()
        {
            @Override
            public void onResponse(Call<FrMember001RespVo> call, Response<FrMember001RespVo> response)
            {
                handleLoginResponse(tag, response.body(), null);
            }

            @Override
            public void onFailure(Call<FrMember001RespVo> call, Throwable t)
            {
                handleLoginResponse(tag, null, t);
            }
        });
    }

    /**
     * Only codes 0 and -3 save the member and show the success dialog; a null body, a failure or
     * any other code shows the error. Progress is hidden on both paths.
     */
    private void handleLoginResponse(String tag, FrMember001RespVo vo, Throwable t)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        boolean success = t == null && vo != null;

        int retCode;
        if (success)
        {
            retCode = vo.getReturnCode();
            switch (retCode)
            {
                case 0:
                case -3:
                    success = true;
                    MemberEvents.onLoginSuccess();

                    // The member id fills both id arguments of MemberXBean, with the token taken
                    // from the same reply.
                    memberSession.saveMember(new MemberXBean(vo.getMemberId(), vo.getMemberId(), vo.getToken(), 1, new MemberXResponseBean()));
                    showRegisterSuccessDialog();

                    Analytics2.logParams(new HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction(getString(R.string.ga_action_member_login_success))
                            .setLabel(getString(R.string.ga_label_login_et))
                            .build());
                    break;
                default:
                    success = false;
                    break;
            }
        }
        if (!success)
        {
            showErrorMessage(vo, t);
        }

        showProgress(false);
    }

    /**
     * The button routes by key_social_type: "1" starts Facebook login, "2" Google login, and
     * anything else, including no bundle (default "0"), switches to MemberHomeFragment.
     */
    private void showRegisterSuccessDialog()
    {
        Context context = getContext();
        DialogHelper.Builder builder = new DialogHelper.Builder();
        builder.setTitle(context.getResources().getString(R.string.member_dialog_register_success));
        builder.setMessage(context.getResources().getString(R.string.member_dialog_register_success_message));
        builder.setButtonListener(new DialogHelper.ButtonListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String socialType = "0";
                if (autoLoginData != null)
                {
                    socialType = autoLoginData.getString("key_social_type", "0");
                }
                if ("1".equals(socialType))
                {
                    loginWithFacebook(TAG);
                }
                else if ("2".equals(socialType))
                {
                    loginWithGoogle(TAG);
                }
                else
                {
                    switchFragment(MemberHomeFragment.class, null, true);
                }

                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_member_register))
                        .setLabel(getString(R.string.ga_label_register_success))
                        .build());
            }
        });
        builder.create(context).show();
    }

    /**
     * Whatever vo and t hold, switches to MemberViewFragment while the activity is alive.
     */
    @Override
    protected void onFrMember009Result(FrMember009RespVo vo, Throwable t)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }

        switchFragment(MemberViewFragment.class, null, true);
    }


    @Override
    public boolean onBackPressed()
    {
        return handleBackNavigation();
    }

    /**
     * Returning false lets the host handle back. The base class goes first; then a standalone page
     * or the form returns false, while an embedded terms or privacy page goes back to the form and
     * loads about:blank to clear the WebView.
     */
    @Override
    public boolean handleBackNavigation()
    {
        boolean handled = super.handleBackNavigation();
        if (!handled)
        {
            handled = true;
            if (standalonePage)
            {
                handled = false;
            }
            else if (pageType != RegisterPage.REGISTER)
            {
                showPage(RegisterPage.REGISTER);
                termPrivacyWebView.loadUrl("about:blank");
            }
            else
            {
                handled = false;
            }
        }

        return handled;
    }

    @Override
    protected Drawable getToolbarBackground()
    {
        // The form keeps the base background; terms and privacy pages return null.
        return pageType == RegisterPage.REGISTER ? super.getToolbarBackground() : null;
    }

    @Override
    protected String getTitle()
    {
        String title;
        // An unmatched value falls through default into REGISTER, so the form title is the
        // fallback.
        switch (pageType)
        {
            case TERM:
                title = getContext().getResources().getString(R.string.member_service_terms);
                break;
            case PRIVACY:
                title = getContext().getResources().getString(R.string.member_privacy_policy);
                break;

            default:
            case REGISTER:
                title = getContext().getResources().getString(R.string.member_title_register);
                break;
        }
        return title;
    }

    @Override
    protected int getToolbarMode()
    {
        // Like the status bar and toolbar colours below, this switches on whether the form is
        // showing; showPage calls updateToolbar after it changes pageType.
        return pageType == RegisterPage.REGISTER ? 2 : 0;
    }

    @Override
    protected int getStatusBarColor()
    {
        return pageType == RegisterPage.REGISTER ? android.R.color.transparent : R.color.status_bar_standard;
    }

    @Override
    protected int getToolbarColor()
    {
        return pageType == RegisterPage.REGISTER ? android.R.color.transparent : R.color.toolbar_background;
    }

    /**
     * Indexes 4–8 and 11–16 are fixed character ranges in member_privacy_and_terms, so changing
     * that string's wording means moving these offsets. Each range gets a click span, a colour and
     * an underline; for example the first click span covers characters 4 through 7, since the end
     * index is exclusive.
     */
    private SpannableString buildPrivacyTermsText()
    {
        SpannableString text = new SpannableString(getString(R.string.member_privacy_and_terms));
        ClickableSpan forTerm = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Activity activity = getActivity();
                // isRemoving keeps taps from switching pages while the fragment is being torn
                // down.
                if (activity != null && !isRemoving())
                {
                    Analytics2.logScreen(activity.getResources().getString(R.string.ga_screen_member_term));
                    showPage(RegisterPage.TERM);
                }
            }
        };
        text.setSpan(forTerm, 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan forPrivacy = new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                Activity activity = getActivity();
                if (activity != null && !isRemoving())
                {
                    Analytics2.logScreen(activity.getResources().getString(R.string.ga_screen_member_privacy));
                    showPage(RegisterPage.PRIVACY);
                }
            }
        };
        text.setSpan(forPrivacy, 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opaque white, used for both link ranges.
        int argb = Color.argb(255, 255, 255, 255);
        ForegroundColorSpan span = new ForegroundColorSpan(argb);
        text.setSpan(span, 4, 8, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        span = new ForegroundColorSpan(argb);
        text.setSpan(span, 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.setSpan(new UnderlineSpan(), 4, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new UnderlineSpan(), 11, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }

    private void showPage(RegisterPage pageState)
    {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing())
        {
            return;
        }
        // The activity must implement ToolbarOwner; with no toolbar yet, pageType and visibility
        // are left unchanged.
        if (((ToolbarOwner) activity).getToolbar() == null)
        {
            return;
        }

        // pageType is set before updateToolbar so the toolbar getters read the new page.
        pageType = pageState;
        if (pageState == RegisterPage.REGISTER)
        {
            termPrivacyWebView.setVisibility(View.GONE);
            registerPageView.setVisibility(View.VISIBLE);
        }
        else
        {
            termPrivacyWebView.setVisibility(View.VISIBLE);
            if (pageState == RegisterPage.PRIVACY)
            {
                trackDmpPage(activity, getString(R.string.dmp_member_privacy));
                // URLs come from ApiConfigProvider endpoints and are loaded each time the page is
                // shown.
                termPrivacyWebView.loadUrl(settings.getApiUrl(AccountUtils.ApiEndpoint.WEB_CLAUSE_PRIVACY));
            }
            else if (pageState == RegisterPage.TERM)
            {
                trackDmpPage(activity, getString(R.string.dmp_member_term));
                termPrivacyWebView.loadUrl(settings.getApiUrl(AccountUtils.ApiEndpoint.WEB_CLAUSE_MEMBER));
            }
            registerPageView.setVisibility(View.GONE);
        }

        updateToolbar();
    }

    /**
     * Validates all four fields unconditionally and records each result by InputField ordinal; the
     * email confirmation is checked against emailInput.
     */
    private void validateInputs()
    {
        Context context = getContext();
        boolean isValid;
        isValid = InputValidator.validateView(context, 3, nicknameInput);
        inputValidator.setResult(InputField.NICKNAME.ordinal(), isValid);

        isValid = InputValidator.validateView(context, 4, emailInput);
        inputValidator.setResult(InputField.EMAIL.ordinal(), isValid);

        isValid = InputValidator.validateInput(context, 5, emailAgainInput, emailInput, true);
        inputValidator.setResult(InputField.EMAIL_RECONFIRM.ordinal(), isValid);

        isValid = InputValidator.validateView(context, 6, pwdInput);
        inputValidator.setResult(InputField.PWD.ordinal(), isValid);
    }
}
