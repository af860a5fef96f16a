/*
 * Reads the five arguments of the password reset screen from a navigation Bundle: a MemberEntry
 * Parcelable and four strings for phone number, country code, country calling code and OTP verify
 * code. fromBundle is the only way to build an instance. It throws IllegalArgumentException for a
 * missing key or a null value, checking memberEntry first and otpVerifyCode last, so every getter
 * on a returned object gives a non-null value. equals, hashCode and toString cover all five
 * fields.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class PasswordResetFragmentArgs {
  private MemberEntry memberEntry;

  private String phoneNumber;

  private String countryCode;

  private String countryCallingCode;

  private String otpVerifyCode;

  /**
   * Private so that instances come only from fromBundle.
   */
  private PasswordResetFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static PasswordResetFragmentArgs fromBundle(Bundle bundle) {
    PasswordResetFragmentArgs __result = new PasswordResetFragmentArgs();
    // Set before getParcelable so the Bundle can find the MemberEntry class when it unparcels the
    // value.
    bundle.setClassLoader(PasswordResetFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("memberEntry")) {
      MemberEntry memberEntry;
      memberEntry = bundle.getParcelable("memberEntry");
      // A key that exists but holds null still fails, with its own message.
      if (memberEntry == null) {
        throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
      }
      __result.memberEntry = memberEntry;
    } else {
      throw new IllegalArgumentException("Required argument \"memberEntry\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("phoneNumber")) {
      String phoneNumber;
      phoneNumber = bundle.getString("phoneNumber");
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      __result.phoneNumber = phoneNumber;
    } else {
      throw new IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("countryCode")) {
      String countryCode;
      countryCode = bundle.getString("countryCode");
      if (countryCode == null) {
        throw new IllegalArgumentException("Argument \"countryCode\" is marked as non-null but was passed a null value.");
      }
      __result.countryCode = countryCode;
    } else {
      throw new IllegalArgumentException("Required argument \"countryCode\" is missing and does not have an android:defaultValue");
    }
    if (bundle.containsKey("countryCallingCode")) {
      String countryCallingCode;
      countryCallingCode = bundle.getString("countryCallingCode");
      if (countryCallingCode == null) {
        throw new IllegalArgumentException("Argument \"countryCallingCode\" is marked as non-null but was passed a null value.");
      }
      __result.countryCallingCode = countryCallingCode;
    } else {
      throw new IllegalArgumentException("Required argument \"countryCallingCode\" is missing and does not have an android:defaultValue");
    }
    // The OTP verify code is required like the rest; a Bundle without it throws even when the
    // other four arguments are valid.
    if (bundle.containsKey("otpVerifyCode")) {
      String otpVerifyCode;
      otpVerifyCode = bundle.getString("otpVerifyCode");
      if (otpVerifyCode == null) {
        throw new IllegalArgumentException("Argument \"otpVerifyCode\" is marked as non-null but was passed a null value.");
      }
      __result.otpVerifyCode = otpVerifyCode;
    } else {
      throw new IllegalArgumentException("Required argument \"otpVerifyCode\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public MemberEntry getMemberEntry() {
    return memberEntry;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public String getCountryCallingCode() {
    return countryCallingCode;
  }

  public String getOtpVerifyCode() {
    return otpVerifyCode;
  }

  @Override
  @SuppressWarnings("RedundantIfStatement")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    PasswordResetFragmentArgs that = (PasswordResetFragmentArgs) object;

    // MemberEntry is compared through its own equals, and the strings by value.
    if (memberEntry != null ? !memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
        return false;
    }
    if (phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) {
        return false;
    }
    if (countryCode != null ? !countryCode.equals(that.countryCode) : that.countryCode != null) {
        return false;
    }
    if (countryCallingCode != null ? !countryCallingCode.equals(that.countryCallingCode) : that.countryCallingCode != null) {
        return false;
    }
    if (otpVerifyCode != null ? !otpVerifyCode.equals(that.otpVerifyCode) : that.otpVerifyCode != null) {
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the five fields with multiplier 31 in declaration order, adding 0 for a null field.
    int result = 1;
    result = 31 * result + (memberEntry != null ? memberEntry.hashCode() : 0);
    result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
    result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
    result = 31 * result + (countryCallingCode != null ? countryCallingCode.hashCode() : 0);
    result = 31 * result + (otpVerifyCode != null ? otpVerifyCode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints every field, the OTP verify code included.
    return "PasswordResetFragmentArgs{"
        + "memberEntry=" + memberEntry
        + ", phoneNumber=" + phoneNumber
        + ", countryCode=" + countryCode
        + ", countryCallingCode=" + countryCallingCode
        + ", otpVerifyCode=" + otpVerifyCode
        + "}";
  }

  public static class Builder {

  }
}
