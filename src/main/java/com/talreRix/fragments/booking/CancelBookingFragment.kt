/*
 * Shows the cancel-booking layout as a bottom sheet whose cross icon and cancel text both just
 * dismiss it. No booking call is made here.
 */
package com.talreRix.fragments.booking

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.talreRix.R
import com.talreRix.Utility.Utils

/**
 * Acts as its own click listener, so one onClick serves both views registered in onViewCreated.
 */
class CancelBookingFragment : DialogFragment(), View.OnClickListener{

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return BottomSheetDialog(requireContext(), theme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cancel_booking, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Utils.setOnClickListener(this, requireView().findViewById(R.id.crossIV), requireView().findViewById(R.id.cancelTV))
    }

    /**
     * Any click from a view other than these two ids falls through the when without effect.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.crossIV -> {
                dismiss()
            }

            R.id.cancelTV -> {
                dismiss()
            }

        }
    }

    /**
     * onCreateDialog passes this style to the BottomSheetDialog it builds.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetDialogThemeLargerHight
    }
}
