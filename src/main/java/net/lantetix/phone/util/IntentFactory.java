/*
 * Builds the Intents the app hands to Android: action strings for the audio controls, member login
 * or profile screens chosen by page type and login state, mail and share intents, and a WebView
 * screen with its options in a Bundle. buildAction fills the action constants when the class is
 * initialised. The other methods return a new Intent on each call.
 */
package net.lantetix.phone.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.WebViewActivity;
import net.lantetix.phone.mainpages.member.MemberLoginActivity;
import net.lantetix.phone.mainpages.member.ProfileActivity;
import net.lantetix.phone.mvp.data.bean.MemberXInfoBean;
import net.lantetix.phone.mvp.data.navigation.MemberEntry;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.provider.IEtStringRes;

/**
 * The intent factory class to construct various kinds of intents here to assist clients to setup their intent...
 */
public class IntentFactory {

    /**
     * The action to prepare current audio clip.
     */
    public static final String ACTION_PREPARE = buildAction("ACTION_AUDIO_PREPARE");

    /**
     * The action to start or resume current audio clip.
     */
    public static final String ACTION_PLAY = buildAction("ACTION_AUDIO_PLAY");

    /**
     * The action to pause current audio clip.
     */
    public static final String ACTION_PAUSE = buildAction("ACTION_AUDIO_PAUSE");

    /**
     * The action to release current audio clip.
     */
    public static final String ACTION_RELEASE = buildAction("ACTION_AUDIO_RELEASE");

    /**
     * The action to seek to a given position.
     */
    public static final String ACTION_SEEK_TO = buildAction("ACTION_AUDIO_SEEK_TO");

    /**
     * The action for seek-forward.
     */
    public static final String ACTION_SEEK_FORWARD = buildAction("ACTION_AUDIO_SEEK_FORWARD");

    /**
     * The action for seek-backward.
     */
    public static final String ACTION_SEEK_BACKWARD = buildAction("ACTION_AUDIO_SEEK_BACKWARD");

    /**
     * The action to set whether to auto play.
     */
    public static final String ACTION_SET_AUTO_PLAY = buildAction("ACTION_AUDIO_SET_AUTO_PLAY");

    /**
     * The action to set whether to mute audio or not.
     */
    public static final String ACTION_SET_MUTE = buildAction("ACTION_AUDIO_SET_MUTE");

    /**
     * The action to replay current audio clip.
     */
    public static final String ACTION_REPLAY = buildAction("ACTION_AUDIO_REPLAY");

    /**
     * Utility method to build our action string from given input.
     * @param action the given input to build as action string.
     * @return the string built from given input.
     */
    private static String buildAction(String action) {
        // Example: "action_audio_play" becomes
        // "net.lantetix.ETStarCN.intent.action.ACTION_AUDIO_PLAY".
        return String.format("%s.intent.action.%s",  "net.lantetix.ETStarCN", action.toUpperCase());
    }

    /**
     * Page type 0 opens the login page, 1 the phone input page, 2 the profile and 3 phone
     * verification; -1 picks 2 or 0 from the login state. Any other value returns an intent with
     * only the package set.
     */
    public static Intent createMemberIntent(Context context, int pageType) {
        Intent intent = new Intent();
        // Limits resolution to this app's package.
        intent.setPackage("net.lantetix.ETStarCN");
        // -1 picks the page by login state
        if (-1 == pageType) {
            IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
            pageType = memberProvider.isLoggedIn() ? 2 : 0;
        }

        switch (pageType) {
            case 0:
                MemberEntry memberLoginEntry = new MemberEntry.LoginPage(1);
                setMemberLoginComponent(intent, context, memberLoginEntry);
                break;

            case 1:
                MemberEntry memberRegisterEntry = new MemberEntry.PhoneInputPage(4, false, false, true, false);
                setMemberLoginComponent(intent, context, memberRegisterEntry);
                break;

            case 2:
                intent.setComponent(new ComponentName(context, ProfileActivity.class));
                break;

            case 3:
                IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();
                boolean isEliteMemberSupported = memberProvider.isNewVersion();
                MemberXInfoBean bean = memberProvider.getMemberInfo();
                // A missing member info bean counts as needing verification. Trace: isNewVersion
                // false with a null bean gives the PhoneInputPage, while isNewVersion true always
                // gives the PhoneVerificationPage.
                boolean isPhoneVerificationInNeed = bean == null || bean.isPhoneVerificationInNeed();
                if (isEliteMemberSupported || !isPhoneVerificationInNeed) {
                    MemberEntry verifyPhoneEntry = new MemberEntry.PhoneVerificationPage(3, false, false);
                    setMemberLoginComponent(intent, context, verifyPhoneEntry);
                }
                else {
                    MemberEntry verifyPhoneEntry = new MemberEntry.PhoneInputPage(3, false, false, true, false);
                    setMemberLoginComponent(intent, context, verifyPhoneEntry);
                }
                break;

            default:
                break;
        }
        return intent;
    }

    public static Intent createMailIntent(Uri mailToUri, String mail) {
        IEtStringRes resourceProvider = ProviderRegistry.INSTANCE.getStringRes();
        // Takes the subject from the mail_subject resource and fills the mail_text template with
        // "1.1.0", 4, the OS release and the device model name; no cc is sent.
        return createMailIntent(
                mailToUri,
                mail,
                null,
                resourceProvider.getString(R.string.mail_subject),
                String.format(resourceProvider.getString(R.string.mail_text), "1.1.0", Integer.valueOf(4), Build.VERSION.RELEASE, net.lantetix.phone.helper.CommonUtils.getDeviceModelName()));
    }

    public static Intent createMailIntent(
            Uri mailToUri,
            String mail,
            String cc,
            String subject,
            String body)
    {
        // ACTION_SENDTO with the mailto URI targets mail apps. EXTRA_EMAIL and EXTRA_CC are String
        // arrays, as the platform expects, and EXTRA_CC is null when cc is null.
        Intent intent = new Intent(Intent.ACTION_SENDTO, mailToUri);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        return intent;
    }

    public static Intent createShareIntent(String dataUrl, String title) {
        Uri dataUri = Uri.parse(dataUrl);
        // Tags the link with from=etstarcn_app, replacing any from already present:
        // "/p?from=web&id=7" becomes "/p?id=7&from=etstarcn_app".
        String shareUrl = CommonUtils.appendQueryParam(dataUri, "from", "etstarcn_app");
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, title + " " + shareUrl);
        shareIntent.setType("text/plain");
        // Wraps the send intent in a chooser titled by the share_to resource; the shared text is
        // the title, a space, then the link.
        return Intent.createChooser(shareIntent, ProviderRegistry.INSTANCE.getStringRes().getString(R.string.share_to));
    }

    /**
     * Shared by the member page cases: targets MemberLoginActivity and attaches the page entry as
     * extras built by its BundleBuilder.
     */
    private static void setMemberLoginComponent(Intent intent, Context context, MemberEntry memberEntry) {
        intent.setComponent(new ComponentName(context, MemberLoginActivity.class));
        Bundle bundle = MemberLoginActivity.BundleBuilder.Companion.withMemberEntry(memberEntry).getBundle();
        intent.putExtras(bundle);
    }

    public static Intent createWebViewIntent(Context context, String url, long beaconEventId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        // Capacity 4 matches the four extras put below.
        Bundle bundle = new Bundle(4);
        bundle.putString("net.lantetix.ETStarCN.Url", url);
        bundle.putBoolean("key_hide_footer", true);
        bundle.putByte("net.lantetix.ETStarCN.DisplayCampaignUi", (byte) 3);
        bundle.putLong("net.lantetix.ETStarCN.BeaconEventId", beaconEventId);
        intent.putExtras(bundle);
        return intent;
    }
}
