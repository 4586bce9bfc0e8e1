package uts.sdk.modules.wlydHonorOaid

import io.dcloud.uts.UTSObject

/************************************************************************\
⌘  功    能: 定义 UTS 调用的参数类型（支持 success/fail/complete 回调）
\************************************************************************/
open class GetHonorOaidOptions(
    open var success: ((HonorOaidResult) -> Unit)? = null,
    open var fail: ((HonorOaidFail) -> Unit)? = null,
    open var complete: ((Any) -> Unit)? = null
) : UTSObject()
