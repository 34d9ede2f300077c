/*
 * Wraps home-page calls in suspend functions that switch to Dispatchers.IO, hand the parameters to
 * a request object and return its BaseResponse. Two calls also write shared state:
 * processMainBottomMenu publishes the menu list into MenuDataSource's flow, and requestRoomInfo
 * stores a successful, non-null live-room payload in AppDataCenter.
 */
package app.request

import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.bean.LiveRoomInfoBean
import com.norvovia.bean.MainBottomMenuListBean
import com.norvovia.utils.AppDataCenter
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import source.MenuDataSource

/**
 * 首页相关接口请求，均在 IO 线程执行，异常时返回错误响应
 */
object HomeManager {

    /**
     * by lazy builds the Retrofit proxy on first access only, and its default synchronized mode
     * makes concurrent first callers share one instance.
     */
    val api: HomeApi by lazy {
        NetWorkHttpManager.create(HomeApi::class.java)
    }

    /** 底部菜单：服务端返回的菜单列表存入 MenuDataSource */
    fun processMainBottomMenu(zbId: String, bean: MainBottomMenuListBean?) {
        // A null bean, or a bean whose menus is null, writes null into the flow and replaces any
        // list published earlier.
        MenuDataSource.getDataFlow().value = bean?.menus
    }

    suspend fun getBottomMenuInfo(zbId: String): BaseResponse<MainBottomMenuListBean> =
        withContext(Dispatchers.IO) { with(MainBottomMenuRequest(zbId)) { execute() } }

    /** 站点主题色（站点信息的 themeColor） */
    suspend fun getThemeColor(zbId: String): BaseResponse<String> = withContext(Dispatchers.IO) {
        val response = SiteInfoRequest(hashMapOf("zbid" to zbId))(this)
        // Only themeColor is kept from the site info. The success flag, code and message are
        // copied, and the data is null when dataBean or its themeColor is null.
        BaseResponse(response.isSuccess, response.code, null, response.msg, response.dataBean?.themeColor)
    }

    /** 直播间信息，成功时记为当前直播间（AppDataCenter） */
    suspend fun requestRoomInfo(params: HashMap<String, String>): BaseResponse<LiveRoomInfoBean> =
        withContext(Dispatchers.IO) { LiveRoomInfoRequest(params)(this) }
            .also { if (it.isSuccess) it.dataBean?.let(AppDataCenter::setLiveRoomInfo) }

    suspend fun requestVisit(params: Map<String, String>): BaseResponse<Any?> =
        withContext(Dispatchers.IO) { MapParamsRequest(params).request(this) }

    suspend fun fetchFollowInfo(params: HashMap<String, String>): BaseResponse<FollowInfoBean> =
        withContext(Dispatchers.IO) { FollowInfoRequest(params)(this) }

    suspend fun getIntegralBasic(map: HashMap<String, String>): BaseResponse<IntegralBasicBean> =
        withContext(Dispatchers.IO) { with(IntegralBasicRequest(map)) { execute() } }
}
