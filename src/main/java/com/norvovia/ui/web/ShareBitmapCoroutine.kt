/*
 * Passes a bitmap straight to ShareHelper for sharing.
 */
package com.norvovia.ui.web

import android.graphics.Bitmap

import app.live.notification.ShareHelper

internal suspend fun shareBitmapCoroutine(bitmap: Bitmap) {
    ShareHelper.shareBitmap(bitmap)
}
