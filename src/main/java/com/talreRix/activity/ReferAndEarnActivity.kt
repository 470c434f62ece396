/*
 * Shows the user's referral details and lets them share their code. onCreate inflates the layout,
 * starts the referral request and sets up the code field, the invite label and the back control.
 * When the request succeeds, the parsed ReferralData replaces the default object held in
 * referralData, and setData fills the views from it. shareCode reads the same field, so a share
 * made before the response arrives sends the default object's values.
 */
package com.talreRix.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.talreRix.R
import com.talreRix.adapters.ReferAndEarnAdapter
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.models.BaseModel
import com.talreRix.models.ReferralData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

class ReferAndEarnActivity : BaseActivity() {

    val mAdapter = ReferAndEarnAdapter()
    /**
     * Holds a non-null default instance until the request succeeds, so shareCode and setData can
     * read it at any time.
     */
    var referralData=ReferralData();
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refer_and_earn)
        // The request is asynchronous, so the views keep their layout values until success calls
        // setData.
        callApi()

        findViewById<TextView>(R.id.tvReferralCode).setOnClickListener({
            shareCode()
        })
        findViewById<TextView>(R.id.invitefrndTV).setOnClickListener({
            shareCode()
        })
        findViewById<TextView>(R.id.backTV).setOnClickListener({
            onBackPressed()
        })
    }


    private fun shareCode() {
        val sendIntent = Intent()
        sendIntent.action = Intent.ACTION_SEND
        sendIntent.type = "text/plain"
        // The shared text is the localized label, a space, the code, a newline and the referee
        // description. For example, a code of ABC12 gives the label, " ABC12", a line break, then
        // the description.
        var message: String =getString(R.string.referral_code)+" "
        message+=referralData.referralCode+"\n"
        message+=referralData.communityReferral.refereeDescription
        sendIntent.putExtra(Intent.EXTRA_TEXT, message)
        // Passing a null title lets the system chooser use its default and list every app that
        // accepts plain-text ACTION_SEND.
        startActivity(Intent.createChooser(sendIntent, null))

    }


    private fun callApi() {

        val commonParams = CommonParams.Builder()
                .add("session_token", Dependencies.getSessionToken(this))
                .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
                .build()

        // The call is enqueued, so onCreate returns at once and the result comes back through the
        // resolver's success or failure callback.
        RestClient.getApiInterface(this).getReferralInfo(commonParams.map).enqueue(object : ResponseResolver<BaseModel>(this, false, false) {
            override fun success(result: BaseModel?) {
                // Converts the generic BaseModel payload into ReferralData before storing it, so
                // that setData and later shares see the fresh values.
                var data = result!!.toResponseModel(ReferralData::class.java)
                referralData = data
                setData()
            }

            override fun failure(error: APIError?) {
                // On failure only a toast is shown; referralData keeps its earlier value and the
                // views are not refreshed.
                showToast(error!!.message)
            }
        })
    }

    private fun setData() {

        findViewById<TextView>(R.id.tvReferralCode).setText(referralData.referralCode)
        findViewById<TextView>(R.id.tvMinAmount).setText(referralData.communityReferral.minimumOrderAmount.toString())
        findViewById<TextView>(R.id.tvReferrerDescription).setText(referralData.referrerDescription)
        findViewById<TextView>(R.id.tvSuccessfulReferral).setText(getString(R.string.successful_referrals)+"\n"+referralData.refreesCount.toString())
        findViewById<TextView>(R.id.tvReferralDiscountLeft).setText(getString(R.string.referral_discount_left)+"\n"+referralData.refreesCountLeft.toString())
        // referralType picks the discount format. A value of 0 shows percentages together with
        // their maximum caps; any other value shows plain amounts and hides both cap rows.
        var referralType = referralData.communityReferral.referralType;

        if (referralType!=0){
            findViewById<TextView>(R.id.tvReferrerDiscount).setText(referralData.communityReferral.referrerValue.toString())
            findViewById<TextView>(R.id.tvRefreeDiscount).setText(referralData.communityReferral.refereeValue.toString())
            findViewById<RelativeLayout>(R.id.llMaxRefereeDiscount).visibility=View.GONE
            findViewById<RelativeLayout>(R.id.llMaxReferrerDiscount).visibility=View.GONE
        } else{
            // For example, a referrerValue of 10 is shown as "10%", and the two cap fields show
            // the maximum discount values as plain numbers.
            findViewById<TextView>(R.id.tvReferrerDiscount).setText(referralData.communityReferral.referrerValue.toString() +"%")
            findViewById<TextView>(R.id.tvRefreeDiscount).setText(referralData.communityReferral.refereeValue.toString() + "%")
            findViewById<TextView>(R.id.tvMaxRefereeDiscount).setText(referralData.communityReferral.maxRefereeDiscount.toString() );
            findViewById<TextView>(R.id.tvMaxReferrerDiscount).setText(referralData.communityReferral.maxReferrerDiscount.toString())
        }



    }
}
