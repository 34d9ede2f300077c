/*
 * Wraps each endpoint of MineApi as a suspend function that moves to the IO dispatcher, makes one
 * call and returns a BaseResponse. Every wrapper has the same shape: the call result goes through
 * withFailureMessage, cancellation is rethrown, and any other exception becomes a response through
 * toRequestErrorResponse once the coroutine is confirmed still active. Some wrappers first build a
 * parameter map with HttpParamsUtils.getHttpParams, while others pass their arguments straight to
 * the api method. The only shared state is the lazily created api instance, and baseUrl is read
 * again from DoMainHostUtils on each access.
 */
package app.request

import model.MemberLevelBean
import com.vellevik.lib_base.network.BaseResponse
import com.vellevik.lib_base.network.NetWorkHttpManager
import com.vellevik.lib_base.network.toRequestErrorResponse
import com.vellevik.lib_base.network.withFailureMessage
import com.norvovia.bean.AgentCardResponseBean
import com.norvovia.bean.AgentCenterGrayStatusBean
import com.norvovia.bean.CheckPhoneAuthDataBean
import com.norvovia.bean.MineAfterSalePhoneByIpBean
import com.norvovia.bean.MineAfterSalePhonePageBean
import com.norvovia.bean.MineMemberPayRecordPageBean
import com.norvovia.bean.MineOrderBadgeBean
import com.norvovia.utils.DoMainHostUtils
import com.norvovia.utils.HttpParamsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * 我的模块相关接口请求，均在 IO 线程执行，异常时返回错误响应
 */
object MineManager {

    // region Api 实例化
    val api: MineApi by lazy {
        // The instance is created on the first access to api, not when the object loads. Kotlin's
        // default lazy mode is synchronized, so if several IO threads reach it at once, they all
        // get one shared instance.
        NetWorkHttpManager.create(MineApi::class.java)
    }

    /** 服务端地址（DoMainHostUtils 的设置，无结尾斜杠） */
    val baseUrl: String
        get() = DoMainHostUtils.getDoMain()

    // endregion

    // region Host

    private fun apiHost(): String = "".trimEnd(*charArrayOf()).replace("zhibo-api", "imasstapi")

    fun playHost(): String = "".trimEnd(*charArrayOf()).replace("live-play", "")

    private fun billHost(): String = "".trimEnd(*charArrayOf()).replace("://live-gw", "://bill")

    // endregion

    // region API 方法

    suspend fun getHomeTabs(channelName: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        // This try block sets the error handling that every method below repeats. A change to it
        // here should be carried to the others to keep their behaviour the same.
        try {
            // The names value asks for two groups, homepage and aftersale, joined by a comma.
            // getDramaHomeTabs reuses the same api method with drama as the only name.
            val params = HttpParamsUtils.getHttpParams(
                hashMapOf("" to channelName, "names" to "homepage,aftersale")
            )
            api.getHomeTabs(params).withFailureMessage()
        } catch (e: CancellationException) {
            // Cancellation must leave unchanged so that withContext and the parent scope can
            // finish cancelling. If the Exception branch below caught it, a cancelled request
            // would turn into an ordinary error response.
            throw e
        } catch (e: Exception) {
            // A failure that is not a CancellationException, such as an interrupted read, can
            // still arrive after the job was cancelled. In that case ensureActive throws
            // cancellation, so only a live coroutine gets an error response.
            ensureActive()
            // This becomes the value of withContext, so callers see a failure as a response object
            // rather than as a thrown exception.
            e.toRequestErrorResponse()
        }
    }

    /**
     * Uses the same api method and handling as getHomeTabs, and only the names value differs. A
     * change to the shared request shape has to be made in both methods.
     */
    suspend fun getDramaHomeTabs(channelName: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            val params = HttpParamsUtils.getHttpParams(
                hashMapOf("" to channelName, "names" to "drama")
            )
            api.getHomeTabs(params).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getCheckPhoneAuth(flag: String): BaseResponse<CheckPhoneAuthDataBean>? =
        withContext(Dispatchers.IO) {
            try {
                // The flag is sent in a plain map without going through
                // HttpParamsUtils.getHttpParams, unlike the home tab requests.
                api.getCheckPhoneAuth(hashMapOf("" to flag)).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getAfterSalePhone(channelName: String): BaseResponse<MineAfterSalePhoneByIpBean>? =
        withContext(Dispatchers.IO) {
            try {
                // channelName is passed as a direct argument rather than in a map. Where it lands
                // in the request is decided by the declaration in MineApi.
                api.getAfterSalePhone(channelName).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getAgentCard(clientId: String, token: String): BaseResponse<AgentCardResponseBean>? =
        withContext(Dispatchers.IO) {
            try {
                // clientId and token are both Strings. Swapping them at a call site still
                // compiles, so keep the argument order matching MineApi.
                api.getAgentCard(clientId, token).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getGoodsConfig(clientId: String, role: List<String>): BaseResponse<MemberLevelBean>? =
        withContext(Dispatchers.IO) {
            try {
                // The role list is forwarded as given. How several values are encoded is left to
                // MineApi.
                api.getGoodsConfig(clientId, role).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * Takes no arguments. The count comes back as the Int body of the response.
     */
    suspend fun sendNotifyCount(): BaseResponse<Int>? = withContext(Dispatchers.IO) {
        try {
            api.sendNotifyCount().withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun sendZbIdEnpPcr(zbId: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            // zbId goes directly to the api method without a parameter map.
            api.sendZbIdEnpPcr(zbId).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getMemberPageList(clientId: String, username: String): BaseResponse<MineMemberPayRecordPageBean>? =
        withContext(Dispatchers.IO) {
            try {
                // clientId and username are both Strings, so their order has to match the MineApi
                // signature.
                api.getMemberPageList(clientId, username).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getPageCount(userId: String): BaseResponse<MineOrderBadgeBean>? = withContext(Dispatchers.IO) {
        try {
            api.getPageCount(userId).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getZbInfo(username: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            api.getZbInfo(username).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getLiveDrawCenter(loginName: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            api.getLiveDrawCenter(loginName).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun sendRealName(loginName: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            api.sendRealName(loginName).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    /**
     * The response body is typed as a map from String to String. The plat and idInds values are
     * forwarded without change.
     */
    suspend fun sendJsonBody(plat: String, idInds: List<Int>): BaseResponse<Map<String, String>>? =
        withContext(Dispatchers.IO) {
            try {
                api.sendJsonBody(plat, idInds).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    suspend fun getMainCaseDetail(loginName: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            api.getMainCaseDetail(loginName).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun postMemberLevel(key: String, value: String): BaseResponse<MemberLevelBean>? =
        withContext(Dispatchers.IO) {
            try {
                // key and value are two Strings passed in that order. Swapping them compiles but
                // sends different data.
                api.postMemberLevel(key, value).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * Unlike the methods around it, this one declares a non-null return type. Both the success
     * path and the error path must therefore produce a response, and callers do not null-check it.
     */
    suspend fun getMemberLevel(id: String): BaseResponse<MemberLevelBean> = withContext(Dispatchers.IO) {
        try {
            api.getMemberLevel(id).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getCount(id: String): BaseResponse<Int>? = withContext(Dispatchers.IO) {
        try {
            // Same shape as sendNotifyCount, but the count is looked up for a given id.
            api.getCount(id).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getMemberLevelInfo(id: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            api.getMemberLevelInfo(id).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    suspend fun getAgentCenterGrayStatus(clientId: String): BaseResponse<AgentCenterGrayStatusBean>? =
        withContext(Dispatchers.IO) {
            try {
                api.getAgentCenterGrayStatus(clientId).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /**
     * With the defaults, a call that gives only channelName asks for page 1 with up to 100
     * entries. Any filters left as null are passed on as null.
     */
    suspend fun getAfterSalePhonePage(
        channelName: String,
        keyword: String? = null,
        startTime: String? = null,
        endTime: String? = null,
        pageIndex: Int = 1,
        pageSize: Int = 100
    ): BaseResponse<MineAfterSalePhonePageBean>? = withContext(Dispatchers.IO) {
        try {
            // The arguments are reordered here. pageIndex and pageSize come before the three
            // optional filters, unlike the order in this method's own signature, so the two lists
            // must be kept aligned by hand.
            api.getAfterSalePhonePage(channelName, pageIndex, pageSize, keyword, startTime, endTime)
                .withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    /** 会员信息（含 zbid） */
    suspend fun fetchMemberInfo(userId: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            // userId is wrapped in a map and passed through HttpParamsUtils.getHttpParams before
            // the call.
            api.fetchMemberInfo(HttpParamsUtils.getHttpParams(hashMapOf("userId" to userId))).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    /** 直播间内绑定账号可用的优惠券，memberIds 以逗号连接 */
    suspend fun fetchCoupon(zbId: String, memberIds: List<String>): BaseResponse<MemberLevelBean>? =
        withContext(Dispatchers.IO) {
            try {
                // The member ids are flattened into one string, so a list of 101 and 102 is sent
                // as "101,102". The order of the list is kept in the joined value.
                val params = HttpParamsUtils.getHttpParams(
                    hashMapOf("zbId" to zbId, "memberIds" to memberIds.joinToString(","))
                )
                api.fetchCoupon(params).withFailureMessage()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                ensureActive()
                e.toRequestErrorResponse()
            }
        }

    /** 直播间积分 */
    suspend fun fetchIntegral(zbId: String): BaseResponse<MemberLevelBean>? = withContext(Dispatchers.IO) {
        try {
            // Builds the same single-key zbId map as getAgentCenterAccountLoginStatus does below.
            api.fetchIntegral(HttpParamsUtils.getHttpParams(hashMapOf("zbId" to zbId))).withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    /** 代理中心账号登录状态 */
    suspend fun getAgentCenterAccountLoginStatus(zbId: String): BaseResponse<Any>? = withContext(Dispatchers.IO) {
        try {
            // The body is typed as Any, so callers have to check its type before they use it.
            api.getAgentCenterAccountLoginStatus(HttpParamsUtils.getHttpParams(hashMapOf("zbId" to zbId)))
                .withFailureMessage()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            ensureActive()
            e.toRequestErrorResponse()
        }
    }

    // endregion

    // region Constants

    const val PRODUCT_ID = "75999"

    // endregion
}
