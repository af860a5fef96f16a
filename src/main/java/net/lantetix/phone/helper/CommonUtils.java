/*
 * Groups small static helpers for the app screens. They cover a null-aware inequality test, a
 * preference gate, status bar height and the device identifier. The identifier is cached in
 * preferences in encrypted form. The rest build adult content dialogs after dismissing a previous
 * one, format strings and swap views.
 */
package net.lantetix.phone.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import net.lantetix.phone.modules.UserDialogs.AdultChoiceListener;
import net.lantetix.phone.modules.UserDialogs.AdultChoiceDialog;
import net.lantetix.phone.modules.UserDialogs.AdultRatingPrompt;
import net.lantetix.phone.modules.UserDialogs.AdultSettingDialog;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.CryptoUtils;
import net.lantetix.phone.util.CryptoUtils.EncodeChain;
import net.lantetix.phone.util.CryptoUtils.EncodeType;
import net.lantetix.phone.util.Logger;

public class CommonUtils {

	/**
	 * Two nulls count as equal; for example, (null, "a") gives true and (null, null) gives false.
	 */
	public static boolean areObjectsDifferent(Object a, Object b) {
		if (a == null) {
			return (b != null);
		} else {
			return b == null || !a.equals(b);
		}
	}

	public static boolean isEnabledWithFlag(IEtPreference preferenceHolder, boolean flagEnabled) {
		// The preference is read only when the flag is true.
		if (! flagEnabled) {
			return false;
		} else {
			return preferenceHolder.getAppPreference().isContentRatingRemind();
		}
	}

	/**
	 * Get height of the status bar
	 *
	 * @param context The context requested for the info
	 *
	 * @return If the height cannot be found, 0 will be returned.
	 */
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		// Looks up the platform dimen by name; an id of 0 means it is absent, and 0 is returned.
		int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");

		int height = 0;
		if (resourceId > 0) {
			height = resources.getDimensionPixelSize(resourceId);
		}

		return height;
	}

	public static String getDeviceIdentifier(Context context) {
		IEtPreference preferenceHolder = ProviderRegistry.INSTANCE.getPreference();

		String androidId = null;
		String identifier = preferenceHolder.getAppPreference().getEncryptCookieIdentifier();
		// The stored identifier is decoded first; if decoding gives null, the stored key is
		// removed and the code falls through to ANDROID_ID.
		if ( !TextUtils.isEmpty(identifier) ) {
			androidId = CryptoUtils.decode(EncodeChain.BASE64_AES, identifier);
			if (androidId == null) {
				preferenceHolder.getAppPreference().getPreference().remove("en_cookie_identifier");
			}
		}

		if (androidId == null) {
			// The ANDROID_ID is encrypted and stored for later calls; an empty one is neither
			// stored nor used.
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if ( !TextUtils.isEmpty(androidId) ) {
				identifier = CryptoUtils.encode(EncodeType.AES_BASE64, androidId);
				if (identifier == null) {
					// When encryption fails an empty string is stored, which the isEmpty check
					// above skips on the next call.
					identifier = "";
				}

				preferenceHolder.getAppPreference().setEncryptCookieIdentifier(identifier);
			}
		}

		Logger.logDebug("EtHelper", "[getIdentifier] identifier: " + androidId);

		// Returns an empty string rather than null when no identifier is found.
		return (androidId != null) ? (androidId) : ("");
	}

	public static AlertDialog createAdultSettingDialog(Activity activity, AlertDialog dialog, AdultChoiceListener listener) {
		AdultSettingDialog mAdultSettingDialog = new AdultSettingDialog();
		mAdultSettingDialog.setListener(listener);
		// The previous dialog is dismissed before the new one is built; the new dialog is returned
		// and not shown here.
		CommonUtils.dismissDialog(dialog);
		return mAdultSettingDialog.create(activity);
	}

	public static AlertDialog createAdultChoiceDialog(Context context, AlertDialog dialog, AdultChoiceListener listener) {
		AdultChoiceDialog mAdultChoiceDialog= new AdultChoiceDialog();
		mAdultChoiceDialog.setListener(listener);
		CommonUtils.dismissDialog(dialog);
		return mAdultChoiceDialog.create(context);
	}

	public static AlertDialog createAdultRatingPrompt(Activity activity, AlertDialog dialog, AdultChoiceListener listener) {
		AdultRatingPrompt mAdultRatingPrompt = new AdultRatingPrompt();
		mAdultRatingPrompt.setListener(listener);
		CommonUtils.dismissDialog(dialog);
		return mAdultRatingPrompt.create(activity);
	}

	public static void dismissDialog(AlertDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static String formatDate(int year, int month, int day) {
		// Zero-pads each part and uses month as given, so (7, 3, 5) gives "0007-03-05".
		return String.format("%04d-%02d-%02d", year, month, day);
	}

	public static String joinNonEmpty(String str1, String str2, String str3) {
		// Returns null if any part is empty; otherwise "a", "b", "c" gives "a bc", with no space
		// between the last two.
		if ( TextUtils.isEmpty(str1)
				|| TextUtils.isEmpty(str2)
				|| TextUtils.isEmpty(str3)
				) {
			return null;
		} else {
			return String.format("%s %s%s", str1, str2, str3);
		}
	}

	public static String getDeviceModelName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Keeps the manufacturer from repeating: model "Foo X1" from maker "Foo" is returned as
		// is, while model "X1" gives "Foo X1".
		if ( (model != null) && model.startsWith(manufacturer) ) {
			return model;
		} else {
			return String.format("%s %s", manufacturer, model);
		}
	}

	public static void replaceView(View replacedView, View newView) {
		ViewGroup parent = (ViewGroup) replacedView.getParent();
		// A view with no parent is not removed, and newView is not added; otherwise newView is
		// appended at the end of the parent, not in the old view's place.
		if (parent != null) {
			parent.removeView(replacedView);
			if (newView != null) {
				parent.addView(newView);
			}
		}
	}
}
