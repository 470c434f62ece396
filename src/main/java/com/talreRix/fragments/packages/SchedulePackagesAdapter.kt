/*
 * Renders each package with a radio button that mirrors the item's isChecked flag, so the
 * selection lives in the data and not in the views. A tap rewrites the flags so only the tapped
 * item is checked, redraws all rows and then reports the position.
 */
package com.talreRix.fragments.packages

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.models.product.PackagesData

/**
 * The single class and the expert's packages as choices: title, description and price, with the
 * chosen row checked. A tap moves the check to that row and reports its position.
 */
class SchedulePackagesAdapter(private val list: ArrayList<PackagesData>) :
    RecyclerView.Adapter<SchedulePackagesAdapter.ViewHolder>() {
    /**
     * Stays null until onItemClickCallBack is called; taps still move the check.
     */
    private var clickCalBack: ItemCallBack? = null

    fun onItemClickCallBack(callBack: ItemCallBack) {
        clickCalBack = callBack
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.screens_package_row, parent, false)
        )
        holder.itemView.setOnClickListener {
            val position = holder.adapterPosition
            if (position != RecyclerView.NO_POSITION) {
                // For example, a tap on position 2 of four items sets the flags to false, false,
                // true, false.
                list.forEachIndexed { index, item -> item.isChecked = index == position }
                notifyDataSetChanged()
                // Runs after the flags change, so the callback already sees the new choice in the
                // list.
                clickCalBack?.onClickItem(position)
            }
        }
        return holder
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.check.isChecked = item.isChecked
        holder.title.text = item.title
        holder.description.text = item.description
        // The symbol and the Double's default text are joined with no space; for example, "$" and
        // 12.5 give "$12.5".
        holder.price.text = item.currencySymbol + item.getPriceCentsAsDouble()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val check: RadioButton = view.findViewById(R.id.screensCheckRB)
        val title: TextView = view.findViewById(R.id.screensTitleTV)
        val description: TextView = view.findViewById(R.id.screensDescriptionTV)
        val price: TextView = view.findViewById(R.id.screensPriceTV)
    }

    interface ItemCallBack {
        fun onClickItem(po: Int)
    }
}
