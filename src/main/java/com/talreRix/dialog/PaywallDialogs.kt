/*
 * Shows a bottom sheet filled with the name, amount and label given to the constructor, and
 * reports which of its two buttons was tapped through an ItemCallBack set after construction.
 * Either button calls the callback first and then closes the sheet.
 */
package com.talreRix.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.talreRix.R

/** A sheet offering to pay [amount] for one [label] of [name], or to subscribe instead. */
class PaywallDialogs(
    private val name: String,
    private val amount: String,
    private val label: String
) : BottomSheetDialogFragment() {
    /**
     * Stays null until onItemClickCallBack is called; a tap before then still closes the sheet but
     * reports nothing.
     */
    private var callBack: ItemCallBack? = null

    fun onItemClickCallBack(callBack: ItemCallBack) {
        this.callBack = callBack
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.screens_paywall, container, false)
        view.findViewById<TextView>(R.id.screensNameTV).text = name
        view.findViewById<TextView>(R.id.screensAmountTV).text = amount
        view.findViewById<TextView>(R.id.screensLabelTV).text = label
        view.findViewById<View>(R.id.screensPayBT).setOnClickListener {
            callBack?.onClickPayButton()
            dismiss()
        }
        view.findViewById<View>(R.id.screensSubscribeBT).setOnClickListener {
            callBack?.onClickSubscriberButton()
            dismiss()
        }
        return view
    }

    interface ItemCallBack {
        fun onClickPayButton()
        fun onClickSubscriberButton()
    }
}
