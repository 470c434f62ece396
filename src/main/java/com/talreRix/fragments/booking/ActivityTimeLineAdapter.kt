/*
 * Shows each timeline entry as a two-line row: the action as the title, and the entry's timestamp
 * reformatted from the API pattern as the value. notifyData swaps in a whole new list and redraws
 * every row.
 */
package com.talreRix.fragments.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.Utility.DateUtils
import com.talreRix.models.myBooking.MybookingModel

/** The booking's reschedule timeline: each row shows the action and when it happened. */
class ActivityTimeLineAdapter : RecyclerView.Adapter<ActivityTimeLineAdapter.ViewHolder>() {
    /**
     * notifyData replaces this list rather than copying it, so the rows show whatever the caller's
     * list holds.
     */
    private var list = ArrayList<MybookingModel.ActivityTimeline>()

    fun notifyData(list: ArrayList<MybookingModel.ActivityTimeline>) {
        this.list = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.screens_two_line_row, parent, false)
    )

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.action.text = item.action
        // A null datetime leaves the value blank. Otherwise DateUtils converts it from the API
        // pattern to day, short month name, year and 12-hour time with AM/PM.
        holder.time.text = item.datetime?.let {
            DateUtils.getApiDateFromate(it, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "dd MMM yyyy, hh:mm aa")
        } ?: ""
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val action: TextView = view.findViewById(R.id.screensTitleTV)
        val time: TextView = view.findViewById(R.id.screensValueTV)
    }
}
