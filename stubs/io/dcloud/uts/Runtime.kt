// Stand-in for the app framework's runtime, the host that loads the modules and calls their ...ByJs
// functions. No registry serves it: this holds only the members the modules call.
package io.dcloud.uts

import android.content.Context
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object UTSAndroid {
    private var hostContext: Context? = null

    /** The host hands its application here at start, before any module is called. */
    fun setAppContext(context: Context?) {
        hostContext = context
    }

    fun getAppContext(): Context? = hostContext
}

open class UTSObject

annotation class JsonNotNull

open class UTSError(message: String) : Exception(message)

/** A page's callback, handed in by the host. */
open class UTSCallback(private val body: (Array<out Any?>) -> Unit) {
    fun invoke(vararg args: Any?) = body(args)
}

/** The runtime's Map: a java.util map whose forEach hands the value before the key. */
open class Map<K, V> : LinkedHashMap<K, V>() {
    fun forEach(callback: (V, K) -> Unit) {
        for ((key, value) in entries) callback(value, key)
    }
}

open class UTSJSONObject {
    internal val fields = LinkedHashMap<String, Any?>()

    /** The fields, with nested objects as maps. */
    fun toMap(): Map<String, Any?> = Map<String, Any?>().also { map ->
        fields.forEach { (key, value) -> map[key] = plain(value) }
    }

    private fun plain(value: Any?): Any? = when (value) {
        is UTSJSONObject -> value.toMap()
        is List<*> -> value.map(::plain)
        else -> value
    }
}

object JSON {
    /** Parses JSON text with Android's org.json; JSON null gives null. */
    @Suppress("UNCHECKED_CAST")
    fun <T> parse(text: String): T? = fromJson(JSONTokener(text).nextValue()) as T?

    private fun fromJson(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> UTSJSONObject().also { obj -> value.keys().forEach { obj.fields[it] = fromJson(value.get(it)) } }
        is JSONArray -> List(value.length()) { fromJson(value.get(it)) }
        else -> value
    }
}

object console {
    fun log(vararg args: Any?) {
        Log.i("console", args.joinToString(" "))
    }

    fun error(vararg args: Any?) {
        Log.e("console", args.joinToString(" "))
    }
}

/** A promise run on kotlinx-coroutines: it settles with the block's value, or rejects with what it throws. */
class UTSPromise<T>(internal val deferred: Deferred<T>)

fun <T> wrapUTSPromise(block: suspend () -> T): UTSPromise<T> =
    UTSPromise(CoroutineScope(Dispatchers.IO).async { block() })

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred

class Date {
    companion object {
        /** Milliseconds since the epoch. */
        fun now(): Number = System.currentTimeMillis()
    }
}

/** JS subtraction: whole when both sides are whole, floating otherwise. */
operator fun Number.minus(other: Number): Number =
    if (this is Double || this is Float || other is Double || other is Float) toDouble() - other.toDouble()
    else toLong() - other.toLong()

fun Number.toString(radix: Int): String =
    if (toDouble() % 1.0 == 0.0) java.lang.Long.toString(toLong(), radix) else toString()
