package cdp.platform.core.socials.model

data class PayResult(
    val success: Boolean,
    val code: Int,
    val message: String? = null,
    val errCode: String? = null,
    val extra: Map<String, String?>? = null
) {
    val isSuccess: Boolean
        get() = success

    fun message(): String = message ?: ""

    companion object {
        // what a platform without pay answers
        fun defaultResult() = PayResult(false, -1, "不支持的操作")
    }
}
