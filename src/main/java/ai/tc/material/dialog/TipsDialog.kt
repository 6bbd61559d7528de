package ai.tc.material.dialog

import ai.tc.material.R
import ai.tc.material.util.ScopeFullPop
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView

/**
 * A reminder with a text and two buttons: confirm gives true, cancel false.
 */
class TipsDialog(context: Context) : ScopeFullPop<Boolean>(context) {
    private val content: TextView
    private val confirm: Button
    private val cancel: Button

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_tips, this, true)
        content = findViewById(R.id.tips_content)
        confirm = findViewById(R.id.tips_confirm)
        cancel = findViewById(R.id.tips_cancel)
        confirm.setOnClickListener { setResult(true) }
        cancel.setOnClickListener { setResult(false) }
    }

    fun setContent(text: String) = apply { content.text = text }

    fun setConfirmText(text: String) = apply { confirm.text = text }

    fun setCancelText(text: String) = apply { cancel.text = text }
}
