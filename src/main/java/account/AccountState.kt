package account

/**
 * The signed-in user: the table service keys rows by uid; the profile row and the feedback page
 * show the rest.
 */
data class AccountState(
    val uid: String,
    val openId: String,
    val nick: String,
    val avatar: String
) {
    val displayName: String get() = nick
    val avatarUrl: String get() = avatar
}
