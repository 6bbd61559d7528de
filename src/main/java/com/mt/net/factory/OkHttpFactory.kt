/*
 * Builds OkHttp clients, Retrofit builders and a shared Gson for API calls, and downloads a file
 * that it then opens with the package installer. createRetrofitBuilder combines a client from
 * createClientBuilder with a Gson converter from getGson, whose JSON names come from
 * FieldNameTranslator. The first downLoad launches itself on Dispatchers.IO, while the suspend one
 * runs on the caller's context. Both fetch through buildClient, stream the body to disk with
 * progress reported on the main thread, and on success call installApk before onComplete.
 */
package com.mt.net.factory

import adapter.ApiCallAdapterFactory
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import app.network.interceptors.RequestBodyInterceptor
import com.google.gson.FieldNamingPolicy
import com.google.gson.FieldNamingStrategy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Field
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class OkHttpFactory {
    /**
     * Built on the first getGson call and reused by every later call on this instance.
     */
    private var gson: Gson? = null


    /**
     * OkHttp runs application interceptors in the order added, so the logging interceptor sees the
     * request after RequestBodyInterceptor has handled it. A builder is returned so callers can
     * add settings before build.
     */
    fun createClientBuilder(sslVerifier: Boolean = true): OkHttpClient.Builder {
        return OkHttpClient.Builder().apply {
            connectTimeout(90, TimeUnit.SECONDS)
            readTimeout(90, TimeUnit.SECONDS)
            writeTimeout(90, TimeUnit.SECONDS)
            addInterceptor(RequestBodyInterceptor())
            addInterceptor( HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY))
        }
    }


    fun downLoad(
        url: String?,
        listener: DownloadListener? = null,
        context: Context
    ) {

        // A null or empty url returns without calling any listener method.
        if (url.isNullOrEmpty()) {
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            // Any exception inside, including the one thrown by the non-null assertion on a
            // missing body, ends up in onFailure.
            runCatching {
                withContext(Dispatchers.Main) { listener?.onStart() }
                val request = Request.Builder().url(url).build()
                val response = buildClient().newCall(request).execute()
                val body = response.body!!
                // OkHttp gives -1 when the length is unknown, so onProgress may receive -1 as the
                // total.
                val total = body.contentLength()
                // The name is the text after the last '/', e.g. "a/b/app.apk" gives "app.apk". An
                // existing file with that name is overwritten.
                val dFile = File(context.getExternalFilesDir(null), url.substringAfterLast('/'))
                var dLen = 0L
                body.byteStream().use { input ->
                    dFile.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        var read = input.read(buffer)
                        while (read != -1) {
                            output.write(buffer, 0, read)
                            dLen += read
                            // Report progress on the main thread after each chunk
                            withContext(Dispatchers.Main) { listener?.onProgress(dLen, total) }
                            read = input.read(buffer)
                        }
                    }
                }
                // installApk catches its own errors, so onComplete still runs if the installer
                // cannot be started.
                withContext(Dispatchers.Main) {
                    installApk(dFile, context)
                    listener?.onComplete(dFile.absolutePath)
                }
            }.onFailure {
                // Starts a child coroutine to reach the main thread, because onFailure itself runs
                // on the IO thread.
                launch(Dispatchers.Main) { listener?.onFail() }
            }
        }
    }

    /**
     * execute() blocks the calling thread, so this should be called from an IO context.
     */
    suspend fun downLoad(url: String, context: Context, listener: DownloadListener) {
        try {
            val request: Request = Request.Builder()
                .url(url)
                .build()
            val client: OkHttpClient = buildClient()
            val response: Response = client.newCall(request).execute()
            val dir = context.filesDir.absolutePath + "/download/"
            // A millisecond timestamp name gives each call a new file.
            val file = File(dir + System.currentTimeMillis() + ".apk")
            if (file.parentFile?.exists() != true) {
                file.parentFile?.mkdirs()
            }
            file.createNewFile()
            val stream = response.body?.byteStream()
            // 0 is used only when there is no body. A body of unknown length reports -1.
            val totalLength = response.body?.contentLength() ?: 0L
            // Deletes the empty file created above and stops without installing.
            if (stream == null) {
                file.delete()
                withContext(Dispatchers.Main) { reportMissingBody(listener) }
                return
            }
            var readLength: Long = 0L
            stream.use {
                // Append mode is harmless here, because the file was just created and is empty.
                FileOutputStream(file.absolutePath, true).use { outputStream ->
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
                }
            }
            withContext(Dispatchers.Main) { finishDownload(file, context, listener) }
        } catch (e: Throwable) {
            // Any failure in the request, file creation or copy is reported once through onFail on
            // the main thread.
            withContext(Dispatchers.Main) { reportFailure(listener) }
        }
    }

    private fun reportMissingBody(listener: DownloadListener) {
        listener.onFail()
    }

    private fun reportFailure(listener: DownloadListener) {
        listener.onFail()
    }

    private fun reportProgress(listener: DownloadListener, current: Long, total: Long) {
        listener.onProgress(current, total)
    }

    private fun finishDownload(file: File, context: Context, listener: DownloadListener) {
        installApk(file, context)
        listener.onComplete(file.absolutePath)
    }


    fun createRetrofitBuilder(apiUrl: String = "", sslVerifier: Boolean = true): Retrofit.Builder {
        val client = createClientBuilder(sslVerifier).build()
        return Retrofit.Builder().apply {
            client(client)
            baseUrl(apiUrl)
            // Converters and adapters are consulted in the order they are added.
            addConverterFactory(GsonConverterFactory.create(getGson()!!))
            addCallAdapterFactory(ApiCallAdapterFactory.create())
        }
    }

    /**
     * Serializes nulls, takes names from FieldNameTranslator and parses leniently.
     */
    fun getGson(): Gson? {
        if (gson == null) {
            val builder = GsonBuilder()
            with(builder) {
                serializeNulls()
                setFieldNamingStrategy(FieldNameTranslator())
                setLenient()
            }
            gson = builder.create()
        }
        return gson
    }

    // Uses the JsonName annotation's value when present, otherwise the field's own name
    internal class FieldNameTranslator : FieldNamingStrategy {
        /**
         * A field userName marked JsonName("user_name") maps to "user_name". Without the
         * annotation it stays "userName".
         */
        override fun translateName(field: Field): String {
            val annotation = field.getAnnotation(JsonName::class.java)
            val s = if (annotation != null) {
                annotation.value
            } else {
                null
            }

            return s ?: FieldNamingPolicy.IDENTITY.translateName(field)

        }
    }


    /**
     * A missing file returns silently. The content URI authority is packageName plus
     * ".fileprovider", which must match a FileProvider declared for the app.
     */
    fun installApk(file: File, context: Context) {
        try {
            val i = Intent(android.content.Intent.ACTION_VIEW)
            // A new task is needed because the context may not be an Activity.
            i.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (!file.exists()) {
                return
            }

            val uri: Uri = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider", file
            )
            // Lets the installer read the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            i.setDataAndType(
                uri,
                "application/vnd.android.package-archive"
            )
            context.startActivity(i)

        } catch (e: Throwable) {
            // Errors are only logged and never rethrown.
            Log.e("dlutil", e.message!!)
        }
    }

    /**
     * Used only for downloads: a 30 second read timeout, retries on connection failure, and no
     * interceptors, so download bodies are not logged.
     */
    fun buildClient(): OkHttpClient {

        return OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()
    }

    companion object {

        /**
         * The first access creates the factory under a lock, and every thread then gets that same
         * instance and its cached Gson.
         */
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpFactory()
        }

    }

}
