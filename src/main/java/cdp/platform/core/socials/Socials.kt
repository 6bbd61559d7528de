package cdp.platform.core.socials

import android.app.Activity
import android.app.Application
import android.content.Intent
import cdp.platform.core.socials.model.AuthResult
import cdp.platform.core.socials.model.PayResult

/**
 * Keeps one plugin a platform and hands calls on to it; a platform with none (before consent)
 * answers the model's default failure.
 */
object Socials {
    private val plugins = mutableMapOf<SocialsPlatform, SocialsPlugin>()

    // a new application starts with no plugins
    fun init(app: Application) {
        plugins.clear()
    }

    fun addProvider(platform: SocialsPlatform, plugin: SocialsPlugin) {
        mapSocialsPlugin(platform, plugin)
    }

    fun mapSocialsPlugin(platform: SocialsPlatform, plugin: SocialsPlugin) {
        plugins[platform] = plugin
    }

    fun getPlugin(platform: SocialsPlatform): SocialsPlugin? = plugins[platform]

    fun auth(activity: Activity?, platform: SocialsPlatform, callback: (AuthResult) -> Unit) {
        val plugin = plugins[platform] ?: return callback(AuthResult.defaultResult())
        plugin.login(activity, callback)
    }

    fun pay(activity: Activity?, platform: SocialsPlatform, payString: String, callback: (PayResult) -> Unit) {
        val plugin = plugins[platform] ?: return callback(PayResult.defaultResult())
        plugin.pay(activity, payString, callback)
    }

    fun handleActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?) {
        plugins.values.forEach { it.handleActivityResult(activity, requestCode, resultCode, data) }
    }
}
