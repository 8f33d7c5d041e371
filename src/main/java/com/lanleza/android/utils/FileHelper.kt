/*
 * Builds File paths for images under the external storage root, in an "APP_NAME" folder and its
 * picture subfolder, plus small file utilities around them. Most path builders create the target
 * directory with mkdirs when it is missing, print a message if that fails, and still return the
 * path. None of them create the file itself; the caller writes to the returned path. Names carry a
 * timestamp to the second, so two calls within the same second yield the same path. Each builder
 * starts from the mutable extStorageDirectory property as it stands at call time.
 */
package com.lanleza.android.utils

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FileHelper {
    /**
     * Returns a gallery-pick target named IMG_PICKGALLERY_<timestamp>.jpg inside the picture
     * folder, creating that folder first.
     */
    fun getOutputFilePickGallery(): File {
        val extStorageDirectory = extStorageDirectory
        val mediaStorageDir = File(
            extStorageDirectory + File.separator + "APP_NAME" + File.separator)
        val mediaDirMainPath = File(mediaStorageDir, "ParselTruk Picture")
        val tag = "Main Dir: " + mediaDirMainPath.path
        println(tag)
        // A failed mkdirs is only printed; the returned File then points into a missing folder,
        // and a later write to it fails.
        if (!mediaDirMainPath.exists()) {
            // Create the storage directory if it does not exist
            if (!mediaDirMainPath.mkdirs()) {
                println("ADAPTER: Oops! Failed create "
                                + "ParselTruk Picture" + " directory")
            }
        }
        val timeStamp = SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        return File(mediaDirMainPath.path + File.separator
                + "IMG_PICKGALLERY_" + timeStamp + ".jpg")
    }

    /**
     * Uses the same folder as gallery picks but an IMG_CAPTURE_ prefix, so both kinds of image
     * share one directory and differ only by prefix.
     */
    fun getOutputMediaFileCapture(): File {
        val extStorageDirectory = extStorageDirectory
        val mediaStorageDir = File(extStorageDirectory + File.separator
                + "APP_NAME" + File.separator, "ParselTruk Picture")
        // Create a media file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        val mImageName = "IMG_CAPTURE_$timeStamp.jpg"

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                println("ADAPTER: Oops! Failed create "
                                + "ParselTruk Picture" + " directory")
            }
        }
        return File(mediaStorageDir.path + File.separator
                + mImageName)
    }

    /**
     * Puts the cache image directly in the picture folder, not in the CACHE subfolder that
     * makeImgCacheFileWithPosition uses.
     */
    fun makeImgCacheFile(): File {
        val extStorageDirectory = extStorageDirectory
        val mediaStorageDir = File(
            extStorageDirectory + File.separator + "APP_NAME" + File.separator)
        val mediaDirMainPath = File(mediaStorageDir, "ParselTruk Picture")
        val tag = "Main Dir: " + mediaDirMainPath.path
        println(tag)
        if (!mediaDirMainPath.exists()) {
            // Create the storage directory if it does not exist
            if (!mediaDirMainPath.mkdirs()) {
                println("ADAPTER: Oops! Failed create "
                                + "ParselTruk Picture" + " directory")
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        return File(mediaDirMainPath.path + File.separator
                + "_IMG_CACHE_" + timeStamp + ".jpg")
    }

    /**
     * Uses a CACHE subfolder and appends pos, so several images made within one second still get
     * distinct names; for example, pos 3 gives _IMG_CACHE_<timestamp>_3.jpg.
     */
    fun makeImgCacheFileWithPosition(pos: Int): File {
        val extStorageDirectory = extStorageDirectory
        val mediaStorageDir = File(extStorageDirectory + File.separator + "APP_NAME" + File.separator)
        val mediaDirMainPath = File(
            mediaStorageDir,
            "ParselTruk Picture" + File.separator + "CACHE")
        val tag = "Main Dir: " + mediaDirMainPath.path
        println(tag)
        if (!mediaDirMainPath.exists()) {
            // Create the storage directory if it does not exist
            if (!mediaDirMainPath.mkdirs()) {
                println("ADAPTER: Oops! Failed create "
                                + "ParselTruk Picture" + " directory")
            }
        }
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss",
            Locale.getDefault()).format(Date())
        return File(mediaDirMainPath.path + File.separator
                + "_IMG_CACHE_" + timeStamp + "_" + pos + ".jpg")
    }

    //method to create file for camera
    @Throws(IOException::class)
    fun createImageFile(activity: Activity): File {
        // The name holds only the day, formatted with the default locale, so calls on the same day
        // resolve to the same path. No directory is created here, so the fallback folder under
        // filesDir may not exist yet.
        val extStorageState = Environment.getExternalStorageState()
        val storageDirectory: File?
        val fileName =
            "IMG_" + "APP_NAME" + "_" + "capture" + "_" + SimpleDateFormat("dd-MMM-yyyy").format(Date())
        // Uses the external storage root only when it is mounted; otherwise it uses an APP_NAME
        // folder inside the app's private files directory.
        if (Environment.MEDIA_MOUNTED == extStorageState) {
            storageDirectory = Environment.getExternalStorageDirectory()
            val file = File(storageDirectory, "$fileName.jpg")
            Sout.log("Media Mounted", file.absolutePath)
            return file
        } else {
            storageDirectory = File(activity.filesDir, "APP_NAME")
            val file = File(storageDirectory, "$fileName.jpg")
            Sout.log("Media NOT Mounted", file.absolutePath)
            return file
        }
    }

    /**
     * Returns the path of a .nomedia marker in the picture folder without creating it. Once that
     * file exists, the Android media scanner skips the folder.
     */
    fun makeNoMediaFile(): File {
        val extStorageDirectory = extStorageDirectory
        val mediaStorageDir = File(extStorageDirectory + File.separator
                + "APP_NAME" + File.separator, "ParselTruk Picture")

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                println("ADAPTER: Oops! Failed create "
                                + "ParselTruk Picture" + " directory")
            }
        }

        val noMedia = File(mediaStorageDir.path + File.separator + ".nomedia")
        Sout.log("nomedia file", noMedia.absolutePath)
        return noMedia
    }

    /**
     * Returns the size in whole kilobytes by integer division: 1500 bytes gives 1, and anything
     * under 1024 bytes gives 0. A missing path also yields 0 because File.length returns 0 for it.
     * Any exception is traced and 0 returned.
     */
    fun getFileSize(path: String): Long {
        var fileSize: Long = 0
        try {
            val mFile = File(path)
            fileSize = mFile.length()
            fileSize /= 1024
        } catch (ex: Exception) {
            Sout.trace(ex)
        }
        return fileSize
    }

    /**
     * Creates only the APP_NAME folder, not the picture subfolder, and ignores the result of
     * mkdirs.
     */
    fun createAssetsFolder() {
        val extStorageDirectory = extStorageDirectory
        val assetFolder = File(extStorageDirectory + File.separator
                + "APP_NAME" + File.separator)
        val assetDirPath = File(assetFolder.toString())
        if (!assetDirPath.exists()) {
            assetDirPath.mkdirs()
        }
    }

    /**
     * Takes the extension from the URL string and returns null when the platform map has no type
     * for it.
     */
    fun getMimeType(url: String): String? {
        var type: String? = null
        val extension = MimeTypeMap.getFileExtensionFromUrl(url)
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return type
    }

    /**
     * Acts only when the file exists; a missing path does nothing and logs nothing.
     */
    fun delImage(path: String) {
        val dest = File(path)
        if (dest.exists()) {
            val isDeleted = dest.delete()
            if (isDeleted) {
                Sout.log("deleted file image", path)
            } else {
                Sout.log("failed deleting file image", path)
            }
        }
    }

    /**
     * Read once when the object is first used. Because it is a var, reassigning it redirects every
     * path builder, since each copies it at call time.
     */
    var extStorageDirectory = Environment.getExternalStorageDirectory().toString()
    var dirPic = Environment.getExternalStoragePublicDirectory(
        Environment.DIRECTORY_PICTURES).toString()

    //barcode image profile
    val barcodeFileName = "barcode_profile"
    var standardSize: Long = 600

    /**
     * Looks under a folder named by PrefHelper.loadAppName() rather than the literal APP_NAME
     * segment the other builders use. It therefore matches the folders they create only when the
     * two names agree. For example, code "A1" checks barcode_profile_A1.jpg.
     */
    fun checkBarcodeFileExist(code:String): Boolean {
        val barcodePicture = File(
            extStorageDirectory
                    +  File.separator + PrefHelper.loadAppName() +
                    File.separator + "ParselTruk Picture" + File.separator +
                    barcodeFileName + "_" + code + ".jpg")

        var barcodeFileExist = false
        if (barcodePicture.exists()) {
            //picture found
            barcodeFileExist = true
        }
        return barcodeFileExist
    }

    /**
     * Builds the same path as checkBarcodeFileExist without touching the disk, so call that check
     * first before reading the file.
     */
    fun getBarcodeFile(code:String): File {
        val barcodePicture = File(
            extStorageDirectory
                    + File.separator + PrefHelper.loadAppName()  +
                    File.separator + "ParselTruk Picture" + File.separator +
                     barcodeFileName + "_" + code + ".jpg")

        return barcodePicture
    }

    /**
     * The file path behind a MediaStore content uri, such as the one the camera wrote into; the
     * uri's own path when the store has no file for it.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String {
        // use closes the cursor even when the lambda returns early from the function.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))?.let { return it }
            }
        }
        // Also covers a null cursor and an empty result, and gives an empty string when the uri
        // has no path.
        return uri.path ?: ""
    }
}
