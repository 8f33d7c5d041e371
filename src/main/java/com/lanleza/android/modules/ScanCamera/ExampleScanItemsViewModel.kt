/*
 * Keeps the ordered list of scanned items for the multi-item scanner and publishes it through
 * listOfDidScanItems. Every change goes through updateListOfDidScanItems, which reassigns
 * dataModel. That assignment fires the observable and pushes the new items into the Box. The list
 * is loaded from ScannedItemsService at start and written back as JSON on save.
 */
package com.lanleza.android.modules.ScanCamera

import com.google.gson.Gson
import com.lanleza.android.R
import com.lanleza.android.modules.ScanCamera.ExampleDataModel.Item
import com.lanleza.android.modules.ScanCamera.ExampleDataModel.ScanItemsData
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.shout
import com.lanleza.android.utils.traceException
import com.lanleza.android.viewModels.BaseViewModel
import com.lanleza.android.viewModels.Box
import kotlin.properties.Delegates

class ExampleScanItemsViewModel() : BaseViewModel() {

    private var dataModel: ExampleDataModel.ScanItemsData by Delegates.observable(ScanItemsData()) { _, _, newValue ->
        shout("Updated Items Size", newValue.items.count())
        shout("Updated Items", newValue.items)
        _listOfDidScanItems.value = newValue.items
    }

    private val _listOfDidScanItems : Box<List<Item>> = Box(listOf())
    val listOfDidScanItems: Box<List<Item>> = _listOfDidScanItems
    private val dataModelService: ScannedItemsService = ScannedItemsService()

    fun getFormattedItemCounter() : String {
        val itemCounterText = activity?.let { stringGet(
            it, R.string.str_show_all) }?:"Show All"
        // For example, three items with no activity available give "Show All (3)".
        return "$itemCounterText (" + dataModel.items.count().toString() + ")"
    }

    fun getLastScanCodeLabel() : String {
        val latestItemLabel = activity?.let { stringGet(it, R.string.str_latest_code_item) }?:"Latest item"
        // Index 0 holds the most recent scan because appendNewItem inserts at the front. An empty
        // list throws here, and the exception is caught.
        var code = try {
            dataModel.items[0].code
        } catch (e: Exception) {
            traceException(e)
        }
        return "$latestItemLabel:\n${code}"
    }

    fun initItems(){
        val items = dataModelService.loadItems()
        updateListOfDidScanItems(list = items)
    }

    fun saveModelData(){
        val prepareForSaveData = Gson().toJson(dataModel)
        dataModelService.saveScanningProgress(prepareForSaveData)
    }

    fun appendNewItem(code: String){
        // A copy is needed because updateListOfDidScanItems clears dataModel.items before adding.
        // Passing that same list in directly would leave it empty.
        var list = mutableListOf<Item>()
        list.addAll(this.dataModel.items)
        list.add(0, Item(code = code))
        updateListOfDidScanItems(list)
    }

    fun updateListOfDidScanItems(list: List<Item>){
        var tempDataModel = this.dataModel
        tempDataModel.items.clear()
        tempDataModel.items.addAll(list)
        // Assigning the same object back still runs the observable callback, and that callback is
        // what publishes the change.
        this.dataModel = tempDataModel
    }

}
