package app.cydalix

import app.live.notification.LogUtils
import app.request.CategoryListRequest
import app.request.ChannelListRequest
import app.request.TopicListRequest
import app.request.loadMiniVideoList
import app.request.loadVideoTypeList
import com.norvovia.bean.CategoryBean
import com.norvovia.bean.DataBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean
import com.vellevik.lib_base.network.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

private const val PAGE_SIZE = 10

/**
 * Loads the channel aggregation of live room [id] into the states. With [refresh] it loads the
 * channel list, the topic categories and the mini-video types, selects the first category of
 * each when none is selected, then the first page of topics and mini videos (lists replaced);
 * otherwise it loads the next page of topics and mini videos and appends it. A failed channel or
 * category reply leaves its list empty; the topics, mini videos and [page] (the last page shown in
 * full) change only when both of their replies succeed, after a refresh has set them to empty and
 * 0. A failure's message goes to [error].
 *
 * @param name the aggregation's name, logged with [tag] when a request fails
 */
suspend fun refreshChannel(
    id: String,
    name: String,
    channels: ChannelState,
    topicCategories: ChannelState,
    topics: ChannelState,
    miniCategories: ChannelState,
    minis: ChannelState,
    topicTypeId: ChannelState,
    tag: String,
    vodTypeId: ChannelState,
    page: ChannelState,
    loading: ChannelState,
    error: ChannelState,
    refresh: Boolean,
) = coroutineScope {
    loading.value = true
    val responses = mutableListOf<BaseResponse<*>>()
    if (refresh) {
        val params = hashMapOf("zbid" to id)
        val channelRes = ChannelListRequest(null, params)(this)
        val topicCategoryRes = CategoryListRequest(params)(this)
        val miniCategoryRes = loadVideoTypeList(null, params)
        channels.value = channelRes.dataBean.orEmpty()
        topicCategories.value = topicCategoryRes.dataBean.orEmpty()
        miniCategories.value = miniCategoryRes.dataBean.orEmpty()
        topicTypeId.value = topicTypeId.value ?: topicCategories.list<CategoryBean>().firstOrNull()?.id
        vodTypeId.value = vodTypeId.value ?: miniCategories.list<CategoryBean>().firstOrNull()?.id
        responses += listOf(channelRes, topicCategoryRes, miniCategoryRes)
    }
    responses += loadData(id, topics, minis, topicTypeId, vodTypeId, page, refresh)
    finish(responses, name, tag, loading, error)
}

/** [refreshChannel] with [tag] one slot earlier; the same states in the same order. */
suspend fun reloadChannel(
    id: String,
    name: String,
    channels: ChannelState,
    topicCategories: ChannelState,
    topics: ChannelState,
    miniCategories: ChannelState,
    minis: ChannelState,
    tag: String,
    topicTypeId: ChannelState,
    vodTypeId: ChannelState,
    page: ChannelState,
    loading: ChannelState,
    error: ChannelState,
    refresh: Boolean,
) = refreshChannel(
    id, name, channels, topicCategories, topics, miniCategories, minis, topicTypeId, tag,
    vodTypeId, page, loading, error, refresh,
)

/**
 * Selects the category ids that [data] gives (null keeps the current one) and loads the topics
 * and mini videos of live room [id]: the first page with [refresh], else the next page appended.
 * The states are those of [refreshChannel], in the same order; the channel and category lists
 * are not reloaded.
 */
suspend fun refreshData(
    id: String,
    name: String,
    data: DataBean,
    channels: ChannelState,
    topicCategories: ChannelState,
    topics: ChannelState,
    miniCategories: ChannelState,
    minis: ChannelState,
    topicTypeId: ChannelState,
    tag: String,
    vodTypeId: ChannelState,
    page: ChannelState,
    loading: ChannelState,
    error: ChannelState,
    refresh: Boolean,
) = coroutineScope {
    data.topicTypeId?.let { topicTypeId.value = it }
    data.vodTypeId?.let { vodTypeId.value = it }
    loading.value = true
    finish(loadData(id, topics, minis, topicTypeId, vodTypeId, page, refresh), name, tag, loading, error)
}

private suspend fun CoroutineScope.loadData(
    zbid: String,
    topics: ChannelState,
    minis: ChannelState,
    topicTypeId: ChannelState,
    vodTypeId: ChannelState,
    page: ChannelState,
    refresh: Boolean,
): List<BaseResponse<*>> {
    val pageIndex = if (refresh) 1 else (page.value as? Int ?: 0) + 1
    fun params(typeId: Any?) = hashMapOf("zbid" to zbid, "pageIndex" to "$pageIndex", "pageSize" to "$PAGE_SIZE")
        .apply { typeId?.let { put("typeId", "$it") } }
    val topicRes = TopicListRequest(params(topicTypeId.value))(this)
    val miniRes = loadMiniVideoList(null, params(vodTypeId.value))
    if (refresh) {
        topics.value = emptyList<TopicBean>()
        minis.value = emptyList<MiniVideoBean>()
        page.value = 0
    }
    if (topicRes.isSuccess && miniRes.isSuccess) {
        topics.value = topics.list<TopicBean>() + topicRes.dataBean.orEmpty()
        minis.value = minis.list<MiniVideoBean>() + miniRes.dataBean.orEmpty()
        page.value = pageIndex
    }
    return listOf(topicRes, miniRes)
}

private fun finish(responses: List<BaseResponse<*>>, name: String, tag: String, loading: ChannelState, error: ChannelState) {
    val failure = responses.firstOrNull { !it.isSuccess }
    failure?.let { LogUtils.d(tag, "$name: ${it.code} ${it.msg}") }
    error.value = failure?.msg
    loading.value = false
}
