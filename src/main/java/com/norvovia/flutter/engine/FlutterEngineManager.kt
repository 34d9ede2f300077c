/*
 * Creates Flutter engines on demand and keeps each in the process-wide FlutterEngineCache under
 * its page spec's engine id, so a FlutterFragment can attach to it later by that id. Both public
 * entry points go through getOrCreateEngineId. A new engine gets its initial route and then runs
 * the default Dart entrypoint, whose single argument is the bootstrap context as JSON. That
 * context is read at creation time, so a cached engine keeps the values it started with.
 */
package com.norvovia.flutter.engine

import android.content.Context
import android.content.pm.ApplicationInfo
import android.view.ContextThemeWrapper
import app.AppContext
import app.live.notification.AccountManager
import app.live.notification.GsonHelper
import app.live.notification.LiveRoomNotificationUtils
import com.norvovia.R
import com.norvovia.flutter.bridge.FlutterBridgeHost
import com.norvovia.flutter.model.FlutterBootstrapContext
import com.norvovia.flutter.model.FlutterCookieBean
import com.norvovia.flutter.model.FlutterFlavorConfig
import com.norvovia.flutter.navigation.FlutterPageSpec
import com.norvovia.flutter.navigation.FlutterPageSpecs
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import com.norvovia.utils.SiteInfoDataStore
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import java.util.Locale

/**
 * Flutter 引擎管理：每个页面规格一个缓存引擎，以页面路由启动，启动参数为 [FlutterBootstrapContext]（JSON）。
 * 引擎须在主线程创建。
 */
object FlutterEngineManager {

    /** 页面 [spec] 的缓存引擎 id；首次调用时创建并启动引擎 */
    fun getOrCreateFragmentEngineId(spec: FlutterPageSpec, host: FlutterBridgeHost): String =
        getOrCreateEngineId(spec, host.getApplicationContext())

    /** 预热首页分类列表引擎：[siteId] 为站点 id，账号取当前登录账号；返回引擎 id */
    fun preloadSortListHome(siteId: String): String {
        // Preloading fixes isShopOpen to false, so the same site and user with a shop-open spec
        // give a different route and therefore a separate engine.
        val spec = FlutterPageSpecs.homeSortList(siteId = siteId, userId = AccountManager.getUserId(), isShopOpen = false)
        return getOrCreateEngineId(spec, AppContext.getContext())
    }

    private fun getOrCreateEngineId(spec: FlutterPageSpec, context: Context): String {
        val cache = FlutterEngineCache.getInstance()
        // An engine already cached under this id is returned untouched, with its original
        // bootstrap arguments, even if the login state has changed since.
        if (!cache.contains(spec.engineId)) {
            val engine = FlutterEngine(context)
            // The initial route must be set before executeDartEntrypoint; a route set afterwards
            // is not used as the first route.
            engine.navigationChannel.setInitialRoute(spec.route)
            engine.dartExecutor.executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault(),
                listOf(GsonHelper.toJson(createBootstrapContext(spec.route).toMap()))
            )
            // The cache holds the engine until the id is removed, so the engine outlives the
            // screen that created it.
            cache.put(spec.engineId, engine)
        }
        return spec.engineId
    }

    /** 由当前账号、服务端地址和店铺设置组成的启动上下文 */
    fun createBootstrapContext(route: String): FlutterBootstrapContext {
        val context = AppContext.getContext()
        val debuggable = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        // Fallbacks apply: the theme accent when the site stores no color, an empty versionName
        // when the package has none, and a null cookieBean without a login cookie. roomInfo is
        // only the flow's current value.
        return FlutterBootstrapContext(
            schemaVersion = FlutterBootstrapContext.CURRENT_SCHEMA_VERSION,
            appName = context.getString(R.string.app_name),
            source = "android",
            locale = Locale.getDefault().toLanguageTag(),
            themeColor = SiteInfoDataStore.getThemeColor() ?: themeColor(context),
            authState = if (AccountManager.isLoggedIn()) "loggedIn" else "loggedOut",
            apiBaseUrl = DoMainHostUtils.getDoMain(),
            route = route,
            useDemoData = AccountManager.isDemo(),
            // 与原生接口相同的公共参数（token、uid）
            commonHeaders = HttpParamsUtils.getHttpParams(emptyMap()),
            flavorConfig = FlutterFlavorConfig(
                applicationId = context.packageName,
                versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
                isDebug = debuggable
            ),
            cookieBean = AccountManager.getCookieBean()?.let { FlutterCookieBean(it) },
            roomInfo = LiveRoomNotificationUtils.shopSwitchFlow.value
        )
    }

    /** 应用主题的强调色，如 "#FF4F3E"（站点未保存主题色时） */
    private fun themeColor(context: Context): String {
        // The accent is resolved from Theme_Norvovia rather than from an Activity theme, so an
        // application context is enough.
        val attrs = ContextThemeWrapper(context, R.style.Theme_Norvovia).obtainStyledAttributes(intArrayOf(R.attr.colorAccent))
        // Masking with 0xFFFFFF drops the alpha: 0xFFFF4F3E becomes "#FF4F3E". %06X zero-pads, so
        // 0xFF00FF00 becomes "#00FF00", and a missing attribute yields "#000000". The TypedArray
        // is recycled after formatting.
        return String.format("#%06X", 0xFFFFFF and attrs.getColor(0, 0)).also { attrs.recycle() }
    }
}
