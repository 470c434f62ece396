/*
 * Handles the password step of sign-in: it takes the identifier passed in the fragment's
 * arguments, shows the stored profile's greeting and picture, and posts the typed password with
 * device data to the customer login endpoint. Clicks on the form go through one onClick handler,
 * and the continue button starts apiSignIn, which locks the form with progressStart until the
 * asynchronous ResponseResolver callback calls progressStop. On success the returned customer data
 * is saved and the app language is set. The user then goes to the subscription screen, back to the
 * calling activity, or to the home page, depending on subscription flags, config and the
 * is_back_sm_screen argument. Views are looked up with findViewById on each use, so every method
 * needs the fragment's view to exist.
 */
package com.talreRix.fragments.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.talreRix.appdata.AppManager
import com.talreRix.R
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.ForgotPasswordActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseFragment
import com.talreRix.fragments.homepage.HomePageActivity
import com.talreRix.fragments.subscription.SubscriptionFragment
import com.talreRix.models.BaseModel
import com.talreRix.models.CustomerDetail.CustomerData
import com.talreRix.models.CustomerDetail.CustomerModel
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient

import retrofit2.Call

class PasswordFragment : BaseFragment(), View.OnClickListener {
    /**
     * Identifier sent as "email" in the login request; getBundleData fills it, and it stays ""
     * when no arguments were given.
     */
    private var email: String?=""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are attached before the bundle is read; both steps call requireView, which is
        // valid here because onViewCreated runs after inflation.
        setOnClickListener()
        getBundleData()
    }

    /**
     * Reads the "email" argument and falls back to "username", so the value sent as email may be a
     * username. setInitialUI runs whether or not arguments exist.
     */
    private fun getBundleData(){
         val bundle=arguments
         if (bundle != null) {
             email = bundle.getString("email", "")
             // Fall back to the username when no email was passed
             if (email!!.isEmpty())
                 email = bundle.getString("username", "")
         }
        setInitialUI()
    }

    private fun setInitialUI(){
        // The greeting and avatar come from locally stored profile data, not from the passed
        // identifier; when none is stored, the layout's defaults stay.
        val profileData= Dependencies.getProfileData(baseActivity!!)
        if (profileData != null) {
            requireView().findViewById<AppCompatTextView>(R.id.nameTV).text="Hi,"+profileData.givenName;
            // Loads the profile image as a bitmap cropped to a circle, showing the placeholder
            // while it loads; RESOURCE caches the decoded, transformed image on disk.
            Glide.with(baseActivity!!)
                .asBitmap()
                .apply(
                    RequestOptions()
                        .fitCenter()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                )
                .load(profileData.image)
                .into(requireView().findViewById<ImageView>(R.id.userImage))
        }
    }

    private fun setOnClickListener(){
        // Registers this fragment as the listener for the four views; onClick then dispatches on
        // the view id.
        Utils.setOnClickListener(
            this,
            requireView().findViewById(R.id.btnContinue),
            requireView().findViewById(R.id.backIv),
            requireView().findViewById(R.id.frogotPasswordTV),
            requireView().findViewById(R.id.showhidePwd),
            )
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.backIv ->{
                baseActivity!!.onBackPressed()
            }
            R.id.btnContinue ->{
                apiSignIn()
            }
            R.id.backIV ->{
                baseActivity!!.onBackPressed()
            }
            R.id.frogotPasswordTV ->{
                Transition.startActivity(baseActivity!!,ForgotPasswordActivity::class.java)
            }
            R.id.showhidePwd ->{
                showHide()
            }
        }
    }
    private fun showHide(){
        // The toggle's label serves as the state: if it reads the "view" string, the password is
        // revealed by clearing the transformation method and the label becomes "hide"; otherwise
        // masking is restored. Each branch then puts the cursor after the last character.
        if(requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text == getString(R.string.view))
        {
            requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text= getString(R.string.hide)
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).transformationMethod = null
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).setSelection(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text!!.length)
        }
        else{
            requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).text= getString(R.string.view)
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).transformationMethod = PasswordTransformationMethod()
            requireView().findViewById<AppCompatEditText>(R.id.passwordET).setSelection(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text!!.length)
        }
    }

    private fun apiSignIn(){
        // A blank password only shows a snackbar anchored to the continue button, and no request
        // is sent.
        if(Utils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.passwordET).text.toString())){
            Utils.snackBar(baseActivity!!,getString(R.string.please_enter_password),requireView().findViewById(R.id.btnContinue),0)
        }
        else{
            // The form is locked before the request so further taps on continue cannot start a
            // second login while one is pending.
            progressStart()
            // The request carries the device type, FCM token, community id, the stored identifier
            // and the password field's current text.
            val params:CommonParams= CommonParams.Builder()
                .add("device_type", "ANDROID")
                .add("device_token",Dependencies.getFcmToken(baseActivity!!))
                .add("community_id",Keys.DeviceConst.COMMUNITY_ID)
                .add("email",email!!)
                .add("password",requireView().findViewById<AppCompatEditText>(R.id.passwordET).text.toString())
                .build()
            val call:Call<BaseModel> = RestClient.getApiInterface(baseActivity!!).customerLOGIN(params.map)
            // Both the success and failure callbacks call progressStop first, so the form is
            // unlocked whichever way the call ends.
            call.enqueue(object : ResponseResolver<BaseModel>(baseActivity!!, false,true) {

                override fun success(baseModel: BaseModel) {
                    progressStop()
                    val customerModel: CustomerModel= CustomerModel()
                    // If converting the response throws, the exception is only printed and
                    // execution continues with whatever data the model holds.
                    try {
                        customerModel.data=baseModel.toResponseModel<CustomerData>(CustomerData::class.java)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The customer info is stored through both Utils and Dependencies, the login
                    // method is recorded as "EMAIL", labels are updated, and the language is set
                    // from the returned person locale.
                    Utils.saveCustomerInfo(activity!!, customerModel)
                    Dependencies.saveCustomerInfo(baseActivity!!, customerModel)
                    Dependencies.saveLoginBy(activity!!, "EMAIL")
                    baseActivity!!.updateLablelConfig(customerModel)
                    AppManager.getInstance().setLanguage(
                        activity!!,
                        customerModel.data!!.personLocale!!.androidIdent!!,
                        customerModel.data!!.personLocale!!.name!!,
                        true,
                        false
                    )

                    // Subscription gate: only when plans exist and the config forbids skipping
                    // does an expired or never-bought plan open the plan screen and return early.
                    // For example, plans true, skip disallowed, expired false and bought true
                    // falls through to the navigation below.
                    if (customerModel.data!!.hasSubscriptionPlans!!) {
                        if (!Dependencies.getConfig(baseActivity!!).allowSkipSubscription) {
                            if (customerModel.data!!.subscriptionExpired || !customerModel.data!!.subscriptionPlanBought) {
                                goToPlan()
                                return
                            }
                        }
                    }

                    // Return to the calling screen instead of opening the home page
                    if(arguments!!.getBoolean("is_back_sm_screen", false)){
                        // Hands control back to the calling activity with RESULT_OK and an empty
                        // Intent instead of opening the home page.
                        activity!!.setResult(Activity.RESULT_OK, Intent())
                        activity!!.finish()
                    }else{

                        gotoHome()
                    }
                }

                override fun failure(error: APIError) {
                    progressStop()
                    Utils.snackBar(activity!!,error.message,requireView().findViewById(R.id.btnContinue),0)
                }
            })
        }
    }

    /**
     * Opens HomePageActivity and passes this fragment's own arguments on to it.
     */
    private fun gotoHome() {
        Transition.transit(
            baseActivity!!,
            HomePageActivity::class.java,
            true,
            arguments,
            true
        )

    }

    /**
     * Shows SubscriptionFragment inside the login container frame, with "Splash" given as both its
     * callFrom and session_token arguments.
     */
    private fun goToPlan() {

        val bundle=Bundle()
        bundle.putString("callFrom","Splash")
        bundle.putString("session_token","Splash")
        val fragment = SubscriptionFragment()
        fragment.arguments = bundle
        addFragment(fragment, R.id.frame_login_signup)
    }

    /**
     * Shows the spinner, hides the show/hide toggle, relabels the continue button, and disables
     * the button, the forgot-password link and the password field.
     */
    private fun progressStart(){
        requireView().findViewById<ProgressBar>(R.id.progressBr).visibility=View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).visibility=View.GONE
        requireView().findViewById<Button>(R.id.btnContinue).text=getString(R.string.please_wait)
        requireView().findViewById<Button>(R.id.btnContinue).isEnabled=false
        requireView().findViewById<TextView>(R.id.frogotPasswordTV).isEnabled=false
        requireView().findViewById<AppCompatEditText>(R.id.passwordET).isEnabled=false
    }

    /**
     * Reverses every change made by progressStart and restores the continue label; the two methods
     * must keep touching the same views.
     */
    private fun progressStop(){
        requireView().findViewById<ProgressBar>(R.id.progressBr).visibility=View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.showhidePwd).visibility=View.VISIBLE
        requireView().findViewById<Button>(R.id.btnContinue).text=getString(R.string.continue_login)
        requireView().findViewById<Button>(R.id.btnContinue).isEnabled=true
        requireView().findViewById<TextView>(R.id.frogotPasswordTV).isEnabled=true
        requireView().findViewById<AppCompatEditText>(R.id.passwordET).isEnabled=true
    }
}
