// Stand-in for the phone's advertising-id service client. No registry serves it: it answers like a
// phone whose service holds an id (a random one, made once, limit off).
package com.hihonor.ads.identifier

import android.content.Context
import java.util.UUID

object AdvertisingIdClient {
    class Info(@JvmField val id: String?, @JvmField val isLimit: Boolean)

    private val phoneId = UUID.randomUUID().toString()

    /** Tests only: what the service answers instead of the phone's id; null for the phone's id. */
    var testAnswer: (() -> Info?)? = null

    fun getAdvertisingIdInfo(context: Context): Info? = (testAnswer ?: { Info(phoneId, false) })()
}
