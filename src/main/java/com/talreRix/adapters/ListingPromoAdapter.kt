/*
 * Lists promo codes as cards, each showing a discount line and the code, and hands the tapped
 * promo to an optional listener. The context for string lookups is captured in onCreateViewHolder,
 * which RecyclerView always runs before binding a holder, so bind can use it. promoList is read on
 * every count, bind and click, so it has to be non-null whenever the list is shown.
 */
package com.talreRix.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.talreRix.R
import com.talreRix.models.PromoModel

class ListingPromoAdapter(
    var promoList: ArrayList<PromoModel>?,
    var currencySymbol: String
) :
    RecyclerView.Adapter<ListingPromoAdapter.ViewHolder>() {

    private lateinit var mContext: Context
    /**
     * Optional listener: taps made before setOnItemClickListener is called are ignored.
     */
    private var onItemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.listing_promo_layout,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return promoList!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val model = promoList!![position]

        // Promo type 0 is a percentage discount, anything else a flat amount
        if (model.promoType == 0) {
            holder.itemView.findViewById<TextView>(R.id.codeTV).text =
                "${mContext.getString(R.string.get_)} ${model.percentDiscount}% ${
                    mContext.getString(
                        R.string.off
                    )
                }"
        } else {
            // With currencySymbol "$" and flatDiscount 20, the line reads the flat_ string, then
            // "$20", then the off string. The symbol is placed directly before the number with no
            // space.
            holder.itemView.findViewById<TextView>(R.id.codeTV).text =
                "${mContext.getString(R.string.flat_)} " + currencySymbol + "${model.flatDiscount} ${
                    mContext.getString(
                        R.string.off
                    )
                }"
        }

        holder.itemView.findViewById<TextView>(R.id.descriptionTV).text =
            "${mContext.getString(R.string.user_code)} ${model.promoCode}"

    }


    inner class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

        init {
            // Only the promo card responds to taps, not the whole item view. The promo is fetched
            // by its position at the moment of the tap.
            itemView!!.findViewById<CardView>(R.id.promoCard).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (onItemClickListener != null) {
                        onItemClickListener!!.onItemClick(promoList!![absoluteAdapterPosition])
                    }
                }

            })
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(promoData: PromoModel)
    }
}
