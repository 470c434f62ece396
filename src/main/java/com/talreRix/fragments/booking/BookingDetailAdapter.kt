/*
 * Shows each checkout field as a two-line row, with the name over the value, and reports taps by
 * adapter position to a listener set later. The fragment parameter is accepted but never stored.
 */
package com.talreRix.fragments.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.models.myBooking.MybookingModel

/** The booking's extra checkout fields: name and value; a tap reports the row's position. */
class BookingDetailAdapter(
    private val fields: ArrayList<MybookingModel.Fields>,
    @Suppress("UNUSED_PARAMETER") fragment: Fragment
) : RecyclerView.Adapter<BookingDetailAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called; taps before then do nothing.
     */
    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.screens_two_line_row, parent, false)
        )
        // Set once per holder rather than on each bind; it reads the holder's position at tap
        // time, so it stays right after the row is rebound elsewhere.
        holder.itemView.setOnClickListener {
            val position = holder.adapterPosition
            // NO_POSITION means the holder has no current place in the data, so the tap is
            // dropped.
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(position)
        }
        return holder
    }

    override fun getItemCount(): Int = fields.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = fields[position].cname
        holder.value.text = fields[position].finalValue
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.screensTitleTV)
        val value: TextView = view.findViewById(R.id.screensValueTV)
    }

    interface OnItemClickListener {
        fun onItemClick(postion: Int)
    }
}
