/*
 * Declares the "mine" section endpoints as Retrofit suspend methods that return BaseResponse
 * envelopes, with MineManager.api as the instance. The top-level helpers lineTypesRequest,
 * liveZbIdRequest and notifyCountRequest call lineTypes, zbId and count through that instance and
 * turn exceptions other than cancellation into error responses. Several paths are declared twice:
 * once with named @Query arguments and once with a query map or a request body. Many unrelated
 * endpoints share MemberLevelBean as their payload type.
 */
package app.request

import b4.LiveBusinessData
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.bean.AgentCenterGrayStatusBean
import com.norvovia.bean.CheckPhoneAuthDataBean
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.bean.MineOrderBadgeBean
import com.vellevik.lib_base.network.BaseResponse
import model.MemberLevelBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 我的模块接口（[MineManager.api]），参数表均为查询参数，JSON 请求体走 POST
 */
interface MineApi {

    @GET("api/Home/GetTabs")
    suspend fun getHomeTabs(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/User/CheckPhoneAuth")
    suspend fun getCheckPhoneAuth(@QueryMap params: Map<String, String>): BaseResponse<CheckPhoneAuthDataBean>

    @GET("api/AfterSale/GetPhone")
    suspend fun getAfterSalePhone(@Query("channelName") channelName: String): BaseResponse<MineAfterSalePhoneByIpBean>

    /**
     * Two declarations hit GetCard: this one takes explicit clientId and token, while agentCard
     * below takes any caller-built map instead.
     */
    @GET("api/Agent/GetCard")
    suspend fun getAgentCard(
        @Query("clientId") clientId: String,
        @Query("token") token: String
    ): BaseResponse<AgentCardResponseBean>

    @GET("api/Agent/GetCard")
    suspend fun agentCard(@QueryMap params: Map<String, String>): BaseResponse<AgentCardResponseBean>

    @GET("api/Goods/GetConfig")
    suspend fun getGoodsConfig(
        @Query("clientId") clientId: String,
        @Query("role") role: List<String>
    ): BaseResponse<MemberLevelBean>

    @POST("api/Notify/Count")
    suspend fun sendNotifyCount(): BaseResponse<Int>

    /**
     * notifyCountRequest calls this with an empty map, so the request carries no query string.
     */
    @GET("api/Notify/GetCount")
    suspend fun count(@QueryMap params: Map<String, String>): BaseResponse<Int>

    /**
     * zbId travels in the URL query even though the method is POST, and the body is empty.
     */
    @POST("api/Live/EnpPcr")
    suspend fun sendZbIdEnpPcr(@Query("zbId") zbId: String): BaseResponse<MemberLevelBean>

    @GET("api/Member/GetPageList")
    suspend fun getMemberPageList(
        @Query("clientId") clientId: String,
        @Query("username") username: String
    ): BaseResponse<MineMemberPayRecordPageBean>

    @GET("api/Member/GetPayRecords")
    suspend fun getMemberPayRecords(@QueryMap params: Map<String, String>): BaseResponse<MineMemberPayRecordPageBean>

    @GET("api/UserOrder/GetPageCount")
    suspend fun getPageCount(@Query("userId") userId: String): BaseResponse<MineOrderBadgeBean>

    /** [url] 为完整地址 */
    @GET
    suspend fun getOrderListCount(
        @Url url: String,
        @QueryMap params: Map<String, String>
    ): BaseResponse<MineOrderBadgeBean>

    /**
     * getZbInfo and getLiveDrawCenter are Kotlin overloads that share a path: the String version
     * sends one named parameter, and the map version sends whatever keys the caller provides.
     */
    @GET("api/Live/GetZbInfo")
    suspend fun getZbInfo(@Query("username") username: String): BaseResponse<MemberLevelBean>

    @GET("api/Live/GetZbInfo")
    suspend fun getZbInfo(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/Live/GetZbDetail")
    suspend fun getZbDetail(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/Live/GetDrawCenter")
    suspend fun getLiveDrawCenter(@Query("loginName") loginName: String): BaseResponse<MemberLevelBean>

    @GET("api/Live/GetDrawCenter")
    suspend fun getLiveDrawCenter(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @POST("api/User/RealName")
    suspend fun sendRealName(@Query("loginName") loginName: String): BaseResponse<MemberLevelBean>

    /**
     * The Retrofit converter serializes the list of ints as the request body, while plat stays in
     * the query; the reply is a string-to-string map.
     */
    @POST("api/Notify/JsonBody")
    suspend fun sendJsonBody(
        @Query("plat") plat: String,
        @Body idInds: List<Int>
    ): BaseResponse<Map<String, String>>

    @GET("api/Main/GetCaseDetail")
    suspend fun getMainCaseDetail(@Query("loginName") loginName: String): BaseResponse<MemberLevelBean>

    @POST("api/Member/Level")
    suspend fun postMemberLevel(
        @Query("key") key: String,
        @Query("value") value: String
    ): BaseResponse<MemberLevelBean>

    @GET("api/Member/GetLevel")
    suspend fun getMemberLevel(@Query("id") id: String): BaseResponse<MemberLevelBean>

    @GET("api/Member/GetLevelInfo")
    suspend fun getMemberLevelInfo(@Query("id") id: String): BaseResponse<MemberLevelBean>

    @GET("api/Member/GetCount")
    suspend fun getCount(@Query("id") id: String): BaseResponse<Int>

    @GET("api/Member/GetInfo")
    suspend fun fetchMemberInfo(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/Coupon/GetUsable")
    suspend fun fetchCoupon(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/Integral/GetInfo")
    suspend fun fetchIntegral(@QueryMap params: Map<String, String>): BaseResponse<MemberLevelBean>

    @GET("api/Agent/GetCenterGrayStatus")
    suspend fun getAgentCenterGrayStatus(@Query("clientId") clientId: String): BaseResponse<AgentCenterGrayStatusBean>

    @GET("api/Agent/GetGrayStatus")
    suspend fun getAgentGrayStatus(@QueryMap params: Map<String, String>): BaseResponse<AgentCenterGrayStatusBean>

    @GET("api/Agent/GetAccountLoginStatus")
    suspend fun getAgentCenterAccountLoginStatus(@QueryMap params: Map<String, String>): BaseResponse<Any>

    @GET("api/AfterSale/GetPhonePage")
    suspend fun getAfterSalePhonePage(
        @Query("channelName") channelName: String,
        @Query("pageIndex") pageIndex: Int,
        @Query("pageSize") pageSize: Int,
        @Query("keyword") keyword: String?,
        @Query("startTime") startTime: String?,
        @Query("endTime") endTime: String?
    ): BaseResponse<MineAfterSalePhonePageBean>

    /**
     * Uses the same path as the GET above, but as a POST whose body the caller builds and encodes
     * completely.
     */
    @POST("api/AfterSale/GetPhonePage")
    suspend fun getAfterSalePhonePage(@Body body: RequestBody): BaseResponse<MineAfterSalePhonePageBean>

    @GET("api/AfterSale/GetPhoneByIp")
    suspend fun afterSalePhoneByIp(@QueryMap params: Map<String, String>): BaseResponse<MineAfterSalePhoneByIpBean>

    /**
     * lineTypesRequest posts a JSON body here, which it builds with Gson from the map returned by
     * HttpParamsUtils.getHttpAnyParams.
     */
    @POST("api/Live/LineTypes")
    suspend fun lineTypes(@Body body: RequestBody): BaseResponse<LiveBusinessData>

    /**
     * liveZbIdRequest calls this with the map that HttpParamsUtils.getHttpParams builds from zbid.
     */
    @GET("api/Live/ZbId")
    suspend fun zbId(@QueryMap params: Map<String, String>): BaseResponse<LiveBusinessData>

    @GET("api/Live/GetZbIdInfo")
    suspend fun getZbIdInfo(@QueryMap params: Map<String, String>): BaseResponse<LiveBusinessData>
}
