package com.norvovia.utils

/**
 * 网页页面的共享配置
 */
object WebViewConfig {

    /** 最近一次拉起小程序支付的订单号 */
    var orderId: String = ""
}
