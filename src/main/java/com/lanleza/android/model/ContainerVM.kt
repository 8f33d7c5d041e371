/*
 * Saves and restores container-scanning progress as JSON under PrefHelper.containerScanned, shared
 * through one instance. The saved items are then turned into a JSON request body of their ids.
 * Saving an empty list clears the stored value, and resetScanningProgressData does the same
 * directly. Both nested types are Parcelable, with each write order matched by the read order in
 * its Creator.
 */
package com.lanleza.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.lanleza.android.utils.PrefHelper
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.createRequestBody
import okhttp3.RequestBody

class ContainerVM {

  companion object {
    /**
     * One shared instance, so every caller reads and writes the same stored progress.
     */
    val instance = ContainerVM()
  }

  fun saveScanningProgressData(dataSource: List<ContainerItem>) { 
    // An empty list is stored as an empty string instead of a JSON object, so a later load finds
    // nothing to restore.
    val data = if(dataSource.isNotEmpty()) Gson().toJson(ScannedContainers(dataSource)) else ""
    PrefHelper.containerScanned = data
    Sout.log("Container scanned saved", PrefHelper.containerScanned)
  }

  fun loadScanningProgressData() : List<ContainerItem>? {
    // Gson returns null for an empty string, so after a reset or an empty save this method returns
    // null.
    val scanned = Gson().fromJson(PrefHelper.containerScanned, ScannedContainers::class.java)
    return scanned?.containers
  }

  fun resetScanningProgressData() {
    PrefHelper.containerScanned = ""
  }

  data class ScannedContainers (
    var containers: List<ContainerItem>
  ) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
      with(parcel) {
        // The count is written first so that createFromParcel knows how many items follow; two
        // items become 2, id, code, id, code.
        writeInt(containers.size)
        containers.forEach {
          it.writeToParcel(parcel, 0)
        }
      }
    }

    companion object {
      @JvmField val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ScannedContainers> {
      override fun createFromParcel(parcel: Parcel): ScannedContainers {
        var count = parcel.readInt()
        val containers = ArrayList<ContainerItem>(count)
        // Reads exactly count items, in the order they were written.
        while(count != 0) {
          containers.add(ContainerItem.CREATOR.createFromParcel(parcel))
          count--
        }
        return ScannedContainers(
          containers
        )
      }

      override fun newArray(size: Int): Array<ScannedContainers?> {
        return arrayOfNulls(size)
      }
    }
  }

  data class ContainerItem (
    var id: String,
    var code: String
  ) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
      with(parcel) {
        // The id is written before the code, and createFromParcel reads them back in that same
        // order.
        writeString(id)
        writeString(code)
      }
    }

    companion object {
      @JvmField val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ContainerItem> {
      override fun createFromParcel(parcel: Parcel): ContainerItem {
        return ContainerItem(
          parcel.readString(),
          parcel.readString()
        )
      }

      override fun newArray(size: Int): Array<ContainerItem?> {
        return arrayOfNulls(size)
      }
    }
  }

  fun setupParamForBongkarApi(): RequestBody? {
    val scannedContainers = loadScanningProgressData()
    // Returns null both when nothing is saved and when the saved list is empty.
    return if(scannedContainers?.isNotEmpty() == true) {
      val containerIds = mutableListOf<String>()
      scannedContainers.forEach {
        containerIds.add(it.id)
      }
      // Sends only ids: items with ids "7" and "9" become the JSON array ["7","9"].
      Gson().toJson(containerIds).createRequestBody()
    } else {
      null
    }
  }

}
