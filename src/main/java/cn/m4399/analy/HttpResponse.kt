/*
 * Bundles a response's status and content; the header argument is dropped.
 */
package cn.m4399.analy

class HttpResponse(
    val status: HttpStatus,
    header: ResponseHeader,
    val content: HttpContent
)
