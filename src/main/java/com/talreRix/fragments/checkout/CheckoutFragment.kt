package com.talreRix.fragments.checkout

import com.talreRix.R
import com.talreRix.fragments.ShellFragment

/** Shell: the given code only opens this screen; its content is not part of it. */
class CheckoutFragment : ShellFragment(R.string.screens_checkout)
