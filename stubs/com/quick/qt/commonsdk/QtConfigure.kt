// Stand-in for the analytics SDK's set-up class. No registry serves the SDK: this keeps what it is
// given and, as nothing here can receive uploads, writes each setting and each record it would send as
// one line to android.util.Log under TAG.
package com.quick.qt.commonsdk

import android.content.Context
import android.util.Log
import java.util.UUID

object QtConfigure {
    const val TAG = "QtSdk"

    internal var domains = listOf<String>()
    internal var appKey = ""
    internal var channel = ""

    fun setCustomDomain(trackDomain: String, trackDomain2: String) {
        domains = listOf(trackDomain, trackDomain2)
        record("domains $trackDomain $trackDomain2")
    }

    fun preInit(context: Context, appKey: String, channel: String) {
        this.appKey = appKey
        this.channel = channel
        record("preInit appKey=$appKey channel=$channel")
    }

    fun init(context: Context, appKey: String, channel: String, deviceType: Int, pushSecret: String) {
        this.appKey = appKey
        this.channel = channel
        record("init appKey=$appKey channel=$channel deviceType=$deviceType")
    }

    fun setLogEnabled(enabled: Boolean) = switch("log", enabled)

    fun enableSDKMonitor(enable: Boolean) = switch("sdkMonitor", enable)

    /** The device's id: random, made once and kept in the app's preferences. */
    fun getUMIDString(context: Context): String {
        val preferences = context.getSharedPreferences("qt_sdk", Context.MODE_PRIVATE)
        return preferences.getString("umid", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("umid", it).apply() }
    }

    internal fun switch(name: String, on: Boolean) {
        record("switch $name=$on")
    }

    internal fun record(line: String) {
        Log.i(TAG, line)
    }
}
