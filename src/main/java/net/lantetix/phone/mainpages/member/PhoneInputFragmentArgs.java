/*
 * Reads the single required MemberEntry argument of the phone input screen from a navigation
 * Bundle and throws IllegalArgumentException when the "memberEntry" key is absent or holds null.
 * MemberLoginFragmentDirections puts that same key for this destination.
 */
package net.lantetix.phone.mainpages.member;

import android.os.Bundle;

import net.lantetix.phone.mvp.data.navigation.MemberEntry;

public class PhoneInputFragmentArgs {
  private MemberEntry memberEntry;

  private PhoneInputFragmentArgs() {
  }

  @SuppressWarnings("unchecked")
  public static PhoneInputFragmentArgs fromBundle(Bundle bundle) {
    PhoneInputFragmentArgs __result = new PhoneInputFragmentArgs();
    // Lets the Bundle find the MemberEntry class when it unparcels the value.
    bundle.setClassLoader(PhoneInputFragmentArgs.class.getClassLoader());
    if (bundle.containsKey("memberEntry")) {
      MemberEntry memberEntry;
      memberEntry = bundle.getParcelable("memberEntry");
      if (memberEntry == null) {
        throw new IllegalArgumentException("Argument \"memberEntry\" is marked as non-null but was passed a null value.");
      }
      __result.memberEntry = memberEntry;
    } else {
      throw new IllegalArgumentException("Required argument \"memberEntry\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  public MemberEntry getMemberEntry() {
    return memberEntry;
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

    PhoneInputFragmentArgs that = (PhoneInputFragmentArgs) object;

    if (memberEntry != null ? !memberEntry.equals(that.memberEntry) : that.memberEntry != null) {
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Equals 31 + memberEntry's hash code, or 31 when memberEntry is null.
    result = 31 * result + (memberEntry != null ? memberEntry.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "PhoneInputFragmentArgs{"
        + "memberEntry=" + memberEntry
        + "}";
  }

  public static class Builder {

  }
}
