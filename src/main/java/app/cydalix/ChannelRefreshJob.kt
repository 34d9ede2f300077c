package app.cydalix

/**
 * Captures every argument for refreshChannel so the call can run later; the final flag is true.
 */
class ChannelRefreshJob(
    val id: String,
    val name: String,
    val state1: ChannelState,
    val state2: ChannelState,
    val state3: ChannelState,
    val state4: ChannelState,
    val state5: ChannelState,
    val state6: ChannelState,
    val tag: String,
    val state7: ChannelState,
    val state8: ChannelState,
    val state9: ChannelState,
    val state10: ChannelState,
) {
    suspend fun invoke() {
        refreshChannel(
            id,
            name,
            state1,
            state2,
            state3,
            state4,
            state5,
            state6,
            tag,
            state7,
            state8,
            state9,
            state10,
            true,
        )
    }
}
