package com.talreRix.fragments.subscription

import com.talreRix.R
import com.talreRix.fragments.ShellFragment

/** Shell: the given code only opens this screen; its content is not part of it. */
class SubscriptionFragment : ShellFragment(R.string.screens_subscription)
