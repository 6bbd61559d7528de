/*
 * Finds the name of the current process and caches it in the companion's processName. It first
 * reads /proc/<pid>/cmdline and falls back to ActivityManager's running process list when that
 * read throws or yields an empty name. isCurrentProcess uses the name to tell the main process,
 * whose name has no ':', from a sub-process matched by prefix.
 */
package ai.tc.material.util

import android.app.ActivityManager
import android.content.Context
import android.text.TextUtils
import com.cs.core.base.BaseApp
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

class ProcessHelper {

    companion object {
        /**
         * Public and mutable; once it holds a non-empty name, later lookups return it directly.
         */
        var processName: String? = null

        fun getCurrentProcessName(context: Context): String? {
            if (!TextUtils.isEmpty(processName)) {
                return processName
            }
            try {
                // 从 /proc/<pid>/cmdline 读取当前进程名
                val file = File("/proc/" + android.os.Process.myPid() + "/" + "cmdline")
                val mBufferedReader = BufferedReader(FileReader(file))
                processName = mBufferedReader.readLine().trim { it <= ' ' }
                mBufferedReader.close()
                if (TextUtils.isEmpty(processName)) {
                    processName = getProcessNameByAm(context)
                }
                return processName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reached only after the /proc read threw.
            processName = getProcessNameByAm(context)
            return processName
        }

        /**
         * Returns "" when no pid matches or anything throws; an empty cached name does not stop
         * the next call from looking again.
         */
        private fun getProcessNameByAm(context: Context): String {
            try {
                val pid = android.os.Process.myPid()
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val runningAppProcessInfo = activityManager.runningAppProcesses
                if (runningAppProcessInfo != null && runningAppProcessInfo.size > 0) {
                    for (processInfo in runningAppProcessInfo) {
                        if (processInfo.pid == pid) {
                            return processInfo.processName
                        }
                    }
                }
            } catch (e: Throwable) {
            }

            return ""
        }

        /**
         * Given null, it asks whether this is the main process, e.g. "app:push" gives false; a
         * prefix such as "app" also matches "app:push".
         */
        fun isCurrentProcess(subProcess: String?): Boolean{
            val processName = getCurrentProcessName(BaseApp.getContext()) ?: return true
            return when (subProcess){
                null -> {
                    !processName.contains(":")
                }
                else -> {
                    processName.startsWith(subProcess)
                }
            }
        }
    }

}
