/*
 * A full-screen popup that is also a main-thread coroutine scope, letting a caller suspend until
 * the popup yields a value. showResult stores the continuation and shows the popup; setResult
 * resumes it with data, while dismissing or cancelling resumes it with a NoResult exception.
 */
package ai.tc.material.util

import android.content.Context
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.FullScreenPopupView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

open class ScopeFullPop<D>(context: Context) : FullScreenPopupView(context), CoroutineScope{

    private val scope = MainScope()
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext
    /**
     * Non-null only while showResult is suspended; cleared after every resume so later close
     * callbacks find nothing to resume.
     */
    private var resultWaiter:Continuation<D?>? = null
    /**
     * 2 lets back press and outside touch close the popup; any other value disables both.
     */
    var closeMode = 2
    override fun onCreate() {
        super.onCreate()
        // 弹窗关闭或取消时，尚在等待的结果以 NoResult 结束
        dialog?.setOnDismissListener {
            resultWaiter?.resumeWithException(RuntimeException("NoResult"))
            resultWaiter = null
        }
        dialog?.setOnCancelListener {
            resultWaiter?.resumeWithException(RuntimeException("NoResult"))
            resultWaiter = null
        }
    }

    fun setResult(data:D?){
        resultWaiter?.resume(data)
        resultWaiter = null
        // The waiter is cleared before dismiss, so any onDismiss that follows does not resume it a
        // second time.
        dismiss()
    }

    suspend fun showResult(popAnimation: PopupAnimation = PopupAnimation.NoAnimation, closeMode:Int=2):D?{
        this.closeMode = closeMode
        // A NoResult exception becomes null here, so the caller sees a closed popup the same as
        // setResult(null).
        return runCatching{
            suspendCoroutine<D?> { c->
                resultWaiter = c
                XPopup.Builder(context)
                    .isDestroyOnDismiss(true)
                    .dismissOnBackPressed(closeMode == 2)//2 全部可关闭
                    .dismissOnTouchOutside(closeMode == 2)
                    .popupAnimation(popAnimation)
                    .asCustom(this@ScopeFullPop)
                    .show()

            }
        }.getOrNull()
    }

    override fun onDismiss() {
        super.onDismiss()
        resultWaiter?.resumeWithException(RuntimeException("NoResult"))
        resultWaiter = null
    }

}
