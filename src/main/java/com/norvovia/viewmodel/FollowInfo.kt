package com.norvovia.viewmodel

import com.norvovia.bean.FollowInfoBean
import app.request.HomeManager

/** 查询当前直播间关注信息，失败时返回 null。 */
internal suspend fun followInfo(zbId: String): FollowInfoBean? =
    runCatching { HomeManager.fetchFollowInfo(hashMapOf("zbId" to zbId)) }.getOrNull()
        ?.takeIf { response -> response.isSuccess }
        ?.dataBean
