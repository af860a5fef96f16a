/*
 * Reads the verification screen's arguments back out of a Bundle and exposes them through getters.
 * Because the constructor is private, fromBundle is the only way to build an instance. It checks
 * that each required key is present and non-null and throws IllegalArgumentException otherwise.
 * The OTP bean is optional and stays null when its key is absent. The keys are the ones that
 * PhoneInputFragmentDirections writes for its verification action.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import net.lantetix.phone.mvp.data.bean.OtpBean;
import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class PhoneVerificationFragmentArgs {
  private MemberEntry memberEntry;

  private OtpBean otpBean = null;

  private String phoneNumber;

  private String countryCode;

  private String countryCallingCode;

  private PhoneVerificationFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static PhoneVerificationFragmentArgs fromBundle(Bundle bundle) {
    PhoneVerificationFragmentArgs __result = new PhoneVerificationFragmentArgs();
    // Sets the class loader before getParcelable so the app's own Parcelable classes, such as
    // MemberEntry and OtpBean, can be rebuilt from the bundle.
    bundle.setClassLoader(PhoneVerificationFragmentArgs.class.getClassLoader());
    // A missing key and a key mapped to null both throw, each with its own message. The check
    // order (memberEntry, phoneNumber, countryCode, countryCallingCode) decides which error is
    // reported when several values are bad.
    if (bundle.containsKey("memberEntry")) {
      __result.memberEntry = (MemberEntry) bundle.getParcelable("memberEntry");
    } else {
      throw new IllegalArgumentException("Required argument \"memberEntry\" is missing and does not have an android:defaultValue");
    }
    if (__result.memberEntry == null) {
      throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
    }
    // Optional key, spelled "OtpBean". If it is absent, the field keeps its null default, and if
    // it is present with a null value the field is also null, without an error either way.
    if (bundle.containsKey("OtpBean")) {
      __result.otpBean = (OtpBean) bundle.getParcelable("OtpBean");
    }
    if (bundle.containsKey("phoneNumber")) {
      __result.phoneNumber = bundle.getString("phoneNumber");
    } else {
      throw new IllegalArgumentException("Required argument \"phoneNumber\" is missing and does not have an android:defaultValue");
    }
    if (__result.phoneNumber == null) {
      throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
    }
    if (bundle.containsKey("countryCode")) {
      __result.countryCode = bundle.getString("countryCode");
    } else {
      throw new IllegalArgumentException("Required argument \"countryCode\" is missing and does not have an android:defaultValue");
    }
    if (__result.countryCode == null) {
      throw new IllegalArgumentException("Argument \"countryCode\" is marked as non-null but was passed a null value.");
    }
    if (bundle.containsKey("countryCallingCode")) {
      __result.countryCallingCode = bundle.getString("countryCallingCode");
    } else {
      throw new IllegalArgumentException("Required argument \"countryCallingCode\" is missing and does not have an android:defaultValue");
    }
    if (__result.countryCallingCode == null) {
      throw new IllegalArgumentException("Argument \"countryCallingCode\" is marked as non-null but was passed a null value.");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public MemberEntry getMemberEntry() {
    return memberEntry;
  }

  @SuppressWarnings("unchecked")
  public OtpBean getOtpBean() {
    return otpBean;
  }

  @SuppressWarnings("unchecked")
  public String getPhoneNumber() {
    return phoneNumber;
  }

  @SuppressWarnings("unchecked")
  public String getCountryCode() {
    return countryCode;
  }

  @SuppressWarnings("unchecked")
  public String getCountryCallingCode() {
    return countryCallingCode;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    // Unlike the action classes, no action id is involved, so equality rests only on the five
    // argument values.
    PhoneVerificationFragmentArgs that = (PhoneVerificationFragmentArgs) object;
    if (this.memberEntry != null ? !this.memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
      return false;
    }
    if (this.otpBean != null ? !this.otpBean.equals(that.otpBean) : that.otpBean != null) {
      return false;
    }
    if (this.phoneNumber != null ? !this.phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) {
      return false;
    }
    if (this.countryCode != null ? !this.countryCode.equals(that.countryCode) : that.countryCode != null) {
      return false;
    }
    if (this.countryCallingCode != null ? !this.countryCallingCode.equals(that.countryCallingCode) : that.countryCallingCode != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Same 31-multiplier fold as the action classes but without the action id, so the hash differs
    // from that of the action that carried these values.
    result = 31 * result + (this.memberEntry != null ? this.memberEntry.hashCode() : 0);
    result = 31 * result + (this.otpBean != null ? this.otpBean.hashCode() : 0);
    result = 31 * result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
    result = 31 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
    result = 31 * result + (this.countryCallingCode != null ? this.countryCallingCode.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PhoneVerificationFragmentArgs{"
        + "memberEntry=" + memberEntry
        + ", "
        + "OtpBean=" + otpBean
        + ", "
        + "phoneNumber=" + phoneNumber
        + ", "
        + "countryCode=" + countryCode
        + ", "
        + "countryCallingCode=" + countryCallingCode
        + "}";
  }

  public static class Builder {
  }
}
