/*
 * Keeps the live-room selection, shop switch, bottom bar settings and a few account flags as
 * process-wide flows that screens can observe. Each state flow is created lazily on first access
 * and seeded from values stored in SharedPrefsHelper. The save and select methods write the new
 * value to preferences first and then push it into the matching flow. The refresh methods read a
 * flag from AccountManager and emit it on an IO coroutine. The load methods parse stored JSON with
 * Gson and fall back to a default or empty value when parsing fails.
 */
package app.live.notification

import com.google.gson.reflect.TypeToken
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.LiveRoomSelection
import com.vellevik.lib_base.bean.ShopSwitchBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 直播间选中状态、店铺开关与底栏配置的共享状态工具
 *
 * 使用 StateFlow / SharedFlow 实现响应式状态管理。
 */
object LiveRoomNotificationUtils {

    const val TAG = "LiveRoomNotificationUtils ==>"

    /** 底栏开关配置流 */
    val bottomNaviFlow: MutableStateFlow<BottomNaviGaSettingBean?> by lazy {
        MutableStateFlow(loadBottomNaviSetting())
    }

    /** 店铺开关配置流 */
    val shopSwitchFlow: MutableStateFlow<ShopSwitchBean?> by lazy {
        MutableStateFlow(loadShopSwitch())
    }

    // ---- 直播间选中状态 ----

    /** zbid 响应式流 */
    val zbidFlow: MutableStateFlow<String?> by lazy {
        // Both this flow and selectionFlow are seeded from the same stored key, so they agree at
        // startup; when nothing is stored, both start at "0".
        MutableStateFlow(readFirstZbid())
    }

    /** 直播间选中状态，内部使用 */
    private val selectionFlow: MutableStateFlow<LiveRoomSelection> by lazy {
        MutableStateFlow(LiveRoomSelection(readFirstZbid()))
    }

    /**
     * 只读选中状态
     *
     * 外部模块通过此流观察选中变化，但不能修改。
     */
    val selectionStateFlow: StateFlow<LiveRoomSelection> by lazy {
        // Wraps the same underlying flow, so every change made through selectZbid or
        // clearSelection is seen here.
        selectionFlow.asStateFlow()
    }

    // ---- 其他流 ----

    /** 通用计数器 */
    val counterFlow: MutableStateFlow<Long> by lazy {
        MutableStateFlow(0L)
    }

    /** 是否已登录 */
    val loggedInFlow: MutableSharedFlow<Boolean> by lazy {
        // This SharedFlow has no replay, so an emitted flag reaches only collectors that are
        // already active, and late subscribers never see an earlier value.
        MutableSharedFlow()
    }

    /** 是否已绑定店铺 */
    val shopBoundFlow: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    /** 是否支持直播 */
    val liveSupportedFlow: MutableSharedFlow<Boolean> by lazy {
        MutableSharedFlow()
    }

    // ---- 流操作方法 ----

    /** 增加计数器 */
    fun incrementCounter() {
        // Adds one to the current value and assigns the result, so collectors see each new count.
        counterFlow.value = counterFlow.value + 1
    }

    /** 从 AccountManager 刷新登录标志位 */
    fun refreshLoggedIn() {
        // Each call launches a new IO coroutine that reads the flag and emits it; because there is
        // no replay, the value is dropped if nothing is collecting.
        CoroutineScope(Dispatchers.IO).launch(){
            loggedInFlow.emit(AccountManager.isLoggedIn())
        }
    }

    /** 从 AccountManager 刷新店铺绑定标志位 */
    fun refreshShopBound() {
        CoroutineScope(Dispatchers.IO).launch(){
            shopBoundFlow.emit(AccountManager.isShopBound())
        }
    }

    /** 从 AccountManager 刷新直播支持标志位 */
    fun refreshLiveSupported() {
        CoroutineScope(Dispatchers.IO).launch(){
            liveSupportedFlow.emit(AccountManager.isLiveSupported())
        }
    }

    /** 持久化底栏配置并同步到 bottomNaviFlow */
    fun saveBottomNaviSetting(bean: BottomNaviGaSettingBean?) {
        // The setting is written to preferences before the emit is launched, so a collector that
        // reacts by calling loadBottomNaviSetting already finds the new JSON.
        SharedPrefsHelper.putString("BottomNaviGaSetting", GsonHelper.toJson(bean))
        CoroutineScope(Dispatchers.IO).launch() {
            bottomNaviFlow.emit(bean)
        }
    }

    /**
     * 将店铺加入本地直播列表
     *
     * 增量更新本地缓存：先删除同 id 的旧记录，再插入到列表头。
     */
    fun addShopToLiveList(data: ShopSwitchBean) {
        // When the vzid is empty, nothing is read or written; otherwise the list is stored under
        // "live_" plus the vzid.
        if (AccountManager.getVzid().isNotEmpty()) {
            val str = SharedPrefsHelper.getString("live_" + AccountManager.getVzid(), "")
            // When the JSON fails to parse or cast, the inner catch yields null, so the merge
            // below starts from an empty list.
            val list: ArrayList<LiveItemBean> = try {
                val parsed: ArrayList<LiveItemBean>? = try {
                    GsonHelper.getGson().fromJson<Any?>(str, LiveItemReadTypeToken().type) as ArrayList<LiveItemBean>
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                parsed ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
            try {
                // Collects every entry with the same id, not just the first one. For example, ids
                // [1, 2, 1] with data.id 1 become [new 1, 2].
                val oldList = ArrayList<LiveItemBean>()
                list.forEach {
                    if (it.id == data.id) {
                        oldList.add(it)
                    }
                }
                list.removeAll(oldList)
                // Index 0 puts the most recently added shop at the head of the stored list.
                list.add(
                    0,
                    LiveItemBean(id = data.id, name = data.name, logoImg = data.logoImg)
                )
            } catch (e: Exception) {
            }
            // The whole list is serialized back, which replaces the previous value for this vzid.
            SharedPrefsHelper.putString("live_" + AccountManager.getVzid(),
                GsonHelper.toJson(list))
        }
    }

    /** 持久化店铺开关并同步到 shopSwitchFlow */
    fun saveShopSwitch(bean: ShopSwitchBean?) {
        SharedPrefsHelper.putString("ShopSwitch", GsonHelper.toJson(bean))
        CoroutineScope(Dispatchers.IO).launch() {
            shopSwitchFlow.emit(bean)
        }
    }

    /**
     * 更新选中直播间
     *
     * 带 [Synchronized] 注解保证线程安全。
     */
    @Synchronized
    fun selectZbid(zbid: String?) {
        LogUtils.logDebug(TAG,"zbid:$zbid")
        val currentSelection = selectionFlow.value
        // A null zbid is stored as an empty string, so after a restart readFirstZbid returns ""
        // rather than null.
        SharedPrefsHelper.putString("KEY_FIRST_ZBID", zbid.orEmpty())
        selectionFlow.value = currentSelection.select(zbid)
        // The emit to zbidFlow runs on a later IO coroutine, so zbidFlow can briefly lag behind
        // selectionFlow, which was updated synchronously above.
        CoroutineScope(Dispatchers.IO).launch() {
            zbidFlow.emit(zbid)
        }
    }

    /** 持久化直播间装修开关（KEY_ZBID_DECORATION + zbid） */
    fun saveZbidDecoration(zbid: String?, switch: Boolean) {
        // The key is built by string concatenation. For example, zbid "12" gives
        // "KEY_ZBID_DECORATION12", and a null zbid gives "KEY_ZBID_DECORATIONnull".
        SharedPrefsHelper.putBoolean("KEY_ZBID_DECORATION$zbid", switch)
    }

    /**
     * 清空所有选中状态
     *
     * 带 [Synchronized] 注解保证线程安全。
     */
    @Synchronized
    fun clearSelection() {
        // Only the in-memory flows are reset. The stored preferences keep their old values, so a
        // new process seeds the flows from them again.
        selectionFlow.value = selectionFlow.value.select(null)
        zbidFlow.value = null
        shopSwitchFlow.value = null
        bottomNaviFlow.value = null
    }

    // ---- 读取方法 ----

    /** 读取首个 zbid，未存储时为 "0" */
    fun readFirstZbid(): String? {
        // Reading "0" here means no zbid has ever been stored; this is the value that seeds the
        // two zbid flows.
        val zbid = SharedPrefsHelper.getString("KEY_FIRST_ZBID", "0")
        LogUtils.logDebug(TAG,"zbid:$zbid")
        return zbid
    }

    /** 读取直播间装修开关（KEY_ZBID_DECORATION + zbid） */
    fun getZbidDecoration(zbid: String?): Boolean {
        // The key must match the one built by saveZbidDecoration; a missing key reads as false.
        return SharedPrefsHelper.getBoolean("KEY_ZBID_DECORATION$zbid", false)
    }

    /** 读取店铺开关配置（解析失败或未存储时返回默认值，首个参数为 true） */
    fun loadShopSwitch(): ShopSwitchBean? {
        val str = SharedPrefsHelper.getString("ShopSwitch", "")
        // The inner try turns any parse or cast failure into null, and the outer try covers
        // anything else. Both paths end at the default.
        return try {
            val parsed: ShopSwitchBean? = try {
                GsonHelper.getGson().fromJson<Any?>(str, ShopSwitchTypeToken().type) as ShopSwitchBean
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // The default ShopSwitchBean(true) is what callers see on first launch and after
            // corrupt data.
            parsed ?: ShopSwitchBean(true)
        } catch (e: Exception) {
            ShopSwitchBean(true)
        }
    }

    /** 读取本地存储的直播列表 */
    fun loadLiveItems(): List<LiveItemBean> {
        LogUtils.log("====VzanSPUtils.getVZid()==${AccountManager.getVzid()}")
        val str = SharedPrefsHelper.getString("live_" + AccountManager.getVzid(), "")
        // Uses the same "live_" plus vzid key that addShopToLiveList writes; when the vzid is
        // empty, this reads the key "live_".
        return try {
            val parsed: ArrayList<LiveItemBean>? = try {
                GsonHelper.getGson().fromJson<Any?>(str, LiveItemListTypeToken().type) as ArrayList<LiveItemBean>
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            parsed ?: ArrayList()
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /** 读底栏开关缓存 */
    fun loadBottomNaviSetting(): BottomNaviGaSettingBean? {
        val str = SharedPrefsHelper.getString("BottomNaviGaSetting", "")
        return try {
            val parsed: BottomNaviGaSettingBean? = try {
                GsonHelper.getGson().fromJson<Any?>(str, BottomNaviSettingTypeToken().type) as BottomNaviGaSettingBean
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Falls back to a default-constructed bean, so the initial value of bottomNaviFlow is
            // non-null until clearSelection sets it to null.
            parsed ?: BottomNaviGaSettingBean()
        } catch (e: Exception) {
            BottomNaviGaSettingBean()
        }
    }

    /** 加入店铺时读取本地直播列表的 TypeToken */
    private class LiveItemReadTypeToken : TypeToken<ArrayList<LiveItemBean>>()

    /** 底栏配置缓存读取 TypeToken */
    private class BottomNaviSettingTypeToken : TypeToken<BottomNaviGaSettingBean>()

    /** 店铺开关缓存读取 TypeToken */
    private class ShopSwitchTypeToken : TypeToken<ShopSwitchBean>()

    /** 本地存储直播列表读取 TypeToken */
    private class LiveItemListTypeToken : TypeToken<ArrayList<LiveItemBean>>()
}
