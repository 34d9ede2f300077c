/*
 * Declares the home-page HTTP endpoints as Retrofit suspend methods, and HomeManager creates the
 * instance. Each call returns a BaseResponse envelope around a typed payload. Fixed paths resolve
 * against the client's base URL, while the four methods that take an @Url send to that address
 * instead. GET methods put their map into the query string, and the single POST sends its map as a
 * form body. Because the methods are suspend and return the body type directly, Retrofit throws on
 * a non-2xx status or an I/O failure rather than returning, so callers catch around each call.
 */
package app.request

import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.FollowInfoBean
import com.norvovia.bean.GeneralizeruleBean
import com.norvovia.bean.IntegralBasicBean
import com.norvovia.bean.InuseTemplateBean
import com.norvovia.bean.LiveRoomInfoBean
import com.norvovia.bean.MainBottomMenuListBean
import com.norvovia.bean.MemberInfoBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.NativeUserInfoBean
import com.norvovia.bean.PointsMallBean
import com.norvovia.bean.PrivateDomainTrafficSettingBean
import com.norvovia.bean.ShopBean
import com.norvovia.bean.SiteAttributeValueCacheBean
import com.norvovia.bean.SiteInfoBean
import com.norvovia.bean.SiteInfoModuleBean
import com.norvovia.bean.StoreSettingBean
import com.norvovia.bean.TopicBean
import com.vellevik.lib_base.network.BaseResponse
import data.ResponseData
import model.HomeData
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * 首页相关接口（HomeManager.api）；带 url 参数的接口由调用方给出完整地址
 */
interface HomeApi {

    @GET
    suspend fun channelList(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<List<ChannelBean>>

    @GET("liveajax/GetFollowInfo")
    suspend fun followInfo(@QueryMap params: Map<String, String>): BaseResponse<FollowInfoBean>

    @GET("liveajax/GetGeneralizeRule")
    suspend fun generalizeRule(@QueryMap params: Map<String, String>): BaseResponse<GeneralizeruleBean>

    @GET("home/GetHomeData")
    suspend fun fetchHomeData(@QueryMap params: Map<String, String>): BaseResponse<HomeData>

    /**
     * FetchA, FetchB and Fetch declare the payload as Any, so no bean type is decoded and callers
     * can rely only on the envelope's success flag, code and message.
     */
    @GET("home/FetchA")
    suspend fun fetchA(@QueryMap params: Map<String, String>): BaseResponse<Any>

    @GET("home/FetchB")
    suspend fun fetchB(@QueryMap params: Map<String, String>): BaseResponse<Any>

    @GET("home/Fetch")
    suspend fun fetch(@QueryMap params: Map<String, String>): BaseResponse<Any>

    @GET("integral/GetIntegralBasic")
    suspend fun getIntegralBasic(@QueryMap params: Map<String, String>): BaseResponse<IntegralBasicBean>

    @GET("home/GetInuseTemplate")
    suspend fun getInuseTemplate(@QueryMap params: Map<String, String>): BaseResponse<InuseTemplateBean>

    @GET("liveajax/GetLiveRoomInfo")
    suspend fun requestLiveRoomInfo(@QueryMap params: Map<String, String>): BaseResponse<LiveRoomInfoBean>

    @GET("home/GetMainBottomMenuList")
    suspend fun getMainBottomMenuList(@QueryMap params: Map<String, String>): BaseResponse<MainBottomMenuListBean>

    @FormUrlEncoded
    @POST("liveajax/NativePageVisit")
    suspend fun sendParams(@FieldMap params: Map<String, String>): BaseResponse<Any>

    @GET("liveajax/GetMembers")
    suspend fun fetchMembers(@QueryMap params: Map<String, String>): BaseResponse<List<MemberInfoBean>>

    @GET
    suspend fun getMiniList(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<List<MiniVideoBean>>

    /**
     * fetchParams and fetchSecondParams decode the same ResponseData type from two different
     * paths.
     */
    @GET("home/GetParams")
    suspend fun fetchParams(@QueryMap params: Map<String, String>): BaseResponse<ResponseData>

    @GET("home/GetSecondParams")
    suspend fun fetchSecondParams(@QueryMap params: Map<String, String>): BaseResponse<ResponseData>

    @GET("integral/GetPointsMallList")
    suspend fun getPointsMallList(@QueryMap params: Map<String, String>): BaseResponse<List<PointsMallBean>>

    @GET("home/GetShopList")
    suspend fun getShopList(@QueryMap params: Map<String, String>): BaseResponse<List<ShopBean>>

    @GET("site/GetSiteAttribute")
    suspend fun requestSiteAttribute(@QueryMap params: Map<String, String>): BaseResponse<SiteAttributeValueCacheBean>

    @GET("site/GetSiteInfoModule")
    suspend fun requestSiteInfoModule(@QueryMap params: Map<String, String>): BaseResponse<SiteInfoModuleBean>

    @GET("site/GetSiteInfo")
    suspend fun requestSiteInfo(@QueryMap params: Map<String, String>): BaseResponse<SiteInfoBean>

    @GET("site/GetStoreSetting")
    suspend fun storeSetting(@QueryMap params: Map<String, String>): BaseResponse<StoreSettingBean>

    /**
     * stringList, getStringList and requestStringList share a return type but call three different
     * paths, so they are not interchangeable despite their similar names.
     */
    @GET("home/GetStringList")
    suspend fun stringList(@QueryMap params: Map<String, String>): BaseResponse<List<String>>

    @GET("home/GetStringList2")
    suspend fun getStringList(@QueryMap params: Map<String, String>): BaseResponse<List<String>>

    @GET("home/GetStringList3")
    suspend fun requestStringList(@QueryMap params: Map<String, String>): BaseResponse<List<String>>

    /**
     * Takes a full url like channelList does, and its untyped payload leaves the envelope as the
     * only signal of the result.
     */
    @GET
    suspend fun topicIsExist(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<Any>

    /**
     * fetchTopics and topicList both return TopicBean lists, from GetTopics and GetTopicList
     * respectively.
     */
    @GET("liveajax/GetTopics")
    suspend fun fetchTopics(@QueryMap params: Map<String, String>): BaseResponse<List<TopicBean>>

    @GET("liveajax/GetTopicList")
    suspend fun topicList(@QueryMap params: Map<String, String>): BaseResponse<List<TopicBean>>

    @GET("site/GetPrivateDomainTrafficSetting")
    suspend fun getPrivateDomainTrafficSetting(@QueryMap params: Map<String, String>): BaseResponse<PrivateDomainTrafficSettingBean>

    @GET("user/GetNativeUserInfo")
    suspend fun getNativeUserInfo(@QueryMap params: Map<String, String>): BaseResponse<NativeUserInfoBean>

    /**
     * Returns the same CategoryBean list type as categoryList, but from a caller-supplied url
     * instead of GetTopicCategoryList.
     */
    @GET
    suspend fun getMiniVideoTypeList(@Url url: String, @QueryMap params: Map<String, String>): BaseResponse<List<CategoryBean>>

    @GET("liveajax/GetTopicCategoryList")
    suspend fun categoryList(@QueryMap params: Map<String, String>): BaseResponse<List<CategoryBean>>
}
