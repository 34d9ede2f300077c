/*
 * Keeps the signed-in account as a CookieBean, stored as JSON in shared preferences and mirrored
 * in a state flow. The flow is built lazily from the stored JSON on first use. saveCookieBean
 * writes both the preferences and the flow, so getCookieBean and flow collectors see the same
 * value. The token, id and vzid getters return empty strings when no one is signed in.
 */
package app.live.notification

import com.google.gson.JsonParseException
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.MsgSettingBean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 当前登录账号：登录接口返回的 CookieBean 保存在 SharedPreferences 中
 */
object AccountManager {

    private const val KEY_ACCOUNT = "KEY_ACCOUNT_COOKIE"

    /** 登录状态流：未登录时为 null */
    private val loginStateFlow: MutableStateFlow<CookieBean?> by lazy {
        // The first access to any getter reads the stored account, so AppContext must already be
        // initialised by then.
        MutableStateFlow(readCookieBean())
    }

    private fun readCookieBean(): CookieBean? = try {
        // Gson returns null for the empty default string, and malformed JSON is caught below, so
        // both cases read as signed out.
        GsonHelper.getGson().fromJson(SharedPrefsHelper.getString(KEY_ACCOUNT, ""), CookieBean::class.java)
    } catch (e: JsonParseException) {
        null
    }

    /** 保存登录账号，null 为退出登录 */
    fun saveCookieBean(bean: CookieBean?) {
        // Gson writes a null bean as the text null, which reads back as null, so signing out
        // persists across restarts.
        SharedPrefsHelper.putString(KEY_ACCOUNT, GsonHelper.toJson(bean))
        loginStateFlow.value = bean
    }

    fun getLoginStateFlow(): StateFlow<CookieBean?> = loginStateFlow

    fun getCookieBean(): CookieBean? = loginStateFlow.value

    fun getLoginToken(): String = getCookieBean()?.token.orEmpty()

    fun getUserId(): String = getCookieBean()?.id.orEmpty()

    fun getVzid(): String = getCookieBean()?.vzid.orEmpty()

    /**
     * Signed in means a non-empty token, not merely that a bean is stored.
     */
    fun isLoggedIn(): Boolean = getLoginToken().isNotEmpty()

    /** 账号已绑定店铺 */
    fun isShopBound(): Boolean = !getCookieBean()?.shopId.isNullOrEmpty()

    /** 账号开通了直播 */
    fun isLiveSupported(): Boolean = getCookieBean()?.isLive == true

    /** 游客（演示）账号 */
    fun isDemo(): Boolean = getCookieBean()?.isDemo == true

    fun saveMsgSetting(bean: MsgSettingBean) {
        SharedPrefsHelper.putString("MsgSetting", GsonHelper.toJson(bean))
    }

    fun setBottomNaviNative(isNative: Boolean) {
        SharedPrefsHelper.putBoolean("BottomNaviNative", isNative)
    }

    fun setPersonalCenterNative(isNative: Boolean) {
        SharedPrefsHelper.putBoolean("PersonalCenterNative", isNative)
    }
}
