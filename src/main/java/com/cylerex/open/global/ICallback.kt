/*
 * Reports a result code and an optional message to the caller.
 */
package com.cylerex.open.global

fun interface ICallback {
    fun callback(code: Int, msg: String?)
}
