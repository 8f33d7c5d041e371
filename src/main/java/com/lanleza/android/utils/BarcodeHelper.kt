/*
 * Draws a string as a black-and-white Code 128 barcode bitmap. ZXing encodes the string into a bit
 * matrix, and each set bit becomes a black pixel and each clear bit a white one.
 */
package com.lanleza.android.utils

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.google.zxing.WriterException

class BarcodeHelper {
    /**
     * A Code 128 barcode of code, FileHelper.standardSize pixels wide; null when code cannot be
     * encoded.
     */
    fun generateBarcodeImage(code: String): Bitmap? {
        val width = FileHelper.standardSize.toInt()
        // Height is a third of the width, so a width of 600 gives a height of 200.
        val height = width / 3
        val matrix = try {
            MultiFormatWriter().encode(code, BarcodeFormat.CODE_128, width, height)
        } catch (e: WriterException) {
            Sout.trace(e)
            return null
        } catch (e: IllegalArgumentException) {
            Sout.trace(e)
            return null
        }
        // Pixels are row-major: pixel (x, y) sits at y * width + x, the layout createBitmap reads.
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
