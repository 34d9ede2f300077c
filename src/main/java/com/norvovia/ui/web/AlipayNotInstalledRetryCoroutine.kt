/*
 * Shows the same fixed toast text as alipayNotInstalledCoroutine.
 */
package com.norvovia.ui.web

import app.live.notification.ToastHelper

internal suspend fun alipayNotInstalledRetryCoroutine() {
    ToastHelper.show("支付宝未安装")
}
