/*
 * Builds one tappable text row per payment gateway, in list order, inside the inflated
 * LinearLayout. A tap hands that gateway to the callback set by selectionCallBack and closes the
 * sheet.
 */
package com.talreRix.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hippo.model.payment.AddedPaymentGateway
import com.talreRix.R

/** A bottom sheet listing the payment gateways by name; a tap reports the gateway and closes it. */
class PaymentOptionFragment(private val list: ArrayList<AddedPaymentGateway>) :
    BottomSheetDialogFragment() {
    /**
     * Stays null until selectionCallBack is called; until then a tap only closes the sheet.
     */
    private var callBack: paymentSelectionCallBack? = null

    fun selectionCallBack(callBack: paymentSelectionCallBack) {
        this.callBack = callBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.screens_payment_options, container, false) as LinearLayout
        // An empty list leaves the sheet with its layout but no rows.
        for (gateway in list) {
            // Inflated with root as parent but not attached, so the row gets the layout's params
            // and addView attaches it.
            val row = inflater.inflate(android.R.layout.simple_list_item_1, root, false) as TextView
            row.text = gateway.name
            row.setOnClickListener {
                callBack?.paymentSelect(gateway)
                dismiss()
            }
            root.addView(row)
        }
        return root
    }

    interface paymentSelectionCallBack {
        fun paymentSelect(selected: AddedPaymentGateway)
    }
}
