/*
 * RecyclerView adapter that turns a list of product comments into review rows showing the poster's
 * avatar, name, how long ago the comment was updated, its star rating and its text. Each bind
 * decides whether the edit and delete icons appear, based on the status string, login state, the
 * comment's author and its type. Delete opens a confirmation dialog before reaching the listener,
 * while edit calls the listener directly. updateAdapter swaps the whole list and redraws it.
 */
package com.talreRix.adapters

import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hippo.utils.CircleImageView
import com.talreRix.R
import com.talreRix.Utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.Comment

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class ListingReviewAdapter(
    private var mContext: BaseActivity,private var allComment: ArrayList<Comment>?, var listingId: Int?, var productAuthorId: String?, var onCommentDeletedListener: OnCommentDeletedListener, var status: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var userData: CustomerData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        userData = Dependencies.getCustomerInfo(mContext)?.data
        return ReviewViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.listing_review_layout, parent, false
            )
        )
    }

    /**
     * Every read goes through allComment!!, so the list must be non-null while rows bind. The
     * avatar check also needs each comment's person and imageUrl to be non-null, because it sits
     * outside the try block.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (allComment!![position].person?.imageUrl!!.isEmpty()) {
            // No picture: show the first letter of the poster's name instead
            try{
                // A blank name makes substring(0, 1) throw. The catch swallows that, so the row
                // still binds, just without an avatar. For example, " anna " trims to "anna" and
                // yields "A".
                val posterName: String = allComment!![position].person!!.displayedName!!.trim { it <= ' ' }
                val firstLetter = posterName.substring(0, 1).uppercase(Locale.getDefault())
                // The load is queued on the view, so it runs after this bind returns. The empty
                // load means the image comes from the options getRequestOptions builds from the
                // letter at size 22.
                holder.itemView.findViewById<CircleImageView>(R.id.ivReviewPoster).post {
                    Glide.with(mContext)
                        .asBitmap()
                        .apply(mContext.getRequestOptions(firstLetter, 22))
                        .load("")
                        .into(holder.itemView.findViewById<CircleImageView>(R.id.ivReviewPoster))
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        } else {

            // A real photo is loaded and cropped into a circle.
            Glide.with(mContext)
                .load(allComment!![position].person?.imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.itemView.findViewById(R.id.ivReviewPoster))
        }
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvReviewPosterName).text =
            allComment!![position].person?.displayedName

        holder.itemView.findViewById<TextView>(R.id.tvDays).text = getDaysAgo(allComment!![position].updatedAt)

        holder.itemView.findViewById<RatingBar>(R.id.ratingTV).rating = allComment!![position].starCount

        holder.itemView.findViewById<TextView>(R.id.tvReviewDetails).text = allComment!![position].content

        // The "Allcomment" status hides both icons on every row, whoever is logged in.
        if (status=="Allcomment"){
            holder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
            holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE
        }else{
            // The product author's comments are checked first and never get icons, even when the
            // author is the logged-in user. equals on a null person id gives false, so such rows
            // fall through to the last branch.
            if (Dependencies.isUserLogin(mContext) && allComment!![position].person?.id.equals(productAuthorId)){
                holder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE
            } else if (Dependencies.isUserLogin(mContext) && allComment!![position].person?.id.equals(Dependencies.getPersonID(mContext)) && allComment!![position].type==0){
                holder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.VISIBLE
            }
            else if (Dependencies.isUserLogin(mContext) && allComment!![position].person?.id.equals(Dependencies.getPersonID(mContext)) && allComment!![position].type==1){
                holder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.VISIBLE
            }
            else{
                holder.itemView.findViewById<ImageView>(R.id.editCommentIV).visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).visibility = View.GONE
            }
        }
        // Listeners are reset on every bind, replacing those left on a recycled holder. They
        // capture the position from bind time, and that index is what the listener receives.
        holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview).setOnClickListener{
            // Deletion goes ahead only when the dialog fires its callback. The image list that
            // callback passes is ignored.
            AlertDialogSingleButton.doubleShow(mContext, mContext.getString(R.string.are_you_sure_you_want_to_delte_the_comment),false,object :OnImageDeletedListener{
                override fun onImageDeleted(listOfImages: ArrayList<ImageListItem>) {
                    onCommentDeletedListener.onCommentDeleted(allComment!![position],position)
                }
            })
        }

        holder.itemView.findViewById<ImageView>(R.id.editCommentIV).setOnClickListener{
            onCommentDeletedListener.onCommentEdit(allComment!![position],position)
        }

    }

    override fun getItemCount(): Int {
        return allComment!!.size
    }

    inner class ReviewViewHolder(itemView: View?) :
        RecyclerView.ViewHolder(itemView!!)

    /**
     * Keeps the given list reference and redraws every row.
     */
    fun updateAdapter(comment:ArrayList<Comment>?){
        allComment=comment
        notifyDataSetChanged()
    }

    /**
     * Returns an abbreviated relative span, such as "3 hr. ago" for a timestamp three hours before
     * now. It returns "" when the date is null or fails to parse, because the exception is caught.
     */
    private fun getDaysAgo(date: String?): String {
        var resultDays = ""
        val locale = Locale(Dependencies.getLocale(mContext))
        // Applies the locale stored in Dependencies before any text is formatted.
        Utils.forceLocale(mContext, locale)
        // The pattern treats Z as a literal character, so the UTC zone must be set explicitly.
        // Without it, the time would be read in the device's zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        try {
            val stringDate = simpleDateFormat.parse(date!!)
            val timeMilliseconds = stringDate.time
            // With SECOND_IN_MILLIS as the minimum resolution, spans under a minute are reported
            // in seconds rather than collapsed to "0 min".
            resultDays = if (!Utils.isEmpty(date)) DateUtils.getRelativeTimeSpanString(timeMilliseconds,
                System.currentTimeMillis(),
                DateUtils.SECOND_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString() else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return resultDays
    }
}
