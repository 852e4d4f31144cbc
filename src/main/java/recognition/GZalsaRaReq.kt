package recognition

import com.google.gson.annotations.SerializedName as c_2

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

data class GZalsaRaReq(
    @c_2("header") val header: GForeignWordRecoReqHeader = GForeignWordRecoReqHeader(),
    @c_2("parameter") val parameter: GForeignWordRecoReqParameters = GForeignWordRecoReqParameters(),
    @c_2("payload") val payload: GForeignWordRecoReqPayload = GForeignWordRecoReqPayload()
) {

    /**
     * Every field has a default, so GZalsaRaReq() alone builds the whole structure shown in
     * the sample above. Only the image still has to be supplied.
     */
    data class GForeignWordRecoReqHeader(
        @c_2("app_id") val appId: String = "YOUR_APP_ID",
        @c_2("status") val status: Int = 3
    )

    data class GForeignWordRecoReqParameters(
        @c_2("s00b65163") val meta: GForeignWordRecoReqParametersMeta = GForeignWordRecoReqParametersMeta()
    )

    data class GForeignWordRecoReqParametersMeta(
        @c_2("category") val category: String = "mix0",
        @c_2("result") val result: GForeignWordRecoReqParametersMetaResult = GForeignWordRecoReqParametersMetaResult()
    )

    data class GForeignWordRecoReqParametersMetaResult(
        @c_2("encoding") val encoding: String = "utf8",
        @c_2("compress") val compress: String = "raw",
        @c_2("format") val format: String = "json"
    )

    data class GForeignWordRecoReqPayload(
        @c_2("s00b65163_data_1") val meta: GForeignWordRecoReqPayloadMeta = GForeignWordRecoReqPayloadMeta()
    )

    /**
     * Only encoding and image are var, so they are meant to be filled after construction. Image
     * starts empty, and encoding defaults to jpeg, so set encoding whenever the image data is in
     * another format.
     */
    data class GForeignWordRecoReqPayloadMeta(
        @c_2("encoding") var encoding: String = "jpeg",
        @c_2("image") var image: String = "",
        @c_2("status") val status: Int = 3
    )
}
