/*
 * A single shared instance whose requireContext throws UTSError until the host has set a context
 * on UTSAndroid.
 */
package uts.sdk.modules.QTAnalytics

import android.content.Context
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSError

/**
 * Hands the SDK calls the application context that the host gave UTSAndroid.
 */
class ContextManager private constructor() {
    fun requireContext(): Context {
        val context = UTSAndroid.getAppContext() ?: throw UTSError("Android app context is unavailable")
        // Falls back to the given context itself if it reports no application context.
        return context.applicationContext ?: context
    }

    companion object {
        private val instance = ContextManager()

        fun getInstance(): ContextManager = instance
    }
}
