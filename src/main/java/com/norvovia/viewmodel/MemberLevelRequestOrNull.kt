package com.norvovia.viewmodel

import com.vellevik.lib_base.network.BaseResponse
import model.MemberLevelBean
import app.request.MineManager

/** 查询用户信息，失败时返回 null。 */
internal suspend fun memberLevelRequestOrNull(memberId: String): BaseResponse<MemberLevelBean>? =
    runCatching { MineManager.getMemberLevelInfo(memberId) }.getOrNull()
