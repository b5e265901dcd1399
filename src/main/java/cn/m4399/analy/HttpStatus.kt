/*
 * Pairs an HTTP status code with its reason text, both read-only.
 */
package cn.m4399.analy

class HttpStatus(
    val statusCode: Int,
    val statusText: String
)
