package com.bytedance.sdk.djx.proguard3.i

import android.text.TextUtils
import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import com.bytedance.sdk.commonsdk.api.detector_api.IIAPObserver

class a_2 {
    private val b: MutableList<IIAPObserver> = ArrayList()

    /**
     * Detects which in-app payment SDKs are on the classpath and notifies the observers
     * when at least one of them is present.
     */
    fun a(): List<IAPSdkEvent.IAPSdk> {
        val sds: MutableList<IAPSdkEvent.IAPSdk> = ArrayList()
        // Stays 2002 when neither SDK is found; either hit sets 2001, the only code that reaches
        // the observers.
        var iapEventCode = 2002
        if (c()) {
            sds.add(IAPSdkEvent.IAPSdk.IAP_SDK_ALIPAY)
            iapEventCode = 2001
        }
        if (b()) {
            sds.add(IAPSdkEvent.IAPSdk.IAP_SDK_WX)
            iapEventCode = 2001
        }
        // When both are present, Alipay comes first in sdk_list and in the returned list.
        val bundle = mapOf("sdk_list" to sds)
        if (iapEventCode == 2001) {
            for (o in b) {
                o.onIAPSdkDetectedEvent(IAPSdkEvent(iapEventCode, bundle))
            }
        }
        return sds
    }

    private fun a(className: String): Boolean {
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
    private fun b(): Boolean {
        return try {
            val packageInfo = a("com.tencent.mm.opensdk.openapi.WXAPIFactory")
            packageInfo
        } catch (e: Exception) {
            false
        }
    }

    // Whether the Alipay SDK is bundled.
    private fun c(): Boolean {
        return try {
            val packageInfo = a("com.alipay.sdk.app.OpenAuthTask")
            packageInfo
        } catch (e: Exception) {
            false
        }
    }
}
