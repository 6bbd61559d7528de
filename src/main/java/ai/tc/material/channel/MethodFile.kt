/*
 * Saves or shares a file for Flutter, replying through onResult with a JSON code. The arguments
 * and the file's existence are checked right away, and an error code is sent back if a check
 * fails. Then permissions are requested, and in a coroutine the file is checked again. A
 * "download" type saves the file, while a "share" type shares it as a video or as a generic file,
 * depending on format.
 */
package ai.tc.material.channel

import ai.tc.material.MainActivity
import ai.tc.material.util.ShareHelper
import ai.tc.material.util.Toaster
import ai.tc.material.util.requestPermissions
import com.alibaba.fastjson.JSONObject
import filesaver.saveFile
import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File

/**
 * 文件下载、分享
 */
class MethodFile : BaseMethod() {
    override fun handleMethodActivity(activity: MainActivity, call: MethodCall) {
        val type = call.argument<String>("type")
        val path = call.argument<String>("path")
        val format = call.argument<String>("format")
        // type and path are required. format is optional.
        if (type.isNullOrEmpty() || path.isNullOrEmpty()) {
            JSONObject().apply {
                put("code", FlutterChannel.FLUTTER_ERR)
                onResult(this.toString())
            }
            return
        }
        val file = File(path)
        if (!file.exists()) {
            JSONObject().apply {
                put("code", FlutterChannel.FLUTTER_ERR)
                onResult(this.toString())
            }
            return
        }
        // The match ignores case, so "VIDEO" counts as video. A null format gives false, which
        // means a generic file share.
        val isVideo = "video".equals(format, true)
        // Work goes ahead only when the denied list is null or empty. Otherwise the error code is
        // sent.
        requestPermissions(activity) { _, denieds, _ ->
            if (denieds.isNullOrEmpty()) {
                GlobalScope.launch {
                    // The file is checked again because it may have been removed while the
                    // permission request was pending.
                    if (!file.exists()) {
                        JSONObject().apply {
                            put("code", FlutterChannel.FLUTTER_ERR)
                            onResult(this.toString())
                        }
                        return@launch
                    }
                    if (type == "download") {
                        saveFile(file)
                        JSONObject().apply {
                            put("code", FlutterChannel.FLUTTER_SUCCESS)
                            onResult(this.toString())
                        }
                    } else if (type == "share") {
                        // Any Throwable from sharing shows a toast and replies with the error
                        // code. The return then skips the success reply below.
                        try {
                            if (isVideo) {
                                ShareHelper.shareVideo(activity, file.absolutePath)
                            } else {
                                ShareHelper.shareFile(activity, file.absolutePath)
                            }

                        } catch (e: Throwable) {
                            Toaster.show("分享失败")
                            JSONObject().apply {
                                put("code", FlutterChannel.FLUTTER_ERR)
                                onResult(this.toString())
                            }
                            return@launch
                        }
                        // This is reached only when the share call returned without throwing.
                        JSONObject().apply {
                            put("code", FlutterChannel.FLUTTER_SUCCESS)
                            onResult(this.toString())
                        }
                    }
                }
            } else {
                JSONObject().apply {
                    put("code", FlutterChannel.FLUTTER_ERR)
                    onResult(this.toString())
                }
            }
        }
    }
}
