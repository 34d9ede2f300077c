/*
 * Shows one fixed toast whose text matches alipayNotInstalledRetryCoroutine exactly.
 */
package com.norvovia.ui.web

import app.live.notification.ToastHelper

internal suspend fun alipayNotInstalledCoroutine() {
    ToastHelper.show("支付宝未安装")
}
