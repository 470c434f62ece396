/*
 * Shows the phone-number login screen. When the view is created, it wires up click handling,
 * starts social login through the parent handler, and shows or hides the social buttons, the
 * "connect with" label and the skip link according to the app config. Continue reads the dial code
 * and number, checks them, and swaps this screen for OTPFragment, passing both values plus this
 * fragment's own arguments. Choosing a country writes its dial code back into the code field.
 * LinkedIn is started for a result with request code 300, and the hosting activity handles that
 * result.
 */
package com.talreRix.fragments.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.mukesh.countrypicker.CountryPicker
import com.mukesh.countrypicker.CountryPickerListener
import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.LinkedInLoginActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.fragments.homepage.HomePageActivity


/**
 * This fragment must be hosted in LoginSignUpActivity, because onViewCreated casts baseActivity to
 * it. It must also have arguments, because they are read with !! in several places.
 */
class LoginOtpFragment : SocialLoginHandler(),
    View.OnClickListener, CountryPickerListener {
    var openBuildConfig = 0
    /**
     * This is set from the "is_back_sm_screen" argument. It decides whether the skip link goes
     * back or opens HomePageActivity, and which label the link shows.
     */
    var isBackToScreen = false
    private lateinit var countryPicker: CountryPicker
    private var otpSecret = ""
    private val RECORD_REQUEST_CODE = 101
    private val smsBroadcastReceiver by lazy { SMSBroadcastReceiver() }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // This runs first because it needs requireView(). It also fills the code field with the
        // device's dial code from Utils.getCountryDialCode before any picker choice.
        setOnClickListener()
        socialLoginInit(baseActivity as LoginSignUpActivity)
        isBackToScreen = arguments!!.getBoolean("is_back_sm_screen", false)

        // Both providers start hidden, so they appear only when the config enables them. Any
        // enabled provider also shows connectWithTV.
        requireView().findViewById<RelativeLayout>(R.id.facebookRL).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.googleRL).visibility = View.GONE

        if (Dependencies.getConfig(activity!!).isFacebookEnabled!!) {
            requireView().findViewById<RelativeLayout>(R.id.facebookRL).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.connectWithTV).visibility = View.VISIBLE
        }
        if (Dependencies.getConfig(activity!!).googleLoginEnable!!) {
            requireView().findViewById<RelativeLayout>(R.id.googleRL).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.connectWithTV).visibility = View.VISIBLE
        }
        // The order of these checks matters. With a private marketplace plus Google and LinkedIn,
        // the Google check shows connectWithTV, this check hides it, and the LinkedIn check below
        // shows it again.
        if (Dependencies.getConfig(activity!!).privateMarketplace) {
            requireView().findViewById<TextView>(R.id.skipTV).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.connectWithTV).visibility = View.GONE
        }
        if (Dependencies.getConfig(activity!!).islinkedInEnable) {
            requireView().findViewById<RelativeLayout>(R.id.linkedINRL).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.connectWithTV).visibility = View.VISIBLE
        }
        setBuildConfigMode()
        // This repeats the private-marketplace hiding of the skip link. Otherwise it chooses the
        // link text from isBackToScreen.
        if (Dependencies.getConfig(baseActivity!!).privateMarketplace) {
            requireView().findViewById<TextView>(R.id.skipTV).visibility = View.GONE
        } else {
            if (isBackToScreen) {
                requireView().findViewById<TextView>(R.id.skipTV).text = getString(R.string.back_to_home)
            } else {
                requireView().findViewById<TextView>(R.id.skipTV).text = getString(R.string.skip_to_home)
            }
        }
    }
    
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.skipTV -> if (isBackToScreen) {
                activity!!.onBackPressed()
            } else {
                Transition.startActivity(baseActivity!!, HomePageActivity::class.java, true)
            }
            R.id.btnContinue -> {
                // Both values are taken as the raw text of the fields and passed on without
                // trimming.
                val countryCode = requireView().findViewById<TextView>(R.id.tvCountryCode).text.toString()
                val phoneNo = requireView().findViewById<TextView>(R.id.phoneNumberET).text.toString()
                sendOtpApi(countryCode, phoneNo)
            }
            R.id.countryCodeLL -> {
                // countryPicker is assigned here, before the picker is shown. That is what makes
                // the lateinit field set by the time onSelectCountry runs.
                countryPicker = CountryPicker.newInstance(getString(R.string.select_country))
                countryPicker.setListener(this)
                countryPicker.show(childFragmentManager, "COUNTRY_PICKER")
            }

            R.id.facebookRL ->
                goTofacebookLogin()
            R.id.googleRL ->
                googleUtil!!.login()
            R.id.linkedINRL -> {
                val bundle = Bundle()
                // All of this fragment's arguments, including the back and sign-up flags, are
                // forwarded to the LinkedIn screen.
                bundle.putAll(arguments!!)
                Transition.transitForResult(activity!!, LinkedInLoginActivity::class.java, 300, bundle)
            }
        }
    }

    private fun setOnClickListener() {
        requireView().findViewById<TextView>(R.id.tvCountryCode).text = Utils.getCountryDialCode(activity!!)
        Utils.setOnClickListener(
            this, requireView().findViewById<Button>(R.id.btnContinue),
            requireView().findViewById<LinearLayout>(R.id.countryCodeLL),
            requireView().findViewById<RelativeLayout>(R.id.facebookRL),
            requireView().findViewById<RelativeLayout>(R.id.googleRL),
            requireView().findViewById<TextView>(R.id.skipTV),
            requireView().findViewById<RelativeLayout>(R.id.facebookRL),
            requireView().findViewById<RelativeLayout>(R.id.linkedINRL)
        )
    }

    override fun onSelectCountry(name: String?, code: String?, dialCode: String?, flagDrawableResID: Int) {
        requireView().findViewById<TextView>(R.id.tvCountryCode).text = dialCode
        // This dismisses the same picker instance that onClick created.
        countryPicker.dismiss()

    }

    /**
     * Only presence and length are checked. For example, "12345" gets the "valid number" message
     * and "123456" proceeds, even if it contains non-digits.
     */
    private fun sendOtpApi(countryCode: String, phoneNo: String) {
        if (Utils.isEmpty(phoneNo)) {
            Toast.makeText(activity!!, "Please enter a phone number", Toast.LENGTH_SHORT).show()
        } else if (phoneNo.length < 6) {
            Toast.makeText(activity!!, "Please enter a valid number", Toast.LENGTH_SHORT).show()
        } else {
            goToOtp(phoneNo, countryCode)
        }
    }


    private fun goToOtp(phoneNo: String, countryCode: String) {
        Utils.hideSoftKeyboard(activity!!)
        val fragment =
            OTPFragment()
        val bundle = Bundle()
        bundle.putString("phone_number", phoneNo)
        bundle.putString("code", countryCode)
        // putAll runs after the two putString calls. Any argument that already has the key
        // "phone_number" or "code" would therefore overwrite the values just entered.
        bundle.putAll(arguments!!)
        fragment.arguments = bundle
        // The OTP screen replaces this one in the activity's frame_login_signup container.
        replaceFragment(fragment, R.id.frame_login_signup, true)
    }

    private fun setBuildConfigMode() {
    }

}
