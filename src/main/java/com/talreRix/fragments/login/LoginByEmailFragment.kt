/*
 * Shows an email login screen with optional social login buttons, then asks the server whether the
 * typed email already has an account. onViewCreated reads the back-navigation flag from the
 * arguments, wires the click handlers and shows or hides the Facebook, Google, LinkedIn and skip
 * controls from the stored config. Tapping continue validates the email, locks the form and sends
 * the check request. The reply opens sign-up for an unknown email, opens PasswordFragment for an
 * accepted account, or shows a snackbar for other statuses. isBackToScreen is forwarded to every
 * screen opened here, and an OK result from sign-up closes the hosting activity.
 */
package com.talreRix.fragments.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.Utility.ValidateClass
import com.talreRix.activity.LinkedInLoginActivity
import com.talreRix.activity.SignUpActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.fragments.homepage.HomePageActivity
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerProfileData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

/**
 * Acts as its own click listener for the continue button, the skip link and the three social rows;
 * the social login helpers come from SocialLoginHandler.
 */
class LoginByEmailFragment : SocialLoginHandler(), View.OnClickListener {

    /**
     * Set once from the arguments, then read by the skip action and copied into every bundle
     * passed to sign-up, password and LinkedIn, so the whole flow agrees on back versus home
     * navigation.
     */
    private var isBackToScreen: Boolean = false
    var openBuildConfig = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment was created without arguments; a bundle without the key gives
        // false.
        isBackToScreen = arguments!!.getBoolean("is_back_sm_screen", false)

        setOnClickListener()

        // Both rows start hidden so that only the config checks below can make them visible.
        requireView().findViewById<RelativeLayout>(R.id.facebookRL).setVisibility(View.GONE)
        requireView().findViewById<RelativeLayout>(R.id.googleRL).setVisibility(View.GONE)

        socialLoginInit(baseActivity as LoginSignUpActivity)
        setBuildConfigMode()

        // These config flags are nullable Booleans, so a null value throws here rather than
        // counting as disabled.
        if (Dependencies.getConfig(activity!!).isFacebookEnabled!!) {
            requireView().findViewById<RelativeLayout>(R.id.facebookRL).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.connectWithTV).setVisibility(View.VISIBLE)
        }

        if (Dependencies.getConfig(activity!!).googleLoginEnable!!) {
            requireView().findViewById<RelativeLayout>(R.id.googleRL).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.connectWithTV).setVisibility(View.VISIBLE)
        }

        // Order matters: the LinkedIn check below runs after this one and can show connectWithTV
        // again in a private marketplace.
        if (Dependencies.getConfig(activity!!).privateMarketplace) {
            requireView().findViewById<TextView>(R.id.skipTV).setVisibility(View.GONE)
            requireView().findViewById<TextView>(R.id.connectWithTV).setVisibility(View.GONE)
        }

        if (Dependencies.getConfig(activity!!).islinkedInEnable) {
            requireView().findViewById<RelativeLayout>(R.id.linkedINRL).setVisibility(View.VISIBLE)
            requireView().findViewById<TextView>(R.id.connectWithTV).setVisibility(View.VISIBLE)
        }

        // Skip label choice, for example: private marketplace gives a hidden link; otherwise
        // isBackToScreen true gives "back to home" and false gives "skip to home".
        if (Dependencies.getConfig(baseActivity!!).privateMarketplace) {
            requireView().findViewById<TextView>(R.id.skipTV).setVisibility(View.GONE)
        } else if (isBackToScreen) {
            requireView().findViewById<TextView>(R.id.skipTV).text = getString(R.string.back_to_home)
        } else {
            requireView().findViewById<TextView>(R.id.skipTV).text = getString(R.string.skip_to_home)
        }

    }

    private fun setOnClickListener() {
        // Registers this fragment for the same five views that onClick handles.
        Utils.setOnClickListener(
            this, requireView().findViewById<Button>(R.id.continueBT),
            requireView().findViewById<RelativeLayout>(R.id.facebookRL),
            requireView().findViewById<TextView>(R.id.skipTV),
            requireView().findViewById<RelativeLayout>(R.id.googleRL),
            requireView().findViewById<RelativeLayout>(R.id.linkedINRL)
        )
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.continueBT -> apiCheckUserExist()

            R.id.skipTV ->
                if (isBackToScreen) {
                    // Returns to the screen that opened this login flow instead of starting a new
                    // home screen.
                    activity!!.onBackPressed()
                } else {
                    Transition.startActivity(
                        baseActivity!!,
                        HomePageActivity::class.java,
                        true
                    )
                }

            // googleUtil is set up by socialLoginInit in onViewCreated; if that leaves it null,
            // this throws.
            R.id.googleRL -> googleUtil!!.login()

            R.id.facebookRL -> goTofacebookLogin()

            R.id.linkedINRL -> {
                val bundle = Bundle()
                bundle.putBoolean("is_back_sm_screen", isBackToScreen)
                // Request code 300 is not handled in this fragment's onActivityResult, so that
                // result only reaches super.
                Transition.transitForResult(activity!!, LinkedInLoginActivity::class.java, 300, bundle)
            }
        }
    }

    //----------------------------------------------------------------------------------
    //***************************** Check User Exist *******************************
    //----------------------------------------------------------------------------------

    private fun apiCheckUserExist() {
        // Hides the keyboard first so any snackbar below is not covered.
        Utils.hideSoftKeyboard(activity!!)

        // Trimming makes a whitespace-only entry count as empty, but the text sent at the request
        // below is not trimmed.
        if (requireView().findViewById<AppCompatEditText>(R.id.emailET).text?.trim().isNullOrEmpty()) {
            Utils.snackBar(
                activity!!,
                getString(R.string.please_enter_email_id),
                requireView().findViewById<AppCompatEditText>(R.id.emailET),
                0
            )
            return
        }

        val validateClass = ValidateClass(activity!!)
        if (!validateClass.checkEmail(requireView().findViewById<AppCompatEditText>(R.id.emailET), "", false)) {
            Utils.snackBar(
                activity!!,
                getString(R.string.email_field_invalid),
                requireView().findViewById<AppCompatEditText>(R.id.emailET),
                0
            )
            return
        }

        // Disables the button and field until progressStop, so a second tap cannot send another
        // request while this one is pending.
        progressStart()

        // Body carries the typed email and the fixed community id.
        val mRequest = CommonParams.Builder()
            .add("email", "${requireView().findViewById<AppCompatEditText>(R.id.emailET).text}")
            .add("community_id", Keys.DeviceConst.COMMUNITY_ID)
            .build()

        val mCall = RestClient.getApiInterface(activity!!).checkEmailExist(mRequest.map)
        mCall.enqueue(object : ResponseResolver<BaseModel>(activity!!, false, true) {
            override fun success(baseModel: BaseModel) {
                Log.d("Success", baseModel.message)

                // The profile is saved before the branch, so it is stored even when the reply is
                // the empty object.
                val data = baseModel.toResponseModel(CustomerProfileData::class.java)
                Dependencies.saveProfileData(activity!!, data)

                // A reply whose data prints as an empty object means no account exists, so sign-up
                // opens with request code 10, which onActivityResult watches.
                if ("${baseModel.data}" == "{}") {
                    val bundle = Bundle()

                    bundle.putBoolean("is_back_sm_screen", isBackToScreen)
                    Transition.transitForResult(activity!!, SignUpActivity::class.java, 10, bundle)
                } else {
                    val bundle = Bundle()

                    // The field has been disabled since progressStart, so this check sees the same
                    // text that was sent; only a valid email is put in the bundle.
                    if (validateClass.checkEmail(
                            requireView().findViewById<AppCompatEditText>(R.id.emailET),
                            "",
                            false
                        )
                    )
                        bundle.putString("email", "${requireView().findViewById<AppCompatEditText>(R.id.emailET).text}")

                    // A status that matches none of these branches shows nothing; the form is
                    // simply unlocked below.
                    when (data.emailStatus) {
                        "accepted" -> {
                            bundle.putBoolean("is_back_sm_screen", isBackToScreen)
                            gotoPassword(bundle)
                        }
                        "banned" -> Utils.snackBar(
                            activity!!,
                            getString(R.string.your_email_Id_has_been_banned),
                            requireView().findViewById<AppCompatEditText>(R.id.emailET),
                            0
                        )

                        "pending_email_confirmation" -> Utils.snackBar(
                            activity!!,
                            getString(R.string.kindly_confirm_your_email_by_visiting_your_email_inbox),
                            requireView().findViewById<AppCompatEditText>(R.id.emailET),
                            0
                        )

                        "deleted_user" -> Utils.snackBar(
                            activity!!,
                            getString(R.string.user_with_this_email_Id_has_been_deleted),
                            requireView().findViewById<AppCompatEditText>(R.id.emailET),
                            0
                        )

                        "pending_consent" -> Utils.snackBar(
                            activity!!,
                            getString(R.string.your_email_has_a_pending_consent),
                            requireView().findViewById<AppCompatEditText>(R.id.emailET),
                            0
                        )
                    }
                }

                // Runs after every branch of success, so the form is unlocked whether navigation
                // happened or a message was shown.
                progressStop()
            }

            // Every failure is treated as a new user: the form is unlocked and sign-up opens with
            // request code 10, prefilled when the email is valid.
            override fun failure(error: APIError) {
                progressStop()
                val bundle = Bundle()
                bundle.putBoolean("is_back_sm_screen", isBackToScreen)

                if (validateClass.checkEmail(requireView().findViewById<AppCompatEditText>(R.id.emailET), "", false))
                    bundle.putString("email", "${requireView().findViewById<AppCompatEditText>(R.id.emailET).text}")

                Transition.transitForResult(activity!!, SignUpActivity::class.java, 10, bundle)
            }
        })
    }

    /**
     * Paired with progressStop, which restores each of these four view states.
     */
    private fun progressStart() {
        requireView().findViewById<ProgressBar>(R.id.progressBr).setVisibility(View.VISIBLE)
        requireView().findViewById<Button>(R.id.continueBT).text = getString(R.string.please_wait)
        requireView().findViewById<Button>(R.id.continueBT).isEnabled = false
        requireView().findViewById<AppCompatEditText>(R.id.emailET).isEnabled = false
    }

    private fun progressStop() {
        requireView().findViewById<ProgressBar>(R.id.progressBr).setVisibility(View.GONE)
        requireView().findViewById<Button>(R.id.continueBT).text = getString(R.string.continue_login)
        requireView().findViewById<Button>(R.id.continueBT).isEnabled = true
        requireView().findViewById<AppCompatEditText>(R.id.emailET).isEnabled = true
    }

    //----------------------------------------------------------------------------------
    //****************** Call the next fragment i.e. Password Fragment ******************
    //----------------------------------------------------------------------------------

    private fun gotoPassword(bundle: Bundle) {
        // The bundle holds the back flag and, when valid, the email, for PasswordFragment to read.
        val fragment = PasswordFragment()
        fragment.arguments = bundle
        replaceFragment(
            fragment,
            R.id.frame_login_signup,
            true
        )
    }

    //----------------------------------------------------------------------------------
    //********************************** OnActivity Result **************************************
    //----------------------------------------------------------------------------------

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Both sign-up launches use code 10; an OK result closes the hosting activity, and any
        // other result leaves this screen open.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            baseActivity!!.finish()
        }
    }

    private fun setBuildConfigMode() {
    }

}
