package com.talreRix.fragments

import com.talreRix.R

/** Shell: the given code only opens this screen; its content is not part of it. */
class BookingConfirmFragment : ShellFragment(R.string.screens_booking_confirm)
