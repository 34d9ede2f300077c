/*
 * Holds the package id, version name and debug flag, and turns them into a string-keyed map for
 * the bootstrap JSON.
 */
package com.norvovia.flutter.model

/**
 * 当前安装包的信息，交给 Flutter 端
 */
data class FlutterFlavorConfig(
    val applicationId: String,
    val versionName: String,
    val isDebug: Boolean
) {
    fun toMap(): Map<String, Any?> = mapOf(
        "applicationId" to applicationId,
        "versionName" to versionName,
        "isDebug" to isDebug
    )
}
