/*
 * Gets advertising ids from a vendor's id service, which is looked up at run time by class name.
 * MdidProvider finds the class, an instance and two methods by reflection. Where one of the fields
 * is set, its value is used; otherwise the part is looked up again on each request. requestMdid
 * checks isSupported before it asks getOAID, and then hands the outcome to the callback. The
 * subclasses only supply a class name. MdidInfo holds the ids and writes them to a JsonObject or
 * reads them from one.
 */
package cn.m4399.analy

import android.content.Context
import java.lang.reflect.Method

/** The device's advertising ids. */
data class MdidInfo(var oaid: String? = null, var vaid: String? = null, var aaid: String? = null) : JsonDeserializable {
    override fun fromJsonObject(jsonObject: JsonObject) {
        oaid = jsonObject.getString("oaid")
        vaid = jsonObject.getString("vaid")
        aaid = jsonObject.getString("aaid")
    }

    /**
     * A null id is written as a JSON null.
     */
    fun toJsonObject() = JsonObject().apply {
        fields["oaid"] = oaid
        fields["vaid"] = vaid
        fields["aaid"] = aaid
    }
}

fun interface MdidCallback {
    fun onResult(mdidInfo: MdidInfo?)
}

/**
 * A vendor's id service, reached by reflection: the class has a no-argument constructor and
 * isSupported(Context) and getOAID(Context) methods. A part not yet found is found when asked.
 */
internal abstract class MdidProvider(private val className: String) {
    var sdkClass: Class<*>? = null
    var sdkObject: Any? = null
    var idMethod: Method? = null
    var supportMethod: Method? = null

    fun findSdkClass(): Class<*> = Class.forName(className)

    fun findSdkObject(): Any = (sdkClass ?: findSdkClass()).getDeclaredConstructor().newInstance()

    fun findIdMethod(): Method = (sdkClass ?: findSdkClass()).getMethod("getOAID", Context::class.java)

    fun findSupportMethod(): Method = (sdkClass ?: findSdkClass()).getMethod("isSupported", Context::class.java)

    /** Answers null when the service says it is unsupported or fails. */
    fun requestMdid(context: Context, callback: MdidCallback) {
        val info = try {
            val service = sdkObject ?: findSdkObject()
            // Only a result of Boolean true counts as supported; a null or non-Boolean result
            // gives null.
            if ((supportMethod ?: findSupportMethod()).invoke(service, context) == true) {
                // Only oaid is filled, so vaid and aaid stay null; a non-string result fails the
                // cast, and the catch turns that into null.
                MdidInfo(oaid = (idMethod ?: findIdMethod()).invoke(service, context) as String?)
            } else {
                null
            }
        } catch (t: Throwable) {
            if (SdkConfig.debug) Logger.log(t)
            null
        }
        // The callback runs once, on the calling thread, before requestMdid returns.
        callback.onResult(info)
    }
}

internal class XiaomiMdidProvider : MdidProvider("com.android.id.impl.IdProviderImpl")

internal class HuaweiMdidProvider : MdidProvider("com.huawei.hms.ads.identifier.AdvertisingIdClient")

internal class OppoMdidProvider : MdidProvider("com.heytap.openid.sdk.OpenIDSDK")

internal class VivoMdidProvider : MdidProvider("com.vivo.identifier.IdentifierManager")

internal class LenovoMdidProvider : MdidProvider("com.zui.deviceidservice.DeviceidInterface")
