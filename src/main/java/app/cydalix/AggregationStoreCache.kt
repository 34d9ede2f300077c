/*
 * Holds nullable snapshots of topic, channel and mini-video lists plus two type ids; every field
 * defaults to null, so a cache can hold any subset.
 */
package app.cydalix

import com.norvovia.bean.CategoryBean
import com.norvovia.bean.ChannelBean
import com.norvovia.bean.MiniVideoBean
import com.norvovia.bean.TopicBean

data class AggregationStoreCache(
    val topicCategoryList: List<CategoryBean>? = null,
    val topicList: List<TopicBean>? = null,
    val topicTypeId: Int? = null,
    val channelList: List<ChannelBean>? = null,
    val miniCategoryList: List<CategoryBean>? = null,
    val miniList: List<MiniVideoBean>? = null,
    val vodTypeId: Int? = null,
)
