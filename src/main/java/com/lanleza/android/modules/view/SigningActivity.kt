/*
 * Collects a handwritten signature and hands it on as an image file path plus an optional name.
 * onCreate inflates the layout, wires the pad and buttons, then reads the launching extras. The
 * pad listener and the reset button keep hasSigned in step with the pad. Back and cancel read that
 * flag to choose between closing at once and asking to save first. Saving posts a SigningEvent on
 * the RxBus and finishes, so the result only reaches receivers registered with RxBus.
 */
package com.lanleza.android.modules.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.github.gcacace.signaturepad.views.SignaturePad
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.event.SigningEvent
import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.ImageBitmapUtils
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.showAlertActionMessage
import com.lanleza.android.utils.extension.stringGet
import org.jetbrains.anko.toast

class SigningActivity : AppCompatActivity() {
    companion object {
        fun get(context: Context): Intent = Intent(context, SigningActivity::class.java)
    }

    /**
     * Set when the pad reports a finished stroke and cleared on reset. Only the back-button choice
     * reads it; saving checks the pad itself.
     */
    var hasSigned = false
    var withInputName = false
    /**
     * Copied into the posted event unchanged; it stays empty when no inputName extra is passed.
     */
    var inputSignName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Sout.thisContext(this::class.java)
        setContentView(R.layout.signing_layout)
        setupView()

        // Runs after setupView, so the layout already exists. With no extras, withInputName stays
        // false and nameLayout keeps the visibility set in the layout.
        intent?.extras?.run {
            withInputName = getBoolean("task")
            inputSignName = getString("inputName", "")
            findViewById<LinearLayout>(R.id.nameLayout).apply {
                visibility = if (withInputName) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onBackPressed() {
        if(hasSigned) showSigningConfirmDialog() else super.onBackPressed()
    }

    /**
     * The first action saves and closes; the second closes without posting anything.
     */
    private fun showSigningConfirmDialog() {
        showAlertActionMessage(this,
            stringGet(this, R.string.ask_signing),
            stringGet(this, R.string.str_info),
            stringGet(this, R.string.str_accept),
            stringGet(this, R.string.str_cancel),
            { saveSigningImage() },
            { finish() })
    }

    private fun setupView() {
        findViewById<SignaturePad>(R.id.signaturePad).setOnSignedListener(object :
            SignaturePad.OnSignedListener {
            override fun onStartSigning() {
            }

            override fun onSigned() {
                hasSigned = true
            }

            override fun onClear() {
                hasSigned = false
            }
        })

        findViewById<EditText>(R.id.ed_name).apply {
            visibility = View.GONE
        }

        findViewById<Button>(R.id.acceptBtn).click {
            saveSigningImage()
        }

        findViewById<Button>(R.id.resetBtn).click {
            findViewById<SignaturePad>(R.id.signaturePad).clear()
            hasSigned = false
        }

        // Goes through onBackPressed, so cancel shows the same save prompt as the back key.
        findViewById<Button>(R.id.cancelBtn).click {
            onBackPressed()
        }
    }

    private fun saveSigningImage() {
        with (findViewById<SignaturePad>(R.id.signaturePad)) {
            // An empty pad shows a warning and leaves the activity open, so nothing is posted.
            if(isEmpty) {
                this@SigningActivity.toast(stringGet(this@SigningActivity, R.string.do_sign_warning))
            } else {
                RxBus.get().post(SigningEvent().apply {
                    signingPathValue = ImageBitmapUtils.buildImageFile(signatureBitmap, FileCreator.makeImgCacheFile())
                    signingName = inputSignName
                })
                finish()
            }
        }
    }
}
