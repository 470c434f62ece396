/*
 * Shows categories as selectable chips in a shared item layout and reports taps to a listener.
 * Which chip is highlighted depends on a mode fixed at construction. In filter mode, the row whose
 * id equals seletecSubCategoryid is highlighted. Otherwise each category's own isSelected flag
 * decides. The adapter never changes either value itself, so a new highlight appears only after
 * the owner updates the state and rebinds the rows.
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
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.AppConfig.Category

/**
 * seletecSubCategoryid is read only when isFilterActivty is true. It is a public var, so the owner
 * can move the filter highlight without building a new adapter.
 */
class AllCategoriesAdapter(
    private val mContext: Context,
    private var arrayListCategory: ArrayList<Category>,
    var onListItemSelectedListeners: OnListItemSelectedListeners?,
    var isFilterActivty: Boolean,
    var seletecSubCategoryid: Int
) :
    RecyclerView.Adapter<AllCategoriesAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(mContext)
                .inflate(R.layout.item_view_filter_sub_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return arrayListCategory.size
    }

    /**
     * Rows are recycled, so every branch sets both the background and the text colour. Otherwise a
     * row could keep the previous item's highlight.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        viewHolder.itemView.findViewById<TextView>(R.id.tvCategoryName).setText(arrayListCategory[position].name)
        // For example, with seletecSubCategoryid 5, the category with id 5 gets the blue
        // background with white text, and every other row gets the filter background with black
        // text.
        if(isFilterActivty){
            // In the filter screen the selected sub category is highlighted by id
            if(seletecSubCategoryid == arrayListCategory[position].id){
                // In filter mode the background goes on the text view, whereas the other mode
                // styles the whole item view.
                viewHolder.tvCategoryName.background = ContextCompat.getDrawable(mContext, R.drawable.round_corners_blue)
                viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }else{
                viewHolder.tvCategoryName.background = ContextCompat.getDrawable(mContext, R.drawable.bg_round_corners_filter)
                viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            }
        }else{
            // Outside filter mode several rows can be highlighted at once, because each category
            // carries its own isSelected flag.
            if(arrayListCategory[position].isSelected){
                viewHolder.itemView.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.round_corners_blue
                )
                viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.white))
            }else{
                viewHolder.itemView.background = ContextCompat.getDrawable(
                    mContext,
                    R.drawable.background_round_corners
                )
                viewHolder.tvCategoryName.setTextColor(ContextCompat.getColor(mContext, R.color.black))
            }
        }
    }

    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {
        var tvCategoryName: TextView = itemView!!.findViewById(R.id.tvCategoryName)

        init {
            // One click listener is attached per holder at creation, not per bind, and it reads
            // the position only when the tap happens.
            itemView!!.setOnClickListener(CategoryClickListener(this))
        }
    }

    private inner class CategoryClickListener(var viewHolder: ViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            // Passes the row's current adapter position and always true. The listener then looks
            // up the category and changes the selection.
            onListItemSelectedListeners!!.onListItemSelected(
                viewHolder.bindingAdapterPosition,
                true
            )
        }
    }
}
