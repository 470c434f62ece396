/*
 * Hosts a WebView that loads a URL passed in the starting intent and turns payment redirect URLs
 * into an activity result. onCreate reads the extras, turns on JavaScript and DOM storage,
 * attaches MyWebViewClient and loads the page. The client shows the progress dialog when a page
 * starts and dismisses it when it finishes. It also checks each navigation for cancel or success
 * markers, and a match shows a snackbar, waits three seconds, sets RESULT_OK with the outcome in
 * the extras and finishes. In checkout mode the back control is hidden and back presses are
 * ignored.
 */
package com.talreRix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView

import com.talreRix.R
import com.talreRix.Utility.Log
import com.talreRix.Utility.Utils
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.dialog.ProgressDialog

class WebViewActivity : BaseActivity(), View.OnClickListener {

    private var headerString: String? = ""
    private var url: String = ""
    /**
     * Set from the "is_checkout_screen" extra; when true it hides the back control and makes
     * onBackPressed do nothing.
     */
    private var isPaymentScreen: Boolean = false
    /**
     * Kept so the inner client can pass this activity to ProgressDialog.show.
     */
    private var mActivit: Activity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        mActivit = this
        if (intent != null) {
            // A missing "url_webview" extra throws here, so callers must always supply it; the
            // header extra may be absent and falls back to an empty title.
            url = intent.getStringExtra("url_webview") ?: throw NullPointerException()
            isPaymentScreen = intent.getBooleanExtra("is_checkout_screen", false)
            headerString = intent.getStringExtra("header_webview")
        }
        if (isPaymentScreen) {
            // INVISIBLE rather than GONE hides the back control while keeping its space in the
            // header layout.
            findViewById<RelativeLayout>(R.id.llBack).visibility = View.INVISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.llBack).visibility = View.VISIBLE

        }
        Log.e("URL", "" + url)
        Utils.setOnClickListener(this, findViewById<RelativeLayout>(R.id.llBack))
        findViewById<TextView>(R.id.tvHeading).text = headerString ?: ""
        findViewById<WebView>(R.id.wvWebsite).webViewClient = MyWebViewClient()
        findViewById<WebView>(R.id.wvWebsite).webChromeClient = WebChromeClient()

        findViewById<WebView>(R.id.wvWebsite).settings.loadsImagesAutomatically = true
        findViewById<WebView>(R.id.wvWebsite).settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.wvWebsite).settings.domStorageEnabled = true
        findViewById<WebView>(R.id.wvWebsite).isVerticalScrollBarEnabled = true
        findViewById<WebView>(R.id.wvWebsite).isHorizontalScrollBarEnabled = true
        findViewById<WebView>(R.id.wvWebsite).scrollBarStyle = WebView.SCROLLBARS_INSIDE_OVERLAY

        findViewById<WebView>(R.id.wvWebsite).loadUrl(url)
    }


    /**
     * On a touch down outside the focused EditText's on-screen bounds, this clears its focus and
     * hides the keyboard; the event still goes on to normal dispatch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            currentFocus?.let { view ->
                if (view is EditText) {
                    val rect = Rect()
                    view.getGlobalVisibleRect(rect)
                    if (!rect.contains(event.rawX.toInt(), event.rawY.toInt())) {
                        view.clearFocus()
                        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(view.windowToken, 0)
                    }
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }
    override fun onBackPressed() {
        // Both the system back key and the llBack click come through here, so in checkout mode
        // neither one closes the screen.
        if (isPaymentScreen)
            return

        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llBack -> onBackPressed()
        }
    }

    inner class MyWebViewClient : WebViewClient() {

        /**
         * On LOLLIPOP and later this loads the new URL in the same view and returns true, so the
         * WebView does not handle the navigation again; the URL text then decides the outcome.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.url.toString())
                Log.e("URL", "" + request.url.toString())


                // A URL containing "payment_cancel" returns is_payment_done as false; this check
                // comes first, so it wins if a URL also matches the success path.
                if (request.url.toString().contains("payment_cancel")) {
                    Utils.snackBar(this@WebViewActivity, "payment cancelled", findViewById<RelativeLayout>(R.id.llBack), 0)
                    // The three-second delay lets the snackbar be seen before the result is set
                    // and the activity finishes.
                    Handler().postDelayed(Runnable {
                        val bundle = Bundle()
                        bundle.putBoolean("is_payment_done", false)   //false means payment is not completed

                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(RESULT_OK, intent)
                        finish()
                    }, 3000)
                } else if (request.url.toString().contains("app_pages/razorpay_payment_success")) {
                    Utils.snackBar(this@WebViewActivity, "Payment Successful", findViewById<RelativeLayout>(R.id.llBack), 1)
                    val uri = Uri.parse(request.url.toString())
                    // Any of these query parameters that is absent comes back as null and is
                    // stored as a null string extra.
                    val paymentID = uri.getQueryParameter("razorpay_payment_id")
                    val orderNo = uri.getQueryParameter("razorpay_order_id")
                    val signature = uri.getQueryParameter("razorpay_signature")

                    Handler().postDelayed(Runnable {
                        val bundle = Bundle()
                        bundle.putString("transaction_id", paymentID)
                        bundle.putString("order_id", orderNo)
                        bundle.putString("signature", signature)
                        bundle.putBoolean("is_payment_done", true)
                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(RESULT_OK, intent)
                        finish()
                    }, 3000)
                }
            }
            return true
        }

        /**
         * String-based callback: it also loads the URL itself and returns true. It finishes at
         * once with RESULT_OK when the URL contains "success", and only shows a snackbar when the
         * URL contains "error".
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            view.loadUrl(url)
            Log.e("URL", "" + url)


            if (url.contains("success")) {
                val bundle = Bundle()
                bundle.putBoolean("success", false)

                val intent = Intent()
                intent.putExtras(bundle)
                setResult(RESULT_OK, intent)
                finish()
            } else if (url.contains("error")) {
                Utils.snackBar(this@WebViewActivity, "Something went wrong", findViewById<RelativeLayout>(R.id.llBack), 0)
            }





            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Pairs with the show call in onPageStarted, so the dialog stays up only while a page
            // is loading.
            ProgressDialog.dismiss()
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            ProgressDialog.show(mActivit)
            super.onPageStarted(view, url, favicon)
        }
    }
}
