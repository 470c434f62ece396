/*
 * Shows one group session, loaded by the id passed in as "session_id", and handles attending,
 * joining, reviewing and sharing it. onViewCreated wires the clicks, sets up the header, starts
 * the detail request and listens for a local "session_refresh" broadcast. Each successful response
 * replaces sessionDetail, then redraws the comments, the body, the price, the join state and the
 * author, in that order. Most other methods read sessionDetail with !!, so they may run only after
 * a load has succeeded. Free sessions are joined directly and lead to a confirmation screen, while
 * paid ones can pass through a package check and a paywall before reaching checkout.
 */
package com.talreRix.fragments.homepage.groupSessions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hippo.HippoConfig
import com.hippo.HippoPrePaymentBuilder
import com.hippo.model.payment.AddedPaymentGateway
import com.talreRix.R
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.ExpandableTextView
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.NextActivity
import com.talreRix.adapters.CommentAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseFragment
import com.talreRix.dialog.PaywallDialogs
import com.talreRix.fragments.BookingConfirmFragment
import com.talreRix.fragments.booking.BookingReviewDialog
import com.talreRix.fragments.checkout.CheckoutFragment
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.BaseModel
import com.talreRix.models.SessionTimeSlotModule
import com.talreRix.models.TransactionResponse
import com.talreRix.models.myBooking.MybookingModel
import com.talreRix.models.product.Comment
import com.talreRix.models.product.ListingImage
import com.talreRix.models.product.Person
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call

/**
 * Its single onClick handles every tappable view registered in onViewCreated and tells them apart
 * by view id.
 */
class SessionDetailFragment : BaseFragment(), View.OnClickListener {
    /**
     * Stays null until the first detail response arrives. Every later reload replaces it, and so
     * do the review dialog callbacks.
     */
    private var sessionDetail: SessionTimeSlotModule? = null

    /**
     * Read from the "session_id" argument in onViewCreated, with 0 when the key is absent, and
     * sent with every detail request.
     */
    var sessionId: Int = 0

    /**
     * Set in onViewCreated before the first request starts, so setDetailData can read the author
     * label from it.
     */
    private lateinit var appConfig: AppConfig

    /**
     * Created and registered in broadCastHandling and unregistered in onDestroyView. Because it is
     * lateinit, onViewCreated must have run before the view is destroyed.
     */
    private lateinit var bReceiver: BroadcastReceiver

    /**
     * enrollSession fills these from the session's start and end times and its start date, and
     * bookingDone reads them to build the confirmation arguments.
     */
    var selectionTimeStartSlot: String = ""
    var selectionTimeEndSlot: String = ""
    var selectionDate: String = ""

    val paymentMethodSupported = ArrayList<AddedPaymentGateway>()

    val listingImages = ArrayList<ListingImage>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_session_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment has no arguments at all, but a bundle without
        // this key just yields 0.
        sessionId = requireArguments().getInt("session_id", 0)
        appConfig = Dependencies.getConfig(requireActivity())
        // These seven views all report to this fragment's onClick.
        val viewList = arrayOf<View>(
            requireView().findViewById(R.id.llBack),
            requireView().findViewById(R.id.header_logout),
            requireView().findViewById(R.id.purchaseTV),
            requireView().findViewById(R.id.nameRL),
            requireView().findViewById(R.id.sessionJoinTV),
            requireView().findViewById(R.id.authorImageBelow),
            requireView().findViewById(R.id.addReviewSessionTV)
        )
        Utils.setOnClickListener(this, *viewList)
        // setHeader makes the share icon visible before anything loads; shareOptionEnable may hide
        // it again once the session's tense is known.
        setHeader()
        callDetailApi()
        // Registration happens once per created view, while onDestroyView removes it. Between those
        // two points any "session_refresh" broadcast reloads the whole screen.
        broadCastHandling()
    }

    private fun broadCastHandling() {
        // Any intent with the filtered action reloads the whole screen. The action check repeats
        // the filter registered below.
        bReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.action.equals("session_refresh")) {
                    callDetailApi()
                }
            }
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this app process.
        // getBaseActivity must be non-null at this point.
        LocalBroadcastManager.getInstance(getBaseActivity()!!).registerReceiver(
            bReceiver, IntentFilter().apply {
                addAction("session_refresh")
            })
    }

    private fun callDetailApi() {
        // The content is hidden while loading and shown again only in success, so a failed load
        // leaves the screen hidden with only the error toast.
        requireView().findViewById<NestedScrollView>(R.id.svSession).visibility =
            View.GONE
        // The request carries the session token, the device time-zone offset from
        // getCurrentTimezoneOffset and the session id.
        val params = CommonParams.Builder()
            .add(
                "session_token",
                Dependencies.getSessionToken(getBaseActivity()!!)
            )
            .add("offset", getCurrentTimezoneOffset())
            .add("session_id", sessionId)
            .build()
        val call: Call<BaseModel> =
            RestClient.getApiInterface(requireActivity()).getSessionDetail(params.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(requireActivity(), true, true) {
            override fun success(baseModel: BaseModel?) {
                requireView().findViewById<NestedScrollView>(R.id.svSession).visibility =
                    View.VISIBLE
                // The field is assigned before anything is drawn, because setCommentData reads its
                // tense and setDetailData reads nearly every field.
                sessionDetail =
                    baseModel!!.toResponseModel(SessionTimeSlotModule::class.java)
                // The response must contain a non-null comments list, since it is unwrapped with
                // !! here.
                setCommentData(sessionDetail!!.comments!!)
                setDetailData()
            }

            // Only a toast is shown, and sessionDetail keeps whatever it held before.
            override fun failure(error: APIError?) {
                showToast(error!!.message)
            }
        })
    }

    private fun setDetailData() {
        // setAuthorData later writes the same label again from a fresh config lookup.
        requireView().findViewById<TextView>(R.id.authorTV).text = appConfig.authorLabel
        val requestManager = Glide.with(requireActivity())
        requestManager.load(sessionDetail!!.sessionImage)
            .into(requireView().findViewById<ImageView>(R.id.ivCoursePicture))

        requireView().findViewById<TextView>(R.id.tvTitle).text = sessionDetail!!.name
        // Builds a single line of the form "<start date and time>-<end time> <zone>". The start
        // uses the full date-and-time pattern and the end uses only hours and minutes. The zone is
        // the first letter of each word of the default zone's display name, so "India Standard
        // Time" becomes "IST".
        requireView().findViewById<TextView>(R.id.tvDateTime).text =
            DateUtils.getApiDateFromate(
                sessionDetail!!.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "MMM dd, yyyy, hh:mm aa"
            ) +

                    "-" + DateUtils.getFormattedDateUTC(
                sessionDetail!!.endTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm aa"
            ) + " " +
                    TimeZone.getDefault().displayName.split(" ")
                        .map { obj -> obj[0] }
                        .joinToString("")
        // Free sessions show the free label in both price views. Otherwise both views show the
        // currency symbol followed directly by the decimal price, so "$" and "25.00" give
        // "$25.00".
        if (sessionDetail!!.isFree) {
            requireView().findViewById<TextView>(R.id.tvSessionPrice).text = getString(
                R.string.free_
            )
            requireView().findViewById<TextView>(R.id.priceTV).text = getString(R.string.free_)
        } else {
            requireView().findViewById<TextView>(R.id.tvSessionPrice).text =
                sessionDetail!!.currencySymbol + sessionDetail!!.priceInDecimals
            requireView().findViewById<TextView>(R.id.priceTV).text =
                sessionDetail!!.currencySymbol + sessionDetail!!.priceInDecimals
        }
        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).text =
            sessionDetail!!.description
        // attendees must be non-null. A count of 3 shows "3 " followed by the attendees label, and
        // an empty list hides the view.
        if (sessionDetail!!.attendees!!.size > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.appointmentsTV).visibility =
                View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.appointmentsTV).text =
                sessionDetail!!.attendees!!.size.toString() + " " + getString(R.string.attendees)
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.appointmentsTV).visibility =
                View.GONE
        }
        requireView().findViewById<TextView>(R.id.purchaseTV).text = getString(R.string.attend)
        // Hides the purchase bar when the signed-in person is already an attendee. The loop stops
        // at the first matching person id.
        for (i in 0 until sessionDetail!!.attendees!!.size) {
            if (sessionDetail!!.attendees!![i].personId == Dependencies.getPersonID(requireActivity())) {
                requireView().findViewById<LinearLayout>(R.id.purchaseLL).visibility =
                    View.GONE
                break
            }
        }
        // Both helpers need the session in place: shareOptionEnable reads its tense, and
        // setReadMore measures the description assigned above.
        shareOptionEnable()
        setReadMore()
        // The join section and status badge appear only when the arguments contain "isBuy". Only
        // the key's presence matters; its value is never read.
        if (requireArguments().containsKey("isBuy")) {
            requireView().findViewById<LinearLayout>(R.id.joinSessionLL).visibility = View.VISIBLE
            // Only tense 1 offers a working join button now. roomType chooses the label here, and
            // onClick uses it to choose the link.
            when (sessionDetail!!.tense) {
                1 -> {
                    when (sessionDetail!!.roomType) {
                        4 -> {
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                                getString(R.string.join_session)
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled =
                                true
                        }
                        3 -> {
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                                getString(R.string.join_session)
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled =
                                true
                        }
                        1 -> {
                            // For roomType 1 the button reads delayed and stays disabled until
                            // expertJoined is true. After that it is enabled if roomCreated is
                            // true and hidden otherwise; roomCreated must be non-null by then.
                            if (!sessionDetail!!.expertJoined) {
                                requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                                    getString(R.string.delayed)
                                requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled =
                                    false
                            } else if (sessionDetail!!.roomCreated!!) {
                                requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                                    getString(R.string.join_session)
                                requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled =
                                    true
                            } else {
                                requireView().findViewById<TextView>(R.id.sessionJoinTV).visibility =
                                    View.GONE
                            }
                        }
                        else -> {
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                                getString(R.string.join_session)
                            requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled =
                                true
                        }
                    }
                }
                // For tense 2 the button stays enabled but is dimmed to 0.7 alpha. Tapping it only
                // shows the start-time snackbar from onClick.
                2 -> {
                    requireView().findViewById<LinearLayout>(R.id.joinSessionLL).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.sessionJoinTV).text =
                        getString(R.string.join_session)
                    requireView().findViewById<TextView>(R.id.sessionJoinTV).isEnabled = true
                    requireView().findViewById<TextView>(R.id.sessionJoinTV).alpha = 0.7f
                }
                else -> {
                    requireView().findViewById<LinearLayout>(R.id.joinSessionLL).visibility = View.GONE
                }
            }
            // The badge uses the same tense values as the join button: 1 shows ongoing, 2 shows
            // upcoming, and anything else shows past, each with its own background.
            requireView().findViewById<TextView>(R.id.tvHeaderOption).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvHeaderOption)
                .setTextColor(
                    ContextCompat.getColor(
                        getBaseActivity()!!,
                        R.color.white
                    )
                )
            when (sessionDetail!!.tense) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .text = getString(R.string.ongoing)
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .background = ContextCompat.getDrawable(
                        getBaseActivity()!!,
                        R.drawable.ongoing_bg
                    )
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .text = getString(R.string.upcoming)
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .background = ContextCompat.getDrawable(
                        getBaseActivity()!!,
                        R.drawable.upcoming_bg
                    )
                }
                else -> {
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .text = getString(R.string.past)
                    requireView().findViewById<TextView>(R.id.tvHeaderOption)
                        .background = ContextCompat.getDrawable(
                        getBaseActivity()!!,
                        R.drawable.completed_bg
                    )
                }
            }
        }
        // Only a bar still visible after the attendee check is re-evaluated; a bar hidden there
        // stays hidden.
        if (requireView().findViewById<LinearLayout>(R.id.purchaseLL).visibility == View.VISIBLE) {
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            // The quoted 'Z' in the pattern is matched as plain text and sets no zone, so UTC must
            // be set explicitly for the start time to be read as UTC.
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            val futureDate = sdf.parse(sessionDetail!!.startTime)
            // Example: for a start of 10:00:00 UTC the cutoff is 300000 ms earlier, at 09:55:00.
            // The bar still shows at exactly 09:55:00 and hides one millisecond later.
            val millis = Date(System.currentTimeMillis()).time
            // Purchase stays open until five minutes before the session starts
            if (millis <= futureDate.time - 1000 * 60 * 5) {
                requireView().findViewById<LinearLayout>(R.id.purchaseLL).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.purchaseLL).visibility =
                    View.GONE
            }
        }
        // sessionAuthor must be present. The author card is drawn last, after the body and the
        // purchase state.
        setAuthorData(sessionDetail!!.sessionAuthor!!)
    }

    /**
     * Fills the author card: the about-me text, the rating line, the full name, a round photo and
     * a view-more toggle. person.description must be non-null, and an empty string hides the about
     * section.
     */
    private fun setAuthorData(person: Person) {
        requireView().findViewById<TextView>(R.id.authorTV).text =
            Dependencies.getConfig(getBaseActivity()!!).authorLabel
        val descriptionAvail = person.description!!
        if (descriptionAvail.isNotEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.aboutMeLL).visibility =
                View.VISIBLE
            requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).text =
                person.description
        } else {
            requireView().findViewById<LinearLayout>(R.id.aboutMeLL).visibility =
                View.GONE
        }
        // For example, avgRating 4.5 with 12 reviews gives "4.5 (12 " followed by the reviews
        // label and ")".
        requireView().findViewById<AppCompatTextView>(R.id.authorRatingTV).text =
            person.avgRating.toString() + " (" + person.reviewsCount + " " +
                    getString(R.string.reviews) + ")"

        requireView().findViewById<AppCompatTextView>(R.id.createrNameTVBelow).text =
            person.givenName + " " + person.familyName
        // No image load starts for a null or empty URL, so the image view keeps whatever it
        // already shows.
        if (!person.imageUrl.isNullOrEmpty()) {
            Glide.with(this)
                .load(person.imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.ic_profile_placeholder))
                .circleCrop()
                .into(requireView().findViewById<AppCompatImageView>(R.id.authorImageBelow))
        }
        // The click reads the expanded state when it happens and flips both the text and its label
        // to match.
        requireView().findViewById<TextView>(R.id.readMoreAbout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (requireView().findViewById<ExpandableTextView>(
                            R.id.authorDecTV
                        ).isExpanded
                    ) {
                        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).collapse()
                        requireView().findViewById<TextView>(R.id.readMoreAbout)
                            .text = getString(R.string.view_more)
                    } else {
                        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).expand()
                        requireView().findViewById<TextView>(R.id.readMoreAbout)
                            .text = getString(R.string.view_less)
                    }
                }
            })
        // lineCount is known only after layout, so the check is posted to run later. The link
        // shows only when the description has more lines than the base activity's view-more count.
        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).post(Runnable {
            if (requireView().findViewById<ExpandableTextView>(
                    R.id.authorDecTV
                ).lineCount
                > getBaseActivity()!!.getViewMoreLineNo()
            ) {
                requireView().findViewById<TextView>(R.id.readMoreAbout).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.readMoreAbout).visibility =
                    View.GONE
            }
        })
    }

    /**
     * Opens the author's profile in NextActivity with request code 14, passing the expert-profile
     * screen type and the author id.
     */
    private fun goToExpert() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.EXPERT_PROFILE)
        bundle.putString("person_id", sessionDetail!!.sessionAuthor!!.id)
        Transition.transitForResult(
            getBaseActivity()!!, NextActivity::class.java, 14, bundle, false
        )
    }

    override fun onClick(v: View?) {
        // v must be non-null. Ids not listed below do nothing.
        when (v!!.id) {
            R.id.llBack -> {
                activity!!.onBackPressed()
            }
            R.id.purchaseTV -> {
                // Attending needs a signed-in user; anyone else gets the login dialog instead.
                if (Dependencies.isUserLogin(getBaseActivity()!!)) {
                    enrollSession(sessionDetail)
                } else {
                    getBaseActivity()!!.showLoginDialog(getBaseActivity()!!)
                }
            }
            R.id.nameRL, R.id.authorImageBelow -> {
                goToExpert()
            }
            R.id.sessionJoinTV -> {
                // Follows the same rules as setDetailData. For tense 1 the room type selects the
                // link: 4 opens meetLink, 3 opens dailyLink, 1 starts a Hippo call from hippoLink
                // and channelId, and any other value opens zoomLink. Tense 2 only explains that
                // the session has not started yet, and other tenses do nothing.
                if (sessionDetail!!.tense == 1) {
                    when (sessionDetail!!.roomType) {
                        4 -> {
                            goToZoom(sessionDetail!!.meetLink)
                        }
                        3 -> {
                            goToZoom(sessionDetail!!.dailyLink)
                        }
                        1 -> {
                            HippoConfig.getInstance().connectCallWithShareURL(
                                activity,
                                sessionDetail!!.hippoLink,
                                sessionDetail!!.channelId
                            )
                        }
                        else -> {
                            goToZoom(sessionDetail!!.zoomLink)
                        }
                    }
                } else if (sessionDetail!!.tense == 2) {
                    Utils.snackBar(
                        requireActivity(),
                        getString(R.string.you_session_start_time),
                        requireView().findViewById<TextView>(R.id.sessionJoinTV),
                        0
                    )
                }
            }
            R.id.header_logout -> {
                // Hands the whole loaded session to the base activity for sharing.
                getBaseActivity()!!.shareSessions(sessionDetail!!)
            }
            R.id.addReviewSessionTV -> {
                addReview()
            }
        }
    }

    /**
     * Opens the review dialog for a new review, passing the current session and commentData set to
     * false. The callback is attached after show is called.
     */
    private fun addReview() {
        val bundle = Bundle()
        bundle.putSerializable("session_detail", sessionDetail)
        bundle.putBoolean("commentData", false)
        val dialog: BookingReviewDialog = BookingReviewDialog()
        dialog.arguments = bundle
        dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        // Both callbacks confirm with a snackbar, but only the session callback refreshes state:
        // it swaps in the returned session, redraws the comments, and then reloads the full
        // detail.
        dialog.setAddReviewCallBack(object : BookingReviewDialog.addViewCallBack {
            override fun addNewReviewBooking(detail: MybookingModel) {
                Utils.snackBar(
                    requireActivity(),
                    getString(R.string.review_posted),
                    requireView().findViewById(R.id.addReviewSessionTV),
                    1
                )
            }

            override fun addNewReviewSession(detail: SessionTimeSlotModule) {
                Utils.snackBar(
                    requireActivity(),
                    getString(R.string.review_posted),
                    requireView().findViewById(R.id.addReviewSessionTV),
                    1
                )

                sessionDetail = detail
                setCommentData(detail.comments)
                callDetailApi()
            }

        })
    }

    /**
     * Reviews appear only when the config enables comments and the session tense is 0; otherwise
     * the whole review block is hidden. showComments must be non-null.
     */
    private fun setCommentData(comments: ArrayList<Comment>) {
        if (Dependencies.getConfig(requireActivity()).showComments!!) {
            if (sessionDetail!!.tense == 0) {
                // The add-review button is first shown to any signed-in user. When reviews exist,
                // checkAllReadComment may hide it again.
                showPostComment()
                if (comments.isNotEmpty()) {
                    checkAllReadComment(comments)
                    requireView().findViewById<TextView>(R.id.noReviewFoundTV).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.rvReview).visibility =
                        View.VISIBLE
                    setCustomReviewUI(comments)
                } else {
                    // With no reviews the list is hidden, but the block stays, showing the
                    // no-review text and, for signed-in users, the add button.
                    hideCommentRecycalVIew()
                    showPostComment()
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.GONE
        }
    }

    /**
     * Checks only the first comment. If the signed-in person wrote it, the add button is hidden;
     * otherwise it is shown. Signed-out users always have it hidden. The first comment's person
     * and id must be non-null.
     */
    private fun checkAllReadComment(comments: ArrayList<Comment>) {
        if (Dependencies.isUserLogin(requireActivity())) {
            if (comments[0].person!!.id!! == Dependencies.getPersonID(requireActivity())) {
                requireView().findViewById<TextView>(R.id.addReviewSessionTV).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.addReviewSessionTV).visibility =
                    View.VISIBLE
            }
        } else
            requireView().findViewById<TextView>(R.id.addReviewSessionTV).visibility = View.GONE
    }

    private fun showPostComment() {
        if (Dependencies.isUserLogin(requireActivity())) {
            requireView().findViewById<TextView>(R.id.addReviewSessionTV).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.addReviewSessionTV).visibility = View.GONE
        }
    }

    /**
     * Keeps the review block visible so the no-review text can show in place of the empty list.
     */
    private fun hideCommentRecycalVIew() {
        requireView().findViewById<RecyclerView>(R.id.rvReview).visibility =
            View.GONE
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.noReviewFoundTV).visibility =
            View.VISIBLE
    }

    /**
     * Each call builds a new layout manager and adapter, so every redraw replaces the list
     * entirely. Edit and delete actions from the rows come back here through the listener.
     */
    private fun setCustomReviewUI(comments: ArrayList<Comment>) {
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvReview).layoutManager =
            LinearLayoutManager(requireActivity())
        val commentAdapter = CommentAdapter(requireActivity(), comments,
            1, Dependencies.getPersonID(requireActivity()), object : OnCommentDeletedListener {
                override fun onCommentEdit(comment: Comment, position: Int) {
                    editReview(comment)
                }

                override fun onCommentDeleted(comt: Comment, position: Int) {
                    apiDeleteComment(comt, position)
                }
            }, "detailsComments")

        requireView().findViewById<RecyclerView>(R.id.rvReview).adapter = commentAdapter
    }

    /**
     * Opens the same dialog in edit mode, with the chosen comment passed under "category_data"
     * along with the session.
     */
    private fun editReview(comment: Comment) {
        val bundle = Bundle()
        bundle.putSerializable("session_detail", sessionDetail)
        bundle.putBoolean("edit_task", true)
        bundle.putSerializable("category_data", comment)
        val dialog: BookingReviewDialog = BookingReviewDialog()
        dialog.arguments = bundle
        dialog.show(requireActivity().supportFragmentManager, dialog.tag)
        dialog.setAddReviewCallBack(object : BookingReviewDialog.addViewCallBack {
            override fun addNewReviewBooking(detail: MybookingModel) {
            }

            // The returned session holds only the edited review, so the detail is fetched again
            // to bring back the others.
            override fun addNewReviewSession(detail: SessionTimeSlotModule) {
                sessionDetail = detail
                setCommentData(detail.comments)
                callDetailApi()
            }
        })
    }

    /**
     * Deletion goes through the review endpoint with delete set to "1", sending the comment's
     * content, star count and id. Content and id must be non-null.
     */
    private fun apiDeleteComment(comment: Comment, position: Int) {
        val params = CommonParams.Builder()
            .add("content", comment.content!!)
            .add("star_count", comment.starCount)
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .add(
                "session_token",
                Dependencies.getSessionToken(requireActivity())
            )
            .add("delete", "1")
            .add("rating_id", comment.id!!)
            .build()
        val call: Call<BaseModel> =
            RestClient.getApiInterface(requireActivity()).bookingSessionReview(params.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(requireActivity(), true, true) {
            override fun success(baseModel: BaseModel) {
                // The success payload is read as an array of comments.
                val commentList = baseModel.toResponseModel(Array<Comment>::class.java)
                Utils.snackBar(
                    requireActivity(), getString(R.string.review_deleted),
                    1
                )
                // The server answers with the reviews that remain, which replace the local list.
                sessionDetail!!.comments.clear()
                sessionDetail!!.comments.addAll(commentList)
                // Redrawing builds a new adapter over the refilled list.
                setCommentData(sessionDetail!!.comments)
            }

            override fun failure(error: APIError) {
                Utils.snackBar(requireActivity(), error.message, 0)
            }
        })
    }

    /**
     * The parameter shadows the field: the times come from this.sessionDetail, while the slot date
     * and the price check use the argument, which onClick passes as the same field. Free sessions
     * are joined at once with gateway id 0. Paid ones go through the package check when packages
     * are enabled, and straight to checkout otherwise.
     */
    private fun enrollSession(sessionDetail: SessionTimeSlotModule?) {
        selectionTimeStartSlot = DateUtils.getFormattedDateUTC(
            this.sessionDetail!!.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa"
        )
        selectionTimeEndSlot = DateUtils.getFormattedDateUTC(
            this.sessionDetail!!.endTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "hh:mm aa"
        )
        selectionDate = DateUtils.getFormattedDateUTC(
            this.sessionDetail!!.startTime!!,
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "EEE, dd MMM yyyy"
        )
        // The argument must be non-null; the chosen date is stored on the session itself, which
        // goes on to checkout or confirmation.
        sessionDetail!!.selectedSlotDate = selectionDate
        if (sessionDetail.isFree) {
            enrollSessionApi(
                0,
                sessionDetail.currencySymbol, this.sessionDetail!!.currency
            )
        } else {
            // The config is fetched again here instead of using appConfig.
            if (Dependencies.getConfig(getBaseActivity()!!).packagesEnabled) {
                checkPackagesSubscriber(2)
            } else {
                goToCheckout()
            }
        }
    }

    /**
     * Asks whether the signed-in person holds a valid package from this session's author. Only
     * type 2 is handled in the response: without a package the paywall opens, and with one,
     * checkout follows.
     */
    private fun checkPackagesSubscriber(type: Int) {
        val params = CommonParams.Builder()
            .add("person_id", Dependencies.getPersonID(getBaseActivity()!!))
            .add("author_id", sessionDetail!!.sessionAuthor!!.id!!)
            .add(
                "session_token",
                Dependencies.getSessionToken(getBaseActivity()!!)
            )
            .add("type", type)
            .build()
        val call: Call<BaseModel> =
            RestClient.getApiInterface(getBaseActivity()!!).checkPackageSubscribed(params.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(getBaseActivity()!!, true, true) {
            override fun success(baseModel: BaseModel) {
                // data is converted to a string and parsed as JSON, and it must contain
                // has_valid_package as a boolean.
                val jsonObject = JSONObject("${baseModel.data}")
                val subscribe = jsonObject.getBoolean("has_valid_package")
                if (type == 2) {
                    if (!subscribe) {
                        openSessionPayWallDialogs()
                    } else {
                        goToCheckout()
                    }
                }
            }

            override fun failure(error: APIError) {
                Utils.snackBar(
                    getBaseActivity()!!,
                    error.message,
                    0
                )
            }
        })
    }

    private fun openSessionPayWallDialogs() {
        // A price above 0 shows the decimal price and anything else shows the free label. The
        // currency symbol is added in front either way.
        val amount = if (sessionDetail!!.price > 0) sessionDetail!!.priceInDecimals
        else getString(R.string.free)
        val dialogs: PaywallDialogs = PaywallDialogs(
            sessionDetail!!.sessionAuthor!!.givenName + " " +
                    sessionDetail!!.sessionAuthor!!.familyName,
            sessionDetail!!.currencySymbol +
                    amount,
            Dependencies.getConfig(getBaseActivity()!!).sessionLabel
        )
        // The paywall offers two paths: paying for this session leads to checkout, and subscribing
        // opens the author's package list.
        dialogs.show(childFragmentManager, "")
        dialogs.onItemClickCallBack(object : PaywallDialogs.ItemCallBack {
            override fun onClickPayButton() {
                goToCheckout()
            }

            override fun onClickSubscriberButton() {
                viewAllPackage()
            }

        })
    }

    /**
     * Opens checkout in frame_next with category 2 and the whole session passed under "Session".
     */
    private fun goToCheckout() {
        val checkoutFragment: CheckoutFragment = CheckoutFragment()
        val bundle = Bundle()
        bundle.putInt("category", 2)
        bundle.putSerializable("Session", sessionDetail)
        checkoutFragment.arguments = bundle
        addFragmentToBackStack(checkoutFragment, R.id.frame_next)
    }

    /**
     * Opens the author's package list. The same screen-type value serves as both the screen flag
     * and the request code, and booking_type 2 and the session are passed along.
     */
    private fun viewAllPackage() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.all_PACKAGES)
        bundle.putString("product_id", sessionDetail!!.sessionAuthor!!.id)
        bundle.putString("username", "")
        bundle.putInt("booking_type", 2)
        bundle.putSerializable("Session", sessionDetail)
        Transition.transitForResult(
            getBaseActivity()!!, NextActivity::class.java,
            Keys.SCREEN_TYPES.all_PACKAGES, bundle, false
        )
    }

    /**
     * Joins the session with the token, person id, offset and session id; the stored customer info
     * and its person id must be present. On success, free sessions go to the confirmation screen
     * and others open the Hippo pre-payment view.
     */
    private fun enrollSessionApi(
        gateWayId: Int,
        currencySymbol: String,
        currencyType: String
    ) {
        val builder = CommonParams.Builder()
        builder
            .add(
                "session_token",
                Dependencies.getSessionToken(requireActivity())
            )
            .add(
                "person_id", Dependencies.getCustomerInfo(
                    requireActivity()
                )!!.data!!.personId!!
            )
            .add("offset", getCurrentTimezoneOffset())
            .add("session_id", sessionDetail!!.id!!)
            .build()
        val call: Call<BaseModel> =
            RestClient.getApiInterface(requireActivity()).joinSession(builder.map)
        call.enqueue(object : ResponseResolver<BaseModel?>(requireActivity(), true, true) {
            override fun success(baseModel: BaseModel) {
                // The transaction id for payment comes from this response.
                val transactionResponse = baseModel.toResponseModel(
                    TransactionResponse::class.java
                )
                if (sessionDetail!!.isFree) {
                    bookingDone()

                } else {
                    goToHippoPayment(
                        gateWayId,
                        sessionDetail!!.priceInDecimals, currencyType, currencySymbol,
                        transactionResponse
                    )
                }
            }

            // The error snackbar is anchored on the back icon.
            override fun failure(error: APIError) {
                Utils.snackBar(
                    requireActivity(),
                    error.message,
                    requireView().findViewById<ImageView>(R.id.ivBack),
                    0
                )
            }
        })
    }

    /**
     * Builds the Hippo pre-payment request from the gateway, price, currency and the server's
     * transaction id, with the session name as its title and in its description.
     */
    private fun goToHippoPayment(
        gatewayId: Int, price: String, currency: String,
        symble: String,
        transactionResponse: TransactionResponse
    ) {
        val prePaymentParams: HippoPrePaymentBuilder = HippoPrePaymentBuilder.Builder()
            .paymentGatewayId(gatewayId)
            .amount(price)
            .currency(currency)
            .currencySymbol(symble)
            .transactionId(transactionResponse.getTransactionId())
            .description("Payment for " + sessionDetail!!.name)
            .title(sessionDetail!!.name)
            .message("payment")
            .build()
        HippoConfig.getInstance().openPrePaymentView(activity, prePaymentParams)
    }

    /**
     * Clears the back stack, then replaces the content with the confirmation screen without adding
     * it to the stack. It passes the session, the formatted date and a "start-end" time slot built
     * from the values enrollSession stored.
     */
    private fun bookingDone() {
        clearBackStackFragment()
        val bundle = Bundle()
        bundle.putSerializable("SessionData", sessionDetail)
        bundle.putSerializable("date", selectionDate)
        bundle.putSerializable("timeSlot", "$selectionTimeStartSlot-$selectionTimeEndSlot")
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SESSION_ENROLL)

        val fragment: Fragment = BookingConfirmFragment()
        fragment.arguments = bundle
        replaceFragmentWithOutBackStack(fragment, R.id.frame_next)
    }

    /**
     * Shows the back control and turns the header_logout icon into a share button; taps on it
     * reach onClick, which shares the session.
     */
    private fun setHeader() {
        requireView().findViewById<RelativeLayout>(R.id.llBack).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.header_logout).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.header_logout)
            .setImageResource(R.drawable.ic_share_btn)
    }

    /**
     * The share icon stays only when deep linking is enabled and the session is upcoming (tense
     * 2). A null deepLinkingData makes the !! throw, and the catch then hides the icon as well.
     */
    private fun shareOptionEnable() {
        try {
            if (Dependencies.getConfig(getBaseActivity()!!).deepLinkingData!!.isEnabled) {
                if (sessionDetail!!.tense == 2) {
                    requireView().findViewById<ImageView>(R.id.header_logout).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<ImageView>(R.id.header_logout).visibility = View.GONE
                }
            } else {
                requireView().findViewById<ImageView>(R.id.header_logout).visibility =
                    View.GONE
            }
        } catch (ex: Exception) {
            requireView().findViewById<ImageView>(R.id.header_logout).visibility =
                View.GONE
        }
    }

    /**
     * Toggles the session description. Expanding turns the arrow to -180 degrees and shows the
     * less label; collapsing resets the arrow to 0 and shows the more label.
     */
    private fun setReadMore() {
        requireView().findViewById<RelativeLayout>(R.id.rlMore).setOnClickListener {
            if (requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).isExpanded) {
                requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).collapse()
                requireView().findViewById<ImageView>(R.id.arrow).rotation = 0f
                requireView().findViewById<TextView>(R.id.readMore).text =
                    getString(R.string.more)
            } else {
                requireView().findViewById<ImageView>(R.id.arrow).rotation = -180f
                requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).expand()
                requireView().findViewById<TextView>(R.id.readMore).text =
                    getString(R.string.less)
            }
        }
        // Runs after layout so lineCount is real. Seven or more lines show the more label and the
        // arrow, and fewer hide both, so a description of 6 lines shows neither.
        requireView().findViewById<ExpandableTextView>(R.id.tvLongDescription).post(Runnable {
            if (requireView().findViewById<ExpandableTextView>(
                    R.id.tvLongDescription
                ).lineCount
                >= 7
            ) {
                requireView().findViewById<TextView>(R.id.readMore).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.arrow).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<ImageView>(R.id.arrow).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.readMore).visibility =
                    View.GONE
            }
        })
    }

    /**
     * Unregisters the receiver added in onViewCreated, so a refresh broadcast cannot reach
     * callDetailApi after requireView stops working.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LocalBroadcastManager.getInstance(getBaseActivity()!!).unregisterReceiver(bReceiver)
    }

}
