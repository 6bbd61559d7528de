package com.mt.net.factory

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class OkHttpFactory {
    suspend fun downLoad(url: String, context: Context, listener: DownloadListener) {
        try {
            val request: Request = Request.Builder()
                .url(url)
                .build()
            val client: OkHttpClient = buildClient()
            val response: Response = client.newCall(request).execute()
            val dir = context.filesDir.absolutePath + "/download/"
            val file = File(dir + System.currentTimeMillis() + ".apk")
            if (file.parentFile?.exists() != true) {
                file.parentFile?.mkdirs()
            }
            file.createNewFile()
            val stream = response.body?.byteStream()
            val totalLength = response.body?.contentLength() ?: 0L
            if (stream == null) {
                file.delete()
                withContext(Dispatchers.Main) { reportMissingBody(listener) }
                return
            }
            var readLength: Long = 0L
            val outputStream = FileOutputStream(file.absolutePath, true)
            val bArr = ByteArray(2048)
            while (true) {
                val len = stream.read(bArr)
                if (len == -1) break
                outputStream.write(bArr, 0, len)
                readLength += len
                withContext(Dispatchers.Main) {
                    reportProgress(listener, readLength, totalLength)
                }
            }
            outputStream.flush()
            withContext(Dispatchers.Main) { finishDownload(file, context, listener) }
        } catch (e: Throwable) {
            withContext(Dispatchers.Main) { reportFailure(listener) }
        }
    }
}
