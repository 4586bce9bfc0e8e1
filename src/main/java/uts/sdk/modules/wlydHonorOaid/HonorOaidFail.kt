package uts.sdk.modules.wlydHonorOaid

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/************************************************************************\
⌘  功    能: 失败返回模型（常用）
\************************************************************************/
open class HonorOaidFail(
    @JsonNotNull
    open var errCode: Number,
    @JsonNotNull
    open var errMsg: String
) : UTSObject()
