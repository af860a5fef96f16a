/*
 * Builds the three navigation actions that lead away from the member login screen, each a
 * NavDirections that pairs a fixed R.id action id with a Bundle of arguments. The static factory
 * methods only call the matching constructors, which reject null arguments at once, so a bad call
 * fails before any navigation starts. getArguments creates a new Bundle from the stored fields on
 * each call, under keys such as "memberEntry", which PhoneInputFragmentArgs.fromBundle reads.
 * Equality and hashing cover the stored fields plus the action id.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import androidx.navigation.NavDirections;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.OtpBean;
import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class MemberLoginFragmentDirections {
  /**
   * Action to the phone input screen; memberEntry must be non-null.
   */
  public static ActionMemberLoginFragmentToPhoneInputFragment actionMemberLoginFragmentToPhoneInputFragment(
      MemberEntry memberEntry) {
    return new ActionMemberLoginFragmentToPhoneInputFragment(memberEntry);
  }

  /**
   * Action to the find password screen, which carries no arguments.
   */
  public static ActionMemberLoginFragmentToFindPasswordFragment actionMemberLoginFragmentToFindPasswordFragment(
      ) {
    return new ActionMemberLoginFragmentToFindPasswordFragment();
  }

  /**
   * Action to the phone verification screen; all four arguments must be non-null or the
   * constructor throws.
   */
  public static ActionMemberLoginFragmentToPhoneVerificationFragment actionMemberLoginFragmentToPhoneVerificationFragment(
      MemberEntry memberEntry, String phoneNumber, String countryCode, String countryCallingCode) {
    return new ActionMemberLoginFragmentToPhoneVerificationFragment(memberEntry, phoneNumber, countryCode, countryCallingCode);
  }

  public static class ActionMemberLoginFragmentToPhoneInputFragment implements NavDirections {
    private MemberEntry memberEntry;

    @SuppressWarnings("unchecked")
    public ActionMemberLoginFragmentToPhoneInputFragment(MemberEntry memberEntry) {
      this.memberEntry = memberEntry;
      // The check runs right after the assignment, so a null can never reach getArguments.
      if (this.memberEntry == null) {
        throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
      }
    }

    @Override
    public Bundle getArguments() {
      Bundle __outBundle = new Bundle();
      // Sent as a Parcelable under "memberEntry", the key that PhoneInputFragmentArgs.fromBundle
      // requires.
      __outBundle.putParcelable("memberEntry", this.memberEntry);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_memberLoginFragment_to_phoneInputFragment;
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

      ActionMemberLoginFragmentToPhoneInputFragment that = (ActionMemberLoginFragmentToPhoneInputFragment) object;

      if (memberEntry != null ? !memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
          return false;
      }
      if (getActionId() != that.getActionId()) {
          return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      result = 31 * result + (memberEntry != null ? memberEntry.hashCode() : 0);
      // The action id is mixed in last, so the result is 31 * (31 + memberEntry hash) + action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMemberLoginFragmentToPhoneInputFragment(actionId=" + getActionId() + "){"
          + "memberEntry=" + memberEntry
          + "}";
    }
  }

  public static class ActionMemberLoginFragmentToFindPasswordFragment implements NavDirections {
    public ActionMemberLoginFragmentToFindPasswordFragment() {
    }

    @Override
    public Bundle getArguments() {
      // Always an empty Bundle, since this action has no arguments.
      Bundle __outBundle = new Bundle();
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_memberLoginFragment_to_findPasswordFragment;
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

      ActionMemberLoginFragmentToFindPasswordFragment that = (ActionMemberLoginFragmentToFindPasswordFragment) object;

      if (getActionId() != that.getActionId()) {
          return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // With no fields the hash is simply 31 + action id.
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      return "ActionMemberLoginFragmentToFindPasswordFragment(actionId=" + getActionId() + "){"
          + "}";
    }
  }

  public static class ActionMemberLoginFragmentToPhoneVerificationFragment implements NavDirections {
    private OtpBean otpBean = null;

    private MemberEntry memberEntry;

    private String phoneNumber;

    private String countryCode;

    private String countryCallingCode;

    @SuppressWarnings("unchecked")
    public ActionMemberLoginFragmentToPhoneVerificationFragment(MemberEntry memberEntry,
        String phoneNumber, String countryCode, String countryCallingCode) {
      // Fields are set and checked one at a time in parameter order, so the exception names the
      // earliest null argument in that order.
      this.memberEntry = memberEntry;
      if (this.memberEntry == null) {
        throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
      }
      this.phoneNumber = phoneNumber;
      if (this.phoneNumber == null) {
        throw new IllegalArgumentException("Argument \"phoneNumber\" is marked as non-null but was passed a null value.");
      }
      this.countryCode = countryCode;
      if (this.countryCode == null) {
        throw new IllegalArgumentException("Argument \"countryCode\" is marked as non-null but was passed a null value.");
      }
      this.countryCallingCode = countryCallingCode;
      if (this.countryCallingCode == null) {
        throw new IllegalArgumentException("Argument \"countryCallingCode\" is marked as non-null but was passed a null value.");
      }
    }

    @Override
    public Bundle getArguments() {
      // Each call builds a fresh Bundle, with memberEntry and the otpBean field as Parcelables and
      // the three phone strings as plain strings.
      Bundle __outBundle = new Bundle();
      __outBundle.putParcelable("memberEntry", this.memberEntry);
      __outBundle.putParcelable("OtpBean", this.otpBean);
      __outBundle.putString("phoneNumber", this.phoneNumber);
      __outBundle.putString("countryCode", this.countryCode);
      __outBundle.putString("countryCallingCode", this.countryCallingCode);
      return __outBundle;
    }

    @Override
    public int getActionId() {
      return R.id.action_memberLoginFragment_to_phoneVerificationFragment;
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

      ActionMemberLoginFragmentToPhoneVerificationFragment that = (ActionMemberLoginFragmentToPhoneVerificationFragment) object;

      // Compares every field with null matching null, then the action id.
      if (memberEntry != null ? !memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
          return false;
      }
      if (otpBean != null ? !otpBean.equals(that.otpBean) : that.otpBean != null) {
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
      if (getActionId() != that.getActionId()) {
          return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      int result = 1;
      // Folds memberEntry, otpBean and the three strings in this order with multiplier 31, adding
      // 0 for a null field, then adds the action id the same way.
      result = 31 * result + (memberEntry != null ? memberEntry.hashCode() : 0);
      result = 31 * result + (otpBean != null ? otpBean.hashCode() : 0);
      result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
      result = 31 * result + (countryCode != null ? countryCode.hashCode() : 0);
      result = 31 * result + (countryCallingCode != null ? countryCallingCode.hashCode() : 0);
      result = 31 * result + getActionId();
      return result;
    }

    @Override
    public String toString() {
      // Lists the action id and every field.
      return "ActionMemberLoginFragmentToPhoneVerificationFragment(actionId=" + getActionId() + "){"
          + "memberEntry=" + memberEntry
          + ", OtpBean=" + otpBean
          + ", phoneNumber=" + phoneNumber
          + ", countryCode=" + countryCode
          + ", countryCallingCode=" + countryCallingCode
          + "}";
    }
  }
}
