package ai.tc.material.util

import android.text.Editable

object StringUtils {

    /**
     * 对字符串按最大长度进行缩略，并追加后缀。
     *
     * 当内容超出 [maxlen] 时截断主字符串并加上省略号，再追加后缀。
     *
     * @param text  主字符串内容
     * @param subText   需要追加的后缀
     * @param sublen 后缀显式长度（-1 表示使用 [subText] 的长度）
     * @param maxlen   最大允许长度
     * @return 适配长度后的文本
     */
    fun ellipsize(
        text: String,
        subText: String,
        sublen: Int,
        maxlen: Int
    ): String {
        val mainLen = text.length
        val endLen = if (sublen == -1) subText.length else sublen
        val total = mainLen + endLen
        val overflow = total - maxlen

        return if (overflow > 0) {
            // The extra 1 leaves room for the ellipsis: text of 10, suffix of 3 and maxlen 10 give
            // overflow 3 and cut 6, so 6 chars + "…" + 3 = 10.
            // When the suffix alone fills maxlen, the whole text gives way to the ellipsis.
            val cut = (mainLen - overflow - 1).coerceAtLeast(0)
            if (cut in 0 until mainLen) {
                text.substring(0, cut) + "…" + subText
            } else {
                text + subText
            }
        } else {
            text + subText
        }
    }

    /**
     * 检查给定内容是否包含被包裹字符（wrapChar）括住的某个子串。
     *
     * @param content 原始内容
     * @param wrapChar 包裹字符（如方括号、引号等）
     * @param subs 子串集合
     * @return 若任一子串被包裹则返回 true
     */
    fun containsWrapped(content: String, wrapChar: String, vararg subs: String): Boolean {
        for (item in subs) {
            if (content.contains(wrapChar + item + wrapChar)) return true
        }
        return false
    }

    /**
     * 从可选值数组中获取第一个非空（trim 后非空）的值。
     *
     * @param values 待筛选的字符串集合
     * @return 第一个非空值，否则空字符串
     */
    fun firstNotBlank(vararg values: String): String {
        values.forEach { value ->
            if (!isBlankTrimmed(value)) return value
        }
        return ""
    }

    // --------------- 文本判空 / 空值处理 ---------------

    /**
     * 判断 content 是否包含 sub。
     *
     * @param content 原始内容
     * @param sub 要查找的子串（不可为 null）
     * @return 若包含返回 true，否则 false
     */
    fun contains(content: String, sub: String?): Boolean {
        // A null sub throws NullPointerException here rather than returning false.
        return content.indexOf(sub!!) >= 0
    }

    private val HEX_DIGITS = "0123456789abcdef".toCharArray()

    /**
     * 将字节数组编码为十六进制字符串。
     *
     * @param source 待编码的字节数组
     * @return 十六进制字符串；source 为空时返回空串
     */
    fun bytesToHex(source: ByteArray?): String {
        if (source == null || source.isEmpty()) {
            return ""
        }
        val output = CharArray(source.size * 2)
        var position = 0
        source.forEach { byteValue ->
            val intValue = byteValue.toInt()
            // ushr on the sign-extended int still gives the right high nibble after masking: byte
            // -1 becomes 0xFFFFFFFF, and both nibbles mask to 15, giving "ff".
            output[position++] = HEX_DIGITS[(intValue ushr 4) and 0x0F]
            output[position++] = HEX_DIGITS[intValue and 0x0F]
        }
        return String(output)
    }

    /**
     * 判断文本是否为空或空白。
     *
     * @param text 待判断文本
     * @return 若为空或仅包含空白返回 true
     */
    fun isBlankEditable(text: Editable): Boolean {
        return isBlank(text.toString())
    }

    /**
     * 判断字符串是否为空白（忽略 <= 0x20 的字符后为空）。
     *
     * @param text 待判断字符串
     * @return 若为 null 或仅包含空白返回 true
     */
    fun isBlank(text: String?): Boolean {
        return if (text == null) {
            true
        } else {
            text.trim { it <= ' ' }.isEmpty()
        }
    }

    /**
     * 判断字符串是否为空白（使用与 String.trim() 相同的策略，忽略 ASCII <= 0x20 的字符）。
     *
     * @param str 待判断字符串
     * @return 若为 null、空串或仅包含空白字符则返回 true
     */
    fun isBlankTrimmed(str: String?): Boolean {
        if (str == null) {
            return true
        }
        return "" == str.trim { it <= ' ' }
    }

    /**
     * 判断文本是否为 null 或常见的占位符("null"/"NULL"/"-")。
     *
     * @param text 待检查的文本
     * @return 若为空或占位符则返回 true
     */
    fun isNullOrDisplayNull(text: CharSequence?): Boolean {
        // Only these exact spellings count; unlike isNullOrNullString, this does not ignore case
        // or treat blank text as null.
        return text == null || text == "null" || text == "NULL" || text == "-"
    }

    /**
     * 判断字符串是否为空白或字面量 "null"（忽略大小写）。
     *
     * @param str 待判断字符串
     * @return 若为 null、空白或 "null" 则返回 true
     */
    fun isNullOrNullString(str: String?): Boolean {
        // The literal check is against the untrimmed value, so " null " is not treated as null.
        return isBlankTrimmed(str) || "null".equals(str, ignoreCase = true)
    }

    // --------------- 便捷拼接 / 转换 ---------------

    /**
     * 使用指定分隔符拼接字符串（null 不加入结果）。
     *
     * @param separator 分隔符
     * @param array 待拼接的字符串集合
     * @return 拼接结果；array 为空时返回空串
     */
    fun joinNonNull(separator: String?, vararg array: String?): String? {
        // Empty input yields "", and a null separator is appended as the text "null".
        if (array.isEmpty()) {
            return ""
        }
        val builder = StringBuilder(array.size * 16)
        var appended = false
        // The separator goes only between non-null values, e.g. ("a", null, "b") with "," gives
        // "a,b".
        array.forEach { value ->
            if (value != null) {
                if (appended) {
                    builder.append(separator)
                }
                builder.append(value)
                appended = true
            }
        }
        return builder.toString()
    }

    /**
     * 将空值转换为空字符串。
     *
     * @param content 原始字符串
     * @return 非空原值；若为 null 则返回 ""
     */
    fun nullToEmpty(content: String?): String {
        return content ?: ""
    }

    /**
     * 将任意对象安全转换为字符串。
     *
     * @param param 任意对象
     * @return 对象的 toString；为 null 时返回空串
     */
    fun toSafeString(param: Any?): String {
        return param?.toString() ?: ""
    }
}
