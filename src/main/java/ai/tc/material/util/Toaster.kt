package ai.tc.material.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.cs.core.base.BaseApp

object Toaster {

    fun show(text: String) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(BaseApp.getApp(), text, Toast.LENGTH_SHORT).show()
        }
    }
}
