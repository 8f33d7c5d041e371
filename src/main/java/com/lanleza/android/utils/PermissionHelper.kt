/*
 * Checks whether the app holds camera and external storage read and write permissions, and
 * inspects permission grant results. Each check asks ActivityCompat about each permission and
 * returns true only when every one is granted.
 */
package com.lanleza.android.utils

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

object PermissionHelper{

    /**
     * Returns false if any one of the three permissions is not granted.
     */
    fun checkCameraAndStoragePermissionStatus(ctx: Context): Boolean{
        val cameraPermission = ActivityCompat.checkSelfPermission(
            ctx, android.Manifest.permission.CAMERA)
        val readStoragePermission = ActivityCompat.checkSelfPermission(
            ctx, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission = ActivityCompat.checkSelfPermission(
            ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return cameraPermission == PackageManager.PERMISSION_GRANTED
                && readStoragePermission == PackageManager.PERMISSION_GRANTED
                && writeStoragePermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Same as the camera check but leaves out CAMERA.
     */
    fun checkStoragePermission(ctx: Context): Boolean{
        val readStoragePermission = ActivityCompat.checkSelfPermission(
            ctx, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val writeStoragePermission = ActivityCompat.checkSelfPermission(
            ctx, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        return readStoragePermission == PackageManager.PERMISSION_GRANTED
                && writeStoragePermission == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Lists the same three permissions that checkCameraAndStoragePermissionStatus tests, in the
     * same order.
     */
    fun getCameraAndStoragePermissionManifest(): Array<String>{
        return arrayOf(android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun verifyPermission(granResult: IntArray): Boolean {
//no results counts as not granted
        if(granResult.isEmpty())
            return false
//check if permission is granted
        for(result in granResult.filter { it != PackageManager.PERMISSION_GRANTED }){
            return false
        }
        // Reached only when every result is granted.
        return true
    }
}
