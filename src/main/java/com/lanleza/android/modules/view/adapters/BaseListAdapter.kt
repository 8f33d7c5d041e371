/*
 * Displays a mixed list of row models in one RecyclerView, choosing the row layout from each
 * item's class. getItemViewType maps a class to a RowType, onCreateViewHolder builds the matching
 * holder and attaches tap handling, and onBindViewHolder casts the item back to that class for
 * binding. For example, a String item yields BLANK, then a BlankVH, then bind(item as String). The
 * three when blocks must stay in agreement: an unknown class throws in getItemViewType, and an
 * unlisted view type throws in onCreateViewHolder.
 */
package com.lanleza.android.modules.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lanleza.android.R
import com.lanleza.android.model.CallIzzyTransportResult
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.HubVM
import com.lanleza.android.model.ScanContainerVM
import com.lanleza.android.model.event.City
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click

class BaseListAdapter : RecyclerView.Adapter<BaseViewHolder<*>>() {
    private val TAG = BaseListAdapter::class.java.simpleName
    /**
     * Public and mutable; edits made outside swapData need their own notify call to refresh the
     * rows.
     */
    val dataSource: MutableList<Any> = mutableListOf()

    /**
     * Does nothing by default. Most holders read this property when clicked, so later assignments
     * apply to them. The flight row instead receives the value current at its creation.
     */
    var itemTap: (item: Any, position: Int) -> Unit = { _, _ -> }

    /**
     * Replaces the whole list and redraws every row, with no per-item change animation.
     */
    fun swapData(newData: List<Any>) {
        dataSource.clear()
        dataSource.addAll(newData)
        notifyDataSetChanged()
        Sout.log("adapter", "refreshed data")
    }

    val isEmpty get() = dataSource.size == 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        val baseView = inflater.inflate(R.layout.row_item_data, parent, false)
        return when (viewType) {
            RowType.BLANK -> {
                val view = inflater.inflate(R.layout.row_blank_layout, parent, false)
                BlankVH(view)
            }
            RowType.CONTAINER_CODE_LABEL ->  RowItemData(baseView).apply {
                itemView.click {
                    // adapterPosition is read at click time, so the tapped item matches the row's
                    // current place in the list.
                    itemTap(dataSource[adapterPosition], adapterPosition)
                }
            }

            RowType.HUB_ITEM -> {
                val view = inflater.inflate(R.layout.row_hub_layout, parent, false)
                HubItemHolder(view).apply {
                    itemView.click {
                        itemTap(dataSource[adapterPosition], adapterPosition)
                    }
                }
            }
            RowType.CITY_ITEM -> CityVH(baseView).apply {
                itemView.click {
                    itemTap(dataSource[adapterPosition], adapterPosition)
                }
            }

            RowType.FLIGHT_ITEM -> {
                val view = inflater.inflate(R.layout.row_route_schedule_layout, parent, false)
                // The parent's context must be an Activity or this cast throws. This holder
                // receives itemTap directly instead of a click handler set here.
                RouteScheduleVH(view, parent.context as Activity, itemTap)
            }

            RowType.CALL_TRANSPORT -> {
                val view = inflater.inflate(R.layout.row_call_transport_history_layout, parent, false)
                CallTransportRow(view).apply {
                    itemView.click {
                        itemTap(dataSource[adapterPosition], adapterPosition)
                    }
                }
            }

            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    override fun getItemCount() = dataSource.size

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = dataSource[position]
        // Holder types not listed here are left unbound. Each cast relies on getItemViewType
        // having picked this holder for the item's class.
        when (holder) {
            is BlankVH -> holder.bind(item as String)
            is RowItemData -> holder.bind(item as ScanContainerVM.ContainerItem)
            is HubItemHolder -> holder.bind(item as HubVM.HubItem)
            is CityVH -> holder.bind(item as City.CityResponseItem)
            is RouteScheduleVH -> holder.bind(item as FlightNumberVM.RouteItemCheck)
            is CallTransportRow -> holder.bind(item as CallIzzyTransportResult.ShipmentData)
        }
    }

    override fun getItemViewType(position: Int) =
        when (val data = dataSource[position]) {
            is String -> RowType.BLANK
            is ScanContainerVM.ContainerItem -> RowType.CONTAINER_CODE_LABEL
            is HubVM.HubItem -> RowType.HUB_ITEM
            is City.CityResponseItem -> RowType.CITY_ITEM
            is FlightNumberVM.RouteItemCheck -> RowType.FLIGHT_ITEM
            is CallIzzyTransportResult.ShipmentData -> RowType.CALL_TRANSPORT
            else -> throw IllegalArgumentException("Invalid type of dataSource " + position + ", ra cocok data ne")
        }
}
