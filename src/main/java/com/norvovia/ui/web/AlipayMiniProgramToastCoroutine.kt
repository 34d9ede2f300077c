/*
 * Shows one fixed toast about jumping to a mini-program payment.
 */
package com.norvovia.ui.web

import app.live.notification.ToastHelper

internal suspend fun alipayMiniProgramToastCoroutine() {
    ToastHelper.show("跳转拉卡拉支付宝小程序支付")
}
