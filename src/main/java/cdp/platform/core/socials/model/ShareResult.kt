package cdp.platform.core.socials.model

data class ShareResult(
    val success: Boolean,
    val code: Int,
    val message: String? = null
) {
    companion object {
        // what a platform without share answers
        fun defaultResult() = ShareResult(false, -1, "不支持的操作")
    }
}
