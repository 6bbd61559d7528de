/*
 * Holds the content of one share request and turns its image and thumbnail sources into bitmaps or
 * cached files. fromMap builds an instance from a string-keyed map. getImagePath and getThumbPath
 * call getImageBitmap and getThumbImage, which decode on the IO dispatcher and write the result
 * under the cache's share-cache folder. Decoding prefers raw bytes, then an http URL, then an
 * absolute file path. Any failure becomes a null result instead of an exception.
 */
package cdp.platform.core.socials.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl

data class ShareData constructor(
    val type: Int,
    val text: String? = null,
    val image: String? = null,
    val imageData: ByteArray? = null,
    val thumb: String? = null,
    val thumbData: ByteArray? = null,
    val url: String? = null,
    var title: String? = null,
    val description: String? = null
) {

    companion object {
        /**
         * Returns null only for an empty map. A missing or wrongly typed entry becomes null, or -1
         * for type, and url is read from the "webUrl" key.
         */
        fun fromMap(data: Map<String, Any>): ShareData? {
            if (data.isEmpty())
                return null
            val share = ShareData(
                type = data["type"] as? Int ?: -1,
                text = data["text"] as? String,
                image = data["image"] as? String,
                imageData = data["imageData"] as? ByteArray,
                thumb = data["thumb"] as? String,
                thumbData = data["thumbData"] as? ByteArray,
                url = data["webUrl"] as? String,
                title = data["title"] as? String,
                description = data["description"] as? String
            )
            return share
        }
    }

    private var cachedBitmap: Bitmap? = null


    /**
     * 压缩图片
     *
     * @param mBitmap  原图片
     * @param lastSize 期望大小
     */
    private fun compressBitmap(mBitmap: Bitmap?, lastSize: Long = 512000): Bitmap? {
        // The first JPEG pass uses quality 100 and only measures the size. The bitmap returned is
        // decoded from the last encoding, so its byte size is not kept: callers encode it again.
        mBitmap ?: return null
        val baos = ByteArrayOutputStream()
        // 质量压缩方法，压缩100（不压缩）,将压缩后的数据存放到 baos 中
        mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        var options = 90// 从90%开时压缩(100意味着不压缩
        // 循环判断压缩后图片是否超过限制大小
        while (baos.size() > lastSize) {
            baos.reset()// 重置baos——清空baos
            mBitmap.compress(Bitmap.CompressFormat.JPEG, options, baos)// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10// 每次都减少10
            if (options < 10) {
                break
            }
        }
        val isBm = ByteArrayInputStream(baos.toByteArray())// 把压缩后的数据baos存放到ByteArrayInputStream中
        val bitmap = BitmapFactory.decodeStream(isBm, null, null)// 把ByteArrayInputStream数据生成图片

        return bitmap
    }

    // title and description take no part in equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ShareData

        if (type != other.type) return false
        if (text != other.text) return false
        if (image != other.image) return false
        // ByteArray's != compares references, so arrays are compared by content, with null
        // matching only null.
        if (imageData != null) {
            if (other.imageData == null) return false
            if (!imageData.contentEquals(other.imageData)) return false
        } else if (other.imageData != null) return false
        if (thumb != other.thumb) return false
        if (thumbData != null) {
            if (other.thumbData == null) return false
            if (!thumbData.contentEquals(other.thumbData)) return false
        } else if (other.thumbData != null) return false
        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (image?.hashCode() ?: 0)
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + (imageData?.contentHashCode() ?: 0)
        result = 31 * result + (thumb?.hashCode() ?: 0)
        result = 31 * result + (thumbData?.contentHashCode() ?: 0)
        result = 31 * result + (url?.hashCode() ?: 0)
        return result
    }

    suspend fun getImageBitmap(): Bitmap? {
        // Network errors, decode errors and loadImage's "no image" exception are all turned into
        // null by getOrNull.
        return kotlin.runCatching {
            withContext(Dispatchers.IO) {
                val bitmap = loadImage()
                compressBitmap(bitmap)
            }
        }.getOrNull()
    }

    suspend fun getImagePath(context: Context): String? {
        val cacheDir = File(context.cacheDir, "share-cache")
        cacheDir.mkdirs()
        val bitmap = getImageBitmap()
        return if (bitmap != null) {
            // The timestamp is the temp-file suffix, so the name has no .jpg extension. Files in
            // share-cache are not deleted here.
            val outputFile = File.createTempFile("big", System.currentTimeMillis().toString(), cacheDir)
            FileOutputStream(outputFile).use {
                bitmap.compress(
                    Bitmap.CompressFormat.JPEG,
                    80,
                    it
                )
            }
            outputFile.absolutePath
        } else null
    }

    private fun loadImage(): Bitmap? {
        // imageData wins even when image is also set. The "http" prefix also matches https. A
        // non-empty path that is not absolute throws.
        return if (imageData != null) {
            BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        } else if (!image.isNullOrEmpty()) {
            if (image.startsWith("http")) {
                val stream = image.toHttpUrl().toUrl().openStream()
                stream.use { BitmapFactory.decodeStream(it) }
            } else if (image.startsWith("/")) {
                BitmapFactory.decodeFile(image)
            } else throw RuntimeException("没有可用的图片")
        } else throw RuntimeException("没有可用的图片")
    }

    suspend fun getThumbImage(): Bitmap? {
        return kotlin.runCatching {
            withContext(Dispatchers.IO) {
                // For thumbData and thumb, the order of sources is the same as in loadImage. A
                // thumb that is neither http nor absolute falls back to the main image, like a
                // blank thumb does.
                when {
                    thumbData != null -> {
                        BitmapFactory.decodeByteArray(thumbData, 0, thumbData.size)
                    }
                    !thumb.isNullOrBlank() -> {
                        if (thumb.startsWith("http")) {
                            val stream = thumb.toHttpUrl().toUrl().openStream()
                            stream.use { BitmapFactory.decodeStream(it) }
                        } else if (thumb.startsWith("/")) {
                            BitmapFactory.decodeFile(thumb)
                        } else getImageBitmap()?.let { Bitmap.createScaledBitmap(it, 100, 100, false) }
                    }
                    else -> {
                        // The compressed main image is scaled to a fixed 100x100 without
                        // filtering, so its aspect ratio is not kept.
                        getImageBitmap()?.let { Bitmap.createScaledBitmap(it, 100, 100, false) }
                    }
                }
            }
        }.getOrNull()
    }

    suspend fun getThumbPath(context: Context): String? {
        val cacheDir = File(context.cacheDir, "share-cache")
        cacheDir.mkdirs()
        val bitmap = getThumbImage()
        return if (bitmap != null) {
            // PNG is lossless, so the quality value 80 has no effect on this output.
            val outputFile = File.createTempFile("template", System.currentTimeMillis().toString(), cacheDir)
            FileOutputStream(outputFile).use {
                bitmap.compress(
                    Bitmap.CompressFormat.PNG,
                    80,
                    it
                )
            }
            outputFile.absolutePath
        } else null
    }

}
