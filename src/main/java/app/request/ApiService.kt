/*
 * Retrofit service whose suspend methods each map one endpoint to a BaseResponse holding a bean,
 * list or primitive. Reads are GETs with query maps. Submissions, login and cookie calls are
 * form-encoded POSTs whose field maps become the body. Two methods take a raw RequestBody instead.
 * Relative paths resolve against the Retrofit base URL, except in postBody, where @Url supplies
 * the path.
 */
package app.request

import com.norvovia.bean.AppMatchLinkBean
import com.norvovia.bean.BroadcastReminderSwitchBean
import com.norvovia.bean.BusinessManagerInfoBean
import com.norvovia.bean.HistoryTopicBean
import com.norvovia.bean.IsNewLoginBean
import com.norvovia.bean.JdtAreaBean
import com.norvovia.bean.JdtCategoryBean
import com.norvovia.bean.JdtProjectListBean
import com.norvovia.bean.JdtShopLinkBean
import com.norvovia.bean.NewUserBean
import com.norvovia.bean.TinkerUpdateInfo
import com.norvovia.bean.TopicAttrBean
import com.norvovia.bean.WxTokenBean
import com.norvovia.uploadtool.SinkConfigInfoUrlBean
import com.vellevik.lib_base.bean.AppBasicSettingBean
import com.vellevik.lib_base.bean.BottomNaviGaSettingBean
import com.vellevik.lib_base.bean.CookieBean
import com.vellevik.lib_base.bean.LiveItemBean
import com.vellevik.lib_base.bean.MsgSettingBean
import com.vellevik.lib_base.bean.ShopSwitchBean
import com.vellevik.lib_base.network.BaseResponse
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 应用通用接口（ApiClient.apiService）：查询用 GET，提交和登录用表单 POST
 */
interface ApiService {

    @POST
    suspend fun postBody(@Url url: String, @Body body: RequestBody): BaseResponse<String?>

    /**
     * The body's own media type is sent, so the caller decides how the settings are encoded.
     */
    @POST("app/SaveMsgSetting")
    suspend fun postJsonMsgSetting(@Body body: RequestBody): BaseResponse<MsgSettingBean?>

    @FormUrlEncoded
    @POST("app/SaveGeneralSetting")
    suspend fun postGeneralParams(@FieldMap params: Map<String, String>): BaseResponse<MsgSettingBean?>

    /**
     * postHttpParams and postHttpParamsString hit the same path and differ only in how data is
     * deserialized: any value here, a string in the other.
     */
    @FormUrlEncoded
    @POST("app/PostParams")
    suspend fun postHttpParams(@FieldMap params: Map<String, String>): BaseResponse<Any?>

    @FormUrlEncoded
    @POST("app/PostParams")
    suspend fun postHttpParamsString(@FieldMap params: Map<String, String>): BaseResponse<String?>

    /**
     * The map type allows nulls, but Retrofit rejects a null key or value when building the
     * request, so callers must supply both.
     */
    @FormUrlEncoded
    @POST("app/AppMatchLink")
    suspend fun appMatchLink(@FieldMap params: Map<String?, String?>): BaseResponse<AppMatchLinkBean>

    /**
     * Takes no parameters, and data may be null, so callers must handle a missing list.
     */
    @GET("jdt/GetAreaList")
    suspend fun getAreaList(): BaseResponse<List<JdtAreaBean>?>

    @GET("app/GetBasicSetting")
    suspend fun getBasicSetting(): BaseResponse<AppBasicSettingBean>

    @GET("app/GetBottomNaviSetting")
    suspend fun getBottomNaviSetting(@QueryMap params: Map<String, String>): BaseResponse<BottomNaviGaSettingBean>

    @FormUrlEncoded
    @POST("liveajax/SetBroadcastReminderSwitch")
    suspend fun setBroadcastReminderSwitch(@FieldMap params: Map<String, String>): BaseResponse<BroadcastReminderSwitchBean>

    @GET("app/GetBusinessManagerInfo")
    suspend fun getBusinessManagerInfo(): BaseResponse<BusinessManagerInfoBean>

    @GET("jdt/GetCategoryList")
    suspend fun getCategoryList(): BaseResponse<List<JdtCategoryBean>?>

    /**
     * The four cookie endpoints from here on all return a CookieBean from form fields and differ
     * only in path.
     */
    @FormUrlEncoded
    @POST("user/GetCookieByCode")
    suspend fun getCookie(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @FormUrlEncoded
    @POST("user/GetCookie")
    suspend fun getCookieParams(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @FormUrlEncoded
    @POST("user/CookieSession")
    suspend fun cookieSession(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @FormUrlEncoded
    @POST("user/CookieStatus")
    suspend fun cookieStatus(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @GET("liveajax/GetHistoryTopic")
    suspend fun getHistoryTopic(@QueryMap params: Map<String, String>): BaseResponse<HistoryTopicBean>

    @GET("liveajax/GetHistoryTopicList")
    suspend fun getHistoryTopicList(@QueryMap params: Map<String, String>): BaseResponse<List<HistoryTopicBean>>

    @GET("liveajax/GetTopicViewingHistory")
    suspend fun getHistoryTopics(@QueryMap params: Map<String, String>): BaseResponse<List<HistoryTopicBean>>

    /**
     * The path is GetAppMallConfig, although the reply is read into a ShopSwitchBean.
     */
    @GET("app/GetAppMallConfig")
    suspend fun getShopSwitch(@QueryMap params: Map<String, String>): BaseResponse<ShopSwitchBean>

    @GET("app/GetStatus")
    suspend fun getStatus(): BaseResponse<Boolean>

    @GET("user/GetWxToken")
    suspend fun getWxToken(@QueryMap params: Map<String, String>): BaseResponse<WxTokenBean>

    /**
     * Unlike the login posts around it, this returns an IsNewLoginBean rather than a CookieBean.
     */
    @FormUrlEncoded
    @POST("user/GeneralLogin")
    suspend fun generalLogin(@FieldMap params: Map<String, String>): BaseResponse<IsNewLoginBean>

    @FormUrlEncoded
    @POST("user/General")
    suspend fun general(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @GET("liveajax/GetLiveItems")
    suspend fun getLiveItems(@QueryMap params: Map<String, String>): BaseResponse<List<LiveItemBean>>

    @FormUrlEncoded
    @POST("user/LoginToken")
    suspend fun loginToken(@FieldMap params: Map<String, String>): BaseResponse<CookieBean>

    @GET("app/GetMsgSetting")
    suspend fun getMsgSetting(@QueryMap params: Map<String, String>): BaseResponse<MsgSettingBean?>

    @GET("user/GetNewUser")
    suspend fun getNewUser(@QueryMap params: Map<String, String>): BaseResponse<NewUserBean>

    @GET("app/GetParamsBoolean")
    suspend fun paramsBoolean(@QueryMap params: Map<String, String>): BaseResponse<Boolean>

    /**
     * Both this and getShopLink allow null data, which callers must handle separately from a
     * failed reply.
     */
    @GET("jdt/GetProjectList")
    suspend fun getProjectList(@QueryMap params: Map<String, String>): BaseResponse<JdtProjectListBean?>

    @GET("jdt/GetShopLink")
    suspend fun getShopLink(): BaseResponse<JdtShopLinkBean?>

    /**
     * key is sent as its own query parameter next to params; if params also holds key, both are
     * sent.
     */
    @GET("app/GetSinkConfigInfoUrl")
    suspend fun getSinkConfigInfoUrl(
        @Query("key") key: String,
        @QueryMap params: Map<String, String>
    ): BaseResponse<SinkConfigInfoUrlBean>

    @GET("app/GetString")
    suspend fun getStringResponse(@QueryMap params: Map<String, String>): BaseResponse<String>

    @GET("app/GetTinkerUpdate")
    suspend fun getTinkerUpdate(@QueryMap params: Map<String, String>): BaseResponse<TinkerUpdateInfo>

    @GET("liveajax/GetTopicAttrs")
    suspend fun getTopicAttrs(@QueryMap params: Map<String, String>): BaseResponse<List<TopicAttrBean>>

    /**
     * terminal is sent as "1" unless the caller passes another value; data is untyped, so callers
     * must convert it themselves.
     */
    @GET("liveajax/GetTopic")
    suspend fun requestTopic(
        @QueryMap params: Map<String, String>,
        @Query("terminal") terminal: String = "1"
    ): BaseResponse<Any>

    /**
     * data is nullable, so a successful reply may carry no answer, and callers must tell null
     * apart from false.
     */
    @GET("liveajax/CheckZbid")
    suspend fun checkZbid(@QueryMap params: Map<String, String>): BaseResponse<Boolean?>
}
