/*
 * A RecyclerView adapter shows a mixed list of entries and picks each row's layout and view holder
 * from the entry's runtime class. getItemViewType maps an entry's class to a RowType.
 * onCreateViewHolder inflates the layout and attaches listeners that look up their entry by
 * adapterPosition when they fire. onBindViewHolder casts the entry back to the matching type.
 * dataSource is the one shared list, and a String at its end serves as a blank footer that the add
 * methods strip and re-append while canUseFooter is set. Removals and edits are reported through
 * the callback properties or through RxBus posts.
 */
package com.lanleza.android.modules.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.RxBus
import com.lanleza.android.R
import com.lanleza.android.model.ContainerVM
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.model.PODPackageVM
import com.lanleza.android.model.PackageVM
import com.lanleza.android.model.event.Events
import com.lanleza.android.model.event.ManagedPackageEvent
import com.lanleza.android.model.realm.ShipmentTransportModel
import com.lanleza.android.model.realm.Ufn
import com.lanleza.android.utils.Sout
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.onTextChanged
import java.util.LinkedList

class BaseManagedListAdapter : RecyclerView.Adapter<BaseViewHolder<*>>() {
    private val TAG = BaseManagedListAdapter::class.java.simpleName
    /**
     * Remembers the last canUseBlankBottomRow choice so that addItem and addItemStack can put the
     * footer back after inserting.
     */
    private var canUseFooter = false;
    /**
     * Every entry must be one of the classes getItemViewType maps, or a String footer; any other
     * type throws when its row type is asked for.
     */
    internal val dataSource = LinkedList<Any>()
    /**
     * The callbacks default to no-ops, so callers set only the ones they need; listeners read
     * these properties when they fire, so later assignments still take effect.
     */
    var itemTapScanLabel: (PackageVM.ItemPackageScanLabel, Int) -> Unit = { _, _ -> }
    var itemRemovedAction: (Any, Int) -> Unit = { _, _ -> }
    var itemRemovedCompletion: () -> Unit = {}
    /**
     * Receives the removed container and the position it had before removal.
     */
    var itemRemovedWithDataCompletion: (Any, Int) -> Unit = { _, _ -> }
    var itemTap: (Any, Int) -> Unit = { _, _ -> }

    private var activity : Activity? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // The cast throws ClassCastException if the parent's context is not an Activity;
        // RouteScheduleVH needs this Activity.
        this.activity = parent.context as Activity
        val layoutInflater = LayoutInflater.from(parent.context)

        return when (viewType) {
            RowType.BLANK -> {
                val view = layoutInflater.inflate(R.layout.row_blank_layout, parent, false)
                BlankVH(view)
            }

            RowType.MANAGED_PAKET -> {
                val view = layoutInflater.inflate(R.layout.row_paket_layout, parent, false)
                return PaketManagedVH(view).apply {
                    // Empty text is ignored, so clearing the field keeps the previous weight.
                    // Indexing getDataSource() matches adapter positions only because footer
                    // Strings sit after all real entries.
                    this@apply.edWeight.onTextChanged {
                        if (it.isNotEmpty()) {
                            val position = adapterPosition
                            val currentItem = this@BaseManagedListAdapter.getDataSource()[position] as PackageVM.PackageShipment
                            currentItem.weight = it
                            RxBus.get().post(
                                "packageShipment",
                                Events.ItemEditing.RefreshPackageShipmentData(currentItem)
                            )
                        }
                    }

                    // Hides the divider for managed package rows.
                    this@apply.itemView.findViewById<View>(R.id.bottom_line).visibility = View.GONE

                    val deleteBtn =
                        this@apply.itemView.findViewById<AppCompatImageButton>(R.id.deleteBtn)
                    // The posted event carries the list as it is after removal, without footer
                    // rows.
                    deleteBtn.click {
                        this@BaseManagedListAdapter.removeItem(this.adapterPosition) {
                            RxBus.get().post(ManagedPackageEvent(this@BaseManagedListAdapter.getDataSource()))
                        }
                    }
                }
            }

            RowType.SCAN_LABEL -> {
                val view =
                    layoutInflater.inflate(R.layout.row_paket_scan_label_layout, parent, false)
                return ScanItemLabelVH(view).apply {
                    // Reads dataSource directly, so the cast fails if the tapped row is not a
                    // PackageVM.ItemPackageScanLabel.
                    this.itemView.click {
                        itemTapScanLabel(
                            dataSource[adapterPosition] as PackageVM.ItemPackageScanLabel,
                            adapterPosition
                        )
                    }

                }
            }

            RowType.ROUTE_SCHEDULE -> {
                val view =
                    layoutInflater.inflate(R.layout.row_route_schedule_layout, parent, false)
                // Unlike the other listeners, this passes the itemTap value held at creation, so
                // assigning itemTap later does not reach holders that already exist.
                RouteScheduleVH(view, this.activity!!, this.itemTap)
            }

            RowType.CONTAINER_SELECT -> {
                val view = layoutInflater.inflate(R.layout.row_route_container_append_layout, parent, false)
                return ContainerScannedVH(view).apply {
                    removeBtn.click {
                        Sout.log("Adapter Item Tap", "did Tap")
                        val position = this.adapterPosition
                        this@BaseManagedListAdapter.removeItem(position) {
                            // The position is taken before the removal; after it the row has none.
                            itemRemovedWithDataCompletion(this.container!!, position)
                        }
                    }
                }
            }

            RowType.CONTAINER_SCAN -> {
                val view = layoutInflater.inflate(R.layout.row_route_container_append_layout, parent, false)
                // CONTAINER_SCAN, PACKAGE_POD_SCAN and CONTAINER_SELECT share one layout and
                // differ only in holder class and remove callback.
                val holder = ContainerScannedProgressVH(view)
                holder.removeBtn.click {
                    this@BaseManagedListAdapter.removeItem(holder.adapterPosition) {
                        itemRemovedCompletion()
                    }
                }

                return holder;
            }

            RowType.PACKAGE_POD_SCAN -> {
                val view = layoutInflater.inflate(R.layout.row_route_container_append_layout, parent, false)
                val holder = PackageScannedProgressVH(view)
                holder.removeBtn.click {
                    this@BaseManagedListAdapter.removeItem(holder.adapterPosition) {
                        itemRemovedCompletion()
                    }
                }

                return holder;
            }

            RowType.SHIP_TRANSPORT -> {
                val view = layoutInflater.inflate(R.layout.row_ufn_layout, parent, false)
                val row = ShipmentTransportViewHolder(view)
                row.callButton.click {
                    // Reports the holder's bound dataItem rather than reading dataSource.
                    itemTap(row.dataItem!!, row.adapterPosition)
                }

                row
            }

            else -> throw IllegalArgumentException("Invalid view type")
        }
    }

    override fun getItemCount() = dataSource.size

    /**
     * The first matching branch wins, so an entry matching two checks gets the earlier row type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (this.dataSource[position]) {
            is String -> RowType.BLANK
            is PackageVM.PackageShipment -> RowType.MANAGED_PAKET
            is FlightNumberVM.RouteItemCheck -> RowType.ROUTE_SCHEDULE
            is Ufn.ContainerDisplay -> RowType.CONTAINER_SELECT
            is ContainerVM.ContainerItem -> RowType.CONTAINER_SCAN
            is PODPackageVM.ItemPackageScanLabel -> RowType.PACKAGE_POD_SCAN
            is PackageVM.ItemPackageScanLabel -> RowType.SCAN_LABEL
            is ShipmentTransportModel -> RowType.SHIP_TRANSPORT
            else -> throw IllegalArgumentException("Invalid type of dataSource ${position}")
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = this.dataSource[position]

        // A holder type not listed here is left unbound.
        when (holder) {
            is BlankVH -> holder.bind(item as String)
            is PaketManagedVH -> holder.bind(item as PackageVM.PackageShipment)
            is ScanItemLabelVH -> holder.bind(item as PackageVM.ItemPackageScanLabel)
            is RouteScheduleVH -> holder.bind(item as FlightNumberVM.RouteItemCheck)
            is ContainerScannedVH -> holder.bind(item as Ufn.ContainerDisplay)
            is ContainerScannedProgressVH -> holder.bind(item as ContainerVM.ContainerItem)
            is PackageScannedProgressVH -> holder.bind(item as PODPackageVM.ItemPackageScanLabel)
            is ShipmentTransportViewHolder -> holder.bind(item as ShipmentTransportModel)
        }
    }

    // A String entry at the end of the list acts as a blank footer row
    fun canUseBlankBottomRow(use: Boolean) {
        // For example, [a, b] with use=true becomes [a, b, "blank"]; with use=false only a
        // trailing String is dropped, and earlier entries are untouched.
        this.canUseFooter = use
        if (use) {
            this.dataSource.add("blank")
        } else if (this.dataSource.isNotEmpty()) {
            val last = this.dataSource[this.dataSource.size - 1]
            if (last is String) {
                this.dataSource.remove(last)
            }
        }

        // A full refresh is used because the footer may have been added or removed.
        this.notifyDataSetChanged()
    }

    /**
     * Returns the live list, footer included, so changes through it bypass adapter notifications.
     */
    fun getAllData() = this.dataSource

    // Items without the blank footer rows
    fun getDataSource() = this.dataSource.filterNot {
        it is String
    }.toList()

     /**
      * The new list is shown as given; no footer is appended even when canUseFooter is set.
      */
     fun swapData(newData: List<Any>) {
        this.dataSource.clear()
        this.dataSource.addAll(newData)
         this.notifyDataSetChanged()
    }

    /**
     * Inserts at the top. For example, with the footer on, [a, b, "blank"] plus c gives [c, a, b]
     * and then [c, a, b, "blank"].
     */
    fun addItemStack(item: Any, completion: (() -> Unit)? = null) {
        Sout.log(TAG, "add item: ${item}")

        // The footer is taken off first, so it does not stay mixed in with the real entries.
        if (this.dataSource.isNotEmpty()) {
            val last = this.dataSource[this.dataSource.size - 1]
            if (last is String) {
                this.dataSource.remove(last)
            }
        }

        this.dataSource.add(0, item)
        this.notifyItemInserted(0)

        if (this.canUseFooter) {
            // Re-appends the footer and triggers a full data-set refresh after the single insert
            // notice.
            canUseBlankBottomRow(this.canUseFooter)
        }

        if (completion != null) {
            completion()
        }

        Sout.log(TAG, "current size ${this.itemCount}")
        this.dataSource.forEach {
            Sout.log(this.TAG, it)
        }
    }

    /**
     * Appends at the end. For example, [a, "blank"] plus b becomes [a, b], announces index 1, and
     * then restores the footer.
     */
    fun addItem(item: Any, completion: (() -> Unit)? = null) {
        Sout.log(TAG, "add item: ${item}")

        if (this.dataSource.isNotEmpty()) {
            val last = this.dataSource[this.dataSource.size - 1]
            if (last is String) {
                this.dataSource.remove(last)
            }
        }

        this.dataSource.add(item)
        // Because the footer was removed before the add, itemCount - 1 is the new entry's index.
        this.notifyItemInserted(this.itemCount - 1)

        if (this.canUseFooter) {
            canUseBlankBottomRow(this.canUseFooter)
        }

        if (completion != null) {
            completion()
        }

        Sout.log(TAG, "current size ${this.itemCount}")
    }

    fun removeItem(position: Int, completion: (() -> Unit)? = null) {
        Sout.log(TAG, "deleted pos: ${position}")

        // The removal is announced before the list changes, and the completion runs only after the
        // entry is gone. A position of -1, which adapterPosition gives for a row already being
        // removed, is left alone.
        if (position == RecyclerView.NO_POSITION) return
        this.notifyItemRemoved(position)
        // Throws IndexOutOfBoundsException for a position outside the list.
        this.dataSource.removeAt(position)

        if (completion != null) {
            completion()
        }

        Sout.log(TAG, "current size ${this.itemCount}")
    }

    /**
     * Accepts only FlightNumberVM.ContainerCheck; any other type throws. It copies isSelected onto
     * every container in every route schedule whose code matches. The completion runs once per
     * matching container, so it runs zero times when nothing matches.
     */
    fun updateItem(item: Any, position: Int, completion: () -> Unit = { }) {

        when(item) {
            is FlightNumberVM.ContainerCheck -> {
                val dataSource = this.getDataSource()

                // The cast assumes that every non-footer entry is a FlightNumberVM.RouteItemCheck.
                dataSource.forEach {
                    (it as FlightNumberVM.RouteItemCheck).route_schedule.forEach { schedule ->
                        schedule.containers.filter { container ->
                            container.code == item.code
                        }.map {
                            it.isSelected = item.isSelected
                            this.notifyItemChanged(position)
                            // Refreshes rows from position onward, for as many rows as there are
                            // non-footer entries.
                            this.notifyItemRangeChanged(position, this.getDataSource().size)
                            completion()
                        }
                    }

                }
            }

            else -> {
                throw IllegalArgumentException("Invalid type of dataSource ${position}")
            }
        }

    }

     fun checkExistingItemByItem(itemObj: Any) : Boolean {
        // Lookup uses equals on the whole list, footer included; unlisted types give -1 and
        // therefore false.
        val position = when (itemObj) {
            is PackageVM.ItemPackageScanLabel -> this.getAllData().indexOf(itemObj)
            is FlightNumberVM.ContainerCheck -> this.getAllData().indexOf(itemObj)
            is Ufn.ContainerDisplay -> this.getAllData().indexOf(itemObj)
            is PODPackageVM.ItemPackageScanLabel -> this.getAllData().indexOf(itemObj)
            else -> -1
        }

         Sout.log("Position Check Item", position)
        return position != -1
    }

    fun checkItem(itemObj: PackageVM.ItemPackageScanLabel) {
        // The label is found by equals; its row and every row after it are then refreshed.
        val position = this.getAllData().indexOf(itemObj)
        this.notifyItemChanged(position)
        this.notifyItemRangeChanged(position, this.itemCount)
    }
}
