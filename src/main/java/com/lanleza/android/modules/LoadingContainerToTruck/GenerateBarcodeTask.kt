/*
 * Renders a barcode bitmap for its first argument on a background thread and hands it to
 * completion on the main thread; set completion before execute.
 */
package com.lanleza.android.modules.LoadingContainerToTruck

import android.graphics.Bitmap
import android.os.AsyncTask

import com.lanleza.android.utils.BarcodeHelper

class GenerateBarcodeTask : AsyncTask<String?, Int?, Bitmap?>() {

    private var codeValue = ""
    var completion: (Bitmap?) -> Unit = {}

    override fun doInBackground(vararg code: String?): Bitmap? {
        // Only the first argument is used; a missing or null one throws.
        codeValue = code[0]!!
        return BarcodeHelper().generateBarcodeImage(codeValue)
    }

    override fun onPostExecute(image: Bitmap?) {
        super.onPostExecute(image)
        completion(image)
    }



}
