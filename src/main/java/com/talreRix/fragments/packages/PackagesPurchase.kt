/*
 * Runs the purchase of a package through Hippo prepayment. Construction registers a callback with
 * HippoConfig. That callback keeps the gateways matching the currency and later handles the
 * payment outcome. openPaymentMethod shows those gateways for the user to pick one. A checkout
 * request then returns a transaction id, and Hippo's prepayment view opens with it. Success opens
 * the done screen and failure shows a toast. The gateway list, packageData and baseActivity are
 * shared across these steps. The gateway list stays empty until onMethodReceived has run.
 */
package com.talreRix.fragments.packages

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.hippo.HippoConfig
import com.hippo.HippoPrePaymentBuilder
import com.hippo.PrePaymentCallBack
import com.hippo.model.payment.AddedPaymentGateway
import com.talreRix.R
import com.talreRix.Utility.Log
import com.talreRix.Utility.Transition
import com.talreRix.Utility.Utils
import com.talreRix.activity.NextActivity
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.Keys
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.fragments.PaymentOptionFragment
import com.talreRix.models.BaseModel
import com.talreRix.models.TransactionResponse
import com.talreRix.models.product.PackagesData
import com.talreRix.retrofit2.APIError
import com.talreRix.retrofit2.CommonParams
import com.talreRix.retrofit2.ResponseResolver
import com.talreRix.retrofit2.RestClient
import java.util.Locale

/**
 * Built only through newInstance. Each construction registers its own Hippo callback in init.
 */
class PackagesPurchase private constructor(activity: Activity, currency: String) {
    var clickCalBack: PurchaseCallBack? = null

    /**
     * Holds the gateways whose currencyallowed contains the upper-cased currency. It is refilled
     * from scratch on every onMethodReceived.
     */
    private val paymentMethodSupported = ArrayList<AddedPaymentGateway>()
    /**
     * Replaced by openPaymentMethod and read by goToBookingDone, so the done screen shows the
     * package that was last opened for payment.
     */
    var packageData = PackagesData()
    var baseActivity: BaseActivity? = null
    var currency: String? = null

    init {
        // The activity must be a BaseActivity; any other Activity makes this cast throw.
        baseActivity = activity as BaseActivity
        this.currency = currency
        getHipppoCallBack(currency)
    }

    private fun getHipppoCallBack(currency: String) {
        // Ensures the done screen is opened only once per purchase flow
        var bookingDone = false
        val hippoConfig = HippoConfig.getInstance()
        hippoConfig.getPaymentMethods(
            baseActivity!!,
            object : PrePaymentCallBack {
                // Reapplies the stored locale before notifying the listener. The done screen then
                // opens after a 300 ms delay.
                override fun onPaymentSuccess() {
                    val locale = Dependencies.getLocale(baseActivity!!)
                    val locale2 = Locale(locale)
                    Utils.forceLocale(baseActivity!!, locale2)
                    clickCalBack?.onSuccess()
                    if (!bookingDone) {
                        bookingDone = true
                        Handler().apply {
                            postDelayed({ goToBookingDone() }, 300)
                        }
                    }
                }

                // Shows the failure toast, then notifies the listener through its onSuccess hook.
                override fun onPaymentfailed() {
                    goToBookingfaild()
                    clickCalBack?.onSuccess()
                }

                override fun onMethodReceived(prepaymentList: List<AddedPaymentGateway>) {
                    paymentMethodSupported.clear()
                    Log.v("List", "Data = " + Gson().toJson(prepaymentList));
                    for (prepayment in prepaymentList) {
                        // For example, currency "usd" becomes "USD", so a gateway whose
                        // currencyallowed includes "USD" is kept. Upper-casing uses the device's
                        // default locale.
                        if (prepayment.currencyallowed.contains(currency.uppercase(Locale.getDefault()))) {
                            paymentMethodSupported.add(prepayment)
                        }
                    }
                }
            }
        )
    }


    /**
     * Inside NextActivity, the done fragment is added into frame_next. From any other activity,
     * NextActivity is started for result with the same bundle.
     */
    internal fun goToBookingDone() {
        val bundle = Bundle()
        bundle.putInt("profileScreenOpen", Keys.SCREEN_TYPES.PACKAGES_DONE)
        bundle.putSerializable("product_detail", packageData)
        if (baseActivity is NextActivity) {
            val packageDoneFragment =
                PackageDoneFragment()
            packageDoneFragment.arguments = bundle
            val supportFragmentManager: FragmentManager =
                this.baseActivity!!.supportFragmentManager
            this.baseActivity!!.addFragmentToActivity(
                supportFragmentManager,
                packageDoneFragment,
                R.id.frame_next
            )
        } else {
            Transition.transitForResult(
                this.baseActivity!!,
                NextActivity::class.java,
                Keys.SCREEN_TYPES.PACKAGES_DONE,
                bundle,
                true
            )
        }
    }



    internal fun goToBookingfaild() {
        baseActivity!!.showToast("Payment failed")
    }

    /**
     * Stores the package first so the later success callback can pass it to the done screen. A
     * null gatewayId on the selected gateway throws at the !!.
     */
    public fun openPaymentMethod(packageData: PackagesData) {
        this.packageData = packageData
        val paymentOption = PaymentOptionFragment(paymentMethodSupported)
        paymentOption.show(baseActivity!!.supportFragmentManager, "")
        paymentOption.selectionCallBack(object : PaymentOptionFragment.paymentSelectionCallBack {
            override fun paymentSelect(selected: AddedPaymentGateway) {
                getPackageTrasationId(selected.gatewayId!!, currency, packageData)
            }
        })
    }



    /**
     * Sends a checkout request with the session token, package id and timezone offset. A success
     * continues to Hippo's prepayment view.
     */
    private fun getPackageTrasationId(gatewayId:Int, currency: String?, packageData: PackagesData) {
        val params = CommonParams.Builder()
            .add("session_token", Dependencies.getSessionToken(baseActivity!!))
            .add("package_id", packageData.id.toString())
        params.add("offset", baseActivity!!.currentTimezoneOffset)
        val call = RestClient.getApiInterface(this.baseActivity!!).packagesCheckout(params.map)
        call.enqueue(object :
            ResponseResolver<BaseModel>(baseActivity!!, true, true) {
            override fun success(baseModel: BaseModel) {
                val packageTrasactionId = baseModel.toResponseModel(TransactionResponse::class.java)
                // The discount price wins only when it is positive. For example, price 100 with
                // discountPrice 80 charges 80, and with discountPrice 0 it charges 100.
                val packageAmount = if (packageData!!.discountPrice > 0.0) packageData!!.discountPrice else packageData!!.price
                val hippo = HippoPrePaymentBuilder.Builder()
                    .paymentGatewayId(gatewayId)
                    .amount(packageAmount.toString())
                    .currency(currency)
                    .currencySymbol(packageData!!.currencySymbol)
                    .transactionId(packageTrasactionId.transactionId)
                    .description("Payment for" + packageData!!.title)
                    .title(packageData!!.title)
                    .paymentType(4)
                    .message("payment")
                    .build()
                // The payment result comes back through the PrePaymentCallBack registered in
                // getHipppoCallBack, not through this method.
                HippoConfig.getInstance().openPrePaymentView(this@PackagesPurchase.baseActivity, hippo)
            }

            override fun failure(error: APIError) {
                // A checkout failure only shows the error message. No payment view opens and the
                // listener is not called.
                baseActivity!!.showToast(error.message)
            }
        })
    }

    /**
     * Same effect as assigning clickCalBack directly.
     */
    fun onItemClickCallBack(callBack: PurchaseCallBack){
        clickCalBack = callBack
    }

    interface PurchaseCallBack{
        fun onSuccess()
        fun onError()
    }

    companion object {

        @Volatile
        private var mInstance: PackagesPurchase? = null
        @JvmStatic
        fun newInstance(activity: Activity, currency: String): PackagesPurchase{
            return PackagesPurchase(activity, currency)
        }
    }
}
