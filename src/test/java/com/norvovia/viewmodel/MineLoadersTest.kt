/*
 * Checks the mine-screen loaders against a queued MockWebServer. Each loader either returns an
 * empty result without sending anything, or sends one request and maps any failure to null, false
 * or an empty string and a success to its value. setUp starts the server, points the domain at it
 * and saves a cookie before each test. Replies are served in enqueue order, so each enqueue pairs
 * with exactly one load call.
 */
package com.norvovia.viewmodel

import app.live.notification.AccountManager
import com.norvovia.utils.DoMainHostUtils
import com.vellevik.lib_base.bean.CookieBean
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import session.UserSession

@RunWith(RobolectricTestRunner::class)
class MineLoadersTest {

    private val server = MockWebServer()

    /**
     * Wraps the given JSON as a successful dataObj with code 0.
     */
    private fun ok(data: String) = MockResponse().setBody("""{"isSuccess":true,"code":"0","dataObj":$data}""")

    /**
     * A getter, so every use builds new responses: a business failure with isSuccess false, and an
     * HTTP 500.
     */
    private val failures
        get() = listOf(MockResponse().setBody("""{"isSuccess":false,"msg":"no"}"""), MockResponse().setResponseCode(500))

    @Before
    fun setUp() {
        server.start()
        DoMainHostUtils.setDoMain(server.url("/").toString())
        AccountManager.saveCookieBean(CookieBean(id = "u1", token = "t1", vzid = "v1"))
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loadersSkip75999AndDisabledSessionsBeforeAnyRequest() = runBlocking {
        val off = UserSession(memberEnabled = false, integralEnabled = false)
        val on = UserSession(memberEnabled = true, integralEnabled = true)
        assertNull(OrderBadgeLoader("75999").load())
        // The elvis chain runs the second loader only if the first returned null, covering both a
        // disabled session and id 75999.
        assertNull(MemberLoader(off, "1").load() ?: MemberLoader(on, "75999").load())
        assertNull(MemberLevelsLoader(off, "1").load() ?: MemberLevelsLoader(on, "75999").load())
        // Both flags on but no account also yields null.
        assertNull(couponInfo(UserSession(true, true, account = null), "1"))
        assertNull(integralInfo(off, "1"))
        assertEquals("", generalizeUserId("75999"))
        // No request reached the server, so every skip happened before any network call.
        assertEquals(0, server.requestCount)
    }

    @Test
    fun loadersGiveNullOnFailureAndTheBeanOnSuccess() = runBlocking {
        val on = UserSession(memberEnabled = true, integralEnabled = true)
        val loaders: List<suspend () -> Any?> = listOf(
            { OrderBadgeLoader("12").load() },
            { MemberLoader(on, "12").load() },
            { MemberLevelsLoader(on, "12").load() },
            { couponInfo(on, "12") },
            { integralInfo(on, "12") }
        )
        loaders.forEach { load ->
            failures.forEach { server.enqueue(it); assertNull(load()) }
            server.enqueue(ok("{}"))
            assertNotNull(load())
        }
        // Five loaders, each given two failures and one success, make 15 requests.
        assertEquals(15, server.requestCount)
    }

    @Test
    fun agentStatusAndGeneralizeUserIdFollowTheResponse() = runBlocking {
        failures.forEach {
            server.enqueue(it)
            // For the agent status, both failures read as false, and generalizeUserId gives an
            // empty string for each.
            assertEquals(false, AgentLoginStatusLoader("12").load())
            server.enqueue(it)
            assertEquals("", generalizeUserId("u2"))
        }
        server.enqueue(ok("true"))
        assertEquals(true, AgentLoginStatusLoader("12").load())
        // A blank zbid is passed over and zbId supplies the result, 88.
        server.enqueue(ok("""{"zbid":" ","zbId":"88"}"""))
        assertEquals("88", generalizeUserId("u2"))
    }
}
