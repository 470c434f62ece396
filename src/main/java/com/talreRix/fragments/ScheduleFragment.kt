package com.talreRix.fragments

import com.talreRix.R

/** Shell: the given code only opens this screen; its content is not part of it. */
class ScheduleFragment : ShellFragment(R.string.screens_schedule)
