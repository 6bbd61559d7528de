package ai.tc.material.util

import ai.tc.material.App
import ai.tc.material.MainActivity
import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The storage permission: with all of it held the callback runs at once; else the reminder comes
 * first and, if agreed, the system's request. Refused permissions come as denied, and those the
 * system no longer asks for as neverAsk too.
 */
fun requestPermissions(
    activity: MainActivity,
    callback: (granted: List<String>, denied: List<String>, neverAsk: List<String>) -> Unit
) {
    val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }
    val missing = permissions.filter { activity.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED }
    if (missing.isEmpty()) {
        callback(permissions, emptyList(), emptyList())
        return
    }
    MainScope().launch {
        if (!(activity.application as App).showPermissionDialog(activity, "保存和分享文件需要存储权限")) {
            callback(permissions - missing.toSet(), missing, emptyList())
            return@launch
        }
        activity.requestPermissions(missing.toTypedArray()) { asked, results ->
            val denied = asked.filterIndexed { i, _ -> results.getOrNull(i) != PackageManager.PERMISSION_GRANTED }
            val neverAsk = denied.filter { !activity.shouldShowRequestPermissionRationale(it) }
            callback(permissions - denied.toSet(), denied, neverAsk)
        }
    }
}
