/*
 * Shows one route as a card with the route name and, under it, a nested list built by hand instead
 * of a nested adapter. bind rebuilds scheduleLayout on every call by inflating one clock row per
 * schedule and, inside each clock row's container_layout, one row per container of that schedule.
 * A container row shows its code in upper case and shows the icon and the scanned label only when
 * the container is selected. The activity is kept so that rows can be inflated and strings read.
 */
package com.lanleza.android.modules.view.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.lanleza.android.R
import com.lanleza.android.model.FlightNumberVM
import com.lanleza.android.utils.extension.click
import com.lanleza.android.utils.extension.getCtx
import com.lanleza.android.utils.extension.gone
import com.lanleza.android.utils.extension.inflateView
import com.lanleza.android.utils.extension.stringGet
import com.lanleza.android.utils.extension.visible

import java.util.Locale

class RouteScheduleVH(val view: View,
                      val activity: Activity,
                      val itemTap:(Any, Int) -> Unit = { _, _->}): BaseViewHolder<FlightNumberVM.RouteItemCheck>(view) {
    var routeNameTx: AppCompatTextView
    var scheduleLayout: LinearLayout

    init {
        this.routeNameTx = view.findViewById(R.id.route_name_tx)
        this.scheduleLayout = view.findViewById(R.id.schedule_layout)
    }

    // Declared after init because Kotlin runs initializers in source order, and routeNameTx must
    // already be assigned before its context is read here.
    val layoutInflater = LayoutInflater.from(routeNameTx.getCtx())

    override fun bind(item: FlightNumberVM.RouteItemCheck) {
        this.routeNameTx.text = item.name
        // Adds one schedule row per route_schedule entry, and one container row per container
        // inside it, in place of the rows of the route bound before. Empty lists add no rows.
        scheduleLayout.removeAllViews()
        // Example: two schedules, the first with three containers and the second with none, give
        // two clock rows; three container rows go in the first, and the second shows only its
        // schedule text.
        for (check in item.route_schedule) {
            val scheduleView = activity.inflateView(R.layout.row_route_clock_layout, scheduleLayout)
            val scheduleDescTx = scheduleView.findViewById<AppCompatTextView>(R.id.schedule_desc_tx)
            val contView = scheduleView.findViewById<LinearLayout>(R.id.container_layout)

            // A colon is appended, so schedule X reads "X:".
            scheduleDescTx.text = "${check.schedule}:"
            for (container in check.containers) {
                val containerLayout = activity.inflateView(R.layout.row_route_container_layout, contView)

                val imgIcon = containerLayout.findViewById<AppCompatImageView>(R.id.img_icon)
                val txStatusLabel = containerLayout.findViewById<AppCompatTextView>(R.id.tx_status_label)
                val containerNameTx = containerLayout.findViewById<AppCompatTextView>(R.id.container_name_tx)
                val checkBox = containerLayout.findViewById<AppCompatCheckBox>(R.id.checkbox_container)
                val mbView = containerLayout.findViewById<Button>(R.id.btn_hover)
                val containerView = containerLayout.findViewById<LinearLayout>(R.id.item_container_view)
                // Case mapping follows the device's default locale, so letters such as "i" can map
                // differently on some locales.
                containerNameTx.text = container.code.uppercase(Locale.getDefault())
                checkBox.isChecked = container.isSelected

                // The checkbox still receives the selection state above, but it is hidden, so only
                // the icon and label show selection.
                checkBox.gone()

                // The label text is set on every row; whether it is seen is decided by the
                // selection check below.
                txStatusLabel.text = (txStatusLabel.getCtx() as Activity).stringGet(R.string.str_scanned)

                // gone, not invisible, so unselected rows take up no room for the icon or label.
                if (container.isSelected) {
                    imgIcon.visible()
                    txStatusLabel.visible()
                } else {
                    imgIcon.gone()
                    txStatusLabel.gone()
                }

                mbView.click {  }

                contView.addView(containerLayout)
            }
            scheduleLayout.addView(scheduleView)
        }
    }
}
