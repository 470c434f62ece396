package com.talreRix.fragments.homepage

import com.talreRix.R
import com.talreRix.activity.ShellActivity

/** Shell: opened by the login screens; its content is not part of the given code. */
class HomePageActivity : ShellActivity(R.string.screens_home)
