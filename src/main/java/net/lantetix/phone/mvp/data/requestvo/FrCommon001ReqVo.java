package net.lantetix.phone.mvp.data.requestvo;

/**
 * 通用資訊
 */

public class FrCommon001ReqVo extends BaseReqVo {
}
