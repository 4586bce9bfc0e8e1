/*
 * Robolectric tests of the QTAnalytics ...ByJs functions, judged by the lines the stubbed SDK logs
 * under QtConfigure.TAG. setUp sets a context, re-runs preInit with a known key and domains, and
 * clears the global properties and the signed-in user, which QtTrackAgent keeps between tests. The
 * log is cleared last so that the set-up calls are not counted.
 */
package uts.sdk.modules.QTAnalytics

import com.quick.qt.commonsdk.QtConfigure
import io.dcloud.uts.UTSAndroid
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class QTAnalyticsTest {
    /**
     * The prefix of every sent record: the first domain, the key from setUp, and channel OPPO,
     * which the module supplies.
     */
    private val send = "send https://a appKey=key-1 channel=OPPO "

    @Before
    fun setUp() {
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        preInitByJs("key-1", "https://a", "https://b")
        clearGlobalPropertiesByJs()
        onProfileSignOffByJs()
        ShadowLog.clear()
    }

    private fun records() = ShadowLog.getLogsForTag(QtConfigure.TAG).map { it.msg }

    @Test
    fun setUpReachesTheSdk() {
        preInitByJs("key-2", "https://c", "https://d")
        initByJs()
        setLogEnabledByJs(false)
        // The records are expected in call order; init reuses the key from the latest preInit, and
        // the module adds deviceType 1.
        assertEquals(listOf("domains https://c https://d", "preInit appKey=key-2 channel=OPPO",
            "init appKey=key-2 channel=OPPO deviceType=1", "switch log=false"), records())
    }

    @Test
    fun collectionSwitchesAndMonitorReachTheSdk() {
        enableExposureCollectionByJs()
        disableExposureCollectionByJs()
        disableActivityPageCollectionByJs()
        enableSDKMonitorByJs(true)
        // autoEvent=true comes first, so enabling exposure collection is expected to switch auto
        // events on as well.
        assertEquals(listOf("switch autoEvent=true", "switch exposureCollection=true", "switch exposureCollection=false",
            "switch activityPageCollection=false", "switch sdkMonitor=true"), records())
    }

    @Test
    fun globalPropertiesAreKeptReadRemovedAndCleared() {
        registerGlobalPropertiesByJs("""{"plan":"free","level":3,"gone":null}""")
        assertEquals("free", getGlobalPropertyByJs("plan"))
        assertEquals(3, getGlobalPropertyByJs("level"))
        // A JSON null is expected not to be kept: the key reads back as the SDK's "" default and
        // is missing from the dump.
        assertEquals("", getGlobalPropertyByJs("gone"))
        assertEquals("""{"plan":"free","level":3}""", getGlobalPropertiesByJs())
        // An empty key is expected to be ignored without error.
        unregisterGlobalPropertyByJs("")
        unregisterGlobalPropertyByJs("plan")
        assertEquals("""{"level":3}""", getGlobalPropertiesByJs())
        clearGlobalPropertiesByJs()
        assertEquals("{}", getGlobalPropertiesByJs())
    }

    @Test
    fun emptyAndMalformedInput() {
        // Empty text registers nothing, and malformed JSON throws JSONException before anything
        // reaches the SDK, as the empty record list at the end shows.
        registerGlobalPropertiesByJs("")
        assertThrows(JSONException::class.java) { registerGlobalPropertiesByJs("{\"plan\":") }
        assertThrows(JSONException::class.java) { onEventObjectByJs("buy", "{oops") }
        assertEquals("{}", getGlobalPropertiesByJs())
        registerGlobalPropertiesByJs("""{"":"held"}""")
        assertEquals("", getGlobalPropertyByJs(""))
        assertTrue(records().isEmpty())
    }

    @Test
    fun eventsCarryParamsGlobalsAndTheSignedInUser() {
        registerGlobalPropertiesByJs("""{"plan":"free"}""")
        onEventObjectByJs("buy", """{"item":"book","price":12.5}""")
        onProfileSignInByJs("u1", "weibo")
        // A sign-in with an empty user id is expected to be dropped, leaving weibo:u1 signed in.
        onProfileSignInByJs("", "qq")
        // Null params and empty params both send {}.
        onEventObjectByJs("view", null)
        onProfileSignOffByJs()
        onEventObjectByJs("leave", "")
        assertEquals(listOf(
            send + """event buy {"item":"book","price":12.5} global={"plan":"free"} user=null""",
            send + """event view {} global={"plan":"free"} user=weibo:u1""",
            send + """event leave {} global={"plan":"free"} user=null"""), records())
    }

    @Test
    fun pagesNeedNamesAndPropertiesNeedBothParts() {
        setPagePropertyByJs("home", """{"tab":"news"}""")
        // Empty properties or an empty page name are expected to change nothing, and pages without
        // a name send nothing.
        setPagePropertyByJs("home", "")
        setPagePropertyByJs("", """{"tab":"sport"}""")
        onPageStartByJs("")
        onPageStartByJs("home")
        onPageEndByJs("")
        onPageEndByJs("home")
        assertEquals(listOf(send + """pageStart home {"tab":"news"}""", send + """pageEnd home {"tab":"news"}"""), records())
    }

    @Test
    fun umidStaysTheSame() {
        val umid = getUMIDStringByJs()
        assertTrue(umid.isNotEmpty())
        assertEquals(umid, getUMIDStringByJs())
    }
}
