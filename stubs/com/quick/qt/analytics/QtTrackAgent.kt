// Stand-in for the analytics SDK's tracking class. No registry serves the SDK: it keeps the global
// properties, page properties and signed-in user, and writes each record it would send through
// QtConfigure.record.
package com.quick.qt.analytics

import android.content.Context
import com.quick.qt.commonsdk.QtConfigure
import org.json.JSONObject

object QtTrackAgent {
    private val globals = LinkedHashMap<String, Any?>()
    private val pageProperties = HashMap<String, Map<String, Any?>>()
    private var user: String? = null

    fun registerGlobalProperties(context: Context, properties: Map<String, Any?>) {
        globals.putAll(properties)
    }

    fun unregisterGlobalProperty(context: Context, key: String) {
        globals.remove(key)
    }

    /** The property's value, or "" for a key it doesn't hold. */
    fun getGlobalProperty(context: Context, key: String): Any = globals[key] ?: ""

    fun getGlobalProperties(context: Context): String = json(globals)

    fun clearGlobalProperties(context: Context) {
        globals.clear()
    }

    fun onProfileSignIn(provider: String, userId: String) {
        user = "$provider:$userId"
    }

    fun onProfileSignOff() {
        user = null
    }

    fun onEventObject(context: Context, eventId: String, params: Map<String, Any?>?) {
        send("event $eventId ${json(params)} global=${json(globals)} user=$user")
    }

    fun onPageStart(pageName: String) {
        send("pageStart $pageName ${json(pageProperties[pageName])}")
    }

    fun onPageEnd(pageName: String) {
        send("pageEnd $pageName ${json(pageProperties[pageName])}")
    }

    fun setPageProperty(context: Context, pageName: String, properties: Map<String, Any?>) {
        pageProperties[pageName] = LinkedHashMap(properties)
    }

    fun setAutoEventEnabled(enabled: Boolean) = QtConfigure.switch("autoEvent", enabled)

    fun enableExposureCollection() = QtConfigure.switch("exposureCollection", true)

    fun disableExposureCollection() = QtConfigure.switch("exposureCollection", false)

    fun disableActivityPageCollection() = QtConfigure.switch("activityPageCollection", false)

    private fun json(map: Map<String, Any?>?) = JSONObject(map ?: emptyMap<String, Any?>()).toString()

    private fun send(record: String) {
        QtConfigure.record("send ${QtConfigure.domains.firstOrNull()} appKey=${QtConfigure.appKey} " +
            "channel=${QtConfigure.channel} $record")
    }
}
