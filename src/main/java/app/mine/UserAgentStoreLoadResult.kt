package app.mine

/** Result of loading store protection state and follow info. */
data class UserAgentStoreLoadResult(
    val storeIsProtected: Boolean,
    val followInfoResult: FollowInfoResult
)
