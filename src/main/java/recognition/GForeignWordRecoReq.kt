package recognition

import com.google.gson.annotations.SerializedName

/*
{
    "header": {
        "app_id": "YOUR_APP_ID",
        "status": 3
    },
    "parameter": {
        "s00b65163": {
            "category": "mix0",
            "result": {
                "encoding": "utf8",
                "compress": "raw",
                "format": "json"
            }
        }
    },
    "payload": {
        "s00b65163_data_1": {
            "encoding": "jpeg",
            "image": "iVBORw0KGgoAAAANSUhEUgA......",
            "status": 3
        }
    }
}
 */

data class GForeignWordRecoReq(
    @SerializedName("header") val header: GForeignWordRecoReqHeader = GForeignWordRecoReqHeader(),
    @SerializedName("parameter") val parameter: GForeignWordRecoReqParameters = GForeignWordRecoReqParameters(),
    @SerializedName("payload") val payload: GForeignWordRecoReqPayload = GForeignWordRecoReqPayload()
) {

    /**
     * Every field has a default, so GForeignWordRecoReq() alone builds the whole structure shown in
     * the sample above. Only the image still has to be supplied.
     */
    data class GForeignWordRecoReqHeader(
        @SerializedName("app_id") val appId: String = "YOUR_APP_ID",
        @SerializedName("status") val status: Int = 3
    )

    data class GForeignWordRecoReqParameters(
        @SerializedName("s00b65163") val meta: GForeignWordRecoReqParametersMeta = GForeignWordRecoReqParametersMeta()
    )

    data class GForeignWordRecoReqParametersMeta(
        @SerializedName("category") val category: String = "mix0",
        @SerializedName("result") val result: GForeignWordRecoReqParametersMetaResult = GForeignWordRecoReqParametersMetaResult()
    )

    data class GForeignWordRecoReqParametersMetaResult(
        @SerializedName("encoding") val encoding: String = "utf8",
        @SerializedName("compress") val compress: String = "raw",
        @SerializedName("format") val format: String = "json"
    )

    data class GForeignWordRecoReqPayload(
        @SerializedName("s00b65163_data_1") val meta: GForeignWordRecoReqPayloadMeta = GForeignWordRecoReqPayloadMeta()
    )

    /**
     * Only encoding and image are var, so they are meant to be filled after construction. Image
     * starts empty, and encoding defaults to jpeg, so set encoding whenever the image data is in
     * another format.
     */
    data class GForeignWordRecoReqPayloadMeta(
        @SerializedName("encoding") var encoding: String = "jpeg",
        @SerializedName("image") var image: String = "",
        @SerializedName("status") val status: Int = 3
    )
}
