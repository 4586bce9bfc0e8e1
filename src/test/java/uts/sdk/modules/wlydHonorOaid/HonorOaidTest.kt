/*
 * Robolectric tests of getHonorOaidByJs, which choose the service's answer through the stub
 * AdvertisingIdClient's testAnswer; tearDown resets it. The expected lists also fix the callback
 * order: success or fail first, then complete with the same argument.
 */
package uts.sdk.modules.wlydHonorOaid

import com.hihonor.ads.identifier.AdvertisingIdClient
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HonorOaidTest {
    @Before
    fun setUp() = UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())

    @After
    fun tearDown() {
        AdvertisingIdClient.testAnswer = null
    }

    /**
     * Turns either result type into one comparable string: the id and limit, or the error code.
     */
    private fun describe(result: Any?) = when (result) {
        is HonorOaidResult -> "${result.oaid} limit=${result.isLimitAdTracking}"
        is HonorOaidFail -> result.errCode.toString()
        else -> "$result"
    }

    /**
     * Returns straight after the call, so the tests expect every callback to fire before
     * getHonorOaidByJs returns.
     */
    private fun calls(): List<String> {
        val calls = mutableListOf<String>()
        getHonorOaidByJs(GetHonorOaidOptionsJSONObject().apply {
            success = UTSCallback { calls += "success " + describe(it[0]) }
            fail = UTSCallback { calls += "fail " + describe(it[0]) }
            complete = UTSCallback { calls += "complete " + describe(it[0]) }
        })
        return calls
    }

    @Test
    fun successThenCompleteWithTheIdAndLimit() {
        AdvertisingIdClient.testAnswer = { AdvertisingIdClient.Info("oaid-1", true) }
        assertEquals(listOf("success oaid-1 limit=true", "complete oaid-1 limit=true"), calls())
    }

    @Test
    fun failThenCompleteWithTheCode() {
        val cases = listOf<Pair<() -> AdvertisingIdClient.Info?, String>>(
            { null } to "900002",
            { AdvertisingIdClient.Info("", false) } to "900003",
            { throw IllegalStateException("service gone") } to "900004")
        for ((answer, code) in cases) {
            AdvertisingIdClient.testAnswer = answer
            assertEquals(listOf("fail $code", "complete $code"), calls())
        }
        // Without a context, the call is expected to fail with its own code.
        UTSAndroid.setAppContext(null)
        assertEquals(listOf("fail 900001", "complete 900001"), calls())
    }
}
