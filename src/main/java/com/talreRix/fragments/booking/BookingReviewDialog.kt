/*
 * Shows a bottom-sheet form for rating and commenting on either a booking or an expert session,
 * choosing the mode by which argument key the fragment receives. onViewCreated reads the
 * arguments, fills the title and, when editing, the earlier stars and text, and decides whether
 * the notify checkbox is shown. The submit button runs postCommentApi, which validates the input,
 * builds one parameter map and posts it. On success the returned comment replaces the model's
 * comment list, and the updated model goes to the callback if one was set. Arguments must be in
 * place before the view is created.
 */
package com.talreRix.fragments.booking

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talreRix.CustomView.ratingBar.CustomRatingBar
import com.talreRix.R
import com.talreRix.Utility.Utils
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.models.BaseModel
import com.talreRix.models.SessionTimeSlotModule
import com.talreRix.models.myBooking.MybookingModel
import com.talreRix.models.product.Comment
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

class BookingReviewDialog : BottomSheetDialogFragment() {
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null

    /**
     * Set only when the arguments carry "product_detail"; stays null in session mode.
     */
    var bookingData: MybookingModel? = null
    /**
     * Set only in edit mode; its id is later sent as "rating_id" so the server treats the post as
     * an edit.
     */
    var editCommentData: Comment? = null

    /**
     * Becomes true whenever "product_detail" is absent, and "session_detail" is then expected
     * instead.
     */
    var isSessionReview: Boolean = false
    var sessionDetail: SessionTimeSlotModule? = null
    /**
     * May never be assigned; every use checks isInitialized first, so the dialog still works
     * without a listener.
     */
    lateinit var callBackBooking: addViewCallBack

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_listing_review, container, false)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        BottomSheetDialog(requireContext(), theme)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The presence of this key alone picks booking mode over session mode.
        if(arguments!!.containsKey("product_detail")){
            bookingData = arguments!!.getSerializable("product_detail") as MybookingModel
            requireView().findViewById<TextView>(R.id.titleTV).text = bookingData!!.listingTitle
        }else{
            isSessionReview = true
            sessionDetail = arguments!!.getSerializable("session_detail") as SessionTimeSlotModule
        }

        requireView().findViewById<Button>(R.id.btnCheckout).setOnClickListener {
            postCommentApi()
        }

        requireView().findViewById<ImageView>(R.id.cancelIV).setOnClickListener {
            Utils.hideKeyboard(activity!!, requireView().findViewById(R.id.commentEt))
            dismiss()
        }

        // The notify option is shown to admins and to the listing's author only
        if(isSessionReview){
            requireView().findViewById<CheckBox>(R.id.notifyCB).visibility = View.GONE
        }
        else if(Dependencies.getCustomerInfo(activity!!)!!.data!!.isAdmin == 1){
            requireView().findViewById<CheckBox>(R.id.notifyCB).visibility = View.VISIBLE
        }
        else if(!Dependencies.getCustomerInfo(activity!!)!!.data!!.personId.equals(bookingData!!.author!!.id)){
            requireView().findViewById<CheckBox>(R.id.notifyCB).visibility = View.GONE
        }
        else {
            requireView().findViewById<CheckBox>(R.id.notifyCB).visibility = View.VISIBLE
        }
        requireView().findViewById<CustomRatingBar>(R.id.ratingBar).setStarResource(R.drawable.star, R.drawable.empty_star)
        // A new review starts at five stars; edit mode overwrites this score just below.
        requireView().findViewById<CustomRatingBar>(R.id.ratingBar)!!.score = 5.0f
        requireView().findViewById<AppCompatEditText>(R.id.commentEt).requestFocus()
        Utils.showSoftKeyboard(activity!!, requireView().findViewById<AppCompatEditText>(R.id.commentEt))
        // The flag defaults to false, and when it is true "category_data" must hold a Comment.
        if(arguments!!.getBoolean("edit_task",false)){

            editCommentData = arguments!!.getSerializable("category_data") as Comment
            requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score = editCommentData!!.starCount
            requireView().findViewById<AppCompatEditText>(R.id.commentEt).setText(editCommentData!!.content!!)
        }
    }


    private fun postCommentApi() {
        // The checks run in order, so a zero score is reported before an empty comment and only
        // one toast is shown.
        if (requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score == 0f) {
            Toast.makeText(activity, getString(R.string.please_enter_ratingg), Toast.LENGTH_SHORT).show()
        } else if (requireView().findViewById<AppCompatEditText>(R.id.commentEt).text!!.isEmpty()) {
            Toast.makeText(activity, getString(R.string.please_eneter_comment), Toast.LENGTH_SHORT).show()
        } else {
            // toInt drops any fraction, so a score of 4.5 is sent as 4.
            var rating = requireView().findViewById<CustomRatingBar>(R.id.ratingBar).score.toInt()
            Utils.hideSoftKeyboard(activity!!)
            val postCommentParams = (CommonParams.Builder()
                .add("review", requireView().findViewById<AppCompatEditText>(R.id.commentEt).text.toString())
                .add("star_count", rating).add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("notify", if (requireView().findViewById<CheckBox>(R.id.notifyCB).isChecked) 1 else 0)
                .add("session_token", Dependencies.getSessionToken(
                    activity!!
                )))
            // Exactly one target id goes into the map, matching the mode fixed in onViewCreated.
            if(isSessionReview){
                postCommentParams.map.put("expert_session_id", sessionDetail!!.id.toString())
            }else{
                postCommentParams.map.put("transaction_id", bookingData!!.transactionId.toString())
            }
            postCommentParams.build()
            // Added only when editing; a new review has no rating_id.
            editCommentData?.let {
                postCommentParams.map.put("rating_id", it.id!!.toString())
            }

            RestClient.getApiInterface(activity!!).bookingSessionReview(postCommentParams.map)
                .enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
                    override fun success(t: BaseModel?) {
                        Utils.hideKeyboard(activity!!, requireView().findViewById(R.id.commentEt))
                        Utils.snackBar(activity, getString(R.string.review_posted), requireView().findViewById<CustomRatingBar>(R.id.ratingBar), 1)
                        requireView().findViewById<AppCompatEditText>(R.id.commentEt).setText("")
                        requireView().findViewById<CheckBox>(R.id.notifyCB).isChecked=false
                        // The model's comment list is cleared and then holds only this returned
                        // comment.
                        val data = t!!.toResponseModel(Comment::class.java)
                        if (isSessionReview) {
                            sessionDetail!!.comments.clear()
                            sessionDetail!!.comments.add(data)
                            // Booking and session modes report back through different callback
                            // methods, each receiving the updated model.
                            if(::callBackBooking.isInitialized)
                                callBackBooking.addNewReviewSession(sessionDetail!!)
                        }else{
                            bookingData!!.comments.clear()
                            bookingData!!.comments.add(data)
                            if(::callBackBooking.isInitialized)
                                callBackBooking.addNewReviewBooking(bookingData!!)
                        }
                        dismiss()
                    }

                    // The dialog stays open on failure, so the entered text and score remain for
                    // another try.
                    override fun failure(error: APIError?) {
                        Utils.snackBar(
                            activity,
                            error!!.message,
                            requireView().findViewById<CustomRatingBar>(R.id.ratingBar),
                            0
                        )
                    }
                })
        }
    }

    /**
     * Should be called before the review is submitted, or the success path skips the callback.
     */
    fun setAddReviewCallBack(addCallBack: addViewCallBack) {
        callBackBooking = addCallBack
    }

    interface addViewCallBack {
        fun addNewReviewBooking(detail: MybookingModel)
        fun addNewReviewSession(detail: SessionTimeSlotModule)

    }

    /**
     * onCreateDialog passes this style to BottomSheetDialog.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargeHight
    }

}
