// Stand-in for the ByteDance detector API (com.bytedance.sdk.commonsdk, not served by any
// registry): the event sent to observers when payment SDKs are found.
package com.bytedance.sdk.commonsdk.api.detector_api

class IAPSdkEvent(val code: Int, val bundle: Map<String, Any?>) {

    enum class IAPSdk { IAP_SDK_ALIPAY, IAP_SDK_WX }
}
