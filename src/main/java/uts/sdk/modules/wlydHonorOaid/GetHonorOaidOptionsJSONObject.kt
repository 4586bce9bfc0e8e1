/*
 * Holds the JS-side success, fail and complete callbacks, which getHonorOaidByJs forwards typed
 * results to; any left null is skipped.
 */
package uts.sdk.modules.wlydHonorOaid

import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject

/************************************************************************\
⌘  功    能: JS 调用侧的参数类型（JSON 回调）
\************************************************************************/
open class GetHonorOaidOptionsJSONObject : UTSJSONObject() {
    open var success: UTSCallback? = null
    open var fail: UTSCallback? = null
    open var complete: UTSCallback? = null
}
