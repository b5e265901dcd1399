/*
 * Holds one tracked event with its type, session ids, reporting id, client timestamp and free-form
 * properties, and converts it to and from a JsonObject under the keys type, vid, $sid,
 * reporting_id, client_timestamp and properties. Session ids are taken from
 * AppContext.sessions.current. Copies are made through clone, and each copy gets its own
 * properties object.
 */
package cn.m4399.analy

class AnalyticsEvent(var type: String) : Trackable, Cloneable {
    @JvmField var vid: String? = null
    @JvmField var sessionId: String? = null
    @JvmField var reportingId: String? = null
    @JvmField var clientTimestamp: Long? = null
    @JvmField var properties = JsonObject()

    /**
     * No schema is attached, and every event reports itself as reportable.
     */
    override val schema: Schema?
        get() = null
    override val isReportable: Boolean
        get() = true
    /**
     * Mirrors clientTimestamp, so it stays null until setClientTimestamp or fromJsonObject sets
     * it.
     */
    override val timestamp: Long?
        get() = clientTimestamp

    // Properties are deep-copied by serializing and re-parsing them.
    override fun clone(): Trackable = ((super.clone() as AnalyticsEvent).apply {
        properties = JsonObject().apply {
            parse(this@AnalyticsEvent.properties.toJsonString(""))
        }
    })

    override fun copy(): Trackable = clone()

    /**
     * Copies vid and sessionId from the session that is current at call time. Later session
     * changes show up only when this method or update runs again.
     */
    override fun fillSessionIds() {
        with(AppContext.sessions.current) {
            this@AnalyticsEvent.vid = vid
            this@AnalyticsEvent.sessionId = sessionId
        }
    }

    override fun setClientTimestamp(ts: Long?) {
        clientTimestamp = ts
    }

    override fun setReportingId(id: String?) {
        reportingId = id
    }

    override fun update() {
        with(AppContext.sessions.current) {
            this@AnalyticsEvent.vid = vid
            this@AnalyticsEvent.sessionId = sessionId
        }
    }

    /**
     * A missing type becomes an empty string and missing properties become a fresh empty object,
     * so properties is never null after loading. The other fields stay null when absent.
     */
    override fun fromJsonObject(jsonObject: JsonObject) {
        jsonObject.apply {
            type = getString("type") ?: ""
            vid = getString("vid")
            sessionId = getString("\$sid")
            reportingId = getString("reporting_id")
            clientTimestamp = getLong("client_timestamp")
            properties = getJsonObject("properties") ?: JsonObject()
        }
    }

    override fun toJsonObject(): JsonObject {
        return JsonObject().apply {
            fields.put("type", type)
            fields.put("vid", vid)
            fields.put("\$sid", sessionId)
            fields.put("reporting_id", reportingId)
            fields.put("client_timestamp", clientTimestamp)
            fields.put("properties", properties)
        }
    }
}
