/*
 * Saves a copy under the file's own name in the public downloads. The Android 10+ branch gets the
 * resolver from BaseApp, so BaseApp.init must have run first.
 */
package filesaver

import android.content.ContentValues
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.cs.core.base.BaseApp
import java.io.File

/**
 * Copies the file into the public Downloads: through MediaStore from Android 10, into the public
 * Download folder below it.
 */
fun saveFile(file: File) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        val resolver = BaseApp.getApp().contentResolver
        val values = ContentValues().apply {
            put(MediaStore.Downloads.DISPLAY_NAME, file.name)
            put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
        }
        // If MediaStore refuses the row, the function returns without saving and without
        // signalling.
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { output -> file.inputStream().use { it.copyTo(output) } }
    } else {
        @Suppress("DEPRECATION")
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        downloads.mkdirs()
        // Overwrite is on, so an earlier download with the same name is replaced.
        file.copyTo(File(downloads, file.name), true)
    }
}
