/*
 * Callers report visibility through setPageVisible and call onContextChanged when the account or
 * room changes. Each report reads a fresh context, and reported holds the last context per page.
 * That entry is set before sending and cleared only if the send fails.
 */
package com.norvovia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 上报访问的原生页面 */
enum class NativeVisitPage(val pageName: String) {
    HOME("home"),
    MINE("mine")
}

/**
 * 上报时的上下文
 *
 * @param canonicalLiveId 选中的直播间 id
 * @param selectionRevision 直播间选择次数，每次选择加一
 */
data class NativeVisitContext(
    val canonicalLiveId: String?,
    val selectionRevision: Long,
    val accountId: String,
    val loggedIn: Boolean
)

/** 上报用的直播间信息 */
data class NativeVisitRoomInfo(
    val id: String?,
    val generalizeShopId: String?
)

/**
 * 原生页面访问上报：页面可见时，已登录且有直播间 id 的上下文每个页面只上报一次；
 * 上下文变化（重新选择直播间、切换账号）后可见页面再报一次。
 *
 * 直播间信息优先用当前直播间（id 一致时），否则通过 [fetchRoomInfo] 拉取。
 * 取不到直播间或上报失败时，下次可见或上下文变化时重试。
 */
class NativePageVisitReporter(
    private val scope: CoroutineScope,
    private val requestContext: () -> NativeVisitContext,
    private val currentRoomInfo: () -> NativeVisitRoomInfo?,
    private val fetchRoomInfo: suspend (liveId: String) -> NativeVisitRoomInfo?,
    private val requestVisit: suspend (params: Map<String, String>) -> Boolean,
    private val info: (String) -> Unit
) {
    /**
     * Pages currently shown; onContextChanged re-reports only these.
     */
    private val visiblePages = mutableSetOf<NativeVisitPage>()

    /** 每个页面已上报（或上报中）的上下文 */
    private val reported = mutableMapOf<NativeVisitPage, NativeVisitContext>()

    fun setPageVisible(page: NativeVisitPage, visible: Boolean) {
        if (!visible) {
            visiblePages.remove(page)
        } else if (visiblePages.add(page)) {
            report(page)
        }
    }

    fun onContextChanged() {
        visiblePages.toList().forEach { report(it) }
    }

    private fun report(page: NativeVisitPage) {
        val context = requestContext()
        val liveId = context.canonicalLiveId
        // "0" is what the selection holds when no live room was ever chosen.
        if (!context.loggedIn || liveId.isNullOrBlank() || liveId == "0") {
            info("skip ${page.pageName}: loggedIn=${context.loggedIn}, liveId=$liveId")
            return
        }
        // Data class equality: a new selectionRevision or account makes the context differ, so
        // picking the same room again is reported anew.
        if (reported[page] == context) return
        // Recorded before launching, so calls made while the send is in flight are skipped.
        reported[page] = context
        scope.launch {
            // The cached room is used only if its id matches liveId; otherwise fetchRoomInfo is
            // called.
            val room = currentRoomInfo()?.takeIf { it.id == liveId } ?: fetchRoomInfo(liveId)
            // A null room counts as failed without calling requestVisit, and a null
            // generalizeShopId is sent as "0".
            val sent = room != null && requestVisit(
                mapOf(
                    "zbid" to (room.id ?: liveId),
                    "generalizeShopId" to (room.generalizeShopId ?: "0"),
                    "uid" to context.accountId,
                    "page" to page.pageName
                )
            )
            info("visit ${page.pageName} zbid=$liveId revision=${context.selectionRevision}: ${if (sent) "sent" else "failed"}")
            // Cleared only if no newer context replaced the entry meanwhile, so a later report
            // retries this page.
            if (!sent && reported[page] == context) reported.remove(page)
        }
    }
}
