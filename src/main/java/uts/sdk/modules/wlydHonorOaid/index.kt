/*
 * Fetches the device's Honor OAID through the Honor ads identifier SDK and reports it by
 * callbacks. getHonorOaid checks, in order, the app context, the SDK call, the returned info and
 * the id, and stops at the first problem with a 9000xx code through notifyFail. Otherwise
 * notifySuccess passes the id and limit flag. Complete runs after fail or success with that same
 * result object. getHonorOaidByJs routes JS callbacks through this path.
 */
package uts.sdk.modules.wlydHonorOaid

import com.hihonor.ads.identifier.AdvertisingIdClient

import io.dcloud.uts.UTSAndroid

/************************************************************************\
⌘  功    能: 获取 OAID 的方法
\************************************************************************/

/**
 * 失败回调与统一通知封装方法
 */
fun notifyFail(options: GetHonorOaidOptions, errCode: Number, errMsg: String) {
    val result = HonorOaidFail(errCode, errMsg)
    options.fail?.invoke(result)
    options.complete?.invoke(result)
}

/**
 * 成功回调与统一通知封装方法
 */
fun notifySuccess(options: GetHonorOaidOptions, result: HonorOaidResult) {
    options.success?.invoke(result)
    options.complete?.invoke(result)
}

/**
 * 获取 OAID（带回调）
 * @param options 回调参数
 * @returns Unit
 */
fun getHonorOaid(options: GetHonorOaidOptions) {

    val context = UTSAndroid.getAppContext()
    if (context == null) {
        notifyFail(options, 900001, "AppContext 为空")
        return
    }

    // Any Throwable from the SDK call is reported as 900004 and never rethrown; one from the
    // caller's callbacks is not caught here.
    val idInfo = try {
        AdvertisingIdClient.getAdvertisingIdInfo(context);
    } catch (e: Throwable) {
        notifyFail(options, 900004, "获取荣耀 OAID 异常")
        return
    }
    if (idInfo == null) {
        notifyFail(options, 900002, "AdvertisingIdClient.Info 为空")
        return
    }

    val oaid = idInfo.id
    val limit = idInfo.isLimit
    // An empty string counts as missing too, so success always carries a non-empty oaid.
    if (oaid == null || oaid.length == 0) {
        notifyFail(options, 900003, "OAID 为空（可能用户关闭了广告跟踪）")
        return
    }

    notifySuccess(options, HonorOaidResult(oaid, limit))
    return
}

/**
 * JS方法，用于跨端调用
 */
fun getHonorOaidByJs(options: GetHonorOaidOptionsJSONObject) {

    // Each lambda forwards to the matching JS callback, so a null JS callback is simply skipped.
    getHonorOaid(GetHonorOaidOptions(
        success = { result: HonorOaidResult ->
            options.success?.invoke(result)
        },
        fail = { fail: HonorOaidFail ->
            options.fail?.invoke(fail)
        },
        complete = { res: Any ->
            options.complete?.invoke(res)
        }
    ))

}
