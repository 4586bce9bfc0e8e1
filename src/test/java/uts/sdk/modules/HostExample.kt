/*
 * A Robolectric run that drives each module the way a host app would. It sets the runtime's
 * context, takes the analytics module through set-up, properties, sign-in, pages and an event,
 * records PCM from a fake microphone, and then asks for the Honor OAID. Output goes to the console
 * through ShadowLog and nothing is asserted, so the run fails only if something throws. The order
 * matters: the context must be set before any module call, and preInit must come before init.
 */
package uts.sdk.modules

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import uts.sdk.modules.QTAnalytics.*
import uts.sdk.modules.pcmRecorder.Microphone
import uts.sdk.modules.pcmRecorder.startPcmRecordByJs
import uts.sdk.modules.pcmRecorder.stopPcmRecordByJs
import uts.sdk.modules.wlydHonorOaid.GetHonorOaidOptionsJSONObject
import uts.sdk.modules.wlydHonorOaid.HonorOaidResult
import uts.sdk.modules.wlydHonorOaid.getHonorOaidByJs

/** The host's part: hands the application to the runtime, then calls each module as a page would. */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        UTSAndroid.setAppContext(RuntimeEnvironment.getApplication())
        // A microphone with a short sound: 0.1 s of 16-bit samples, then reads of 0.
        val sound = ByteArray(3200) { (it * 7).toByte() }
        // Constructing it installs it as ShadowAudioRecord's source, so it must exist before
        // recording starts.
        val microphone = Microphone(sound)

        preInitByJs("host-app-key", TRACK_DOMAIN, TRACK_DOMAIN_2)
        initByJs()
        setLogEnabledByJs(true)
        registerGlobalPropertiesByJs("""{"plan":"free","level":3}""")
        println("global property plan: " + getGlobalPropertyByJs("plan"))
        println("global properties: " + getGlobalPropertiesByJs())
        onProfileSignInByJs("user-42", "phone")
        setPagePropertyByJs("home", """{"tab":"news"}""")
        onPageStartByJs("home")
        onEventObjectByJs("buy", """{"item":"book","price":12.5}""")
        onPageEndByJs("home")
        println("UMID: " + getUMIDStringByJs())

        startPcmRecordByJs(null)
        // Blocks until the recorder has read all 3200 bytes, so the stopped file should hold
        // exactly the sound; the printout compares the file length with sound.size.
        microphone.waitUntilHeard()
        val pcm = runBlocking { stopPcmRecordByJs().await() }
        println("pcm: path=${pcm.path} format=${pcm.format} sampleRate=${pcm.sampleRate} channels=${pcm.channels} " +
            "bits=${pcm.bitsPerSample} duration=${pcm.duration} ms, ${File(pcm.path).length()} bytes (${sound.size} given)")

        getHonorOaidByJs(GetHonorOaidOptionsJSONObject().apply {
            // The success callback receives the HonorOaidResult as its first argument.
            success = UTSCallback { val result = it[0] as HonorOaidResult
                println("oaid success: ${result.oaid} limit=${result.isLimitAdTracking}") }
            fail = UTSCallback { println("oaid fail") }
            complete = UTSCallback { println("oaid complete") }
        })
    }
}
