package net.lantetix.phone.mvp.data.requestvo

/**
 * 呼叫member.x 更新頻道訂閱
 *
 * 一次傳送全部的訂閱資訊，包含置頂、訂閱的id以及順序資訊
 *
 * @property sort 頻道訂閱排序及置頂 (且為訂閱的頻道)
 * @property hidden 不在置頂 (且為訂閱的頻道)
 */
class MemberXUpdateNewsChannelSubscriptionReqVo(method: String, partnerId: String, partnerHash: String, account: String, val sort: List<Long>, val hidden: List<Long>) : MemberXGetInfoBaseReqVo(method, partnerId, partnerHash, account)
