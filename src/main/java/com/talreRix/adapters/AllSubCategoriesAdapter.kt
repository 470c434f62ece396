/*
 * Shows listing shapes as selectable chips in the same item layout as the category list and
 * reports taps through OnSubCategorySelected. In filter mode, the row whose id equals
 * selectedListingShapeId is highlighted. In any other mode each shape's isSelected flag decides,
 * so several rows may be highlighted. Neither value is changed here, so the owner must update it
 * and rebind for a tap to show.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.talreRix.R
import com.talreRix.listeners.OnSubCategorySelected
import com.talreRix.models.AppConfig.ListingShape

/**
 * isFilterActivty is fixed for the adapter's life, while selectedListingShapeId and the list can
 * be swapped by the owner before a rebind.
 */
class AllSubCategoriesAdapter(
    var mContext: Context,
    var arrayListListingShape: ArrayList<ListingShape>,
    var onSubCategorySelected: OnSubCategorySelected,
    private val isFilterActivty: Boolean,
    var selectedListingShapeId: Int
) :
    RecyclerView.Adapter<AllSubCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_view_filter_sub_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayListListingShape.size
    }

    /**
     * Each branch sets both background and text colour so a recycled row drops any highlight left
     * from the item it showed before.
     */
    override fun onBindViewHolder(viewholder: ViewHolder, position: Int) {
        viewholder.itemView.findViewById<TextView>(R.id.tvCategoryName).setText(arrayListListingShape[position].name)
        // For example, with selectedListingShapeId 3, only the shape with id 3 is drawn blue with
        // white text. All other rows use the filter background with black text.
        if (isFilterActivty) {
            // In the filter screen the selected listing shape is highlighted by id
            if (selectedListingShapeId == arrayListListingShape[position].id) {
                // Here only the text view's background changes, whereas the non-filter branch sets
                // the background on the whole item view.
                viewholder.tvCategoryName.background = ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
                viewholder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            } else {
                viewholder.tvCategoryName.background = ContextCompat.getDrawable(mContext, R.drawable.bg_round_corners_filter)
                viewholder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            }
        } else {
            // The isSelected flag lives on each ListingShape, so the selection survives rebinding
            // as long as the same list objects are kept.
            if (arrayListListingShape[position].isSelected) {
                viewholder.itemView.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.round_corners_blue
                )
                viewholder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            } else {
                viewholder.itemView.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.background_round_corners
                )
                viewholder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            }
        }
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvCategoryName: TextView = itemView!!.findViewById(R.id.tvCategoryName)

        init {
            // The listener is created once per holder. It looks up the position at tap time, so it
            // stays correct after the holder is reused for other rows.
            itemView!!.setOnClickListener(SubCategoryClickListener(this))
        }
    }

    private inner class SubCategoryClickListener(var viewHolder: ViewHolder) :
        View.OnClickListener {
        override fun onClick(view: View) {
            // Reports the holder's current adapter position with the value true. Mapping the
            // position back to a shape is left to the receiver.
            onSubCategorySelected.onSubCategorySelected(viewHolder.bindingAdapterPosition, true)
        }
    }
}
