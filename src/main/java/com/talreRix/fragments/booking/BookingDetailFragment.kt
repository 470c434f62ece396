/*
 * Shows the details of one booking. onViewCreated wires the click handlers, the timeline list and
 * the header, then getBookingDetail fetches the booking named by the "bookingId" argument. On
 * success it fills the screen through setData, checkReqData and additionalInfoHandling, in that
 * order. The fetched MybookingModel held in bookingModel is the state that every renderer and
 * click handler reads, and setProductData copies parts of it into productDescription for the
 * schedule screen. Accepting or declining a request, rescheduling, adding, editing and deleting a
 * review all end by calling getBookingDetail again, so the screen is redrawn from the server's
 * latest copy.
 */
package com.talreRix.fragments.booking

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.hippo.HippoConfig
import com.talreRix.R
import com.talreRix.Utility.DateUtils
import com.talreRix.Utility.ExpandableTextView
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.NextActivity
import com.talreRix.adapters.CommentAdapter
import com.talreRix.appdata.Codes
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseFragment
import com.talreRix.listeners.OnCommentDeletedListener
import com.talreRix.models.BaseModel
import com.talreRix.models.SessionTimeSlotModule
import com.talreRix.models.myBooking.MybookingModel
import com.talreRix.models.product.Comment
import com.talreRix.models.product.Person
import com.talreRix.models.product.ProductDescription
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

import java.util.ArrayList

/**
 * Fragment for the booking detail screen that also acts as the one click listener for the views
 * registered in onViewCreated; onClick tells them apart by view id.
 */
class BookingDetailFragment : BaseFragment(), View.OnClickListener {
    /**
     * Starts as an empty model and is replaced by each successful fetch, or by the model the
     * add-review dialog returns. Renderers dereference several of its nullable fields with !!, so
     * they must run only after a fetch has filled it.
     */
    private var bookingModel: MybookingModel = MybookingModel()
    /**
     * Filled by setProductData from bookingModel and passed as the serialized "listingData" extra
     * to the schedule screen; setReviewCount also reads its reviewCount.
     */
    private var productDescription: ProductDescription = ProductDescription()
    /**
     * Fixed at 2 and never reassigned; setData compares bookingModel.bookingType against it in two
     * places.
     */
    private var sessionBookingType: Int = 2
    /**
     * Starts at -1 and is set to Codes.PostEditEvent.review when a review is added, edited or
     * deleted.
     */
    private var actionStatus = -1
    /**
     * One timeline adapter for the fragment's lifetime, attached to rvTimeline in onViewCreated;
     * setTimelineData pushes each fetch's reschedule history into this same instance.
     */
    private var adapter = ActivityTimeLineAdapter()
    /**
     * Reused across fetches: setProductData overwrites only its id, taken from the booking's other
     * person, and attaches it to productDescription.
     */
    private var person = Person()
    /**
     * List handed to productDescription.comments in setProductData; the reviews drawn on screen
     * come from bookingModel instead.
     */
    private val comments = ArrayList<Comment>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_booking_detail, container, false)
    }

    /**
     * Hides the scroll content until the first fetch succeeds, when getBookingDetail shows it and
     * hides the progress bar. Listeners, the timeline adapter and the header are set up before the
     * fetch, so the success callback only has to fill in data.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        arrayOf(
            requireView().findViewById<TextView>(R.id.tvReschedule),
            requireView().findViewById<TextView>(R.id.tvAccept),
            requireView().findViewById<TextView>(R.id.chatButtonTV),
            requireView().findViewById<TextView>(R.id.tvDecline),
            requireView().findViewById<RelativeLayout>(R.id.nameRL),
            requireView().findViewById<AppCompatImageView>(R.id.authorImageBelow),
            requireView().findViewById<TextView>(R.id.addReviewTV)
        ).let {
            // Passes the seven views to Utils.setOnClickListener with this fragment as the
            // listener; each of their ids has a branch in onClick.
            Utils.setOnClickListener(this, *it)
        }

        requireView().findViewById<RecyclerView>(R.id.rvTimeline).layoutManager =
            LinearLayoutManager(activity!!, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.rvTimeline).adapter = adapter
        setHeader()
        // The booking id comes from the fragment arguments; a missing key gives an empty string,
        // which is still sent as transaction_id, and arguments!! throws if the fragment was
        // created without arguments.
        getBookingDetail(arguments!!.getString("bookingId", ""))

    }

    /**
     * Fetches one booking by transaction id, sending the session token and the current timezone
     * offset. Every action on this screen that changes the booking calls it again, so changes
     * reach the screen by reloading the whole model.
     */
    private fun getBookingDetail(tId: String) {
        RestClient.getApiInterface(baseActivity).getBookingDetail(
            CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(baseActivity!!))
                .add("offset", currentTimezoneOffset)
                .add("transaction_id", tId)
                .map
        ).enqueue(object : ResponseResolver<BaseModel>(baseActivity, false, true) {
            // Order matters: setData sets the base views and reschedule visibility first, then
            // checkReqData overwrites some of the same views (tvReschedule, rescheduleCard,
            // llRequestLayout, tvPendingStatus), and additionalInfoHandling draws the checkout
            // fields last.
            override fun success(baseModel: BaseModel) {
                requireView().findViewById<NestedScrollView>(R.id.nestedScrollView)
                    .visibility = View.VISIBLE
                requireView().findViewById<ProgressBar>(R.id.progress).visibility = View.GONE
                // Converts the generic response into MybookingModel and replaces the previous
                // model wholesale, including one set by a review dialog callback.
                bookingModel = baseModel.toResponseModel(MybookingModel::class.java)
                setData()
                checkReqData()
                additionalInfoHandling()
            }

            // Failure only shows a toast: on the first load the progress bar stays and the content
            // stays hidden, while on a later refetch the earlier data remains on screen.
            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })
    }

    /**
     * Shows the extra checkout fields section only when the booking has at least one such field;
     * an empty list hides both its title and its card.
     */
    private fun additionalInfoHandling() {
        if (bookingModel.transactionCheckoutFields.size > 0) {
            requireView().findViewById<TextView>(R.id.tiitleAddFields).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.addfieldsCard).visibility = View.VISIBLE
            // A new BookingDetailAdapter is built on each successful fetch over the current field
            // list, and its click listener is attached right after.
            val adapter =
                BookingDetailAdapter(bookingModel.transactionCheckoutFields, this@BookingDetailFragment)
            requireView().findViewById<RecyclerView>(R.id.addFieldsRV).adapter = adapter
            adapter.setOnItemClickListener(object : BookingDetailAdapter.OnItemClickListener {
                override fun onItemClick(postion: Int) {
                    // Looks up the clicked field by position in the booking's current list and
                    // hands its finalValue to the system as a URI to open with ACTION_VIEW.
                    var uri = Uri.parse(bookingModel.transactionCheckoutFields.get(postion).finalValue)
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    startActivity(intent)
                }
            })
        } else {
            requireView().findViewById<TextView>(R.id.tiitleAddFields).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.addfieldsCard).visibility = View.GONE
        }
    }

    /**
     * Sets the reschedule-request views in three passes that overwrite one another, so later
     * passes win. The first shows the request buttons, details and the request date only when
     * acceptRequiredReschedule is true, rescheduleAppointmentId is not -1 and tense is 2; every
     * other combination hides them. The second adjusts only the status badge, and the final when
     * hides the whole block for tense 1 and 0.
     */
    private fun checkReqData() {
        // acceptRequiredReschedule!! throws if the response left it null; the same holds for
        // canRequestReschedule further down.
        if (bookingModel.acceptRequiredReschedule!!) {
            if (!(bookingModel.rescheduleAppointmentId == -1)) {
                if (bookingModel.tense == 2) {
                    requireView().findViewById<TextView>(R.id.llRequestLayout).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility =
                        View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.llRequestDetail).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
                    requireView().findViewById<CardView>(R.id.rescheduleCard).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.llRequestLayout).visibility =
                        View.GONE
                    // The request date arrives in the dd-MM-yyyy pattern, unlike the ISO
                    // timestamps used for the booking slot, and is shown as day, short month name
                    // and year; rescheduleRequestDate!! throws when it is null.
                    requireView().findViewById<TextView>(R.id.tvRequestDate).text =
                        DateUtils.getApiDateFromate(
                            bookingModel.rescheduleRequestDate!!,
                            "dd-MM-yyyy",
                            "dd MMM yyyy"
                        )
                    requireView().findViewById<TextView>(R.id.tvRequestTime).text =
                        bookingModel.rescheduleRequestTime
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.llRequestDetail).visibility =
                        View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llRequestDetail).visibility =
                    View.GONE
            }

        }else{
            requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility =
                View.GONE
            requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llRequestDetail).visibility =
                View.GONE
        }

        // Second pass: when a response is required the badge is shown again, even if the first
        // pass hid it. Otherwise, when the user cannot request a reschedule but a request id other
        // than -1 exists, the badge is relabelled with the requested text and background.
        if (bookingModel.acceptRequiredReschedule!!) {
            requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility = View.VISIBLE
        } else {
            if (!bookingModel.canRequestReschedule!!) {
                if (!(bookingModel.rescheduleAppointmentId == -1)) {
                    requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvPendingStatus).text =
                        getString(R.string.requested)
                    requireView().findViewById<TextView>(R.id.tvPendingStatus).background =
                        ContextCompat.getDrawable(activity!!, R.drawable.requested_bg)
                }
            }
        }
        // Final pass: for tense 1 or 0 every reschedule-related view is hidden whatever the flags
        // say; tense 2 and any other value keep what the earlier passes set.
        when (bookingModel.tense) {
            1, 0 -> {
                requireView().findViewById<TextView>(R.id.llRequestLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llRequestButton).visibility =
                    View.GONE
                requireView().findViewById<CardView>(R.id.rescheduleCard).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvPendingStatus).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.llRequestDetail).visibility =
                    View.GONE
            }
        }
    }

    /**
     * Sets up the header views: the booking details title, a visible back area that calls the
     * activity's onBackPressed, and a hidden logout icon.
     */
    private fun setHeader() {
        requireView().findViewById<TextView>(R.id.tvHeading).text = getString(R.string.booking_details)
        requireView().findViewById<RelativeLayout>(R.id.llBack).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.header_logout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.llBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                activity!!.onBackPressed()
            }
        })
    }

    /**
     * Fills the main booking card from bookingModel, then calls setTimelineData, setProductData,
     * setAuthorData and setCommentData as the data allows. startTime, endTime, bookingType,
     * transactionPrice, rescheduleActivity and author are all dereferenced with !!, so a response
     * missing any of them throws here.
     */
    private fun setData() {
        requireView().findViewById<AppCompatTextView>(R.id.tvBookingName).text = bookingModel.listingTitle
        // The reschedule prompt is built from two string resources, a space and a question mark;
        // it is set on every fetch, even when the view ends up hidden.
        requireView().findViewById<TextView>(R.id.llRequestLayout).text =
            getString(R.string.want_to_send_a_request_to_reschedule_this_class) + " " + getString(R.string.booking) + "?"

        // A null or empty listingImage sets the default image directly; otherwise Glide loads the
        // URL, with the same default image as its placeholder.
        if (!bookingModel.listingImage.isNullOrEmpty()) {
            Glide.with(activity!!).load(bookingModel.listingImage).placeholder(R.drawable.default_image)
                .into(requireView().findViewById<ImageView>(R.id.listingImage))
        } else {
            requireView().findViewById<ImageView>(R.id.listingImage).setImageDrawable(
                ContextCompat.getDrawable(
                    activity!!,
                    R.drawable.default_image
                )
            )
        }

        // The start timestamp is parsed in the ISO pattern with milliseconds and a literal Z; only
        // the day, short month name and year are kept here.
        requireView().findViewById<TextView>(R.id.tvBookingDate).text =
            DateUtils.getApiDateFromate(
                bookingModel.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM yyyy"
            )
        // The time range joins two separately formatted 12-hour times with a dash, such as 10:00
        // AM-11:00 AM. The start goes through getApiDateFromate and the end through
        // getFormattedDateUTC.
        requireView().findViewById<TextView>(R.id.tvBookingTime).text =
            DateUtils.getApiDateFromate(
                bookingModel.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm aa"
            ) + "-" +
                    DateUtils.getFormattedDateUTC(
                        bookingModel.endTime!!,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        "hh:mm aa"
                    )

        // The two views with the OLD suffix get exactly the same date and time strings as the two
        // views above.
        requireView().findViewById<TextView>(R.id.tvBookingDateOLD).text =
            DateUtils.getApiDateFromate(
                bookingModel.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "dd MMM yyyy"
            )
        requireView().findViewById<TextView>(R.id.tvBookingTimeOLD).text =
            DateUtils.getApiDateFromate(
                bookingModel.startTime!!,
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                "hh:mm aa"
            ) + "-" +
                    DateUtils.getFormattedDateUTC(
                        bookingModel.endTime!!,
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                        "hh:mm aa"
                    )

        // A demo booking, the free flag, or a transactionPrice whose toInt() is 0 all show the
        // free label. Only a paid booking with a nonzero integer price shows currencySymbol
        // followed by getPriceInDecimals. For example, a price of 0 reads as free, while 25 shows
        // the symbol followed by the decimal price.
        if (bookingModel.isDemoBooking) {
            requireView().findViewById<TextView>(R.id.tvBookingAmount).text =
                getString(R.string.free)
        } else {
            if (!bookingModel.free) {
                if (bookingModel.transactionPrice!!.toInt() != 0) {
                    requireView().findViewById<TextView>(R.id.tvBookingAmount).text =
                        bookingModel.currencySymbol + bookingModel.getPriceInDecimals()
                } else {
                    requireView().findViewById<TextView>(R.id.tvBookingAmount).text =
                        getString(R.string.free)
                }
            } else {
                requireView().findViewById<TextView>(R.id.tvBookingAmount).text =
                    getString(R.string.free)
            }
        }
        // Reschedule is hidden for the session booking type and for ongoing or past bookings.
        // Otherwise it follows canRequestReschedule.
        if (bookingModel.bookingType!! == sessionBookingType || bookingModel.tense == 1 || bookingModel.tense == 0) {
            requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.llRequestLayout).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.rescheduleCard).visibility = View.GONE
        } else {
            // canRequestReschedule!! throws when it is null; when it is true the button, prompt
            // and card are shown here, though checkReqData may hide them again right after.
            if (bookingModel.canRequestReschedule!!) {
                requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.llRequestLayout).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.rescheduleCard).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.tvReschedule).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.llRequestLayout).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.rescheduleCard).visibility = View.GONE
            }
        }
        // An empty reschedule history hides the timeline title and card; otherwise the list goes
        // to the shared timeline adapter.
        if (bookingModel.rescheduleActivity!!.size == 0) {
            requireView().findViewById<TextView>(R.id.tvActivityTL).visibility = View.GONE
            requireView().findViewById<CardView>(R.id.cvActvityTL).visibility = View.GONE
        } else {
            setTimelineData()
        }
        // Runs on every fetch, so the data later handed to the schedule screen matches the most
        // recent booking.
        setProductData()

        // The session booking type leaves the bottom bar as the layout defines it.
        if (bookingModel.bookingType!! != sessionBookingType) {
            // For tense 0 the bar appears only when a chat channel exists, with the view chat
            // label. Tense 1 and 2 always show it, with the join meeting label for room types 2
            // and 3 and the start call label otherwise. Tense 2 also dims the button to 70%
            // opacity; for that tense onClick only shows a snackbar.
            if (bookingModel.tense == 0 && bookingModel.isChannelIdPresent)
            {
                requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.view_chat)
            }
            else if (bookingModel.tense == 1) {
                requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.VISIBLE
                if (bookingModel.appointmentRoomType == 2)

                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.join_meeting)
                else if(bookingModel.appointmentRoomType == 3)
                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.join_meeting)
                else
                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.start_call)
            }
            else if (bookingModel.tense == 2)
            {
                requireView().findViewById<RelativeLayout>(R.id.bottomRL).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.chatButtonTV).alpha = 0.7f
                if (bookingModel.appointmentRoomType == 2)

                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.join_meeting)
                else if(bookingModel.appointmentRoomType == 3)
                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.join_meeting)
                else
                    requireView().findViewById<TextView>(R.id.chatButtonTV).text = getString(R.string.start_call)
            }
        }
        // Status badge and reviews section: tense 2 and tense 1 each get their own label and
        // background and hide the reviews. Any other value, including 0, shows the past label with
        // the reviews section visible.
        when (bookingModel.tense) {
            2 -> {
                requireView().findViewById<TextView>(R.id.tvPending).text = getString(R.string.upcoming)
                requireView().findViewById<TextView>(R.id.tvPending).background =
                    ContextCompat.getDrawable(baseActivity!!, R.drawable.upcoming_bg)
                requireView().findViewById<TextView>(R.id.tvReviewsTitle).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cvReviews).visibility = View.GONE
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.tvPending).text = getString(R.string.ongoing)
                requireView().findViewById<TextView>(R.id.tvPending).background =
                    ContextCompat.getDrawable(baseActivity!!, R.drawable.ongoing_bg)
                requireView().findViewById<TextView>(R.id.tvReviewsTitle).visibility = View.GONE
                requireView().findViewById<CardView>(R.id.cvReviews).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tvPending).text = getString(R.string.past)
                requireView().findViewById<TextView>(R.id.tvPending).background =
                    ContextCompat.getDrawable(baseActivity!!, R.drawable.completed_bg)
                requireView().findViewById<TextView>(R.id.tvReviewsTitle).visibility = View.VISIBLE
                requireView().findViewById<CardView>(R.id.cvReviews).visibility = View.VISIBLE
            }
        }

        // author!! throws if the booking came back without an author.
        setAuthorData(bookingModel.author!!)

        // The single commentsData object replaces whatever the model's comments list held, so at
        // most one review is listed. When it is null, setCommentData is not called and the review
        // views keep their layout defaults or their state from the previous draw.
        if (bookingModel.commentsData != null) {
            bookingModel.comments.clear()
            bookingModel.comments.add(bookingModel.commentsData!!)
            setCommentData(bookingModel.comments)
        }

        // The trial label follows isDemoBooking, the same flag that forces the free price above.
        if (bookingModel.isDemoBooking) {
            requireView().findViewById<TextView>(R.id.trialTV).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.trialTV).visibility = View.GONE
        }
    }

    /**
     * Fills the author block from the given person; the heading label comes from the app config
     * rather than from the booking. The about text has a view more / view less toggle, shown only
     * when the text needs more lines than baseActivity.viewMoreLineNo.
     */
    private fun setAuthorData(person: Person) {

        requireView().findViewById<TextView>(R.id.authorTV).text = Dependencies.getConfig(baseActivity!!).authorLabel
        if (!person.description.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.aboutMeLL).visibility = View.VISIBLE
            requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).text =
                person.description
        } else {
            requireView().findViewById<LinearLayout>(R.id.aboutMeLL).visibility = View.GONE
        }
        // Reads as average rating, then review count and the reviews string in parentheses, for
        // example 4.5 (12 reviews) with an English reviews string.
        requireView().findViewById<AppCompatTextView>(R.id.authorRatingTV).text =
            person.avgRating.toString() + " (" +
                    person.reviewsCount.toString() + " " + getString(R.string.reviews) + ")"
        // Given name and family name are joined by a single space.
        requireView().findViewById<AppCompatTextView>(R.id.createrNameTVBelow).text =
            person.givenName.toString() + " " + person.familyName.toString()

        // With no image URL the author image keeps whatever it already shows; otherwise Glide
        // loads a circle-cropped image with a profile placeholder, tied to this fragment's
        // lifecycle.
        if (!person.imageUrl.isNullOrEmpty()) {
            Glide.with(this@BookingDetailFragment)
                .load(person.imageUrl)
                .apply(RequestOptions().placeholder(R.drawable.ic_profile_placeholder))
                .circleCrop()
                .into(requireView().findViewById<AppCompatImageView>(R.id.authorImageBelow))
        }
        // Each tap reads the description's current expanded state and flips both the text view and
        // the link label, so the two always stay in step.
        requireView().findViewById<TextView>(R.id.readMoreAbout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).isExpanded) {
                        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).collapse()
                        requireView().findViewById<TextView>(R.id.readMoreAbout).text =
                            getString(R.string.view_more)
                    } else {
                        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV).expand()
                        requireView().findViewById<TextView>(R.id.readMoreAbout).text =
                            getString(R.string.view_less)
                    }
                }
            })
        // The line count is known only after layout, so the check is posted to the view's message
        // queue and runs after this method returns. More lines than viewMoreLineNo shows the
        // toggle; otherwise it is hidden.
        requireView().findViewById<ExpandableTextView>(R.id.authorDecTV)
            .post(object : Runnable {
                override fun run() {
                    if (requireView().findViewById<ExpandableTextView>(R.id.authorDecTV)
                            .getLineCount() > baseActivity!!.viewMoreLineNo
                    ) {
                        requireView().findViewById<TextView>(R.id.readMoreAbout).visibility =
                            View.VISIBLE
                    } else {
                        requireView().findViewById<TextView>(R.id.readMoreAbout).visibility =
                            View.GONE
                    }
                }
            })

    }


    /**
     * Opens the author's profile screen in NextActivity with the author id and the back flag,
     * through transitForResult with request code 14; author!! throws when there is no author.
     */
    private fun goToExpert() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.EXPERT_PROFILE)
        bundle.putString("person_id", bookingModel.author!!.id)
        bundle.putBoolean("is_back_sm_screen", true)
        Transition.transitForResult(baseActivity!!, NextActivity::class.java, 14, bundle, false)

    }

    /**
     * Copies into productDescription the booking fields the schedule screen needs: listing id and
     * title, start time as the slot start, transaction id, duration as slot interval, currency
     * symbol and price. bookingDuration, currencySymbol and transactionPrice are dereferenced with
     * !!, so any of them being null throws.
     */
    private fun setProductData() {

        productDescription.listingId = bookingModel.listingId
        productDescription.datetimeCombinationUnit = bookingModel.startTime
        productDescription.transactionProcessId = bookingModel.transactionId
        productDescription.slotInterval = bookingModel.bookingDuration!!
        productDescription.currencySymbol = bookingModel.currencySymbol!!

        productDescription.customPrice = bookingModel.transactionPrice!!

        productDescription.listingId = bookingModel.listingId
        productDescription.title = bookingModel.listingTitle
        // The person attached here carries the booking's other party id, not the author's id.
        person.id = bookingModel.otherPersonId
        productDescription.person = person
        productDescription.comments = comments
    }

    /**
     * Called from setData only after rescheduleActivity has been checked as non-empty; the whole
     * list is handed to the adapter on each fetch.
     */
    private fun setTimelineData() {
        adapter.notifyData(bookingModel.rescheduleActivity!!)
    }

    /**
     * Dispatches on the tapped view's id; v!! throws on a null view. The chat button behaves
     * differently for each tense: chat for tense 0, a call or meeting link for tense 1, and a
     * snackbar for tense 2.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.authorImageBelow, R.id.nameRL -> {
                goToExpert()
            }
            R.id.addReviewTV -> {
                addReview()
            }
            R.id.tvAccept -> {
                acceptRequest()
            }

            R.id.tvReschedule -> {
                checkAcceptRequest()
            }
            R.id.tvDecline -> {
                rejectRequest()
            }
            R.id.chatButtonTV -> {

                if(bookingModel.tense == 0)
                {
                    // Chat with oneself is refused when otherPersonId equals the stored customer's
                    // personId; getCustomerInfo(...)!!.data!! throws if no customer info is
                    // stored.
                    if (bookingModel.otherPersonId.equals(Dependencies.getCustomerInfo(activity!!)!!.data!!.personId)) {
                        Utils.snackBar(
                            activity!!,
                            getString(R.string.you_cannot_send_a_message_to_yourself),
                            0
                        )
                    } else {
                        // The channel id joins the listing id and the transaction id with an
                        // underscore, for example listing 42 and transaction 7 give 42_7.
                        val channelId: String = bookingModel.listingId!!.toString() + "_" + bookingModel.transactionId.toString()
                        Utils.openChat(channelId, bookingModel.otherPersonId!!.toString(), "")
                    }
                }
                else if(bookingModel.tense == 1)
                {
                    // Room types: 1 = Hippo call, 3 = Daily, 4 = Google Meet, otherwise Zoom
                    if (bookingModel.appointmentRoomType == 1)
                    {
                        if (bookingModel.otherPersonId.equals(Dependencies.getCustomerInfo(activity!!)!!.data!!.personId)) {
                            Utils.snackBar(
                                activity!!,
                                getString(R.string.you_cannot_send_a_message_to_yourself),
                                0
                            )
                        } else {
                            // Hippo calls get the same self-check as chat, then connect through
                            // the appointment's Hippo link and its channel id.
                            HippoConfig.getInstance().connectCallWithShareURL(
                                activity,
                                bookingModel.appointmentHippoLink,
                                bookingModel.channelId
                            )
                        }
                    }
                    else if (bookingModel.appointmentRoomType == 3) {
                        // The same goToZoom call serves each external link type; only the link
                        // field passed in differs.
                        goToZoom(bookingModel.appointmentDailyLink)
                    } else if (bookingModel.appointmentRoomType == 4) {
                        goToZoom(bookingModel.appointmentMeetLink)
                    } else {
                        goToZoom(bookingModel.appointmentZoomLink)
                    }
                }
                else if(bookingModel.tense == 2)
                {
                    // Shows the start-time message in a snackbar anchored to the chat button;
                    // setData dimmed this button for the same tense.
                    Utils.snackBar(activity!!, getString(R.string.you_booking_start_time), requireView().findViewById<TextView>(R.id.chatButtonTV), 0)
                }
            }
        }

    }

    /**
     * Declines the pending reschedule request, identified by transaction id and
     * rescheduleAppointmentId. It then refetches the booking, so the request views follow the
     * server's new state instead of being changed locally.
     */
    private fun rejectRequest() {
        RestClient.getApiInterface(activity!!).rejectRescheduleAppointment(
            CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("transaction_id", bookingModel.transactionId!!)
                .add("reschedule_appointment_id", bookingModel.rescheduleAppointmentId)
                .build().map
        ).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(t: BaseModel) {
                getBookingDetail(arguments!!.getString("bookingId", ""))
            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })

    }

    /**
     * While acceptRequiredReschedule is true, a tap on reschedule only shows a toast asking for a
     * response to the pending request first; otherwise the schedule screen opens.
     */
    private fun checkAcceptRequest() {
        if (bookingModel.acceptRequiredReschedule!!){
            showToast(getString(R.string.please_respond_to_request_first))
        }
        else
        {
            gotoScheduleBooking()
        }
    }

    /**
     * Same parameters as rejectRequest but sent to the accept endpoint; the refetch afterwards
     * redraws the whole screen from the server's copy.
     */
    private fun acceptRequest() {

        RestClient.getApiInterface(activity!!).acceptRescheduleAppointment(
            CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("transaction_id", bookingModel.transactionId!!)
                .add("reschedule_appointment_id", bookingModel.rescheduleAppointmentId)
                .build().map
        ).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(t: BaseModel) {
                getBookingDetail(arguments!!.getString("bookingId", ""))
            }

            override fun failure(error: APIError) {
                showToast(error.message)
            }
        })

    }

    /**
     * Opens the schedule screen in reschedule mode with productDescription as listingData, using
     * Keys.SCREEN_TYPES.SCHEDULE both as the screen selector and as the request code.
     * onActivityResult refetches when that request returns RESULT_OK. setProductData must already
     * have run, so that productDescription describes this booking.
     */
    fun gotoScheduleBooking() {
        var bundle = Bundle()
        bundle.putSerializable("listingData", productDescription)
        bundle.putString("booking_type", "reschedule")
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.SCHEDULE)
        Transition.transitForResult(
            activity!!,
            NextActivity::class.java,
            Keys.SCREEN_TYPES.SCHEDULE,
            bundle,
            false
        )
    }

    /**
     * Opens the review dialog for this booking in add mode, with commentData false. When a review
     * is posted it shows a confirmation, adopts the returned model, redraws the comments and the
     * heading at once, then refetches for the server's copy.
     */
    private fun addReview() {
        val bundle = Bundle()
        bundle.putSerializable("product_detail", bookingModel)
        bundle.putBoolean("commentData", false)
        val mDialog = BookingReviewDialog()
        mDialog.arguments = bundle
        mDialog.show(activity!!.supportFragmentManager, mDialog.tag)
        mDialog.setAddReviewCallBack(object : BookingReviewDialog.addViewCallBack {
            override fun addNewReviewBooking(detail: MybookingModel) {
                Utils.snackBar(
                    activity!!,
                    getString(R.string.review_posted),
                    requireView().findViewById<TextView>(R.id.addReviewTV),
                    1
                )
                // Replaces the whole booking model with the dialog's copy until the refetch below
                // returns.
                bookingModel = detail
                actionStatus = Codes.PostEditEvent.review
                setCommentData(detail.comments)
                setReviewCount()
                getBookingDetail(arguments!!.getString("bookingId", ""))

            }

            // This screen ignores the session variant of the review callback.
            override fun addNewReviewSession(detail: SessionTimeSlotModule) {
            }

        })
    }

    /**
     * Picks the heading from productDescription.reviewCount: a nonzero count below 2, such as 1,
     * gives "1" and the singular review string; 0 gives the plural string with no number; any
     * other count, such as 3, gives "3" and the plural. A null count passes the != 0 test, and
     * reviewCount!! then throws.
     */
    private fun setReviewCount() {
        if (productDescription.reviewCount != 0 && productDescription.reviewCount!! < 2) {
            requireView().findViewById<TextView>(R.id.tvReviewHeading).text =
                productDescription.reviewCount.toString() + " " + getString(
                    R.string.review
                )
        } else if (productDescription.reviewCount == 0) {
            requireView().findViewById<TextView>(R.id.tvReviewHeading).text =
                getString(R.string.reviews)
        } else {
            requireView().findViewById<TextView>(R.id.tvReviewHeading).text =
                productDescription.reviewCount.toString() + " " + getString(
                    R.string.reviews
                )
        }

    }

    /**
     * With comments enabled in the app config, the add-review link first follows login state. A
     * non-empty list then shows the reviews and lets checkAllReadComment decide the link again,
     * while an empty list shows the no-review message. With comments disabled the whole review
     * block is hidden. showComments!! throws if the config leaves it null.
     */
    private fun setCommentData(comments: ArrayList<Comment>) {
        if (Dependencies.getConfig(activity!!).showComments!!) {
            showPostComment()
            if (comments.isNotEmpty()) {
                checkAllReadComment(comments)
                requireView().findViewById<TextView>(R.id.noReviewFoundTV).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.rvReview).visibility = View.VISIBLE
                setCustomReviewUI(comments)
            } else {
                hideCommentRecycalVIew()
                showPostComment()
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.GONE
        }
    }

    /**
     * Only comments[0] is compared with the logged-in person id: a match hides the add-review
     * link, any other author shows it, and a user who is not logged in never sees it.
     * person!!.id!! throws when the first comment has no person or id.
     */
    private fun checkAllReadComment(comments: ArrayList<Comment>) {
        if (Dependencies.isUserLogin(activity!!)) {
            if (comments[0].person!!.id!! == Dependencies.getPersonID(activity!!)) {
                requireView().findViewById<TextView>(R.id.addReviewTV).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.addReviewTV).visibility = View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.addReviewTV).visibility = View.GONE
        }
    }

    /**
     * Shows the add-review link to any logged-in user and hides it otherwise; checkAllReadComment
     * may change this again for a non-empty list.
     */
    private fun showPostComment() {
        if (Dependencies.isUserLogin(activity!!)) {
            requireView().findViewById<TextView>(R.id.addReviewTV).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.addReviewTV).visibility = View.GONE
        }
    }

    /**
     * Keeps the review block visible, showing the no-review message in place of the list.
     */
    private fun hideCommentRecycalVIew() {
        requireView().findViewById<RecyclerView>(R.id.rvReview).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.noReviewFoundTV).visibility = View.VISIBLE
    }

    /**
     * Builds a new layout manager and CommentAdapter on each call, with the listing id from
     * productDescription and the current person id. The listener routes edits to editReview and
     * deletes to apiDeleteComment.
     */
    private fun setCustomReviewUI(comments: ArrayList<Comment>) {
        requireView().findViewById<LinearLayout>(R.id.llReview).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.rvReview).layoutManager =
            LinearLayoutManager(activity!!)
        var onCommentDeletedListener = object : OnCommentDeletedListener {

            override fun onCommentEdit(comment: Comment, position: Int) {
                editReview(comment)
            }

            override fun onCommentDeleted(comt: Comment, position: Int) {
                actionStatus = Codes.PostEditEvent.review
                apiDeleteComment(comt, position)
            }
        }

        val commentAdapter = CommentAdapter(
            activity!!, comments,
            productDescription.listingId, Dependencies.getPersonID(activity!!),
            onCommentDeletedListener, "detailsComments"
        )
        requireView().findViewById<RecyclerView>(R.id.rvReview).adapter = commentAdapter
    }

    /**
     * Opens the same review dialog in edit mode with the chosen comment. On save it redraws from
     * the comments in the dialog's model and refetches, but unlike addReview it keeps the current
     * bookingModel and shows no snackbar.
     */
    private fun editReview(comment: Comment) {
        val bundle = Bundle()
        bundle.putSerializable("product_detail", bookingModel)
        bundle.putBoolean("edit_task", true)
        bundle.putSerializable("category_data", comment)

        val mDialog = BookingReviewDialog()
        mDialog.arguments = bundle
        mDialog.show(activity!!.supportFragmentManager, mDialog.tag)
        mDialog.setAddReviewCallBack(object : BookingReviewDialog.addViewCallBack {
            override fun addNewReviewBooking(detail: MybookingModel) {
                actionStatus = Codes.PostEditEvent.review
                setCommentData(detail.comments)
                getBookingDetail(arguments!!.getString("bookingId", ""))
            }

            override fun addNewReviewSession(detail: SessionTimeSlotModule) {
            }


        })
    }

    /**
     * Deletes a review by its rating id through the review endpoint, sending delete set to 1 and
     * the community id. On success the local list is emptied and redrawn before the refetch, so
     * the review disappears without waiting for the reload.
     */
    private fun apiDeleteComment(comment: Comment, position: Int) {
        RestClient.getApiInterface(activity!!).bookingSessionReview(
            CommonParams.Builder()
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .add("session_token", Dependencies.getSessionToken(activity!!))
                .add("delete", "1")
                .add("rating_id", comment.id!!)
                .build().map
        ).enqueue(object : ResponseResolver<BaseModel>(activity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                val mComment =
                    baseModel.toResponseModel(Array<Comment>::class.java)
                Utils.snackBar(
                    activity!!,
                    getString(R.string.review_deleted),
                    1
                )
                // Emptying bookingModel.comments makes setCommentData take its empty branch and
                // show the no-review message.
                bookingModel.comments.clear()
                setReviewCount()
                setCommentData(bookingModel.comments)
                getBookingDetail(arguments!!.getString("bookingId", ""))
            }

            override fun failure(error: APIError) {
                Utils.snackBar(activity!!, error.message, 0)
            }
        })
    }

    /**
     * Only a RESULT_OK return for the schedule request code triggers a refetch; any other request
     * code or result leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Keys.SCREEN_TYPES.SCHEDULE && resultCode == Activity.RESULT_OK) {
            getBookingDetail(arguments!!.getString("bookingId", ""))
        }
    }
}
