/*
 * Builds the three navigation actions that leave the phone input screen, each as a NavDirections
 * object that pairs a fixed action id from R with a Bundle of arguments. A caller gets an action
 * from one of the static factory methods and hands it to the navigation controller, which reads
 * getActionId and getArguments. Only the verification action carries user data, and its keys must
 * match the ones PhoneVerificationFragmentArgs.fromBundle reads back. Each action class bases
 * equals and hashCode on its argument values plus the action id, so two actions built with the
 * same values compare equal.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.OtpBean;
import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class PhoneInputFragmentDirections {
  /**
   * Wraps the flag in a fresh action with no checks, since a boolean cannot be null.
   */
  public static ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment toServiceTermsAndPrivacyFragment(boolean isPrivacyPolicy) {
    return new ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment(isPrivacyPolicy);
  }

  /**
   * The constructor throws IllegalArgumentException if the entry or any of the three strings is
   * null. The optional OTP bean is attached afterwards with setOtpBean on the returned object.
   */
  public static ActionPhoneInputFragmentToPhoneVerificationFragment toPhoneVerificationFragment(
      MemberEntry memberEntry, String phoneNumber,
      String countryCode, String countryCallingCode) {
    return new ActionPhoneInputFragmentToPhoneVerificationFragment(memberEntry, phoneNumber, countryCode, countryCallingCode);
  }

  /**
   * Returns a new instance on every call, although all instances are equal because this action has
   * no arguments.
   */
  public static ActionPhoneInputFragmentToMemberLoginFragment toMemberLoginFragment(
      ) {
    return new ActionPhoneInputFragmentToMemberLoginFragment();
  }

  public static class ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment implements NavDirections {
    private boolean isPrivacyPolicy;

    /**
     * Starts as null and goes into the bundle under "gaScreen" as it is, so the receiving side
     * reads a null string for that key.
     */
    private String gaScreen = null;

    public ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment(boolean isPrivacyPolicy) {
      this.isPrivacyPolicy = isPrivacyPolicy;
    }

    @Override
    public int getActionId() {
      return R.id.action_phoneInputFragment_to_serviceTermsAndPrivacyFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public Bundle getArguments() {
      // A new Bundle is built on every call, so a caller that changes the returned bundle does not
      // change this action or later calls.
      Bundle __outBundle = new Bundle();
      __outBundle.putBoolean("isPrivacyPolicy", this.isPrivacyPolicy);
      __outBundle.putString("gaScreen", this.gaScreen);
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment that = (ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment) object;
      if (this.isPrivacyPolicy != that.isPrivacyPolicy) {
        return false;
      }
      // Null-aware comparison: two null values count as equal, while a null and a non-null value
      // do not.
      if (this.gaScreen != null ? !this.gaScreen.equals(that.gaScreen) : that.gaScreen != null) {
        return false;
      }
      // Both objects have the same class at this point and the id is fixed per class, so in
      // practice the result depends on the argument fields.
      if (this.getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Worked example: with isPrivacyPolicy true and gaScreen null, result goes 1 → 31*1+1 = 32 →
      // 31*32+0 = 992 → 31*992 + actionId = 30752 + actionId.
      result = 31 * result + (this.isPrivacyPolicy ? 1 : 0);
      result = 31 * result + (this.gaScreen != null ? this.gaScreen.hashCode() : 0);
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Gives the action id and both argument values, with null printed literally for an unset
      // gaScreen.
      return "ActionPhoneInputFragmentToServiceTermsAndPrivacyFragment(actionId=" + getActionId() + "){"
          + "isPrivacyPolicy=" + isPrivacyPolicy
          + ", "
          + "gaScreen=" + gaScreen
          + "}";
    }
  }

  public static class ActionPhoneInputFragmentToPhoneVerificationFragment implements NavDirections {
    /**
     * Required. The constructor rejects null, so once an instance exists the null branches in
     * equals and hashCode only come into play for otpBean.
     */
    private MemberEntry memberEntry;

    /**
     * Optional and null until setOtpBean is called. It is still written to the bundle when null.
     */
    private OtpBean otpBean = null;

    private String phoneNumber;

    private String countryCode;

    private String countryCallingCode;

    public ActionPhoneInputFragmentToPhoneVerificationFragment(MemberEntry memberEntry,
                                                               String phoneNumber,
                                                               String countryCode,
                                                               String countryCallingCode) {
      // The checks run in parameter order and stop at the first null, so a call with both
      // memberEntry and phoneNumber null reports memberEntry.
      if (memberEntry == null) {
        throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
      }
      this.memberEntry = memberEntry;
      if (phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.phoneNumber = phoneNumber;
      if (countryCode == null) {
        throw new IllegalArgumentException("Argument \"countryCode\" is marked as non-null but was passed a null value.");
      }
      this.countryCode = countryCode;
      if (countryCallingCode == null) {
        throw new IllegalArgumentException("Argument \"countryCallingCode\" is marked as non-null but was passed a null value.");
      }
      this.countryCallingCode = countryCallingCode;
    }

    /**
     * Returns this so the call can be chained onto toPhoneVerificationFragment. Passing null
     * clears a bean that was set earlier.
     */
    public ActionPhoneInputFragmentToPhoneVerificationFragment setOtpBean(OtpBean otpBean) {
      this.otpBean = otpBean;
      return this;
    }

    @Override
    public int getActionId() {
      return R.id.action_phoneInputFragment_to_phoneVerificationFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // The bean's key is spelled "OtpBean", capitalised unlike the field, and
      // PhoneVerificationFragmentArgs.fromBundle reads that exact spelling, so the two must change
      // together.
      __outBundle.putParcelable("memberEntry", this.memberEntry);
      __outBundle.putParcelable("OtpBean", this.otpBean);
      __outBundle.putString("phoneNumber", this.phoneNumber);
      __outBundle.putString("countryCode", this.countryCode);
      __outBundle.putString("countryCallingCode", this.countryCallingCode);
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPhoneInputFragmentToPhoneVerificationFragment that = (ActionPhoneInputFragmentToPhoneVerificationFragment) object;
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
      if (this.getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (this.memberEntry != null ? this.memberEntry.hashCode() : 0);
      // Fields are folded in declaration order with multiplier 31, and a null otpBean adds 0.
      // Reordering these lines changes the hash values but not equality.
      result = 31 * result + (this.otpBean != null ? this.otpBean.hashCode() : 0);
      result = 31 * result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
      result = 31 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
      result = 31 * result + (this.countryCallingCode != null ? this.countryCallingCode.hashCode() : 0);
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneInputFragmentToPhoneVerificationFragment(actionId=" + getActionId() + "){"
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
  }

  public static class ActionPhoneInputFragmentToMemberLoginFragment implements NavDirections {
    public ActionPhoneInputFragmentToMemberLoginFragment() {
    }

    @Override
    public int getActionId() {
      // This is the only thing that tells this action apart from the others, because it carries no
      // data.
      return R.id.action_phoneInputFragment_to_memberLoginFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public Bundle getArguments() {
      // Returns an empty bundle rather than null, because there is nothing to pass.
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    public boolean equals(Object object) {
      if (this == object) {
          return true;
      }
      if (object == null || getClass() != object.getClass()) {
          return false;
      }
      ActionPhoneInputFragmentToMemberLoginFragment that = (ActionPhoneInputFragmentToMemberLoginFragment) object;
      if (this.getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With no fields the hash is always 31 + actionId, so every instance shares one hash, which
      // agrees with equals treating every instance as equal.
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneInputFragmentToMemberLoginFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }
}
