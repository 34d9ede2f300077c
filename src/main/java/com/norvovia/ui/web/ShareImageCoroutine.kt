/*
 * Forwards the bean's imageUrl to ShareHelper to share an image.
 */
package com.norvovia.ui.web

import app.live.notification.ShareHelper

import com.norvovia.bean.H5ShareImage2WeChatBean

internal suspend fun shareImageCoroutine(bean: H5ShareImage2WeChatBean) {
    ShareHelper.shareImage(bean.imageUrl)
}
