package com.brisabex.android.courier.utils

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore

import com.lanleza.android.utils.FileCreator
import com.lanleza.android.utils.Sout

import java.io.File
import java.io.IOException

/**
 * context must be an Activity when the sdk-version check at 27 fails, because that branch casts
 * it.
 */
class CameraHelper(val context: Context) {

    /**
     * Kept after a call, so the caller can read where the camera app saved the picture.
     */
    private var fileUriData: Uri? = null

    val fileUri: Uri? get() = fileUriData

    /**
     * completion gets the capture intent with its output URI set; fail gets a message.
     */
    fun setupCameraIntent(completion: (Intent) -> Unit, fail: ((String) -> Unit)? = null) {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A URI of an earlier call is not reused for this picture.
        fileUriData = null

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Sout.log("API", "25")
            try {
                val values = ContentValues(1)
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
                // Inserts an empty MediaStore row; the camera app writes the image into it.
                fileUriData = context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                )
                // Lets the camera app read and write the content URI it is handed.
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            } catch (e: Exception) {
                Sout.trace(e)
                fail?.invoke(e.localizedMessage)
            }
        } else {
            Sout.log("API", "<=23")
            var photoFile: File? = null
            try {
                // Throws ClassCastException if context is not an Activity.
                photoFile = FileCreator.createImageFile(context as Activity)
            } catch (ex: IOException) {
                Sout.trace(ex)
            }
            if (photoFile != null) {
                fileUriData = Uri.fromFile(photoFile)
            }
        }

        // Returns once a camera app gets the intent; without a URI or a camera app, fail runs.
        fileUriData?.also { uri ->
            if (takePictureIntent.resolveActivity(context.packageManager) != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUriData)
                completion(takePictureIntent)
                return
            }
        }

        fail?.invoke("Error")
    }
}
