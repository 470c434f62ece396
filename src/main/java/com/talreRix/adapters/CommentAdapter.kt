package com.talreRix.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.R
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.dialog.AlertDialogSingleButton
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.listeners.OnImageDeletedListener
import com.talreRix.models.ImageListItem
import com.talreRix.models.product.Comment

/**
 * Review rows of a booking or session. The row itself is bound by ListingReviewAdapter (in its
 * "Allcomment" mode, which hides edit and delete); this adapter then shows, on the reviews written
 * by [personId], edit and delete for type 0 and delete alone for type 1, and reports them to
 * [listener], delete after a confirmation.
 */
class CommentAdapter(
    private val activity: FragmentActivity,
    private val comments: ArrayList<Comment>,
    listingId: Int?,
    private val personId: String,
    private val listener: OnCommentDeletedListener,
    @Suppress("UNUSED_PARAMETER") status: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows =
        ListingReviewAdapter(activity as BaseActivity, comments, listingId, null, listener, "Allcomment")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        rows.onCreateViewHolder(parent, viewType)

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        rows.onBindViewHolder(holder, position)
        val own = personId.isNotEmpty() && comments[position].person?.id == personId
        val edit = holder.itemView.findViewById<ImageView>(R.id.editCommentIV)
        val delete = holder.itemView.findViewById<ImageView>(R.id.ivDeleteReview)
        val type = comments[position].type
        edit.visibility = if (own && type == 0) View.VISIBLE else View.GONE
        delete.visibility = if (own && (type == 0 || type == 1)) View.VISIBLE else View.GONE
        edit.setOnClickListener { listener.onCommentEdit(comments[position], position) }
        delete.setOnClickListener {
            AlertDialogSingleButton.doubleShow(
                activity,
                activity.getString(R.string.are_you_sure_you_want_to_delte_the_comment),
                false,
                object : OnImageDeletedListener {
                    override fun onImageDeleted(listOfImages: ArrayList<ImageListItem>) {
                        listener.onCommentDeleted(comments[position], position)
                    }
                })
        }
    }
}
