/*
 * Models the JSON body of a recognition request as nested Kotlin data classes that Gson serializes
 * under their @SerializedName keys. Every constructor parameter has a default, so a no-argument
 * ChineseRecoRequest() builds the whole header, parameter and payload tree. Only PayloadData has
 * var fields, so a caller can put the image content, its encoding and its status into an already
 * built request.
 */
package app.recognition

import com.google.gson.annotations.SerializedName

data class ChineseRecoRequest(
    @SerializedName("header")
    val header: RequestHeader = RequestHeader(),
    @SerializedName("parameter")
    val parameter: RequestParameters = RequestParameters(),
    @SerializedName("payload")
    val payload: RequestPayload = RequestPayload(),
) {
    /**
     * Uses its own label and calls each nested class's toString, so the whole request prints as
     * one line.
     */
    override fun toString(): String =
        "GChineseRecoReq(header=$header, parameter=$parameter, payload=$payload)"

    data class RequestHeader(
        @SerializedName("app_id")
        val appId: String = "YOUR_APP_ID",
        @SerializedName("status")
        val status: Int = 3,
    ) {
        override fun toString(): String = "GWordRecoReqItemHeader(appId=$appId, status=$status)"
    }

    data class RequestParameters(
        @SerializedName("sf8e6aca1")
        val parameter: ParametersMeta = ParametersMeta(),
    ) {
        override fun toString(): String = "GWordRecoReqItemParameters(parameter=$parameter)"
    }

    data class ParametersMeta(
        @SerializedName("category")
        val category: String = "ch_en_public_cloud",
        @SerializedName("result")
        val result: ParametersResult = ParametersResult(),
    ) {
        override fun toString(): String =
            "GWordRecoReqItemParametersMeta(category=$category, result=$result)"
    }

    data class ParametersResult(
        @SerializedName("encoding")
        val encoding: String = "utf8",
        @SerializedName("compress")
        val compress: String = "raw",
        @SerializedName("format")
        val format: String = "json",
    ) {
        override fun toString(): String =
            "GWordRecoReqItemParametersResult(encoding=$encoding, compress=$compress, format=$format)"
    }

    data class RequestPayload(
        @SerializedName("sf8e6aca1_data_1")
        val data: PayloadData = PayloadData(),
    ) {
        override fun toString(): String = "GWordRecoReqItemPayload(data=$data)"
    }

    /**
     * The JSON keys here are encoding, status and image; the parameter and payload sections each
     * have their own encoding field.
     */
    data class PayloadData(
        @SerializedName("encoding")
        var encoding: String = "jpg",
        @SerializedName("status")
        var status: Int = 3,
        @SerializedName("image")
        var image: String = "",
    ) {
        /**
         * Prints the full image string, so logging a request writes all of the image content.
         */
        override fun toString(): String =
            "GWordRecoReqItemPayloadData(encoding=$encoding, status=$status, image=$image)"
    }
}
