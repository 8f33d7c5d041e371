/*
 * Shared singleton that formats a Calendar as year-month-day and logs today's date alongside a
 * start date moved back by a preset range.
 */
package com.lanleza.android.utils

import java.util.Calendar
import java.util.Date

class DateHelper {
    companion object {
        private val instance = DateHelper()
        fun getInstance() = instance
    }

    fun formatCurrentDate(c: Calendar): String {
        val year = c[Calendar.YEAR]
        val month = c[Calendar.MONTH]
        val day = c[Calendar.DAY_OF_MONTH]
        val finalMonth = month + 1
        val strMonth =
            if (finalMonth < 10) "0$finalMonth" else finalMonth.toString()
        // Only the month is zero-padded, so MONTH 2 with day 5 gives "-03-5".
        return "$year-$strMonth-$day"
    }

    fun handleDate(position: Int) {
        val c = Calendar.getInstance()
        c.time = Date();
        val strCurrentDate = formatCurrentDate(c)
        Sout.log("strCurrentDate", strCurrentDate )
        // Positions 0 to 3 go back 3, 7, 30 and 0 days. Any other position leaves c at today. The
        // start date is only logged, never returned.
        when (position) {
            0 -> c.add(Calendar.DAY_OF_YEAR, -3)
            1 -> c.add(Calendar.DAY_OF_YEAR, -7)
            2 -> c.add(Calendar.DAY_OF_YEAR, -30)
            3 -> c.add(Calendar.DAY_OF_YEAR, 0)
        }
        val strStartDate = formatCurrentDate(c)
        Sout.log("strStartDate", strStartDate )
    }
}
