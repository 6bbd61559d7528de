/*
 * Base class for one social platform's integration. Subclasses name their platform and override
 * only the operations they support. By default, the methods either return false or call the
 * callback at once with the model's default result. That way, an unsupported operation still
 * answers its caller.
 */
package cdp.platform.core.socials

import android.app.Activity
import android.app.Application
import android.content.Intent
import cdp.platform.core.socials.model.AuthResult
import cdp.platform.core.socials.model.PayResult
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareResult

abstract class SocialsPlugin {
    abstract val platform: SocialsPlatform

    open fun register(app: Application, agree: Boolean) {
        // Maps this instance to its platform in Socials. An override that skips super skips this
        // mapping. The agree flag is unused here.
        Socials.mapSocialsPlugin(platform, this)
    }

    open fun setup(app: Application) : Boolean {
        return false
    }


    open fun initialize(app: Application) : Boolean {
        return false
    }

    open fun release() { }

    /**
     * For these Boolean handlers, false means this plugin did not handle the event or request.
     */
    open fun handleActivityResult(activity: Activity?, requestCode: Int, responseCode: Int, data: Intent?) : Boolean {
        return false
    }

    open fun handleIntentData(activity: Activity?, data: String) : Boolean {
        return false
    }

    open fun login(activity: Activity?,  callback: ((AuthResult) -> Unit)) {
        callback(AuthResult.defaultResult())
    }

    open fun joinGroup(activity: Activity?, joinStr: String) : Boolean {
        return false
    }

    open fun pay(activity: Activity?, payString: String, callback: ((PayResult) -> Unit)) {
        callback(PayResult.defaultResult())
    }

    open fun sendToChat(activity: Activity?, chatStr: String) : Boolean {
        return false
    }

    open fun share(activity: Activity?, data: ShareData, socialsPlatform: SocialsPlatform, callback: ((ShareResult) -> Unit)) {
        callback(ShareResult.defaultResult())
    }
}
