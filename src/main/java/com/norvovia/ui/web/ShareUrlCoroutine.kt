/*
 * Forwards the bean's url, title, desc and thumbUrl to ShareHelper in that argument order.
 */
package com.norvovia.ui.web

import app.live.notification.ShareHelper

import com.norvovia.bean.H5ShareUrl2WeChatBean

internal suspend fun shareUrlCoroutine(bean: H5ShareUrl2WeChatBean) {
    ShareHelper.shareUrl(bean.url, bean.title, bean.desc, bean.thumbUrl)
}
