package uts.sdk.modules.wlydHonorOaid

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/************************************************************************\
⌘  功    能: 成功返回模型（对应 SDK 的值）
\************************************************************************/
open class HonorOaidResult(
    @JsonNotNull
    open var oaid: String,
    @JsonNotNull
    open var isLimitAdTracking: Boolean = false
) : UTSObject()
