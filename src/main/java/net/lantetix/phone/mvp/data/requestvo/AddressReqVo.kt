package net.lantetix.phone.mvp.data.requestvo

/**
 * All fields are mutable and required, and none has a default or accepts null.
 */
class AddressReqVo(
        var country: Int, // 國籍
        var city: String, // 城市
        var cityArea: String, // 市鄉村鎮區
        var zipCode: String, // 郵遞區號
        var detail: String, // 詳細地址
        var foreignArea: Int // 國外評估地區
)
