/*
 * Hashes UTF-8 text or raw bytes with MD5 and hex-encodes the digest via StringUtils.bytesToHex,
 * returning an empty string rather than throwing.
 */
package ai.tc.material.util

import android.text.TextUtils
import java.nio.charset.Charset
import java.security.MessageDigest

object Md5Helper {

    /**
     * 哈希算法
     */
    private const val ALGORITHM = "MD5"

    /**
     * 计算字符串MD5
     * @return MD5哈希字符串
     */
    fun hashString(source: String): String {
        // Empty input skips hashing, and any Throwable also yields an empty string, so callers
        // cannot tell a failure from empty input.
        return if (TextUtils.isEmpty(source)) {
            ""
        } else try {
            val algorithm = MessageDigest.getInstance(ALGORITHM)
            algorithm.update(
                source.toByteArray(Charset.forName("utf-8"))
            )
            val messageDigest = algorithm.digest()
            StringUtils.bytesToHex(messageDigest)
        } catch (e: Throwable) {
            ""
        }
    }

    fun hashBytes(source: ByteArray?):String{
        // Only null short-circuits here; an empty array is still hashed.
        return if(source == null) "" else try{
            val algorithm = MessageDigest.getInstance(ALGORITHM)
            algorithm.update(source)
            StringUtils.bytesToHex(algorithm.digest())
        }catch (e:Throwable){""}
    }

}
