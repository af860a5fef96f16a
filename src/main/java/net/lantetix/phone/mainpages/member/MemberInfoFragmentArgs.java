/*
 * Holds four string arguments read from a navigation Bundle: a phone number, a country code, a
 * country calling code and an OTP verify code. fromBundle is the only way to build an instance,
 * and it rejects a missing key or a null value for any of them, so every getter on a returned
 * object gives a non-null string. equals, hashCode and toString all cover the same four fields.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

public class MemberInfoFragmentArgs {
  private String phoneNumber;
  private String countryCode;
  private String countryCallingCode;
  private String otpVerifyCode;

  /**
   * Private so that instances come only from fromBundle.
   */
  private MemberInfoFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static MemberInfoFragmentArgs fromBundle(Bundle bundle) {
    MemberInfoFragmentArgs __result = new MemberInfoFragmentArgs();
    // Makes the Bundle resolve any stored classes with this class's loader before any value is
    // read.
    bundle.setClassLoader(MemberInfoFragmentArgs.class.getClassLoader());
    // Keys are checked in a fixed order starting at phoneNumber, so when several are bad only the
    // first is reported in the IllegalArgumentException.
    if (bundle.containsKey("phoneNumber")) {
      String phoneNumber;
      phoneNumber = bundle.getString("phoneNumber");
      // A key that is present but holds null fails just like a missing key, with a different
      // message.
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
    // Two objects are equal only when they have the exact same class and all four strings match,
    // with null matching null.
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }

    MemberInfoFragmentArgs that = (MemberInfoFragmentArgs) object;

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
    // Folds the four hash codes with multiplier 31 in field order, adding 0 for a null field; with
    // all four fields null the result is 31^4 = 923521.
    int result = 1;
    result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
    result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
    result = 31 * result + (countryCallingCode != null ? countryCallingCode.hashCode() : 0);
    result = 31 * result + (otpVerifyCode != null ? otpVerifyCode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // Prints every field, the OTP verify code included.
    return "MemberInfoFragmentArgs{"
        + "phoneNumber=" + phoneNumber
        + ", countryCode=" + countryCode
        + ", countryCallingCode=" + countryCallingCode
        + ", otpVerifyCode=" + otpVerifyCode
        + "}";
  }

  public static class Builder {

  }
}
