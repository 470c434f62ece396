/*
 * Binds a list of packages into RecyclerView rows, each showing a title, appointment, session and
 * course counts, a price and a buy button. onCreateViewHolder loads the context and app config
 * into adapter fields that onBindViewHolder and the ViewHolder's init later read with non-null
 * assertions. Binding therefore depends on a holder having been created first. notifyData swaps in
 * a new list and redraws every row. Taps on a row's buy button reach whatever ItemCallBack was
 * registered through onItemClickCallBack, together with that row's adapter position.
 */
package com.talreRix.fragments.packages

import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.product.PackagesData

class AllPackageAdapter(var packagesList: ArrayList<PackagesData>) :
    RecyclerView.Adapter<AllPackageAdapter.ViewHolder>() {
    /**
     * Stays null until the first onCreateViewHolder call, and every later use dereferences it with
     * !!.
     */
    private var mContext: Context? = null
    var clickCalBack: ItemCallBack? = null
    /**
     * Supplies the appointment, session and listing labels used when building row text.
     */
    var config: AppConfig? = null
    var courseLable=""
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        mContext = parent.context
        // Each new holder reloads the config and overwrites this field, so all rows use the most
        // recently loaded labels.
        this.config = Dependencies.getConfig(mContext!!)
        this.courseLable=Dependencies.getConfig(mContext!!).coursesLabel
        val rootView = LayoutInflater.from(mContext)
            .inflate(R.layout.package_item, parent, false)
        return ViewHolder(rootView)
    }

    /**
     * Replaces the whole list and rebinds every row, with no item-level change notifications.
     */
    fun notifyData(packagesList: ArrayList<PackagesData>){
        this.packagesList=packagesList
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return packagesList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = packagesList[position]
        holder.itemView.findViewById<TextView>(R.id.packageNameTV).text = data.title
        // Hidden by default here, and only shown again in the appointments branch below when a
        // listing is present.
        holder.itemView.findViewById<TextView>(R.id.descriptionTV).visibility = View.GONE
        holder.itemView.findViewById<AppCompatTextView>(R.id.appointmentsTV).text =
            mContext!!.getString(R.string.get_) + " " + data.appointmentsCount.toString() + " " +
                    config!!.appointmentLabel
        holder.itemView.findViewById<AppCompatTextView>(R.id.groupSessionTv).text =
            mContext!!.getString(R.string.get_) + " " + data.sessionsCount.toString() + " " +
                    config!!.sessionLabel

        holder.itemView.findViewById<AppCompatTextView>(R.id.coursesTV).text =
            mContext!!.getString(R.string.get_) + " " + data.coursesCount.toString() + " " +
                    courseLable
        // Every visibility check sets both GONE and VISIBLE, because a recycled row keeps whatever
        // state its previous item left behind.
        if (data.sessionsCount == 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlSession).visibility = View.GONE
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlSession).visibility = View.VISIBLE
        }
        if (data.appointmentsCount == 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlAppointments).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlAppointments).visibility =
                View.VISIBLE

            // Only the first listing is shown; with three listings the text reads the listing
            // label, " : ", then the first listing's title.
            if (data.listingIds == null || data.listingIds!!.isEmpty()){
                holder.itemView.findViewById<TextView>(R.id.descriptionTV).visibility =
                    View.GONE
            }else{
                holder.itemView.findViewById<TextView>(R.id.descriptionTV).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.descriptionTV).text =
                    "${config!!.listingLabel} : ${data.listingIds!![0].title}"
            }

        }
        if (data.coursesCount == 0) {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlcourses).visibility =
                View.GONE
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.rlcourses).visibility =
                View.VISIBLE
        }
        // An expired purchase falls through to the Buy styling, so only a live purchase is marked
        // as the current plan.
        if (data.purchasedByViewer && !data.isExpired) {
            holder.itemView.findViewById<TextView>(R.id.buyTV).text = mContext!!.getString(R.string.your_current_plan)
            holder.itemView.findViewById<TextView>(R.id.buyTV)
                .setBackgroundResource(R.drawable.button_border)
            holder.itemView.findViewById<TextView>(R.id.buyTV).setTextColor(ContextCompat.getColor(mContext!!, R.color.colorAccent))
        } else {
            holder.itemView.findViewById<TextView>(R.id.buyTV).text = mContext!!.getString(R.string.buy)
            holder.itemView.findViewById<TextView>(R.id.buyTV).setTextColor(ContextCompat.getColor(mContext!!, R.color.white))
            holder.itemView.findViewById<TextView>(R.id.buyTV)
                .setBackgroundResource(R.drawable.button_rounded)
        }
        // With a discount, discountPriceTV shows the reduced price and priceTV shows the original
        // price struck through; otherwise discountPriceTV shows the regular price and priceTV is
        // blanked.
        if (data.discountPrice > 0) {
            holder.itemView.findViewById<TextView>(R.id.discountPriceTV).text =
                data.currencySymbol + data.getDiscountPriceDouble()
            holder.itemView.findViewById<TextView>(R.id.priceTV).text =
                data.currencySymbol + data.getPriceCentsAsDouble()
            // Adds the strike-through flag to the existing paint flags instead of replacing them.
            holder.itemView.findViewById<TextView>(R.id.priceTV).paintFlags =
                holder.itemView.findViewById<TextView>(R.id.priceTV).paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            holder.itemView.findViewById<TextView>(R.id.discountPriceTV).text =
                data.currencySymbol + data.getPriceCentsAsDouble()
            holder.itemView.findViewById<TextView>(R.id.priceTV).text = ""
            // Clearing the strike-through flag removes what a recycled row may carry from an
            // earlier discounted item and keeps the other flags.
            holder.itemView.findViewById<TextView>(R.id.priceTV).paintFlags =
                holder.itemView.findViewById<TextView>(R.id.priceTV).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }
    }

    /**
     * The callback can be set after rows are bound, because the click listener reads it only when
     * a tap happens.
     */
    fun onItemClickCallBack(callBack: ItemCallBack) {
        clickCalBack = callBack
    }



    /**
     * Declared inner so that its init block can read the adapter's mContext and clickCalBack.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.findViewById<LinearLayout>(R.id.parentLL).background =
                ContextCompat.getDrawable(mContext!!, R.drawable.transparent_background)
            // adapterPosition is read at tap time, so it gives the row's current place in the list
            // rather than its place when it was created.
            itemView.findViewById<TextView>(R.id.buyTV)
                .setOnClickListener { clickCalBack?.onClickItem(adapterPosition) }
        }
    }

    interface ItemCallBack {
        /**
         * Receives the adapter position of the row whose buy button was tapped.
         */
        fun onClickItem(po: Int)
    }
}
