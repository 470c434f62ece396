package com.talreRix.adapters

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.models.product.Comment

/**
 * Review rows of a booking or session, bound by ListingReviewAdapter in the callers' [status] mode
 * with no listing author: on the logged-in person's reviews ([personId] is that person) it shows
 * edit and delete for type 0 and delete alone for type 1, and reports them to [listener], delete
 * after a confirmation.
 */
class CommentAdapter(
    activity: FragmentActivity,
    private val comments: ArrayList<Comment>,
    listingId: Int?,
    @Suppress("UNUSED_PARAMETER") personId: String,
    listener: OnCommentDeletedListener,
    status: String
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val rows =
        ListingReviewAdapter(activity as BaseActivity, comments, listingId, null, listener, status)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        rows.onCreateViewHolder(parent, viewType)

    override fun getItemCount(): Int = comments.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        rows.onBindViewHolder(holder, position)
}
