/*
 * Turns a dotted version name into one integer, so versions compare numerically.
 */
package ai.tc.material.upgrade

/**
 *  将version name解析为 versionCode
 *  定主版本号，次版本号，补丁版本号
 *  form: xx.xx.xx
 *  exp: 01.00.10
 */
fun parseVersionCode(version: String?): Int {
    if (version.isNullOrEmpty()) {
        return -1
    }
    val parts = version.split(".")
    // Parts after the third are ignored; fewer than three parts give -1.
    if (parts.size < 3) {
        return -1
    }
    return try {
        // For example, "1.2.3" gives 1,002,003, while a non-numeric part makes toInt throw and the
        // result is -1.
        parts[0].toInt() * 1_000_000 + parts[1].toInt() * 1_000 + parts[2].toInt()  // 将数字格式化为三位数字， 1 -> 001
    } catch (t: Throwable) {
        -1
    }
}
