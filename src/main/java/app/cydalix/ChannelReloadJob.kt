package app.cydalix

class ChannelReloadJob(
    val id: String,
    val name: String,
    val channels: ChannelState,
    val topicCategories: ChannelState,
    val topics: ChannelState,
    val miniCategories: ChannelState,
    val minis: ChannelState,
    val tag: String,
    val topicTypeId: ChannelState,
    val vodTypeId: ChannelState,
    val page: ChannelState,
    val loading: ChannelState,
    val error: ChannelState,
) {
    suspend fun invoke() {
        // Argument order matters: tag follows minis here, one slot earlier than in
        // ChannelRefreshJob, and the final flag is false.
        reloadChannel(
            id,
            name,
            channels,
            topicCategories,
            topics,
            miniCategories,
            minis,
            tag,
            topicTypeId,
            vodTypeId,
            page,
            loading,
            error,
            false,
        )
    }
}
