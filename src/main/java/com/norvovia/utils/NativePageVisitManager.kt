/*
 * Connects a NativePageVisitReporter to the app's live-room selection, account state and room-info
 * requests, and passes page visibility changes through to it. The reporter gets lambdas that
 * snapshot the selection and login state, read cached room info, fetch room info over the network,
 * send the visit request and log. The init block watches the selection and login flows and tells
 * the reporter its context changed on each emission.
 */
package com.norvovia.utils

import app.live.notification.AccountManager
import app.live.notification.LiveRoomNotificationUtils
import app.live.notification.LogUtils
import app.request.HomeManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object NativePageVisitManager {
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other, and Main.immediate
     * runs work at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val reporter = NativePageVisitReporter(
        scope = scope,
        requestContext = {
            val selection = LiveRoomNotificationUtils.selectionStateFlow.value
            NativeVisitContext(
                canonicalLiveId = selection.liveId,
                selectionRevision = selection.revision,
                accountId = AccountManager.getUserId(),
                // Logged in when a non-blank token is present
                loggedIn = !AccountManager.getLoginToken().isNullOrBlank()
            )
        },
        currentRoomInfo = {
            AppDataCenter.getLiveRoomInfo()?.let { room ->
                NativeVisitRoomInfo(
                    id = room.id,
                    generalizeShopId = room.generalizeShopId
                )
            }
        },
        fetchRoomInfo = { liveId ->
            val params = hashMapOf(
                "zbid" to liveId,
                "generalizeShopId" to "0",
                "isNewDomain" to "1"
            )
            val result = HomeManager.requestRoomInfo(params)
            if (!result.isSuccess) {
                // A failed request or a missing data bean gives null, and a null or blank room id
                // falls back to the requested liveId, so id "" for liveId "42" gives "42".
                return@NativePageVisitReporter null
            }
            val room = result.dataBean ?: return@NativePageVisitReporter null
            NativeVisitRoomInfo(
                id = room.id?.takeIf { it.isNotBlank() } ?: liveId,
                generalizeShopId = room.generalizeShopId
            )
        },
        requestVisit = { params ->
            HomeManager.requestVisit(params).isSuccess
        },
        info = { message ->
            LogUtils.logDebug("NativePageVisit", message)
        }
    )

    init {
        // Both collectors run for the object's whole lifetime, because this scope is never
        // cancelled here.
        scope.launch {
            LiveRoomNotificationUtils.selectionStateFlow.collect {
                reporter.onContextChanged()
            }
        }
        scope.launch {
            AccountManager.getLoginStateFlow().collect {
                reporter.onContextChanged()
            }
        }
    }

    /**
     * Visibility handling for each page is left entirely to the reporter.
     */
    fun setPageVisible(page: NativeVisitPage, visible: Boolean) {
        reporter.setPageVisible(page, visible)
    }
}
