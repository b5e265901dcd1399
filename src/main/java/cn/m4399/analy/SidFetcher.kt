/*
 * Fetches a SID by sending the body to a fixed endpoint through RequestSender.send, which builds
 * SidRequest results for the callback.
 */
package cn.m4399.analy

import java.net.URL

/** SID 请求处理器 */
internal class SidFetcher : RequestSender() {

  private fun newSidRequest(): SidRequest =
    SidRequest()

  fun fetchSid(sidRequestBody: SidRequestBody, callback: DebugResultCallback<SidRequest>) {
    send(URL("https://sdk.vendor.example/cg/sdk/getSid"), sidRequestBody, this::newSidRequest, callback)
  }
}
