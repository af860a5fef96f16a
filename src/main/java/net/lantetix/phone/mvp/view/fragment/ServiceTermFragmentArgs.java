/*
 * Typed holder for the arguments of a service-terms screen, read from and written to a Bundle
 * under the keys "isPrivacyPolicy" and "gaScreen". isPrivacyPolicy is required: fromBundle throws
 * when it is absent and the Builder takes it in its constructor. gaScreen is optional and stays
 * null unless set. Equality, hashing and toString cover both values.
 */
package net.lantetix.phone.mvp.view.fragment;

import android.os.Bundle;

public class ServiceTermFragmentArgs {
  private String gaScreen = null;
  private boolean privacyPolicy;

  /**
   * Private, so instances come only from fromBundle or Builder.build.
   */
  private ServiceTermFragmentArgs() {
  }

  public static ServiceTermFragmentArgs fromBundle(Bundle bundle) {
    ServiceTermFragmentArgs __result = new ServiceTermFragmentArgs();
    // The class loader is set before any value is read from the bundle.
    bundle.setClassLoader(ServiceTermFragmentArgs.class.getClassLoader());
    // The required flag is checked first, so a bundle missing it fails even when gaScreen is
    // present.
    if (bundle.containsKey("isPrivacyPolicy")) {
      boolean isPrivacyPolicy;
      isPrivacyPolicy = bundle.getBoolean("isPrivacyPolicy");
      __result.privacyPolicy = isPrivacyPolicy;
    } else {
      throw new IllegalArgumentException("Required argument \"isPrivacyPolicy\" is missing and does not have an android:defaultValue");
    }
    // A missing key leaves gaScreen null.
    if (bundle.containsKey("gaScreen")) {
      String gaScreen;
      gaScreen = bundle.getString("gaScreen");
      __result.gaScreen = gaScreen;
    }
    return __result;
  }

  public boolean isPrivacyPolicy() {
    return privacyPolicy;
  }

  public String getGaScreen() {
    return gaScreen;
  }

  public Bundle toBundle() {
    Bundle __result = new Bundle();
    __result.putBoolean("isPrivacyPolicy", privacyPolicy);
    // gaScreen is written even when null; fromBundle then finds the key and reads back the same
    // null.
    __result.putString("gaScreen", gaScreen);
    return __result;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    ServiceTermFragmentArgs that = (ServiceTermFragmentArgs) object;
    if (privacyPolicy != that.privacyPolicy) {
        return false;
    }
    if (gaScreen != null ? !gaScreen.equals(that.gaScreen) : that.gaScreen != null) {
        return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // value-based, consistent with equals
    int result = 1;
    // For privacyPolicy true and gaScreen null: 31 * 1 + 1 = 32, then 31 * 32 + 0 = 992.
    result = 31 * result + (privacyPolicy ? 1 : 0);
    result = 31 * result + (gaScreen != null ? gaScreen.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "ServiceTermFragmentArgs{"
        + "isPrivacyPolicy=" + privacyPolicy
        + ", gaScreen=" + gaScreen
        + "}";
  }

  /**
   * Collects the required flag in the constructor and the optional screen name by setter, then
   * copies both into a new instance on build.
   */
  public static class Builder {
    private String gaScreen = null;

    private boolean privacyPolicy;

    public Builder(boolean privacyPolicy) {
      this.privacyPolicy = privacyPolicy;
    }

    public ServiceTermFragmentArgs build() {
      ServiceTermFragmentArgs result = new ServiceTermFragmentArgs();
      result.privacyPolicy = this.privacyPolicy;
      result.gaScreen = this.gaScreen;
      return result;
    }

    public Builder setGaScreen(String gaScreen) {
      this.gaScreen = gaScreen;
      return this;
    }
  }
}
