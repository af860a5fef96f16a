/*
 * Builds the two navigation actions that leave the phone verification screen. One goes to password
 * reset and needs the member entry, and the other goes to member info and does not. Both carry the
 * phone number, country code, calling code and OTP verify code as strings. Each factory forwards
 * to the matching constructor, which throws IllegalArgumentException on the first null argument.
 * getArguments writes a new Bundle on every call under fixed string keys, and equals and hashCode
 * cover every argument plus the action id.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class PhoneVerificationFragmentDirections {
  /**
   * Every parameter is required. Unlike the input screen's verification action, there is no
   * optional field and no setter, so an instance is complete as soon as it is constructed.
   */
  public static ActionPhoneVerificationFragmentToPasswordResetFragment toPasswordResetFragment(
      MemberEntry memberEntry, String phoneNumber,
      String countryCode, String countryCallingCode,
      String otpVerifyCode) {
    return new ActionPhoneVerificationFragmentToPasswordResetFragment(memberEntry, phoneNumber, countryCode, countryCallingCode, otpVerifyCode);
  }

  /**
   * Takes the same strings as the password reset path but no memberEntry.
   */
  public static ActionPhoneVerificationFragmentToMemberInfoFragment toMemberInfoFragment(
      String phoneNumber, String countryCode,
      String countryCallingCode, String otpVerifyCode) {
    return new ActionPhoneVerificationFragmentToMemberInfoFragment(phoneNumber, countryCode, countryCallingCode, otpVerifyCode);
  }

  public static class ActionPhoneVerificationFragmentToPasswordResetFragment implements NavDirections {
    private MemberEntry memberEntry;

    private String phoneNumber;

    private String countryCode;

    private String countryCallingCode;

    /**
     * Required verification code passed on to the next screen under the key "otpVerifyCode".
     */
    private String otpVerifyCode;

    public ActionPhoneVerificationFragmentToPasswordResetFragment(
        MemberEntry memberEntry, String phoneNumber,
        String countryCode, String countryCallingCode,
        String otpVerifyCode) {
      // Each argument is checked and then stored in turn. The first null throws, so a partly
      // filled instance is never returned to the caller.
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
      if (otpVerifyCode == null) {
        throw new IllegalArgumentException("Argument \"otpVerifyCode\" is marked as non-null but was passed a null value.");
      }
      this.otpVerifyCode = otpVerifyCode;
    }

    @Override
    public int getActionId() {
      return R.id.action_phoneVerificationFragment_to_passwordResetFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public Bundle getArguments() {
      // The keys are the plain field names, so the receiving screen must read these exact strings.
      Bundle __outBundle = new Bundle();
      __outBundle.putParcelable("memberEntry", this.memberEntry);
      __outBundle.putString("phoneNumber", this.phoneNumber);
      __outBundle.putString("countryCode", this.countryCode);
      __outBundle.putString("countryCallingCode", this.countryCallingCode);
      __outBundle.putString("otpVerifyCode", this.otpVerifyCode);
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
      ActionPhoneVerificationFragmentToPasswordResetFragment that = (ActionPhoneVerificationFragmentToPasswordResetFragment) object;
      // The constructor rejects nulls, so for any constructed instance these null-aware checks
      // come down to plain equals calls on the fields.
      if (this.memberEntry != null ? !this.memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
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
      if (this.otpVerifyCode != null ? !this.otpVerifyCode.equals(that.otpVerifyCode) : that.otpVerifyCode != null) {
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
      // Each step multiplies the running value by 31 and adds the next field's hash. With all five
      // fields equal, two instances hash alike because the action id term is the same.
      result = 31 * result + (this.memberEntry != null ? this.memberEntry.hashCode() : 0);
      result = 31 * result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
      result = 31 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
      result = 31 * result + (this.countryCallingCode != null ? this.countryCallingCode.hashCode() : 0);
      result = 31 * result + (this.otpVerifyCode != null ? this.otpVerifyCode.hashCode() : 0);
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneVerificationFragmentToPasswordResetFragment(actionId=" + getActionId() + "){"
          + "memberEntry=" + memberEntry
          + ", "
          + "phoneNumber=" + phoneNumber
          + ", "
          + "countryCode=" + countryCode
          + ", "
          + "countryCallingCode=" + countryCallingCode
          + ", "
          + "otpVerifyCode=" + otpVerifyCode
          + "}";
    }
  }

  /**
   * Same pattern as the password reset action, minus the member entry, so it needs four required
   * strings.
   */
  public static class ActionPhoneVerificationFragmentToMemberInfoFragment implements NavDirections {
    private String phoneNumber;

    private String countryCode;

    private String countryCallingCode;

    private String otpVerifyCode;

    public ActionPhoneVerificationFragmentToMemberInfoFragment(String phoneNumber,
                                                               String countryCode,
                                                               String countryCallingCode,
                                                               String otpVerifyCode) {
      // The same first-null-wins order applies: phoneNumber, then countryCode, then
      // countryCallingCode, then otpVerifyCode.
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
      if (otpVerifyCode == null) {
        throw new IllegalArgumentException("Argument \"otpVerifyCode\" is marked as non-null but was passed a null value.");
      }
      this.otpVerifyCode = otpVerifyCode;
    }

    @Override
    public int getActionId() {
      return R.id.action_phoneVerificationFragment_to_memberInfoFragment;
    }

    @Override
    @SuppressWarnings("CheckResult")
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Only four keys are written. No memberEntry entry appears in this action's bundle.
      __outBundle.putString("phoneNumber", this.phoneNumber);
      __outBundle.putString("countryCode", this.countryCode);
      __outBundle.putString("countryCallingCode", this.countryCallingCode);
      __outBundle.putString("otpVerifyCode", this.otpVerifyCode);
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
      ActionPhoneVerificationFragmentToMemberInfoFragment that = (ActionPhoneVerificationFragmentToMemberInfoFragment) object;
      if (this.phoneNumber != null ? !this.phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) {
        return false;
      }
      if (this.countryCode != null ? !this.countryCode.equals(that.countryCode) : that.countryCode != null) {
        return false;
      }
      if (this.countryCallingCode != null ? !this.countryCallingCode.equals(that.countryCallingCode) : that.countryCallingCode != null) {
        return false;
      }
      if (this.otpVerifyCode != null ? !this.otpVerifyCode.equals(that.otpVerifyCode) : that.otpVerifyCode != null) {
        return false;
      }
      // Reached only when all four strings match, and always passes for two objects of this class.
      if (this.getActionId() != that.getActionId()) {
        return false;
      }
      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (this.phoneNumber != null ? this.phoneNumber.hashCode() : 0);
      result = 31 * result + (this.countryCode != null ? this.countryCode.hashCode() : 0);
      result = 31 * result + (this.countryCallingCode != null ? this.countryCallingCode.hashCode() : 0);
      result = 31 * result + (this.otpVerifyCode != null ? this.otpVerifyCode.hashCode() : 0);
      // The action id is added last, so for identical strings this hash differs from the password
      // reset action's hash by more than the memberEntry term.
      result = 31 * result + this.getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionPhoneVerificationFragmentToMemberInfoFragment(actionId=" + getActionId() + "){"
          + "phoneNumber=" + phoneNumber
          + ", "
          + "countryCode=" + countryCode
          + ", "
          + "countryCallingCode=" + countryCallingCode
          + ", "
          + "otpVerifyCode=" + otpVerifyCode
          + "}";
    }
  }
}
