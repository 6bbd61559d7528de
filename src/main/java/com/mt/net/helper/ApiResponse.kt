/*
 * Mutable code, message and data, defaulting to 0 and nulls.
 */
package com.mt.net.helper

class ApiResponse<T>(
    var code: Int = 0,
    var msg: String? = null,
    var data: T? = null
)
