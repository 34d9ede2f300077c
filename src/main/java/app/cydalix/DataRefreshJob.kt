package app.cydalix

import com.norvovia.bean.DataBean

class DataRefreshJob(
    val id: String,
    val name: String,
    val data: DataBean,
    val channels: ChannelState,
    val topicCategories: ChannelState,
    val topics: ChannelState,
    val miniCategories: ChannelState,
    val minis: ChannelState,
    val topicTypeId: ChannelState,
    val tag: String,
    val vodTypeId: ChannelState,
    val page: ChannelState,
    val loading: ChannelState,
    val error: ChannelState,
) {
    suspend fun invoke() {
        // Captures the arguments, including data, for a later refreshData call; tag follows topicTypeId
        // and the final flag is true.
        refreshData(
            id,
            name,
            data,
            channels,
            topicCategories,
            topics,
            miniCategories,
            minis,
            topicTypeId,
            tag,
            vodTypeId,
            page,
            loading,
            error,
            true,
        )
    }
}
