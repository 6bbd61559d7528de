/*
 * Sets up the application process. Before onCreate it gives WebView a data directory suffix for
 * the current process. In onCreate it starts the socials module, the base app, the consent-gated
 * AppInitializer and MMKV storage. It also offers a suspend helper that shows a permission dialog
 * and turns the user's choice into a Boolean.
 */
package ai.tc.material

import ai.tc.material.dialog.TipsDialog
import android.app.Application
import android.content.Context
import android.os.Build
import android.webkit.WebView
import cdp.platform.core.socials.Socials
import com.cs.core.base.BaseApp
import com.tencent.mmkv.MMKV

class App : BaseApp() {


    /**
     * 设置WebView目录后缀
     */
    fun initWebViewSuffix() {
        try {
            // 仅 Android 9+ 设置后缀
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Android requires WebView data directories to differ between processes of one
                // app. The suffix must be set before that process creates any WebView. Both calls
                // need API 28, hence the version check.
                WebView.setDataDirectorySuffix(Application.getProcessName())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Running here, before onCreate, sets the suffix ahead of any WebView the startup code
        // might create.
        initWebViewSuffix()
    }

    /**
     *  显示权限提醒弹窗，返回是否同意授权
     */
    suspend fun showPermissionDialog(ctx: Context, content: String): Boolean {
        // A null result from showResult is treated the same as pressing cancel, so callers only
        // ever get true for an explicit agree.
        return TipsDialog(ctx).setContent("权限提醒\n\n$content")
            .setConfirmText("同意授权")
            .setCancelText("取消")
            .showResult() ?: false
    }

    override fun onCreate() {
        super.onCreate()
        //初始化 social 及各组件
        Socials.init(this)
        BaseApp.init(this)
        // From here on, which SDKs start depends on the stored privacy consent read inside
        // AppInitializer.
        AppInitializer.init(this)
        MMKV.initialize(this)

    }


}
