package com.talreRix.fragments.packages

import com.talreRix.R
import com.talreRix.fragments.ShellFragment

/** Shell: the given code only opens this screen; its content is not part of it. */
class PackageDoneFragment : ShellFragment(R.string.screens_package_done)
