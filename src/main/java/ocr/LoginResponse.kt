/*
 * Gson model of a login reply: an error message and a nested Token with its expiry time, user id
 * and id.
 */
package ocr

import com.google.gson.annotations.SerializedName

open class LoginResponse {
    @SerializedName("ErrMsg")
    var errMsg = ""

    @SerializedName("Token")
    var token = Token()

    open class Token {
        @SerializedName("ExpireTime")
        var expireTime: Long = 0

        @SerializedName("UserId")
        var userId: String = ""

        @SerializedName("Id")
        var id: String = ""
    }
}
