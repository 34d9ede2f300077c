// Stand-in for the ByteDance detector API (com.bytedance.sdk.commonsdk, not served by any
// registry): receives payment-SDK detection events.
package com.bytedance.sdk.commonsdk.api.detector_api

interface IIAPObserver {
    fun onIAPSdkDetectedEvent(event: IAPSdkEvent)
}
