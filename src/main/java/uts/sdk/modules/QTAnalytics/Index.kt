/*
 * Wraps a tracking SDK's setup and event calls as top-level functions and turns JSON strings from
 * the caller into maps before passing them on. Setup runs in two steps: preInit sets the custom
 * domains and stores the app key, and init then starts the SDK with that stored key and the fixed
 * channel. Most calls fetch the application context from ContextManager on each call. Many skip
 * the SDK call when a required string is empty. The functions ending in ByJs forward their
 * arguments unchanged to the functions of the same name.
 */
package uts.sdk.modules.QTAnalytics

import android.content.Context
import android.text.TextUtils
import com.quick.qt.analytics.QtTrackAgent
import com.quick.qt.commonsdk.QtConfigure
import io.dcloud.uts.JSON
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts.console

val APP_KEY = "YOUR_APP_KEY"
// The key that preInit was given; init uses it too.
var currentAppKey = APP_KEY
val CHANNEL = "OPPO"
val LOG_TAG = "QT - Analytics :";

val TRACK_DOMAIN = "https://quickaplus-server-api-cn-zhangjiakou.aliyuncs.com";
val TRACK_DOMAIN_2 = "https://quickaplus-server-api-cn-zhangjiakou.aliyuncs.com";

val context = UTSAndroid.getAppContext() as Context;


// ---------Convenient methods divider---------
// Parses a JSON object string into a map, skipping null values
fun jsonToMap(jsonString: String): Map<String, Any?>{
    // The map stays empty for an empty input string, so callers get an empty map rather than an
    // error. For example, {"a":1,"b":null} yields a map that holds only a.
    var result: Map<String, Any?> = Map()
    try {
        if(!TextUtils.isEmpty(jsonString)){
            var jsonObj: UTSJSONObject = JSON.parse<UTSJSONObject>(jsonString)!!

            jsonObj.toMap().forEach{value, key ->
                if(value != null){
                    result[key] = value
                }
            }
        }

    }catch(e: Throwable){
        // Any parse failure is logged and rethrown, including a null parse result that trips the
        // !! check. Callers such as registerGlobalProperties and onEventObject therefore fail on
        // bad JSON rather than sending partial data.
        console.error(LOG_TAG, "Invalid JSON string:", e)
        throw e
    }
    return result
}


// ---------export method divider---------

// ---------initialization---------
fun preInit(appKey: String, trackDomain: String, trackDomain2: String){
    console.log(LOG_TAG, "preInit called")
    val application = ContextManager.getInstance().requireContext()
    console.log(LOG_TAG, "context in preInit:", application.getPackageName())
    QtConfigure.setCustomDomain(trackDomain, trackDomain2)
    // The custom domains are set before the SDK's preInit call, in the same step that records the
    // key.
    currentAppKey = appKey
    QtConfigure.preInit(application,
        appKey, CHANNEL)
}

fun init(){
    console.log(LOG_TAG, "init called")
    val application = ContextManager.getInstance().requireContext()
    console.log(LOG_TAG, "context in init:", application.getPackageName())
    // If preInit never ran, currentAppKey still holds the APP_KEY default, and init starts the SDK
    // with that.
    QtConfigure.init(application,currentAppKey,CHANNEL,1,"");
}

fun setLogEnabled(enabled: Boolean){
    QtConfigure.setLogEnabled(enabled)
}

// ---------data collection and config---------
fun registerGlobalProperties(jsonString: String){
    if(!TextUtils.isEmpty(jsonString)){
        val application = ContextManager.getInstance().requireContext()
        QtTrackAgent.registerGlobalProperties(application,jsonToMap(jsonString))
    }
}

fun unregisterGlobalProperty(key: String){
    if(!TextUtils.isEmpty(key)){
        QtTrackAgent.unregisterGlobalProperty(ContextManager.getInstance().requireContext(), key);
    }
}

fun getGlobalProperty(key: String): Any{
    if(!TextUtils.isEmpty(key)){
        return QtTrackAgent.getGlobalProperty(ContextManager.getInstance().requireContext(),key)
    }
    // An empty key returns an empty string without asking the SDK.
    return ""
}

fun getGlobalProperties(): String{
    return QtTrackAgent.getGlobalProperties(ContextManager.getInstance().requireContext());
}

fun clearGlobalProperties(){
    QtTrackAgent.clearGlobalProperties(ContextManager.getInstance().requireContext())
}

/**
 * Nothing is sent for an empty userId. The provider defaults to an empty string and goes to the
 * SDK as the first argument, ahead of userId.
 */
fun onProfileSignIn(userId: String, provider: String = ""){
    if (!TextUtils.isEmpty(userId)){
        QtTrackAgent.onProfileSignIn(provider,userId)
    }
}

fun onProfileSignOff(){
    QtTrackAgent.onProfileSignOff()
}

fun onEventObject(eventId: String, params: String?){
    val application = ContextManager.getInstance().requireContext()
    // Null and empty params both send the event with null properties. Non-empty params must be
    // valid JSON, or jsonToMap throws before anything is sent.
    if(params != null && !TextUtils.isEmpty(params)){
        QtTrackAgent.onEventObject(application, eventId, jsonToMap(params))
    }else{
        QtTrackAgent.onEventObject(application,eventId, null)
    }
}

fun onPageStart(pageName: String){
    if(!TextUtils.isEmpty(pageName)){
        QtTrackAgent.onPageStart(pageName)
    }
}

fun onPageEnd(pageName: String){
    if(!TextUtils.isEmpty(pageName)){
        QtTrackAgent.onPageEnd(pageName)
    }
}
// ---------data collection and config---------END

fun enableExposureCollection(){
    // Automatic events are switched on first, then exposure collection is enabled, so this call
    // changes both settings.
    QtTrackAgent.setAutoEventEnabled(true)
    QtTrackAgent.enableExposureCollection()
}

fun disableExposureCollection(){
    QtTrackAgent.disableExposureCollection()
}

fun disableActivityPageCollection(){
    QtTrackAgent.disableActivityPageCollection()
}

fun enableSDKMonitor(enable: Boolean){
    QtConfigure.enableSDKMonitor(enable);
}

fun getUMIDString(): String{
    return QtConfigure.getUMIDString(ContextManager.getInstance().requireContext())
}

fun setPageProperty(pageName :String, params: String){
    // The call is skipped unless both pageName and params are non-empty. When both are present,
    // params must parse as JSON.
    if(!TextUtils.isEmpty(pageName)&&!TextUtils.isEmpty(params)){
        val application = ContextManager.getInstance().requireContext()
        QtTrackAgent.setPageProperty(application,pageName,jsonToMap(params))
    }
}

///////////////////////////////////////////////////////////////////////////////////////////////////////////////////



// ---------convenient aliases---------
// initialization
fun preInitByJs(appKey: String, trackDomain: String, trackDomain2: String){
    // Each ByJs function below adds no checks of its own, so its empty-string and JSON rules are
    // those of the function it wraps.
    preInit(appKey, trackDomain, trackDomain2);
}

fun initByJs(){
    init();
}

fun setLogEnabledByJs(enabled: Boolean){
    setLogEnabled(enabled)
}

// data collection and config
fun registerGlobalPropertiesByJs(jsonString: String){
    registerGlobalProperties(jsonString);
}

fun unregisterGlobalPropertyByJs(key: String){
    unregisterGlobalProperty(key);
}

/**
 * The result stays typed as Any because getGlobalProperty returns either the SDK's value or an
 * empty string.
 */
fun getGlobalPropertyByJs(key: String): Any{
    return getGlobalProperty(key)
}

fun getGlobalPropertiesByJs(): String{
    return getGlobalProperties();
}

fun clearGlobalPropertiesByJs(){
    clearGlobalProperties()
}

fun onProfileSignInByJs(userId: String, provider: String = ""){
    onProfileSignIn(userId, provider);
}

fun onProfileSignOffByJs(){
    onProfileSignOff();
}

/**
 * Params may be null here, as in onEventObject, and then the event goes out without properties.
 */
fun onEventObjectByJs(eventId: String, params: String?){
    onEventObject(eventId, params)
}

fun onPageStartByJs(pageName: String){
    onPageStart(pageName);
}

fun onPageEndByJs(pageName: String){
    onPageEnd(pageName);
}
// data collection and config---------END

fun enableExposureCollectionByJs(){
    enableExposureCollection();
}

fun disableExposureCollectionByJs(){
    disableExposureCollection();
}

fun disableActivityPageCollectionByJs(){
    disableActivityPageCollection();
}

fun enableSDKMonitorByJs(enable: Boolean){
    enableSDKMonitor(enable);
}

fun getUMIDStringByJs(): String{
    return getUMIDString();
}

/**
 * This inherits setPageProperty's silent skip when either string is empty.
 */
fun setPagePropertyByJs(pageName: String,params: String){
    setPageProperty(pageName,params)
}
