/*
 * Passes the member-level lookup straight to MineManager, so any exception it throws reaches the
 * caller unhandled.
 */
package com.norvovia.viewmodel

import com.vellevik.lib_base.network.BaseResponse
import model.MemberLevelBean
import app.request.MineManager

internal suspend fun memberLevelRequest(memberId: String): BaseResponse<MemberLevelBean> =
    MineManager.getMemberLevel(memberId)
