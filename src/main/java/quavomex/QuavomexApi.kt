/*
 * Retrofit suspend interface for the short-play endpoints. Each call returns the shared
 * BaseResponse wrapper around its payload. GET calls send their parameters as a query string, and
 * POST calls send a map or bean as a JSON body.
 */
package quavomex

import com.vellevik.lib_base.network.BaseResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap
import vzan.live.chuan_shan_jia.bean.QuavomexPointsConfigBean
import vzan.live.chuan_shan_jia.bean.QuavomexReportUnlockData
import vzan.live.chuan_shan_jia.bean.QuavomexSignBean
import vzan.live.chuan_shan_jia.bean.ShortPlayListBean
import vzan.live.chuan_shan_jia.bean.UpdateRecordsBean

/**
 * 短剧接口（[QuavomexManager]），上报类请求以 JSON 请求体发送
 */
interface QuavomexApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's full path, not
     * only its host.
     */
    @GET("api/ShortPlay/QueryNames")
    suspend fun queryNames(@QueryMap params: Map<String, String?>): BaseResponse<List<String>>

    @POST("api/ShortPlay/PostData")
    suspend fun postData(@Body params: Map<String, String>): BaseResponse<Any>

    @POST("api/ShortPlay/ReportUnlock")
    suspend fun reportUnlock(@Body bean: QuavomexReportUnlockData): BaseResponse<Any>

    @POST("api/ShortPlay/UploadRecords")
    suspend fun uploadRecords(@Body bean: UpdateRecordsBean): BaseResponse<Any>

    /**
     * Takes no parameters, so the request carries only what the client adds.
     */
    @GET("api/ShortPlay/GetSign")
    suspend fun getSign(): BaseResponse<QuavomexSignBean>

    @GET("api/ShortPlay/GetIdList")
    suspend fun getIdList(): BaseResponse<List<String>>

    @GET("api/ShortPlay/GetPointsConfig")
    suspend fun getPointsConfig(@QueryMap params: Map<String, String>): BaseResponse<QuavomexPointsConfigBean>

    /**
     * The list and search calls share ShortPlayListBean, so both parse the same list-plus-total
     * shape.
     */
    @GET("api/ShortPlay/GetList")
    suspend fun getShortPlayList(@QueryMap params: Map<String, String>): BaseResponse<ShortPlayListBean>

    @GET("api/ShortPlay/Search")
    suspend fun searchShortPlays(@QueryMap params: Map<String, String>): BaseResponse<ShortPlayListBean>
}
