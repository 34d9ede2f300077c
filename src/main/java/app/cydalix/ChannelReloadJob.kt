package app.cydalix

class ChannelReloadJob(
    val id: String,
    val name: String,
    val state1: ChannelState,
    val state2: ChannelState,
    val state3: ChannelState,
    val state4: ChannelState,
    val state5: ChannelState,
    val tag: String,
    val state6: ChannelState,
    val state7: ChannelState,
    val state8: ChannelState,
    val state9: ChannelState,
    val state10: ChannelState,
) {
    suspend fun invoke() {
        // Argument order matters: tag follows state5 here, one slot earlier than in
        // ChannelRefreshJob, and the final flag is false.
        reloadChannel(
            id,
            name,
            state1,
            state2,
            state3,
            state4,
            state5,
            tag,
            state6,
            state7,
            state8,
            state9,
            state10,
            false,
        )
    }
}
