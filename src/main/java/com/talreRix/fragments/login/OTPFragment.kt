package com.talreRix.fragments.login

import com.talreRix.R
import com.talreRix.fragments.ShellFragment

/** Shell: the given code only opens this screen; its content is not part of it. */
class OTPFragment : ShellFragment(R.string.screens_otp)
