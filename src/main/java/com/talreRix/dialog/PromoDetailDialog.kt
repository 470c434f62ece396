/*
 * Shows the details of one promo code in a bottom sheet and lets the user copy the code. The
 * fragment gets a currency symbol and a status string when it is constructed. onViewCreated reads
 * a serialized PromoModel from the "product_detail" argument and the AppConfig from Dependencies,
 * then fills the title, description, code and up to three condition lines from them. Tapping the
 * copy label shows a toast and puts the code on the clipboard through setClipboard, and the cancel
 * image closes the sheet. The promo must be in the arguments before the view is created, and the
 * host activity must be a BaseActivity for the copy tap to work.
 */
package com.talreRix.dialog

import android.annotation.TargetApi
import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.ClipboardManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talreRix.R
import com.talreRix.appdata.Dependencies
import com.talreRix.appdata.structure.BaseActivity
import com.talreRix.models.AppConfig.AppConfig
import com.talreRix.models.PromoModel

/**
 * currencySymbol is placed in front of every money amount, and status chooses which AppConfig
 * label names the orders the promo applies to.
 */
class PromoDetailDialog(var currencySymbol: String, var status: String) : BottomSheetDialogFragment() {

    var promoData: PromoModel? = null
    var appConfig: AppConfig? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.promo_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Passing theme here makes the bottom sheet use the style that getTheme returns.
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargeHight
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast and the !! throw if the arguments are missing or hold no PromoModel under
        // "product_detail". The click listeners below read promoData and appConfig after they are
        // set here.
        promoData = arguments!!.getSerializable("product_detail") as PromoModel
        appConfig = Dependencies.getConfig(activity!!)


        // A promoType of 1 shows a flat amount, so symbol "$" and flatDiscount 50 join as "$50".
        // Any other type shows percentDiscount followed by a percent sign.
        if (promoData!!.promoType == 1) {
            requireView().findViewById<TextView>(R.id.promoTitleTV).text = getString(R.string.get_) + " " + currencySymbol + promoData!!.flatDiscount + " " + getString(R.string.off)
            requireView().findViewById<TextView>(R.id.line2).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.promoTitleTV).text = getString(R.string.get_) + " " + promoData!!.percentDiscount + "%" + " " + getString(R.string.off)
        }

        requireView().findViewById<TextView>(R.id.descriptionTV).text = promoData!!.description
        requireView().findViewById<TextView>(R.id.promoTV).text = promoData!!.promoCode

        // Only the exact status "courses" uses coursesLabel; every other status uses
        // bookingsLabel.
        if (status.equals("courses")) {
            // The minimum order is written right after the symbol, so "$" and minimumOrderAmount
            // 500 appear as "$500".
            requireView().findViewById<TextView>(R.id.line1).text = getString(R.string.valid_on) + " " + appConfig!!.coursesLabel + " " + getString(R.string.worth) + " " + currencySymbol + promoData!!.minimumOrderAmount + " " + getString(R.string.and_adove)
        } else {
            requireView().findViewById<TextView>(R.id.line1).text = getString(R.string.valid_on) + " " + appConfig!!.bookingsLabel + " " + getString(R.string.worth) + " " + currencySymbol + promoData!!.minimumOrderAmount + " " + getString(R.string.and_adove)
        }

        // Visible only for non-flat promos; discountCents is in cents, so it is shown divided by 100
        // after the currency symbol.
        requireView().findViewById<TextView>(R.id.line2).text = getString(R.string.max_dis_of) + " " + currencySymbol + promoData!!.discountCents / 100

        // line3 appears only when the same user may use the promo more than once, and it then
        // states maxAllowedCountSingleUser.
        if (promoData!!.multipleAllowedSingleUser) {
            requireView().findViewById<TextView>(R.id.line3).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.line3).text = getString(R.string.can_be_used) + " " + promoData!!.maxAllowedCountSingleUser + " " + getString(R.string.timesss)
        } else {
            requireView().findViewById<TextView>(R.id.line3).visibility = View.GONE
        }


        requireView().findViewById<TextView>(R.id.tabToCopyTV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                (activity as BaseActivity).showToast(getString(R.string.copied_to_clipboard))
                // The toast is shown before the copy, and promoCode!! throws if the promo has no
                // code.
                setClipboard(promoData!!.promoCode!!)
            }
        })


        requireView().findViewById<ImageView>(R.id.cancelIV).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

    }


    // Uses the legacy text clipboard below API 11, the ClipData clipboard otherwise
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private fun setClipboard(text: String) {
        // Both branches read the same clipboard service but cast it to a different
        // ClipboardManager class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.text = text
        } else {
            val clipboard = activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager
            val clip = ClipData.newPlainText("Copied Text", text)
            clipboard.setPrimaryClip(clip)
        }
    }

}
