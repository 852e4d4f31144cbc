package ocr

import ub.c_2

/**
 * Defaults give non-null values until the fields are set.
 */
open class LoginResponse {
    @c_2("ErrMsg")
    var errMsg = ""

    @c_2("Token")
    var token = Token()

    open class Token {
        @c_2("ExpireTime")
        var expireTime: Long = 0

        @c_2("UserId")
        var userId: String = ""

        @c_2("Id")
        var id: String = ""
    }
}
