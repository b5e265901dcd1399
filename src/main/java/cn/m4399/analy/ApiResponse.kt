/*
 * Fills itself from parsed JSON, with code read as an Int and data as a nested ResponseData.
 */
package cn.m4399.analy

class ApiResponse : JsonDeserializable {

    var code: Int? = null

    var data: ResponseData? = null

    override fun fromJsonObject(jsonObject: JsonObject) {
        // Math.toIntExact throws ArithmeticException for a code outside Int range, such as
        // 3000000000.
        this.code = jsonObject.getLong("code")?.let { Math.toIntExact(it) }
        this.data = jsonObject.getJsonObject("data")?.let { ResponseData().also { data -> data.fromJsonObject(it) } }
    }
}
