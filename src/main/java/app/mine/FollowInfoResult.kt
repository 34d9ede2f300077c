package app.mine

import com.norvovia.bean.FollowInfoBean

/** 直播间关注信息的加载结果，失败时 [followInfo] 为 null。 */
data class FollowInfoResult(
    val followInfo: FollowInfoBean?
)
