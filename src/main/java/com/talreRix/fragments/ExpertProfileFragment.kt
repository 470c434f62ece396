package com.talreRix.fragments

import com.talreRix.R

/** Shell: the given code only opens this screen; its content is not part of it. */
class ExpertProfileFragment : ShellFragment(R.string.screens_expert_profile)
