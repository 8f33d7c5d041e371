package com.lanleza.android.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

object ImageBitmapUtils {
    private const val MAX_SIDE = 1280
    private const val JPEG_QUALITY = 80

    /**
     * Shrinks the photo at path so its longer side is at most 1280 px and writes it back to the
     * same file as JPEG, so later uploads of path send the smaller image. Null when path holds no
     * readable image.
     */
    fun compressingImage(path: String): File? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null

        val longest = maxOf(bitmap.width, bitmap.height)
        val scaled = if (longest > MAX_SIDE) {
            Bitmap.createScaledBitmap(bitmap, bitmap.width * MAX_SIDE / longest, bitmap.height * MAX_SIDE / longest, true)
        } else bitmap

        val file = File(path)
        FileOutputStream(file).use { scaled.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        Sout.log("compressed image", "${file.absolutePath} ${FileHelper.getFileSize(path)} KB")
        return file
    }

    /**
     * compressingImage off the main thread; onSuccess or onError runs on the main thread.
     */
    fun compressImageWithCompletion(path: String, onError: (String) -> Unit, onSuccess: (File) -> Unit) {
        Single.fromCallable { compressingImage(path) ?: throw IllegalStateException("Gambar tidak dapat dibaca") }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it.message ?: "Gambar tidak dapat diproses") })
    }

    /**
     * Writes bitmap into file as JPEG and returns the file's path, or null when writing fails.
     */
    fun buildImageFile(bitmap: Bitmap, file: File): String? = try {
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        file.absolutePath
    } catch (e: Exception) {
        Sout.trace(e)
        null
    }
}
