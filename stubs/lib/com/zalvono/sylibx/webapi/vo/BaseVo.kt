// Stand-in for the maker's web API reply: {"success":..., "data":..., "error":{"code":...}}.
package com.zalvono.sylibx.webapi.vo

open class BaseVo<T> {
    var success: Boolean = false
    var data: T? = null
    var error: ErrorVo? = null

    class ErrorVo {
        var code: Int = 0
    }
}
