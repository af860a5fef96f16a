/*
 * Ad banner request value: Gson writes bannerType as banner_type, and BANNER_TYPE_DEFAULT provides
 * one preset value for it.
 */
package net.lantetix.phone.mvp.data.requestvo;

import com.google.gson.annotations.SerializedName;

public class AdBannerReqVo extends BaseReqVo {

  public static final String BANNER_TYPE_DEFAULT = "DEFAULT";

  @SerializedName("banner_type")
  private String bannerType;

  public void setBannerType(String bannerType) {
    this.bannerType = bannerType;
  }
}
