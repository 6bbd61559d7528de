package cdp.platform.core.socials.model

data class AuthResult(
    val success: Boolean,
    val code: Int,
    val authCode: String? = null,
    val accessToken: String? = null,
    val openId: String? = null,
    val message: String? = null
) {
    val isSuccess: Boolean
        get() = success

    companion object {
        // what a platform without login answers
        fun defaultResult() = AuthResult(false, -1, message = "不支持的操作")
    }
}
