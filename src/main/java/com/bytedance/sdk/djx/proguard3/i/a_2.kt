package com.bytedance.sdk.djx.proguard3.i

import android.text.TextUtils
import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import com.bytedance.sdk.commonsdk.api.detector_api.IIAPObserver

class a_2 {
    private val observers: MutableList<IIAPObserver> = ArrayList()

    /**
     * Detects which in-app payment SDKs are on the classpath and notifies the observers
     * when at least one of them is present.
     */
    fun a(): List<IAPSdkEvent.IAPSdk> {
        val sdks: MutableList<IAPSdkEvent.IAPSdk> = ArrayList()
        // Stays 2002 when neither SDK is found; either hit sets 2001, the only code that reaches
        // the observers.
        var iapEventCode = 2002
        if (isAlipaySdkPresent()) {
            sdks.add(IAPSdkEvent.IAPSdk.IAP_SDK_ALIPAY)
            iapEventCode = 2001
        }
        if (isWeChatSdkPresent()) {
            sdks.add(IAPSdkEvent.IAPSdk.IAP_SDK_WX)
            iapEventCode = 2001
        }
        // When both are present, Alipay comes first in sdk_list and in the returned list.
        val bundle = mapOf("sdk_list" to sdks)
        if (iapEventCode == 2001) {
            for (observer in observers) {
                observer.onIAPSdkDetectedEvent(IAPSdkEvent(iapEventCode, bundle))
            }
        }
        return sdks
    }

    private fun isClassPresent(className: String): Boolean {
        if (TextUtils.isEmpty(className)) {
            return false
        }
        return try {
            // Loading by name also runs the class's static initializers; only a missing class
            // reads as absent.
            Class.forName(className)
            true
        } catch (e: ClassNotFoundException) {
            false
        }
    }

    // Whether the WeChat open SDK is bundled.
    private fun isWeChatSdkPresent(): Boolean {
        return try {
            isClassPresent("com.tencent.mm.opensdk.openapi.WXAPIFactory")
        } catch (e: Exception) {
            false
        }
    }

    // Whether the Alipay SDK is bundled.
    private fun isAlipaySdkPresent(): Boolean {
        return try {
            isClassPresent("com.alipay.sdk.app.OpenAuthTask")
        } catch (e: Exception) {
            false
        }
    }
}
