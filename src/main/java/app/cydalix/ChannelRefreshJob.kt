/*
 * Holds every argument for a channel refresh so that the refresh can run later through invoke.
 * invoke forwards them to refreshChannel with a final flag of true.
 */
package app.cydalix

class ChannelRefreshJob(
    val id: String,
    val name: String,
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
    /**
     * Order matters: tag goes after topicTypeId.
     */
    suspend fun invoke() {
        refreshChannel(
            id,
            name,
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
