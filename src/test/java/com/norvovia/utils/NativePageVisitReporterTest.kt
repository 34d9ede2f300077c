/*
 * Checks NativePageVisitReporter with every input replaced by a lambda over mutable fields, so a
 * test can change the context, the current room and the visit outcome between calls. An Unconfined
 * scope runs launched work on the calling thread, so visits and fetches are recorded before each
 * call returns. The tests expect one visit for each visible page and selection revision. A visit
 * is sent only when signed in with a live id, and it counts only when the request reports success.
 */
package com.norvovia.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Test

class NativePageVisitReporterTest {

    /**
     * The positional order is live id, selection revision, uid and login flag, as the copy calls
     * below show.
     */
    private var context = NativeVisitContext("123", 1, "u1", loggedIn = true)
    /**
     * The current room matches live id 123, so its shop id 7 is used without a fetch.
     */
    private var current: NativeVisitRoomInfo? = NativeVisitRoomInfo("123", "7")
    private val fetched = mutableListOf<String>()
    private val visits = mutableListOf<Map<String, String>>()
    /**
     * This is the value requestVisit returns; false marks the visit as failed.
     */
    private var visitOk = true

    private val reporter = NativePageVisitReporter(
        scope = CoroutineScope(Dispatchers.Unconfined),
        requestContext = { context },
        currentRoomInfo = { current },
        fetchRoomInfo = { liveId -> fetched += liveId; NativeVisitRoomInfo(liveId, "9") },
        requestVisit = { params -> visits += params; visitOk },
        info = {}
    )

    @Test
    fun oneVisitPerPageAndContextRevision() {
        // Hiding and showing MINE again, and a context change at the same revision, send nothing
        // more: only the first visit is listed.
        reporter.setPageVisible(NativeVisitPage.MINE, true)
        reporter.setPageVisible(NativeVisitPage.MINE, false)
        reporter.setPageVisible(NativeVisitPage.MINE, true)
        reporter.onContextChanged()
        assertEquals(listOf(mapOf("zbid" to "123", "generalizeShopId" to "7", "uid" to "u1", "page" to "mine")), visits)
        // another page reports on its own; a new selection revision reports the visible pages again
        reporter.setPageVisible(NativeVisitPage.HOME, true)
        // After the revision bump HOME is hidden, so onContextChanged reports only MINE again,
        // giving mine, home, mine.
        context = context.copy(selectionRevision = 2)
        reporter.setPageVisible(NativeVisitPage.HOME, false)
        reporter.onContextChanged()
        assertEquals(listOf("mine", "home", "mine"), visits.map { it["page"] })
        assertEquals(emptyList<String>(), fetched)
    }

    @Test
    fun nothingIsSentWhenSignedOutOrWithoutLiveId() {
        context = context.copy(loggedIn = false)
        reporter.setPageVisible(NativeVisitPage.MINE, true)
        context = NativeVisitContext(null, 2, "u1", loggedIn = true)
        reporter.onContextChanged()
        // A live id of "0" is treated like null, and no visit is sent.
        context = context.copy(canonicalLiveId = "0", selectionRevision = 3)
        reporter.onContextChanged()
        assertEquals(0, visits.size)
        // once signed in with a live id, the still-visible page reports
        context = context.copy(canonicalLiveId = "123", selectionRevision = 4)
        reporter.onContextChanged()
        assertEquals(1, visits.size)
    }

    @Test
    fun fetchesTheRoomWhenTheCurrentOneIsAnotherAndRetriesAfterAFailure() {
        // The current room is 456 but the context's live id is 123. So room 123 is fetched, and
        // its shop id 9 goes into the visit.
        current = NativeVisitRoomInfo("456", "7")
        visitOk = false
        reporter.setPageVisible(NativeVisitPage.MINE, true)
        assertEquals(listOf("123"), fetched)
        assertEquals("9", visits.single()["generalizeShopId"])
        // a failed visit is not counted: the same context reports again
        visitOk = true
        // The failed visit is sent again on the next context change. Once that succeeds, the
        // second call sends nothing, so the total is 2.
        reporter.onContextChanged()
        reporter.onContextChanged()
        assertEquals(2, visits.size)
    }
}
