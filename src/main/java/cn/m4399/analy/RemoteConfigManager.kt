/*
 * Builds the SDK configuration in three layers: initializer options, then values restored from
 * PreferenceStore, then values fetched from the server. init must run first, because defaultConfig
 * is lateinit and every missing stored or remote value falls back to it. If no fetch has been
 * recorded for today, fetchConfig runs on EventTracker, parseResponse merges the server data over
 * the defaults, and applyConfig stores the result and makes it current. scheduler.start() runs
 * after applyConfig on both success and failure, or runs right away when today's fetch is already
 * recorded.
 */
package cn.m4399.analy

import android.content.Context
import android.text.format.DateUtils
import android.util.Log

import cn.m4399.analy.api.MobileAnalytics

import org.json.JSONArray

/**
 * 远程参数管理器
 *
 * 从服务器 API 获取参数。当日 API 拉取的参数会保存在本地，作为之后 SDK 初始化的参数；
 * 当天已拉取过则不再请求 API。
 *
 * 若此次会话没有从 API 拉取到参数，则使用本地保存的参数。
 */
internal class RemoteConfigManager : AnalyticsModule {

  /** SDK 原始传入参数，不可更新，用于合并远程参数 */
  private lateinit var defaultConfig: ConfigSnapshot

  /** 实际使用的最新有效参数 */
  private var currentConfig: ConfigSnapshot? = null

  /** 最后一次从 API 拉取并生效的参数 */
  private var appliedConfig: ConfigSnapshot? = null

  /** API 客户端 */
  private val client: ApiClient = ApiClient()
  /**
   * Started once per init path: either directly from restoreOrSetRemoteConfig or at the end of
   * applyConfig.
   */
  private val scheduler: SessionManager = SessionManager()

  override fun preInit(context: Context) {
    throw NullPointerException()
  }

  /** The config in force: the restored or fetched one, else the initializer's. */
  fun current(): ConfigSnapshot = currentConfig ?: defaultConfig

  override fun init(initializer: MobileAnalytics.Initializer) {
    // Order matters, because restoreOrSetRemoteConfig reads defaultConfig for every key that is
    // not stored.
    filterDefaultConfig(initializer)
    restoreOrSetRemoteConfig()
  }

  private fun filterDefaultConfig(initializer: MobileAnalytics.Initializer) {
    val options = initializer.options
    // sessionInterval and heartbeatInterval are fixed at 30000 whatever the options say.
    // queryInstalledApps and reportCrash start false, so only stored or remote values can turn
    // them on.
    defaultConfig = ConfigSnapshot(
      networkRetryCount = options.networkRetryCount,
      sendBatchNum = options.flushSize,
      sendInterval = options.flushInterval,
      sessionInterval = 30000,
      debuggable = options.debuggable,
      verifyVid = options.verifyVid,
      autoTrace = options.autoTrace,
      useHeartbeat = options.heartbeat,
      heartbeatInterval = 30000,
      cancelledEvents = hashSetOf(),
      queryInstalledApps = false,
      reportCrash = false
    )
  }

  private fun restoreOrSetRemoteConfig() {
    val store = PreferenceStore.DEFAULT

    // A stored key replaces the default only when the store returns non-null. For example, a
    // stored send_batch_num of 50 with flushSize 20 gives 50.
    val networkRetryCount = store.getInt("config.network_retry_count") ?: defaultConfig.networkRetryCount
    val sendBatchNum = store.getInt("config.send_batch_num") ?: defaultConfig.sendBatchNum
    val sendInterval = store.getInt("config.send_interval") ?: defaultConfig.sendInterval
    val sessionInterval = store.getInt("config.session_interval") ?: defaultConfig.sessionInterval
    val debuggable = store.getBoolean("config.debuggable") ?: defaultConfig.debuggable
    val verifyVid = store.getBoolean("config.verify_vid") ?: defaultConfig.verifyVid
    val autoTrace = store.getBoolean("config.auto_trace") ?: defaultConfig.autoTrace
    val useHeartbeat = store.getBoolean("config.use_heartbeat") ?: defaultConfig.useHeartbeat
    val heartbeatInterval = store.getInt("config.heartbeat_interval") ?: defaultConfig.heartbeatInterval
    // The stored string is read as a JSON array. Any parse error is logged in debug mode and
    // yields null, which falls back to the default set. Duplicate names collapse in the hash set.
    val cancelledEvents = store.getString("config.cancelled_event")?.run {
      try {
        val cancelledEvents = hashSetOf<String>()
        val jsonArray = JSONArray(this)
        for (i in 0 until jsonArray.length()) {
          cancelledEvents.add(jsonArray.getString(i))
        }
        cancelledEvents
      } catch (e: Exception) {
        if (SdkConfig.debug) {
          Logger.log(e)
        }
        null
      }
    } ?: defaultConfig.cancelledEvents
    val queryInstalledApps = store.getBoolean("config.query_installed_apps") ?: defaultConfig.queryInstalledApps
    val reportCrash = store.getBoolean("config.report_crash") ?: defaultConfig.reportCrash

    val current = ConfigSnapshot(
      networkRetryCount = networkRetryCount,
      sendBatchNum = sendBatchNum,
      sendInterval = sendInterval,
      sessionInterval = sessionInterval,
      debuggable = debuggable,
      verifyVid = verifyVid,
      autoTrace = autoTrace,
      useHeartbeat = useHeartbeat,
      heartbeatInterval = heartbeatInterval,
      cancelledEvents = cancelledEvents,
      queryInstalledApps = queryInstalledApps,
      reportCrash = reportCrash
    )
    currentConfig = current
    currentConfig?.let {
      // Debug is on when the config asks for it or the "Analytics" tag is loggable at VERBOSE.
      // Logging is VERBOSE in debug mode and WARN otherwise.
      SdkConfig.debug = it.debuggable || Log.isLoggable("Analytics", Log.VERBOSE)
      Logger.level = if (SdkConfig.debug) Log.VERBOSE else Log.WARN
    }

    val lastFetchConfigTime = store.getLong(LAST_FETCH_CONFIG_TIME)
    // A fetch happens when none is recorded or the last one was not today. For example, a fetch at
    // 23:00 yesterday leads to a new fetch now.
    if (lastFetchConfigTime == null || !DateUtils.isToday(lastFetchConfigTime)) {
      fetchConfig { e, c -> applyConfig(e, c) }
    } else {
      scheduler.start()
    }
  }

  /** 从 API 拉取参数 */
  private fun fetchConfig(callback: DebugResultCallback<ConfigSnapshot>) {
    // The request is built and sent inside EventTracker.execute, with device and build fields
    // taken from AppContext.environment.
    EventTracker.execute {
      val request = FetchRequest().also { request ->
        val locator = AppContext.environment
        val devInfo = locator.deviceInfo
        val buildInfo = locator.buildInfo
        request.mediaId = SdkConfig.getMediaId()
        request.isNamespaceEmpty = SdkConfig.namespace.isEmpty()
        request.deviceId = devInfo.deviceId
        request.model = devInfo.model
        request.brand = devInfo.brand
        request.osVersion = devInfo.osVersion
        request.androidId = devInfo.androidId
        request.channel = buildInfo.channel
        request.packageName = buildInfo.packageName
        request.versionName = buildInfo.versionName
      }
      // A client error, a null response (through !!) and a parse exception all end up in error
      // with config left null, so the callback gets exactly one of the two.
      client.fetch(request) { e, response ->
        var error: Exception? = null
        var config: ConfigSnapshot? = null
        try {
          if (e != null) {
            throw e
          }
          config = parseResponse(response!!)
        } catch (ex: Exception) {
          error = ex
        }
        callback.onCallback(error, config)
      }
    }
  }

  /** 解析从 API 拉取到的参数 */
  private fun parseResponse(response: ApiResponse): ConfigSnapshot {
    // 解析远程数据
    if (response.code == 1) {
      // Only code 1 counts as success. A null data here throws, and fetchConfig turns that into
      // the callback error.
      val data = response.data!!

      val sendBatchNum = data.sendBatchNum ?: defaultConfig.sendBatchNum
      val sendInterval = data.sendInterval ?: defaultConfig.sendInterval
      val sessionInterval = data.sessionInterval ?: defaultConfig.sessionInterval
      val debuggable = data.debuggable ?: defaultConfig.debuggable
      val verifyVid = data.verifyVid ?: defaultConfig.verifyVid
      val autoTrace = data.autoTrace ?: defaultConfig.autoTrace
      val useHeartbeat = data.useHeartbeat ?: defaultConfig.useHeartbeat
      val heartbeatInterval = data.heartbeatInterval ?: defaultConfig.heartbeatInterval
      val cancelledEvents = data.cancelledEvents?.run {
        val cancelledEvents = hashSetOf<String>()
        for (i in 0 until this.size) {
          cancelledEvents.add(this.getString(i))
        }
        cancelledEvents
      } ?: defaultConfig.cancelledEvents
      val queryInstalledApps = data.queryInstalledApps ?: defaultConfig.queryInstalledApps
      val reportCrash = data.reportCrash ?: defaultConfig.reportCrash

      // 服务器下发参数
      return ConfigSnapshot(
        networkRetryCount = defaultConfig.networkRetryCount,
        sendBatchNum = sendBatchNum,
        sendInterval = sendInterval,
        sessionInterval = sessionInterval,
        debuggable = debuggable,
        verifyVid = verifyVid,
        autoTrace = autoTrace,
        useHeartbeat = useHeartbeat,
        heartbeatInterval = heartbeatInterval,
        cancelledEvents = cancelledEvents,
        queryInstalledApps = queryInstalledApps,
        reportCrash = reportCrash
      )
    } else {
      // Any other code becomes an exception whose message carries the code, which is reported
      // through the callback.
      throw Exception("code:" + response.code)
    }
  }

  /** 应用从服务器拉取到的参数 */
  private fun applyConfig(e: Exception?, c: ConfigSnapshot?) {
    // On error, the restored or default config stays current and appliedConfig is not changed.
    if (e != null) {
      if (SdkConfig.debug) {
        Logger.log(e as Any)
      }
    } else {
      c?.let { c ->
        // 保存参数
        PreferenceStore.DEFAULT.edit()
          .putLong(LAST_FETCH_CONFIG_TIME, System.currentTimeMillis())
        PreferenceStore.DEFAULT.edit()
          .putInt("config.network_retry_count", c.networkRetryCount)
          .putInt("config.send_batch_num", c.sendBatchNum)
          .putInt("config.send_interval", c.sendInterval)
          .putInt("config.session_interval", c.sessionInterval)
          .putBoolean("config.debuggable", c.debuggable)
          .putBoolean("config.verify_vid", c.verifyVid)
          .putBoolean("config.auto_trace", c.autoTrace)
          .putBoolean("config.use_heartbeat", c.useHeartbeat)
          .putInt("config.heartbeat_interval", c.heartbeatInterval)
          .putString("config.cancelled_event", JSONArray(c.cancelledEvents).toString())
          .putBoolean("config.query_installed_apps", c.queryInstalledApps)
          .putBoolean("config.report_crash", c.reportCrash)

        // 应用参数
        currentConfig = c
        // appliedConfig is assigned only here, so it holds the last successful fetch, or null if
        // none succeeded this session.
        appliedConfig = currentConfig
        currentConfig?.let {
          SdkConfig.debug = it.debuggable || Log.isLoggable("Analytics", Log.VERBOSE)
          Logger.level = if (SdkConfig.debug) Log.VERBOSE else Log.WARN
        }
      }
    }
    // Runs whether the fetch succeeded or failed, so scheduling does not depend on the server.
    scheduler.start()
  }

  private companion object {
    private const val LAST_FETCH_CONFIG_TIME = "config.last_fetch_config_time"
  }
}
