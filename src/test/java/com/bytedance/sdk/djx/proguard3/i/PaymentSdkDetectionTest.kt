package com.bytedance.sdk.djx.proguard3.i

import com.bytedance.sdk.commonsdk.api.detector_api.IAPSdkEvent
import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentSdkDetectionTest {

    @Test
    fun detectsTheBundledWeChatSdkOnly() {
        // the WeChat open SDK is a dependency of the app, the Alipay SDK is not
        assertEquals(listOf(IAPSdkEvent.IAPSdk.IAP_SDK_WX), a_2().a())
    }
}
