package model

/**
 * 会员等级 / 会员信息：接口按 zbid 或 zbId 返回所属直播间
 */
data class MemberLevelBean(
    val zbid: String? = null,
    val zbId: String? = null
)
